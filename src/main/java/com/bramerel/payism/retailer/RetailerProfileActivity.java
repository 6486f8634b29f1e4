/*
 * Shows the signed-in retailer's profile, lets them change their avatar and app language, and lets
 * them log out. On creation it shows a default avatar, then the saved avatar file if it belongs to
 * the current user. The cached profile JSON from Sql is displayed at once, then a background
 * request refreshes it when the network is up; each successful reply is cached and parsed by
 * fetchDataFromJson into a UserProfile that fills the text views. ImageUtils drives avatar
 * picking: this activity forwards activity and permission results to it and receives its
 * callbacks, then broadcasts to RetailerMainActivity so that screen can refresh its avatar or
 * close.
 */
package com.bramerel.payism.retailer;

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

/**
 * Implements both ImageUtils interfaces so the ImageUtils created with this activity can call back
 * image_attachment, image_removedLister and continuePermissionApp.
 */
public class RetailerProfileActivity extends AppCompatActivity implements ImageUtils.ImageAttachmentListener, ImageUtils.AndroidAppPermission {
    private String TAG = "RetailerProfileActivity ";
    private Sql sql;
    private AppManager appManager;
    private ImageView userImage;
    private Picasso userImagePicasso;
    /**
     * Latest parsed profile; stays null until fetchDataFromJson parses an array, and keeps its
     * previous value when a later parse fails before a new UserProfile is made.
     */
    private UserProfile userProfile;
    ImageUtils imageutils;
    private TextView userName,userID,mobile,role,company,dob,cnf,distributor,since,stamp;
    Context mcontext;
    ApiUtils apiUtils;
    Spinner multiLanguage;

    @Override
    public void attachBaseContext(Context newBase){
        // Wraps the base context through LocaleHelper.onAttach, with "en" as the language
        // argument, before any resources are looked up, so the layout and strings inflated in
        // onCreate use the locale it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_profile);
        try{
            Toolbar myToolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(myToolbar);
            setTitle(R.string.title_activity_retailer_main);
            if(getSupportActionBar() != null){
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

             getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            appManager = new AppManager(getApplicationContext());
            appManager.disableAutoFill(this);
            sql = new Sql(getApplicationContext());
            mcontext = getApplicationContext();
            userImage = findViewById(R.id.profile_userImage);
            LinearLayout userLogout = findViewById(R.id.retailer_logout);
            userName = (TextView)findViewById(R.id.userName);
            TextView current_version = (TextView)findViewById(R.id.current_version);
            userID = (TextView)findViewById(R.id.userID);
            role = (TextView)findViewById(R.id.role);
            mobile = (TextView)findViewById(R.id.mobile);
            company = (TextView)findViewById(R.id.company);

            dob = (TextView)findViewById(R.id.dob);
            cnf = (TextView)findViewById(R.id.cnf);
            distributor = (TextView)findViewById(R.id.distributor);
            since = (TextView)findViewById(R.id.since);
            stamp = (TextView)findViewById(R.id.stamp);

            userImagePicasso = Picasso.with(getApplicationContext());
            imageutils = new ImageUtils(this);

            // The bundled launcher drawable is shown first so the avatar is never blank, even when
            // the saved-image checks below fail.
            userImagePicasso
                    .load(R.drawable.pay_launch)
                    .transform(new CircleTransform())
                    .into(userImage);

            // Stored image is "<userKey>_SEP_<filePath>"
            if (!appManager.getImage().equals("")) {
                String s = appManager.getImage();
                String[] result = s.split("_SEP_");
                // Only the first part, the user key, is compared with the current user, so an
                // image saved while another user was signed in on this device is not shown.
                if (result[0].equals(appManager.getUserKey())) {
                    if (result[1] != null) {
                        final File file = new File(result[1]);
                        if (file.exists()) {
                            userImagePicasso
                                    .load(file)
                                    .transform(new CircleTransform())
                                    .into(userImage);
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
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ImageUtils starts the picker, and its result returns through
                    // onActivityResult and onRequestPermissionsResult below.
                    imageutils.imagepicker(1);

                }
            });
            userLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();

                }
            });

            current_version.setText(appManager.versionNo);
            // Runs before the language spinner is set up, so the cached profile fills the screen
            // even if the spinner setup below throws into the catch.
            getOfflineProfile();
            apiUtils = new ApiUtils();
            multiLanguage =  findViewById(R.id.language);
            ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item) {

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    return v;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }

            };
            langAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            multiLanguage.setAdapter(langAdapter);
            //Populate spinner list
            langAdapter.add("Select Language");
            langAdapter.addAll(apiUtils.languages);
            multiLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 1 to 9 map to locale codes; position 0 and any other position do
                    // nothing, so the order of apiUtils.languages must follow this switch.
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
                        default:
                            break;
                    }
                }
                @Override public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Applies the chosen language and rebuilds the main screen: LocaleHelper stores the language
     * and returns a context whose resources get their configuration updated, then the running
     * RetailerMainActivity is finished through its static reference, a new one is started so it
     * inflates with the new locale, and this screen closes.
     */
    public void setLocale(String lang) {
        Context context = LocaleHelper.setLocale(this, lang);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        resources.updateConfiguration(config,dm);
        // Relies on RetailerMainActivity having set finishActivity; the new instance started next
        // takes its place on the back stack.
        RetailerMainActivity.finishActivity.finish();
        startActivity(new Intent(RetailerProfileActivity.this, RetailerMainActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the profile off the main thread; doInBackground writes the reply or the exception
     * text into the result field and returns null, so onPostExecute reads that field rather than
     * its parameter.
     */
    private void getOnlineProfile(){
        new AsyncTask<String,Integer,String>() {
            String result ;

            @Override
            protected String doInBackground(String... params) {
                try{
                    WebServices webServices = new WebServices(getApplicationContext());
                    Log.i(TAG,"Requesting user profile");
                    // The transaction PIN is trimmed before it is sent, so stray spaces stored
                    // with it do not reach the request.
                    result = webServices.GetUserProfile(appManager.getUserKey() ,appManager.getTPin().trim());
                }catch (Exception e){
                    result = e.toString();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG,"UserProfile result : "+result);

                // Replies starting with "Error" or "COMMERROR", or equal to "Invalid Input" or
                // "Invalid TPin", leave the cache and the screen as they are.
                if(result.startsWith("Error")){

                }else if(result.equals("Invalid Input")){

                }else if(result.equals("Invalid TPin")){

                }else if(result.startsWith("COMMERROR")){
                    //Network Error
                }
                else {
                    // The reply is cached with the current time before it is shown, so the next
                    // visit can display it offline through getOfflineProfile.
                    sql.InsertInUserProfile(result, AppManager.getCurrentMilli());
                    fetchDataFromJson(result);
                }
                super.onPostExecute(s);
            }

        }.execute();
    }

    /**
     * Shows the cached profile at once when one exists, then, if the network is available, starts
     * the online fetch, whose reply overwrites the views later.
     */
    private void getOfflineProfile(){

        String result = sql.getUserProfile();
        if(!result.equals("")){
            fetchDataFromJson(result);
        }
        // Load from server
        if(appManager.isNetworkAvailable()){
            getOnlineProfile();
        }
    }

    /**
     * Expects a JSON array whose first object holds all eleven keys; getString throws on any
     * missing key, which ends parsing with only the earlier fields set.
     */
    private void fetchDataFromJson(String jsonStr){
        try{
            JSONArray array = new JSONArray(jsonStr);
            JSONObject object = array.getJSONObject(0);
            userProfile = new UserProfile();
            userProfile.setUserID(object.getString("UserID"));
            userProfile.setUserRole(object.getString("UserRole"));
            userProfile.setFirstName(object.getString("FirstName"));
            userProfile.setLastName(object.getString("LastName"));
            userProfile.setDateOfBirth(object.getString("DateOfBirth"));
            userProfile.setUserCnF(object.getString("CNFName"));
            userProfile.setUserDistributor(object.getString("DistributorName"));
            userProfile.setUserCode(object.getString("UserCode"));
            userProfile.setUserMob(object.getString("UserMob"));
            userProfile.setCompanyName(object.getString("CompanyName"));
            userProfile.setAddedOn(object.getString("AddedOn"));

        }catch(Exception e){
            Log.e(TAG,"Error while convert json : "+e.toString());
        }
        // Kept in a separate try so a parse failure is logged on its own, and the display still
        // runs with whatever profile is held; a null profile or null field ends it at the first
        // view that needs it.
        try{
            userName.setText(userProfile.getFirstName()+" "+userProfile.getLastName());
            role.setText(userProfile.getUserRole());
            userID.setText(userProfile.getUserID());
            mobile.setText(userProfile.getUserMob());
            company.setText(userProfile.getCompanyName());

            String dobStr = userProfile.getDateOfBirth();
            // Keeps only the text before the first space, so a value like "1990-01-15 00:00:00" is
            // shown as "1990-01-15"; the same rule applies to AddedOn below.
            dobStr = dobStr.split(" ")[0];
            dob.setText(dobStr);
            cnf.setText(userProfile.getUserCnF());
            distributor.setText(userProfile.getUserDistributor());
            String addedOn = userProfile.getAddedOn().split(" ")[0];
            since.setText(addedOn);
            stamp.setText(userProfile.getUserCode());
        }catch(Exception e){
            Log.e(TAG,"Error when showing data "+e.toString());
        }
    }

    /**
     * Plain holder for the eleven profile strings read from the server JSON; every field stays
     * null until its setter runs.
     */
    private class UserProfile {
        String UserID, UserRole, FirstName, LastName, DateOfBirth, UserCnF, UserDistributor, UserCode, UserMob, CompanyName, AddedOn;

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

        public void setUserDistributor(String userDistributor) {
            UserDistributor = userDistributor;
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

        public String getUserDistributor() {
            return UserDistributor;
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

    /**
     * Asks for confirmation before logging out; "No" only closes the dialog.
     */
    private void logout() {
            AlertDialog.Builder alert = new AlertDialog.Builder(RetailerProfileActivity.this, R.style.MyDialogTheme);
            alert.setTitle("Logout");
            alert.setMessage("Are your sure?");


            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Clears the session, resets the language to English, opens sign-up, and
                    // broadcasts the "destroy" flag so RetailerMainActivity can close itself
                    // before this screen finishes.
                    appManager.logout();
                    appManager.setLocale(RetailerProfileActivity.this, "en");
                    startActivity(new Intent(RetailerProfileActivity.this, SignUpActivity.class));
                    Intent broad = new Intent(RetailerMainActivity.BroadCastAction);
                    broad.putExtra("flag", "destroy");
                    sendBroadcast(broad);
                    finish();
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });


            AlertDialog dialog = alert.create();
            dialog.show();
            // Button colours are set after show() because AlertDialog.getButton returns null until
            // the dialog has been created.
            dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryText));
            dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));


    }


    /**
     * Tells RetailerMainActivity, through its broadcast action with the "refreshAvatarImage" flag,
     * to reload its avatar after this screen changes or removes it.
     */
    private void broadcastMainActivity(){

        Intent broad = new Intent(RetailerMainActivity.BroadCastAction);
        broad.putExtra("flag", "refreshAvatarImage");
        sendBroadcast(broad);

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
        // Forwards the picker result to ImageUtils, which calls back image_attachment when an
        // image was chosen.
        imageutils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission answers to ImageUtils so it can continue or stop the picker request
        // it started.
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        try {
            // Builds the folder path PayBingo/Images under external storage, ending with a
            // separator, where ImageUtils writes the picked bitmap under the given file name.
            String path = Environment.getExternalStorageDirectory() + File.separator + "PayBingo" + File.separator + "Images" + File.separator;
            imageutils.createImage(file, filename, path, true);
            // Shows the picked image from its uri, and the broadcast that follows lets the main
            // screen update its own avatar.
            userImagePicasso.load(uri).transform(new CircleTransform()).into(userImage);
            broadcastMainActivity();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void image_removedLister(int requestCode) {
        try{
                // Empty stored image makes onCreate take the "Image empty" branch next time, so
                // only the default drawable is shown.
                appManager.setImage("");
                broadcastMainActivity();
                userImagePicasso
                        .load(R.drawable.pay_launch)
                        .transform(new CircleTransform())
                        .into(userImage);
            broadcastMainActivity();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void continuePermissionApp(boolean value) {

    }

}
