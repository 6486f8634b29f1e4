/*
 * Runs a two-step wallet transfer confirmed by OTP. The first button validates mobile and amount,
 * then step1 asks the server to send an OTP. Its JSON reply fills the summary fields and stores
 * UNIQUEID, and the screen switches from the entry form to the OTP form. The second button checks
 * the OTP and TPIN, and step2 sends UNIQUEID with the OTP. extractDataFromJSONforStep2 maps the
 * reply to a status, broadcasts a balance refresh when the reply parses, and shows a ConfirmStatus
 * dialog whose callbacks close the activity. step2 depends on step1 having set UNIQUEID.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public class PaytmWalletActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener {

    /**
     * A fixed tag with a trailing space, used as the prefix of every log line here.
     */
    private String TAG = "PaytmWalletActivity ";
    private AppManager appManager;
    /**
     * Kept as a field and replaced on each ShowSnackBar call, so it refers only to the most recent
     * snackbar.
     */
    private Snackbar snackbar;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout, otpScreen, mainScreen;
    private EditText mobileNumber, amount, otp, tPin;
    private TextView dialogMobile, dialogAmount, dialogCommission, dialogTds, dialogDeduction;
    /**
     * Empty until step1's reply reports SUCCESS; step2 sends whatever value it holds.
     */
    private String UNIQUEID = "";
    private Button button_submit, button_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_wallet);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        mainLayout = findViewById(R.id.mainLayout);
        otpScreen = findViewById(R.id.otpScreen);
        mainScreen = findViewById(R.id.mainScreen);
        mobileNumber = findViewById(R.id.mobile);
        amount = findViewById(R.id.amount);
        otp = findViewById(R.id.otp);
        tPin = findViewById(R.id.tPin);

        dialogMobile = findViewById(R.id.dialog_mobile);
        dialogAmount = findViewById(R.id.dialog_amount);
        dialogCommission = findViewById(R.id.dialog_commission);
        dialogTds = findViewById(R.id.dialog_tds);
        dialogDeduction = findViewById(R.id.dialog_deduction);

        button_submit = findViewById(R.id.button_submit);
        button_confirm = findViewById(R.id.button_confirm);

        tPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike a watcher that acts after the edit, this runs in onTextChanged and hides
                // the keyboard through InputMethodManager each time the TPIN reaches four
                // characters.
                if (tPin.getText().toString().length()== 4) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tPin.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This listener starts the first step: it requires a mobile number of exactly ten
        // characters and a non-empty amount, then checks the network before calling step1.
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appManager.hideSoftKeyBoard(PaytmWalletActivity.this);
                // Only the length is checked here; the content, for example digits only, is not
                // validated on this screen.
                if (mobileNumber.getText().toString().length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please enter valid Paytm Mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (amount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                step1();

            }
        });
        // This listener starts the second step. OTP and TPIN must be non-empty and the network
        // available, and the TPIN must equal the stored one, checked in that order, before step2
        // runs.
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appManager.hideSoftKeyBoard(PaytmWalletActivity.this);
                if (otp.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter OTP", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tPin.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Tpin to confirmation", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A wrong TPIN shows a snackbar while the other checks use toasts; either way
                // nothing is sent.
                if(!tPin.getText().toString().equals(appManager.getTPin())){
                    PaytmWalletActivity.this.ShowSnackBar("Wrong Tpin");
                    return;
                }
                step2();
            }
        });
    }

    private void step1() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            // doInBackground returns null, so the reply is carried in result. AMOUNT and MOBILE
            // hold the inputs copied before the background work starts.
            String result, AMOUNT, MOBILE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();

                // The edit fields are read here on the UI thread, so the background call never
                // touches views.
                AMOUNT = amount.getText().toString();
                MOBILE = mobileNumber.getText().toString();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).Method1SendOTP(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            "Android",
                            AMOUNT,
                            MOBILE
                    );
                } catch (Exception e) {
                    // The exception text becomes the reply and, unless it matches a check below,
                    // is passed to JSON parsing, which then fails into the generic message.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "onPostExecute: step1 " + result);

                // Known plain-text replies are handled first; only text that matches none of them
                // is treated as JSON.
                if (result == null || result.startsWith("Error")) {
                    // server error
                    ShowSnackBar(getString(R.string.unable_to_send_otp));
                    return;
                }

                if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }

                if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                }

                if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }

                extractDataFromJSONforStep1(result);
            }
        };
        asyncTask.execute();
    }

    private void extractDataFromJSONforStep1(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a Status of exactly "SUCCESS" advances to the OTP screen; any other status
            // shows the reply's Description and leaves the entry form in place.
            if (jsonObject.getString("Status").equals("SUCCESS")) {

                dialogMobile.setText(jsonObject.getString("PayTMWalletNumber"));
                // Each money value is shown as the rupee string resource, a space, and the raw
                // string from the reply, for example "500" becomes that symbol followed by " 500".
                dialogAmount.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("Amount"));
                dialogCommission.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("Commission"));
                dialogTds.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("TDS"));
                dialogDeduction.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("Deduction"));
                // Saved for step2, which identifies this transaction to the server by this ID
                // together with the OTP.
                UNIQUEID = jsonObject.getString("UniqueID");

                // Swapping the two layouts is the only move from entry to OTP; nothing here
                // switches back.
                mainScreen.setVisibility(View.GONE);
                otpScreen.setVisibility(View.VISIBLE);
            } else {
                ShowSnackBar(jsonObject.getString("Description"));
            }
        } catch (Exception e) {
            Log.e(TAG, "extractDataFromJSON: " + e.toString());
            ShowSnackBar("Unable to get customer details");
        }
    }

    private void step2() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            // OTP is copied in onPreExecute for the same reason as in step1: the background thread
            // only reads plain strings.
            String result, OTP;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                OTP = otp.getText().toString();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The OTP is sent together with UNIQUEID from step1, not the mobile and
                    // amount.
                    result = new WebServices(getApplicationContext()).Method2Confirm(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            "Android",
                            UNIQUEID,
                            OTP
                    );

                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "onPostExecute: step2 " + result);

                if (result == null || result.startsWith("Error")) {
                    // server error
                    ShowSnackBar(getString(R.string.unable_to_verify_otp));
                    return;
                }

                if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }

                if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                }

                if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }
                // Any reply not caught by the checks above goes to the parser, which always ends
                // by showing the status dialog.
                extractDataFromJSONforStep2(result);
            }
        };

        asyncTask.execute();
    }

    /**
     * Maps the reply to a dialog status. It starts as "success"; a Status of "FAILED" gives
     * "failure" and "PENDING" gives "pending", so any other value, for example "SUCCESS" or an
     * unknown word, stays "success".
     */
    private void extractDataFromJSONforStep2(String responce) {
        String statusFlag;
        String description;
        try {
            JSONObject jsonObject = new JSONObject(responce);
            statusFlag = "success";
            if (jsonObject.getString("Status").equals("FAILED")) {
                statusFlag = "failure";
            }
            if (jsonObject.getString("Status").equals("PENDING")) {
                statusFlag = "pending";
            }
            // The broadcast below is sent only after Description is read, so a reply missing
            // either Status or Description skips it and falls to the error branch.
            description = jsonObject.getString("Description");
            // Fires for every parsed reply, failed and pending ones included, so the main screen
            // refreshes whenever the server gave a readable answer.
            broadcastMainActivity();
        } catch (Exception e) {
            Log.e(TAG, "extractDataFromJSON: " + e.toString());
            // Parse failures still show the dialog, with the flag "Error" and a fixed message
            // telling the user to check the transaction log.
            statusFlag = "Error";
            description = "Unable to complete your Txn. Please check in your txn log.";
        }
        Bundle bundle = new Bundle();
        bundle.putString("RechargeStatus", statusFlag);
        bundle.putString("ResponseResult", description);
        ConfirmStatus model = new ConfirmStatus();
        model.setArguments(bundle);
        model.setCancelable(false);
        // The same non-cancelable dialog is used for all outcomes. commitAllowingStateLoss avoids
        // an exception if the reply arrives after state was saved.
        getSupportFragmentManager().beginTransaction().add(model, "confirmStatus").commitAllowingStateLoss();
    }

    /**
     * Sends the main activity's action with flag "refreshBalanceAndCharts" so a registered
     * receiver can reload its balance and charts.
     */
    private void broadcastMainActivity() {
        Intent i = new Intent(RetailerMainActivity.BroadCastAction);
        i.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(i);
    }

    /**
     * The snackbar is anchored to mainLayout and its text recoloured with the primary colour; the
     * loan repayment screen uses the accent colour instead.
     */
    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Both dialog outcomes close the activity, so another transfer starts from a fresh entry form.
     */
    @Override
    public void OnSuccessListener() {
        finish();
    }

    @Override
    public void OnFailureListener() {
        finish();
    }
}
