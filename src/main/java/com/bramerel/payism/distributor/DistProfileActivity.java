/*
 * Shows the signed-in distributor's profile and lets the user change avatar, language or log out.
 * Views are filled first from the profile JSON cached by Sql; then, if the network is up,
 * WebServices is queried on a background task, and the reply is cached and rendered again. Avatar
 * picking and removal go through ImageUtils: the activity forwards its result and permission
 * callbacks to ImageUtils, which calls back image_attachment or image_removedLister. Avatar
 * changes, language changes and logout each reach DistMainActivity, by broadcast or through its
 * static finishActivity reference.
 */
package com.bramerel.payism.distributor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.SignUpActivity;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.ImageUtils;
import com.bramerel.payism.app.LocaleHelper;
import com.bramerel.payism.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistProfileActivity extends AppCompatActivity implements ImageUtils.ImageAttachmentListener, ImageUtils.AndroidAppPermission {

    private String TAG = "DistProfileActivity ";
    private AppManager appManager;
    private Sql sql;
    ImageUtils imageutils;
    /**
     * Profile text views, bound once in onCreate and rewritten by fetchDataFromJson each time a
     * cached or online profile is parsed.
     */
    private TextView userName, userID, role, mobile, company, dob, cnf, stamp, since, pan, aadhar, voterID;
    private ImageView userImage;
    private Picasso userImagePicasso;
    /**
     * Replaced with a new object on each parse; it stays null until the first parse reaches its
     * constructor.
     */
    private UserProfile userProfile;
    ApiUtils apiUtils;
    Spinner multiLanguage;

    @Override
    protected void attachBaseContext(Context base) {
        // Each time the activity attaches, its base context is passed through
        // LocaleHelper.onAttach with "en" as the second argument, so the resources this screen
        // reads come from the context that helper returns.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_profile);
        // All setup runs in one try block; an exception at any step skips every later step, so
        // views and listeners bound after it stay unset and the exception is only printed.
        try {
            Toolbar myToolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(myToolbar);

            setTitle(R.string.title_activity_dist_main);
            // The if covers only the next statement; the two action-bar calls after it run whether
            // or not the bar exists.
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Member variable initialization
            appManager = new AppManager(getApplicationContext());
            appManager.disableAutoFill(DistProfileActivity.this);
            sql = new Sql(getApplicationContext());
            imageutils = new ImageUtils(this);

            userImage = (ImageView) findViewById(R.id.profile_userImage);
            LinearLayout logout = (LinearLayout) findViewById(R.id.retailer_logout);
            userName = (TextView) findViewById(R.id.userName);
            TextView userVersion = (TextView) findViewById(R.id.current_version);
            userID = (TextView) findViewById(R.id.userID);
            role = (TextView) findViewById(R.id.role);
            mobile = (TextView) findViewById(R.id.mobile);
            company = (TextView) findViewById(R.id.company);
            dob = (TextView) findViewById(R.id.dob);
            cnf = (TextView) findViewById(R.id.cnf);
            pan = (TextView) findViewById(R.id.panCard);
            aadhar = (TextView) findViewById(R.id.aadhaarCard);
            voterID = (TextView) findViewById(R.id.voterId);
            since = (TextView) findViewById(R.id.since);
            stamp = (TextView) findViewById(R.id.stamp);

            userImagePicasso = Picasso.with(getApplicationContext());
            // The default image is loaded first so the avatar is never blank; it is replaced below
            // only when a stored file for this user exists.
            userImagePicasso.load(R.drawable.pay_launch).transform(new CircleTransform()).into(userImage);
            userVersion.setText(appManager.versionNo);

            // Set image data in view
            if (!appManager.getImage().equals("")) {
                String img = appManager.getImage();
                String[] values = img.split("_SEP_");
                if (values[0].equals(appManager.getUserKey())) {
                    if (values[1] != null) {
                        File image = new File(String.valueOf(values[1]));
                        if (image.exists()) {
                            userImagePicasso.load(image).transform(new CircleTransform()).into(userImage);
                        } else
                            Log.e(TAG, "Image does't exits ");
                    } else
                        Log.e(TAG, "Image does't exits ");
                } else
                    Log.e(TAG, "Image does't exits ");
            } else
                Log.e(TAG, "Image empty ");


            // Request code 1 starts the ImageUtils picker; its result comes back through
            // onActivityResult and onRequestPermissionsResult below and ends in image_attachment
            // or image_removedLister.
            userImage.setOnClickListener(v -> imageutils.imagepicker(1));
            logout.setOnClickListener(v -> {

                logout();
            });

            // Runs before the language picker is built, so cached profile data is on screen even
            // if spinner setup later fails.
            getOfflineProfile();

            // Language picker
            apiUtils = new ApiUtils();
            multiLanguage = findViewById(R.id.language);
            // Both overrides only call super. Position 0 holds the "Select Language" placeholder
            // added below, so the entries from apiUtils.languages start at position 1.
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    return view;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }
            };
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            multiLanguage.setAdapter(arrayAdapter);

            arrayAdapter.add("Select Language");
            arrayAdapter.addAll(apiUtils.languages);
            // The switch ties each position to a locale code by index, for example position 3 to
            // "hi", so the order of apiUtils.languages must match these cases. Position 0, the
            // placeholder, matches no case and does nothing.
            multiLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 1:
                            setLocale("en");
                            appManager.showToast("You have selected English");
                            break;
                        case 2:
                            setLocale("gu");
                            appManager.showToast("You have selected Gujarati");
                            break;
                        case 3:
                            setLocale("hi");
                            appManager.showToast("You have selected Hindi");
                            break;
                        case 4:
                            setLocale("kn");
                            appManager.showToast("You have selected Kannada");
                            break;
                        case 5:
                            setLocale("ml");
                            appManager.showToast("You have selected Malayalam");
                            break;
                        case 6:
                            setLocale("mr");
                            appManager.showToast("You have selected Marathi");
                            break;
                        case 7:
                            setLocale("ta");
                            appManager.showToast("You have selected Tamil");
                            break;
                        case 8:
                            setLocale("te");
                            appManager.showToast("You have selected Telugu");
                            break;
                        case 9:
                            setLocale("pa");
                            appManager.showToast("You have selected Punjabi");
                            break;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //It sets an app into any other language
    public void setLocale(String language) {
        // Applies the language through LocaleHelper and refreshes the configuration of the
        // returned context's resources. It then finishes DistMainActivity through its static
        // finishActivity reference, which must be set, starts it again under the new locale, and
        // closes this screen.
        Context context = LocaleHelper.setLocale(DistProfileActivity.this, language);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        resources.updateConfiguration(resources.getConfiguration(), displayMetrics);
        DistMainActivity.finishActivity.finish();
        Intent intent = new Intent(DistProfileActivity.this, DistMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow only closes this activity, returning to whatever started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the profile off the main thread. The reply is kept in the field result, and
     * doInBackground returns null, so onPostExecute reads the field and never its argument. Any
     * exception is stored as its toString text in place of a reply.
     */
    private void getOnlineProfile() {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    Log.i(TAG, "Requesting user profile");
                    result = webServices.GetUserProfile(appManager.getUserKey(), appManager.getTPin().trim());
                } catch (Exception ex) {
                    result = ex.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String dbData) {
                Log.e(TAG, "UserProfile result : " + result);
                // Replies starting with "Error" or "COMMERROR", or equal to "Invalid Input" or
                // "Invalid TPin", leave both the cache and the views untouched. Any other reply is
                // treated as profile JSON.
                if (result.startsWith("Error"))
                    return;
                else if (result.equals("Invalid Input"))
                    return;
                else if (result.equals("Invalid TPin"))
                    return;
                else if (result.startsWith("COMMERROR"))
                    return;

                // The reply is cached with the current time before it is rendered, so the next
                // open of this screen can show it through getOfflineProfile without a network
                // call.
                sql.InsertInUserProfile(result, AppManager.getCurrentMilli());

                fetchDataFromJson(result);
                super.onPostExecute(dbData);
            }
        }.execute();
    }

    /**
     * Renders the cached profile at once, with an empty string meaning nothing is cached. When the
     * network is available, the online fetch then overwrites the same views after it returns.
     */
    private void getOfflineProfile() {
        String data = sql.getUserProfile();
        if (!data.equals(""))
            fetchDataFromJson(data);

        if (appManager.isNetworkAvailable())
            getOnlineProfile();
    }

    /**
     * Expects a JSON array whose first object has all thirteen keys read below; getString throws
     * on a missing key. If the array itself does not parse, userProfile keeps its previous value,
     * or null the first time. If a key is missing, the new object keeps null in that field and in
     * every field after it. The second block then shows old values, or throws on a null and logs
     * the error.
     */
    private void fetchDataFromJson(String resultData) {
        try {
            JSONArray jArray = new JSONArray(resultData);
            JSONObject jObjData = jArray.getJSONObject(0);
            userProfile = new UserProfile();
            userProfile.setUserID(jObjData.getString("UserID"));
            userProfile.setUserRole(jObjData.getString("UserRole"));
            userProfile.setFirstName(jObjData.getString("FirstName"));
            userProfile.setLastName(jObjData.getString("LastName"));
            userProfile.setDateOfBirth(jObjData.getString("DateOfBirth"));
            userProfile.setUserCnF(jObjData.getString("CNFName"));
            userProfile.setPAN(jObjData.getString("PANCardNumber"));
            userProfile.setAadhar(jObjData.getString("AadharCardNumber"));
            userProfile.setVoterId(jObjData.getString("UserVoterID"));
            userProfile.setUserCode(jObjData.getString("UserCode"));
            userProfile.setUserMob(jObjData.getString("UserMob"));
            userProfile.setCompanyName(jObjData.getString("CompanyName"));
            userProfile.setAddedOn(jObjData.getString("AddedOn"));
        } catch (Exception ex) {
            Log.e(TAG, "Error while convert json : " + ex.toString());
        }

        try {
            userName.setText(String.format("%s %s", userProfile.getFirstName(), userProfile.getLastName()));
            role.setText(userProfile.getUserRole());
            userID.setText(userProfile.getUserID());
            mobile.setText(userProfile.getUserMob());
            company.setText(userProfile.getCompanyName());
            // Keeps only the text before the first space, so a value with a date and a time of day
            // shows just the date part.
            String dob_date = userProfile.getDateOfBirth().split(" ")[0];
            dob.setText(dob_date);
            cnf.setText(userProfile.getUserCnF());
            // Empty PAN, Aadhaar and voter ID values are shown as "---" instead of a blank field.
            if (userProfile.getPAN().equals(""))
                pan.setText("---");
            else
                pan.setText(userProfile.getPAN());

            if (userProfile.getAadhar().equals(""))
                aadhar.setText("---");
            else
                aadhar.setText(userProfile.getAadhar());

            if (userProfile.getVoterId().equals(""))
                voterID.setText("---");
            else
                voterID.setText(userProfile.getVoterId());

            String addedOn = userProfile.getAddedOn().split(" ")[0];
            since.setText(addedOn);
            stamp.setText(userProfile.getUserCode());
        } catch (Exception ex) {
            Log.e(TAG, "Error when showing data " + ex.toString());
        }
    }

    private void logout() {
        // Asks for confirmation before logging out.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        alertDialogBuilder.setTitle("Logout");
        alertDialogBuilder
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The session is cleared and the locale reset to English before
                        // SignUpActivity opens. The "destroy" broadcast then tells
                        // DistMainActivity's receiver to close, so the signed-in screens are not
                        // left on the back stack.
                        appManager.logout();
                        appManager.setLocale(DistProfileActivity.this, "en");
                        Intent intent = new Intent(DistProfileActivity.this, SignUpActivity.class);
                        startActivity(intent);

                        Intent broadcastIntent = new Intent(DistMainActivity.BroadCastAction);
                        broadcastIntent.putExtra("flag", "destroy");
                        sendBroadcast(broadcastIntent);

                        finish();
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Button colours are set after show(), because getButton can only return the buttons once
        // the dialog has been created.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryText));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Sends the "refreshAvatarImage" flag on DistMainActivity's broadcast action so that screen
     * reloads its avatar after a change made here.
     */
    private void broadcastMainActivity() {

        Intent broadcastIntent = new Intent(DistMainActivity.BroadCastAction);
        broadcastIntent.putExtra("flag", "refreshAvatarImage");
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so ImageUtils can handle the result of the camera or gallery picker it
        // started, which leads to the image callbacks below.
        imageutils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to ImageUtils, which continues or abandons its pending pick.
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        try {
            // Saves the picked bitmap into an Images folder under external storage, shows it
            // through its Uri, and notifies the main screen.
            String destPath = Environment.getExternalStorageDirectory() + File.separator + "PayBingo" + File.separator + "Images" + File.separator;
            imageutils.createImage(file, filename, destPath, true);
            userImagePicasso.load(uri).transform(new CircleTransform()).into(userImage);
            broadcastMainActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void image_removedLister(int from) {
        try {

            // Clearing the stored value makes the empty check in onCreate fail on the next open,
            // so the default image is shown. The main screen is notified both before and after the
            // default image is loaded here.
            appManager.setImage("");
            broadcastMainActivity();
            userImagePicasso.load(R.drawable.pay_launch).transform(new CircleTransform()).into(userImage);
            broadcastMainActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void continuePermissionApp(boolean isPermissionGranted) {

    }

    /**
     * Plain holder with one field per JSON key read in fetchDataFromJson; each field stays null
     * until its setter runs.
     */
    private class UserProfile {
        String UserID;
        String UserRole;
        String FirstName;
        String LastName;
        String DateOfBirth;
        String UserCnF;
        String PAN;
        String Aadhar;
        String VoterId;
        String UserCode;
        String UserMob;
        String CompanyName;
        String AddedOn;

        public void setAddedOn(String addedOn) {
            AddedOn = addedOn;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public void setDateOfBirth(String dateOfBirth) {
            DateOfBirth = dateOfBirth;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setUserCnF(String userCnF) {
            UserCnF = userCnF;
        }

        public void setUserCode(String userCode) {
            UserCode = userCode;
        }

        public void setAadhar(String aadhar) {
            Aadhar = aadhar;
        }

        public void setPAN(String PAN) {
            this.PAN = PAN;
        }

        public void setVoterId(String voterId) {
            VoterId = voterId;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserMob(String userMob) {
            UserMob = userMob;
        }

        public void setUserRole(String userRole) {
            UserRole = userRole;
        }

        public String getAddedOn() {
            return AddedOn;
        }

        public String getCompanyName() {
            return CompanyName;
        }

        public String getDateOfBirth() {
            return DateOfBirth;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getUserCnF() {
            return UserCnF;
        }

        public String getUserCode() {
            return UserCode;
        }

        public String getAadhar() {
            return Aadhar;
        }

        public String getPAN() {
            return PAN;
        }

        public String getVoterId() {
            return VoterId;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserMob() {
            return UserMob;
        }

        public String getUserRole() {
            return UserRole;
        }
    }
}
