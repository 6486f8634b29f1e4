/*
 * Decides where the app opens after launch. onCreate builds a spinning loader and asks ImageUtils
 * for app permissions, and the outcome arrives in continuePermissionApp, the AndroidAppPermission
 * callback. From there, users with no stored TPin go to sign-up and users with no network go to
 * the offline screen. Everyone else passes through a chain of background calls:
 * checkAuthentication checks the login and app version, GetAllProducts caches the product list in
 * the static AppManager.Products, and checkIsAcceptedTerms (with checkPrivacyPolicy when needed)
 * ends in switchActivity. Each step starts the next only from its onPostExecute, so they run
 * strictly in that order.
 */
package com.bramerel.payism;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.ImageUtils;
import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.retailer.AddRetailerDetailsActivity;
import com.bramerel.payism.retailer.RetailerMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

public class SplashScreenActivity extends AppCompatActivity implements ImageUtils.AndroidAppPermission, ImageUtils.ImageAttachmentListener {

    RelativeLayout mainLayout;
    /**
     * Owns the permission request; permission and activity results are forwarded to it, and it
     * reports back through the callbacks this activity implements.
     */
    ImageUtils imageutils;


    /**
     * Shared by onCreate, which configures it, and checkAuthentication, which restarts it on the
     * loading circle while the server check runs.
     */
    RotateAnimation rotate;
    ImageView circleImage;

    private AppManager appManager;
    ApiUtils apiUtils;
    private String TAG = "SplashScreenActivity ";
    /**
     * Kept in a field so the OK button's click listener can dismiss the same snackbar it belongs
     * to.
     */
    Snackbar snackbar;
    String updatedStatus;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_splash_screen);
        appManager = new AppManager(getApplicationContext());
        apiUtils = new ApiUtils();

        imageutils = new ImageUtils(this);

        // One full turn about the image's own centre (0.5f of its width and height), lasting 800
        // ms at constant speed and repeating forever, so the spinner keeps turning until the
        // activity leaves.
        rotate = new RotateAnimation(
                0,
                360,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        rotate.setDuration(800);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        circleImage = (ImageView) findViewById(R.id.loading_circle);
        circleImage.setAnimation(rotate);


        // Starts the permission flow; nothing further happens on this screen until the outcome
        // reaches continuePermissionApp.
        imageutils.launchAppPermissions(3);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to ImageUtils; this activity handles none itself.
        imageutils.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {

    }

    @Override
    public void image_removedLister(int pos) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void continuePermissionApp(boolean isPermitted) {
        // Stored before any navigation so later screens can read the grant from AppManager.
        appManager.setAppPermission(isPermitted);
        if(appManager.isNetworkAvailable()) {
            // An empty TPin goes straight to sign-up; only a stored TPin leads to the server login
            // check.
            if (appManager.getTPin().length() < 1) {
                Intent mainIntent = new Intent(SplashScreenActivity.this, SignUpActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                new checkAuthentication().execute();
            }
        }else {
            // Offline, the cached product list is cleared so no stale list survives into later
            // screens.
            AppManager.Products = "";
            showTost(getString(R.string.No_any_internet_connection_found));
            Intent mainIntent = new Intent(SplashScreenActivity.this, NoInternetActivity.class);
            startActivity(mainIntent);
            finish();

        }

        // Runs on every path, even after finish() has been requested, because finish() does not
        // end the current method.
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "FCM token: " + firebaseToken);

    }

    /**
     * First background step: checks the stored credentials and app version with the server and
     * picks the next step from the reply code.
     */
    private class checkAuthentication extends AsyncTask<String, Integer, String> {

        String result;

        @Override
        protected void onPreExecute() {

            updatedStatus = "";
            super.onPreExecute();
            circleImage.setVisibility(View.VISIBLE);
            circleImage.startAnimation(rotate);

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                WebServices obj = new WebServices(getApplicationContext());
                // The reply is kept in the field result and null is returned, so onPostExecute
                // reads this field, not its calcCount parameter. An exception is turned into its
                // text so onPostExecute can still branch on it.
                result = obj.LoginCheckVersion(appManager.getUserID(), appManager.getUserPssword(), appManager.versionNo);
            } catch (Exception ex) {
                result = ex.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String calcCount) {
            Log.e(TAG, "Result from checkAuthentication " + result);
            // A reply of "null" or one starting with "Error" matches no branch, so the spinner
            // keeps turning and the activity stays open. "COMMERROR…" shows a toast and stays,
            // "-1" demands an update, "1" or "2" continue, and anything else is handled as a
            // failed login.
            if (!result.equals("null") && !result.startsWith("Error")) {
                if (result.startsWith("COMMERROR")) {
                    showTost("Unable to communicate with server");
                } else if (result.equals("-1")) {
                    ShowLimit();

                } else if (result.equals("1") || result.equals("2")) {
                    // "1" stores KYC as updated and "2" as not updated; both load products next,
                    // and switchActivity later sends the "2" case to AddRetailerDetailsActivity.
                    appManager.setIsUpdatedKYC(result.equals("1"));
                    GetAllProducts();
                } else {
                    // Clearing the TPin makes the next launch also go straight to sign-up instead
                    // of repeating this check.
                    appManager.setTPin("");
                    Intent mainIntent = new Intent(SplashScreenActivity.this, SignUpActivity.class);
                    startActivity(mainIntent);
                    finish();
                    super.onPostExecute(calcCount);
                }
            }
        }
    }


    /**
     * Shows a snackbar that never times out; its OK button closes the splash screen, so an
     * outdated version cannot go further.
     */
    private void ShowLimit() {
        snackbar = Snackbar
                .make(mainLayout, "Please update your app to latest version", Snackbar.LENGTH_INDEFINITE);

        // Changing message text color
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        // Changing action button text color
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                finish();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.dark_green));
        snackbar.show();

    }


    /**
     * Second step: fetches the product list with the user key and TPin and, for distributors only,
     * whether they may buy kits, then moves on to the terms check.
     */
    private void GetAllProducts() {
        new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices obj = new WebServices(getApplicationContext());
                    result = obj.GetAllProducts(appManager.getUserKey(), appManager.getTPin());
                    // The role is matched ignoring case, so "Distributor" also triggers the kit
                    // check, which runs on the same background thread after the product call.
                    if (appManager.getUserRole().equalsIgnoreCase("distributor"))
                        appManager.setDrCanBuyKits(obj.DistributorBuyKitCheck(appManager.getUserKey(), appManager.getTPin()));
                } catch (Exception ex) {
                    result = ex.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String calcCount) {
                Log.e(TAG, "Result from GetAllProducts : " + result);
                // Cleared first so AppManager.Products only ever holds a list from this call; it
                // is set again only in the success branch.
                AppManager.Products = "";
                // Every failure branch only shows a toast and leaves the user on the splash
                // screen; only the final branch continues.
                if (result.startsWith("Error")) {
                    showTost(getString(R.string.No_any_internet_connection_found));
                } else if (result.equals("-1")) {
                    showTost("Unable to get data.");
                } else if (result.equals("Invalid TPin")) {
                    showTost(result);
                } else if (result.startsWith("COMMERROR")) {
                    showTost(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    AppManager.Products = result;
                    checkIsAcceptedTerms();
                }

                super.onPostExecute(calcCount);
            }
        }.execute();
    }

    /**
     * A locally stored acceptance skips the network call; otherwise the server decides whether the
     * terms still need accepting.
     */
    private void checkIsAcceptedTerms() {
        if(appManager.getAcceptTerms()){
            switchActivity(appManager.getUserRole());
            finish();
        }else{
            checkPrivacyPolicy();
        }
    }

    /**
     * Third step, reached only when the terms are not accepted locally: a reply of "0" opens the
     * terms screen, and any other reply, including an exception's text, goes to the role's main
     * screen.
     */
    private void checkPrivacyPolicy() {
        new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices obj = new WebServices(getApplicationContext());
                    result = obj.CheckPrivacyPolicy(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception ex) {
                    result = ex.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String calcCount) {
                Log.e(TAG, "Result from checkPrivacyPolicy : " + result);
                if (result.equals("0")) {
                    startActivity(new Intent(SplashScreenActivity.this, TermsAndConditionActivity.class));
                } else {
                    switchActivity(appManager.getUserRole());
                }
                // The splash screen finishes in both cases, so back does not return to it.
                finish();
                super.onPostExecute(calcCount);
            }
        }.execute();
    }


    /**
     * Chooses the home screen. The role is lowercased, so "Retailer" and "RETAILER" both match
     * "retailer"; a role outside the three cases starts nothing, yet both callers still finish
     * this activity.
     */
    private void switchActivity(String role) {
        String lowerRole = role.toLowerCase();

        // Users without updated KYC go to the details screen whatever their role
        if (!appManager.getIsUpdatedKYC()) {
            startActivity(new Intent(SplashScreenActivity.this, AddRetailerDetailsActivity.class));
            return;
        }

        switch (lowerRole) {
            case "retailer":
                startActivity(new Intent(SplashScreenActivity.this, RetailerMainActivity.class));
                break;
            case "distributor":
                startActivity(new Intent(SplashScreenActivity.this, DistMainActivity.class));
                break;
            case "superdistributor":
                startActivity(new Intent(SplashScreenActivity.this, SuperDistMainActivity.class));
                break;
        }
    }

    private void showTost(String text) {
        Toast.makeText(SplashScreenActivity.this, text, Toast.LENGTH_LONG).show();
    }

}
