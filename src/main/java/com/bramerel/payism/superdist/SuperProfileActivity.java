/*
 * Shows the signed-in user's profile, avatar and app version, and offers a language choice and
 * logout. onCreate first draws a cached profile from Sql, then refreshes it from WebServices on a
 * background task when the network is up. A successful reply is cached and drawn again through the
 * same parser. The avatar is a stored "<key>_SEP_<path>" entry that ImageUtils callbacks set or
 * clear, and each change is broadcast to SuperDistMainActivity. Picking a language or logging out
 * rebuilds the activity stack through SuperDistMainActivity's static reference and broadcast
 * action.
 */
package com.bramerel.payism.superdist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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

public class SuperProfileActivity extends AppCompatActivity implements ImageUtils.ImageAttachmentListener,  ImageUtils.AndroidAppPermission {
    //variables
    private String TAG = "SuperProfileActivity ";
    private Sql sql;
    private AppManager appManager;
    private Picasso userImagePicasso;
    private ImageView userImage;
    private TextView userName, userID, role,
            mobile, company, dob, pan, aadhar,
            since, stamp;

    ImageUtils imageutils;

    private UserProfile userProfile;
    ApiUtils apiUtils;
    Spinner multiLanguage;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Builds the activity's resources from the context LocaleHelper.onAttach returns for this
        // base, with "en" as the argument.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_profile);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // All setup runs in one try block. An exception only prints its stack trace, which can
        // leave later views unbound and later listeners unset.
        try {
            // Get a support ActionBar corresponding to this toolbar
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowHomeEnabled(true);
            ActionBar ab = getSupportActionBar();
            // Enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            appManager = new AppManager(getApplicationContext());
            appManager.disableAutoFill(this);
            sql = new Sql(getApplicationContext());
            imageutils = new ImageUtils(this);

            //type casting
            userImage = (ImageView) findViewById(R.id.profile_userImage);
            LinearLayout logout = findViewById(R.id.retailer_logout);
            TextView currentVersion = (TextView) findViewById(R.id.current_version);

            userName = (TextView) findViewById(R.id.userName);
            userID = (TextView) findViewById(R.id.userID);
            role = (TextView) findViewById(R.id.role);
            mobile = (TextView) findViewById(R.id.mobile);
            company = (TextView) findViewById(R.id.company);
            dob = (TextView) findViewById(R.id.dob);
            pan = (TextView) findViewById(R.id.panCard);
            aadhar = (TextView) findViewById(R.id.aadhaarCard);
            since = (TextView) findViewById(R.id.since);
            stamp = (TextView) findViewById(R.id.stamp);

            //picasso
            userImagePicasso = Picasso.with(getApplicationContext());

            // The launcher drawable goes in first, so it stays whenever the stored image is empty,
            // belongs to another user key or points to a missing file.
            userImagePicasso.load(R.drawable.pay_launch).transform(new CircleTransform()).into(userImage);

            // app data
            currentVersion.setText(appManager.versionNo);

            //userImage

            if (!appManager.getImage().equals("")) {
                // The stored value pairs a user key with a file path, e.g. "k1_SEP_/x/a.jpg" gives
                // ["k1", "/x/a.jpg"]. The file is only shown when its key matches the current
                // user.
                String[] imageData = appManager.getImage().split("_SEP_");

                if (imageData[0].equals(appManager.getUserKey())) {
                    if (imageData[1] != null) {
                        File imageToUpload = new File(imageData[1]);
                        if (imageToUpload.exists()) {
                            userImagePicasso.load(imageToUpload).transform(new CircleTransform()).into(userImage);
                        } else {
                            Log.e(TAG, "Image does't exits ");
                        }
                    } else {
                        Log.e(TAG, "Image does't exits ");
                    }


                } else {
                    Log.e(TAG, "Image does't exits ");
                }
            } else {
                Log.e(TAG, "Image empty ");
            }


            //Listeners
            userImage.setOnClickListener(view-> imageutils.imagepicker(1));
            logout.setOnClickListener(view-> logout());

            // Any cached profile appears at once; the online refresh, when available, redraws it
            // later.
            getOfflineProfile();

            apiUtils = new ApiUtils();
            multiLanguage = (Spinner) findViewById(R.id.language);

            ArrayAdapter<String> languageArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item)
            {
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    return super.getView(position, convertView, parent);
                }

                public int getCount()
                {
                    return super.getCount();
                }
            };

            languageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            multiLanguage.setAdapter(languageArrayAdapter);
            // "Select Language" takes position 0, so real languages start at 1. The switch below
            // does nothing for 0, which the spinner reports when first shown.
            languageArrayAdapter.add("Select Language");
            languageArrayAdapter.addAll(apiUtils.languages);

            multiLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each index is matched to a fixed locale code and toast. This relies on
                    // apiUtils.languages listing English, Gujarati, Hindi, Kannada, Malayalam,
                    // Marathi, Tamil, Telugu and Punjabi in that order. Positions outside 1 to 9
                    // change nothing.
                    switch (i) {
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

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the locale and then restarts the main screen so it is rebuilt in the new language:
     * it finishes the running SuperDistMainActivity, starts a fresh one and closes this activity.
     * The static finishActivity reference must already be set, which needs SuperDistMainActivity
     * to have been created earlier.
     */
    public void setLocale(String lang) {
        Context context = LocaleHelper.setLocale(this, lang);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        resources.updateConfiguration(configuration, metrics);
        SuperDistMainActivity.finishActivity.finish();
        Intent intent = new Intent(this, SuperDistMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getOnlineProfile() {
        // The reply is kept in the field result rather than returned. onPostExecute reads it on
        // the UI thread after doInBackground finishes.
        new AsyncTask<String, Integer, String>() {
            String result;

            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(
                            SuperProfileActivity.this
                                    .getApplicationContext());
                    Log.i(TAG, "Requesting user profile");
                    result = webServices.GetUserProfile(
                            appManager.getUserKey(),
                            appManager.getTPin().trim());
                } catch (Exception e) {
                    // An exception's text becomes the result, so onPostExecute sees it as one of
                    // the possible replies.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                Log.e(TAG, "UserProfile result : " + result);
                // Replies starting with "Error" or "COMMERROR", and the exact replies "Invalid
                // Input" and "Invalid TPin", are dropped without notice, and any cached profile
                // stays on screen. Every other reply is cached with the current time in
                // milliseconds and then parsed.
                if (result.startsWith("Error")) {

                } else if (result.equals("Invalid Input")) {

                } else if (result.equals("Invalid TPin")) {

                } else if (result.startsWith("COMMERROR")) {

                } else {
                    sql.InsertInUserProfile(result, AppManager.getCurrentMilli());
                    fetchDataFromJson(result);
                }
                super.onPostExecute(unused);
            }
        }.execute();
    }

    private void getOfflineProfile() {
        // An empty string means no profile is cached yet, and parsing is skipped.
        String offlineProfile = sql.getUserProfile();

        if (!offlineProfile.equals("")) {
            fetchDataFromJson(offlineProfile);
        }

        if (appManager.isNetworkAvailable()) {
            getOnlineProfile();
        }
    }

    /**
     * Expects a JSON array whose first object holds every key read below. A missing key throws out
     * of the first try, leaving userProfile null or only partly filled. The second try then
     * catches the resulting failure while the views are filled.
     */
    private void fetchDataFromJson(String result) {
        try {
            JSONArray jArray = new JSONArray(result);
            JSONObject jobj = jArray.getJSONObject(0);

            userProfile = new UserProfile();

            //JSON Parsing of data
            userProfile.setUserID(jobj.getString("UserID"));
            userProfile.setUserRole(jobj.getString("UserRole"));
            userProfile.setFirstName(jobj.getString("FirstName"));
            userProfile.setLastName(jobj.getString("LastName"));
            userProfile.setDateOfBirth(jobj.getString("DateOfBirth"));
            userProfile.setUserCode(jobj.getString("UserCode"));
            userProfile.setUserMob(jobj.getString("UserMob"));
            userProfile.setCompanyName(jobj.getString("CompanyName"));
            userProfile.setAddedOn(jobj.getString("AddedOn"));

            // An empty PAN or Aadhaar number is shown as "---".
            if(jobj.getString("PANCardNumber").equals("")) {
                userProfile.setPAN("---");
            } else {
                userProfile.setPAN(jobj.getString("PANCardNumber"));
            }

            if(jobj.getString("AadharCardNumber").equals("")) {
                userProfile.setAadhar("---");
            } else {
                userProfile.setAadhar(jobj.getString("AadharCardNumber"));
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while convert json : " + e.toString());
        }

        //showing data
        try {
            userName.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
            userID.setText(userProfile.getUserID());
            role.setText(userProfile.getUserRole());
            mobile.setText(userProfile.getUserMob());
            company.setText(userProfile.getCompanyName());

            // Only the text before the first space is kept, so a value such as "12/03/1990
            // 00:00:00" shows as "12/03/1990". A value with no space shows whole.
            String[] dobArr = userProfile.getDateOfBirth().split(" ");
            dob.setText(dobArr[0]);
            pan.setText(userProfile.getPAN());
            aadhar.setText(userProfile.getAadhar());

            String[] sinceArr = userProfile.getAddedOn().split(" ");
            since.setText(sinceArr[0]);
            stamp.setText(userProfile.getUserCode());
        } catch (Exception e) {
            Log.e(TAG, "Error when showing data " + e.toString());
        }
    }

    private void logout() {
        AlertDialog alertDialog = new AlertDialog.Builder(SuperProfileActivity.this, R.style.MyDialogTheme).create();
        alertDialog.setTitle("Logout");
        alertDialog.setMessage("Are your sure?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the session, resets the locale to "en" and opens sign-up. It then
                        // sends the "destroy" flag so SuperDistMainActivity can close, and
                        // finishes this screen.
                        appManager.logout();
                        appManager.setLocale(SuperProfileActivity.this,"en");
                        startActivity(new Intent(SuperProfileActivity.this, SignUpActivity.class));

                        Intent intent = new Intent(SuperDistMainActivity.BroadCastAction);
                        intent.putExtra("flag", "destroy");
                        sendBroadcast(intent);

                        finish();

                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
        // Button colours are set only after show(), because AlertDialog creates its buttons when
        // first shown and getButton returns null before that.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(
                        getResources().getColor(R.color.colorPrimaryText));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(
                        getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Holds the parsed profile fields for fetchDataFromJson to display.
     */
    private class UserProfile {
        String UserID;
        String UserRole;
        String FirstName;
        String LastName;
        String DateOfBirth;
        String UserCode;
        String UserMob;
        String CompanyName;
        String AddedOn;
        String Aadhar;
        String PAN;

        public void setAddedOn(String addedOn) {
            this.AddedOn = addedOn;
        }

        public void setCompanyName(String companyName) {
            this.CompanyName = companyName;
        }

        public void setDateOfBirth(String dateOfBirth) {
            this.DateOfBirth = dateOfBirth;
        }

        public void setFirstName(String firstName) {
            this.FirstName = firstName;
        }

        public void setLastName(String lastName) {
            this.LastName = lastName;
        }

        public void setUserCode(String userCode) {
            this.UserCode = userCode;
        }

        public void setUserID(String userID) {
            this.UserID = userID;
        }

        public void setUserMob(String userMob) {
            this.UserMob = userMob;
        }

        public void setUserRole(String userRole) {
            this.UserRole = userRole;
        }

        public void setAadhar(String aadhar) {
            Aadhar = aadhar;
        }

        public void setPAN(String PAN) {
            this.PAN = PAN;
        }


        public String getAddedOn() {return this.AddedOn;}

        public String getCompanyName() {return this.CompanyName;}

        public String getDateOfBirth() {return this.DateOfBirth;}

        public String getFirstName() {return this.FirstName;}

        public String getLastName() {return this.LastName;}

        public String getUserCode() {return this.UserCode;}

        public String getUserID() {return this.UserID;}

        public String getUserMob() {return this.UserMob;}

        public String getUserRole() {return this.UserRole;}

        public String getAadhar() {return Aadhar;}

        public String getPAN() {return PAN;}

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void broadcastMainActivity() {
        // The "refreshAvatarImage" flag is sent on SuperDistMainActivity's broadcast action each
        // time the avatar changes here.
        Intent intent = new Intent(SuperDistMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshAvatarImage");
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes camera and gallery results to ImageUtils, which reports back through
        // image_attachment or image_removedLister.
        imageutils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        try {
            // Builds the folder path under external storage where ImageUtils.createImage writes
            // the chosen bitmap. The avatar is then drawn from the returned Uri and the main
            // activity is told to refresh.
            String path = Environment.getExternalStorageDirectory() + File.separator + "PayBingo" + File.separator
                    + "Images" + File.separator;
            imageutils.createImage(file, filename, path, true);

            userImagePicasso.load(uri).transform(new CircleTransform()).into(userImage);
            broadcastMainActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void image_removedLister(int from) {
        try {
            // An empty stored image makes the next onCreate skip the file lookup and keep the
            // launcher drawable.
            appManager.setImage("");
            broadcastMainActivity();
            userImagePicasso.load(R.drawable.pay_launch).transform(new CircleTransform()).into(userImage);
            broadcastMainActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void continuePermissionApp(boolean decide) {

    }
}
