/*
 * Collects a retailer's KYC details (Aadhaar or PAN, GST, email, address, pin code) and submits
 * them together with the device's latitude, longitude and accuracy, but only after location access
 * is working. onCreate hides the form and calls checkLocation, which requests permission, opens a
 * settings prompt, or reveals the form through onLocationChanges. The confirm button validates the
 * input, reads a fix from the shared gps tracker into the mLatitude/mLongitude/mAccuracy fields,
 * and starts UpgradeKYC. UpgradeKYC reads those fields and the text boxes, calls the web service
 * off the main thread, and chooses a message or the next screen from the reply string.
 */
package com.bramerel.payism.retailer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.GPSTracker;
import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

public class AddRetailerDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag used for the error logs written from UpgradeKYC.
     */
    private String TAG = getClass().getSimpleName();

    private EditText aadhaar, panCard, pinCode, gstNumber, address, email;
    private AppManager appManager;
    private LinearLayout mainLayout;
    private LoadingDialog loadingDialog;
    int dialogYear;
    int dialogMonth;
    int dialogDay;

    Context mContext;
    Location location;

    /**
     * Filled from the last location fix in confirmRetailerDetails and turned into strings in
     * UpgradeKYC's onPreExecute; they stay 0.0 until a fix has been read.
     */
    double mLatitude;
    double mLongitude;
    double mAccuracy;

    LinearLayout step1;
    Button enableGPS;

    /**
     * Stays null until checkLocation or the permission callback creates it, which happens only
     * once a location permission is held; onResume checks it for null.
     */
    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_retailer_details);
        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = (LinearLayout) findViewById(R.id.activity_create_retailer);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(AddRetailerDetailsActivity.this);
        loadingDialog = new LoadingDialog(AddRetailerDetailsActivity.this, R.style.ThemeDialogCustom);

        pinCode = (EditText) findViewById(R.id.pin_code);
        address = (EditText) findViewById(R.id.address);
        gstNumber = (EditText) findViewById(R.id.gst_number);
        panCard = (EditText) findViewById(R.id.panCard);
        step1 = (LinearLayout) findViewById(R.id.layout_step1);
        enableGPS = (Button) findViewById(R.id.enable_gps);
        aadhaar = (EditText) findViewById(R.id.aadhaarCard);
        email = (EditText) findViewById(R.id.emailID);
        Button confirm = (Button) findViewById(R.id.confirm);
        final Calendar calender = Calendar.getInstance();
        dialogYear = calender.get(Calendar.YEAR);
        dialogMonth = calender.get(Calendar.MONTH);
        dialogDay = calender.get(Calendar.DAY_OF_MONTH);


        confirm.setOnClickListener(this);
        enableGPS.setOnClickListener(this);

        // Both the form and the retry button start hidden; onLocationChanges shows the form, and
        // inVisibleForm shows the button instead.
        step1.setVisibility(View.GONE);
        enableGPS.setVisibility(View.GONE);

        checkLocation(); //check whether location service is enable or not in your  phone

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The confirm and enable-GPS buttons share this listener, told apart by view id.
        switch (v.getId()) {
            case R.id.confirm:
                confirmRetailerDetails();
                break;
            case R.id.enable_gps:
                // The retry button reruns the whole permission and GPS check rather than only
                // showing the form.
                checkLocation();
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_retailer_details_menu, menu);

        return true;
    }

    private void checkLocation() {
        try {
            // Permission is requested only when neither fine nor coarse location is granted, so a
            // device with coarse access alone goes straight to the tracker. Request code 1 must
            // match the case handled in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddRetailerDetailsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // Each call builds a new tracker and replaces the previous one in the field.
                gps = new GPSTracker(mContext, AddRetailerDetailsActivity.this);

                if (gps.canGetLocation()) {
                    this.onLocationChanges();
                } else {
                    showSettingsAlert();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Returning from the system location settings lands here, so the form appears once
        // location is on; it is not hidden again if location is off.
        if (gps != null)
            if (gps.isLocationEnabled(AddRetailerDetailsActivity.this)) {
                this.onLocationChanges();
            }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only request code 1, sent from checkLocation, is handled; any other code is ignored.
            switch (requestCode) {
                case 1:
                    // An empty results array, as when the request is interrupted, is treated the
                    // same as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        gps = new GPSTracker(mContext, AddRetailerDetailsActivity.this);
                        if (gps.canGetLocation()) {
                            this.onLocationChanges();
                        } else {
                            showSettingsAlert();
                        }
                    } else {
                        this.inVisibleForm();
                        ShowSnackBar("You need to grant permission");
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the form for the enable-GPS button so the user can retry the location check.
     */
    private void inVisibleForm() {
        step1.setVisibility(View.GONE);
        enableGPS.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                appManager.hideSoftKeyBoard(AddRetailerDetailsActivity.this);

                return true;
            // The skip item is consumed without any navigation or state change.
            case R.id.nav_skip:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity is left only when the user key is "103"; for any other key the back press
        // is swallowed. The result handler in UpgradeKYC also calls this method, so its exit
        // follows the same rule.
        if (appManager.getUserKey().equals("103")) {
            startActivity(new Intent(AddRetailerDetailsActivity.this, RetailerMainActivity.class));
            finish();
        }
    }

    private void confirmRetailerDetails() {
        try {
            appManager.hideSoftKeyBoard(AddRetailerDetailsActivity.this);


            // Either the Aadhaar or the PAN field is enough to pass; the other fields are not
            // checked here.
            if (aadhaar.getText().toString().equals("") && panCard.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_aadhar_number));
            } else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                // When location is off, the permission and settings flow runs again instead of
                // submitting.
                if (gps.isLocationEnabled(AddRetailerDetailsActivity.this)) {
                    location = gps.getLocation();
                    // A null fix shows a message and sends nothing, so the request never goes out
                    // with stale coordinates.
                    if (location != null) {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                        mAccuracy = location.getAccuracy();
                        Log.d("Location: ", "Your Location is - \nLat: " + String.valueOf(mLatitude) + "\n" + "Long: " + mLongitude + "\nAccracy: " + mAccuracy);

                        UpgradeKYC();

                    } else {
                        ShowSnackBar("Location Not Found.");
                    }
                } else {
                    checkLocation();
                }
            }

        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void UpgradeKYC() {
        try {
            new AsyncTask<String, Integer, String>() {

                // Holds the service reply or the exception text. doInBackground returns null, so
                // onPostExecute reads this field, not its parameter.
                String result = "";
                String AadharNumber
                        , PanNumber, GSTNumber, EmailID, Address, PinCode, Longitude
                        , Lattitude, Accuracy;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    // The views are read here on the main thread; doInBackground works only with
                    // these string snapshots.
                    AadharNumber = aadhaar.getText().toString();
                    PanNumber = panCard.getText().toString();
                    GSTNumber = gstNumber.getText().toString();
                    EmailID = email.getText().toString();
                    Address = address.getText().toString();
                    PinCode = pinCode.getText().toString();
                    Longitude = String.valueOf(mLongitude);
                    Lattitude = String.valueOf(mLatitude);
                    Accuracy = String.valueOf(mAccuracy);

                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // The user key and TPin come from AppManager, followed by the form values
                        // and the location strings in this order.
                        result = new WebServices(getApplicationContext()).AddRetailerDetails(
                                appManager.getUserKey()
                                , appManager.getTPin()
                                , AadharNumber
                                , PanNumber
                                , GSTNumber
                                , EmailID
                                , Address
                                , PinCode
                                , Longitude
                                , Lattitude
                                , Accuracy
                        );

                    } catch (Exception e) {
                        // The exception text becomes the result, so it falls through to the final
                        // branch and is shown as is, unless it happens to match an earlier check.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from AddRetailerDetails : " + result);
                    // The checks run in order: prefix checks for "Error" and "COMMERROR", exact
                    // matches for the two known failures, then the "100" success prefix; any other
                    // reply is shown verbatim.
                    if (result.startsWith("Error")) {

                        ShowSnackBar(getString(R.string.Unable_to_Link_Your_KYC_Details));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                        onBackPressed();
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        onBackPressed();
                    } else if (result.startsWith("100")) {
                        // Drops the three-character status code, so a reply such as "100KYC
                        // updated" shows "KYC updated" in the toast.
                        result = result.substring(3);
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        // The updated flag is stored before leaving, so it is already set when the
                        // next screen opens.
                        appManager.setIsUpdatedKYC(true);
                        switchActivity();
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from CreateRetailer : " + e.toString());
        }
    }

    private void switchActivity() {

        // The role is lowercased before matching, so "SuperDistributor" reaches the third case. An
        // unmatched role starts no activity, yet finish below still closes this screen.
        switch (appManager.getUserRole().toLowerCase()) {
            case "retailer":
                startActivity(new Intent(AddRetailerDetailsActivity.this, RetailerMainActivity.class));
                break;

            case "distributor":
                startActivity(new Intent(AddRetailerDetailsActivity.this, DistMainActivity.class));
                break;

            case "superdistributor":
                startActivity(new Intent(AddRetailerDetailsActivity.this, SuperDistMainActivity.class));
                break;
        }
        finish();
    }

    /**
     * Shows the details form and hides the retry button once a location source is usable.
     */
    public void onLocationChanges() {
        step1.setVisibility(View.VISIBLE);
        enableGPS.setVisibility(View.GONE);
    }

    private void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        // The text view is looked up by the Material snackbar_text id so its colour can be changed
        // to the primary colour.
        TextView txtv = (TextView) view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddRetailerDetailsActivity.this, R.style.MyDialogTheme);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        // Opens the system location settings; when the user comes back, onResume checks again and
        // may reveal the form.
        alertDialog.setPositiveButton("Yes", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        });
        // Declining hides the form and leaves only the enable-GPS button to retry.
        alertDialog.setNegativeButton("No", (dialog, which) -> {
            AddRetailerDetailsActivity.this.inVisibleForm();
            dialog.dismiss();
        });
        alertDialog.create().show();
    }

}
