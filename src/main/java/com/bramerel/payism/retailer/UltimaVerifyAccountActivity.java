/*
 * Collects an OTP for a beneficiary and checks it with the server through
 * WebServices.UltimaValidateBenef on a background AsyncTask; a resend link asks for a new OTP
 * through UltimaResendBenefOTP in the same way. Both tasks use the shared loadingDialog,
 * CustomerMobile, benfCode and the AppManager user key and TPin, and they report failures through
 * ShowSnackBar. A reply of exactly "1" shows a success toast, broadcasts a refresh to
 * RetailerMainActivity, sets RESULT_OK and finishes. onCreate must run first because it fills the
 * views and fields that both click handlers read.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.TimeUnit;

public class UltimaVerifyAccountActivity extends AppCompatActivity {


    private String TAG = UltimaVerifyAccountActivity.class.getSimpleName();
    public String benefName;
    public String bankName;
    public String Type;
    public LoadingDialog loadingDialog;
    Button submitOtp;
    TextView resend, timer;
    CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds for showWaitingOtp; 60 becomes a 60000 ms timer that ticks once
     * per second.
     */
    int waitTime = 60;
    EditText remitterOtp;
    Toolbar myToolbar;
    /**
     * Filled from the launching intent in onCreate; benfCode and CustomerMobile are sent with
     * every validate and resend request.
     */
    public String benfCode, Account, Ifsc, CustomerMobile;
    private ScrollView mainLayout;
    Sql sql;
    Context mContext;

    private AppManager appManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_pending_account__verify);
        mainLayout = (ScrollView) findViewById(R.id.activity_pending);
        myToolbar = findViewById(R.id.my_toolbar);
        remitterOtp = findViewById(R.id.remitterOtp);
        submitOtp = findViewById(R.id.button_submitOtp);
        resend = findViewById(R.id.resendOtp);
        timer = findViewById(R.id.timer);
        setSupportActionBar(myToolbar);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran above, so
        // these calls depend on that order.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        sql = new Sql(getApplicationContext());
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        try {
            // The "benefName" extra decides whether the caller supplied details; the other extras
            // are read without checks and may be null. When it is absent the activity logs and
            // finishes.
            if (getIntent().getStringExtra("benefName") != null) {
                benefName = getIntent().getStringExtra("benefName");
                bankName = getIntent().getStringExtra("bankName");
                benfCode = getIntent().getStringExtra("Code");
                Account = getIntent().getStringExtra("AccountNumber");
                CustomerMobile = getIntent().getStringExtra("CustomerMobile");
                Ifsc = getIntent().getStringExtra("Ifsc");
            } else {
                Log.e(TAG, "Extras not found");
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            finish();
            e.printStackTrace();
        }

        // Resend uses benfCode as it was read from the intent.
        resend.setOnClickListener(v -> {

            ResendOTPAddbenef(benfCode);
        });

        submitOtp.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {

                appManager.hideSoftKeyBoard(UltimaVerifyAccountActivity.this);


                // Checks run in order: empty text, fewer than 3 characters, then no network. The
                // first check that fails shows a snackbar and sends nothing; for example, "12"
                // gives "Invalid OTP".
                if (remitterOtp.getText().toString().equals("")) {
                    ShowSnackBar("Enter OTP");
                } else if (remitterOtp.getText().length() < 3) {
                    ShowSnackBar("Invalid OTP");
                } else if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar("No any internet connection found!");
                } else {
                    // onPreExecute runs on the UI thread, so the mobile number and OTP text are
                    // captured there before doInBackground calls the server off the main thread.
                    new AsyncTask<String, Integer, String>() {
                        String result;
                        String mobileString;
                        String otp;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog.show();
                            mobileString = CustomerMobile;
                            otp = remitterOtp.getText().toString();
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            try {
                                // An exception is stored as its toString text in result, so
                                // onPostExecute still has a string to sort into one of the
                                // branches below.
                                result = new WebServices(mContext).UltimaValidateBenef(appManager.getUserKey(), appManager.getTPin(), mobileString, benfCode, otp);
                            } catch (Exception e) {
                                result = e.toString();
                            }
                            // The return value is not read; the reply reaches onPostExecute
                            // through the result field instead.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            loadingDialog.dismiss();
                            Log.e(TAG, "Result from UltimaValidateBenef : " + result);
                            // Replies starting with "Error" or "COMMERROR" both map to one generic
                            // message, and the exact texts "Invalid Input" and "Invalid TPin" are
                            // shown as they are. An exception text such as "java.io.IOException:
                            // ..." matches none of these and falls to the toast below.
                            if (result.startsWith("Error")) {
                                ShowSnackBar("Unable to create OTP");
                            } else if (result.startsWith("COMMERROR")) {
                                ShowSnackBar("Unable to create OTP");
                            } else if (result.equals("Invalid Input")) {
                                ShowSnackBar("Invalid Input");
                            } else if (result.equals("Invalid TPin")) {
                                ShowSnackBar("Invalid TPin");
                            } else {
                               // Only the exact reply "1" counts as success; any other reply text
                               // is shown to the user as a long toast, and the screen stays open.
                               if(result.equals("1")){
                                   Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_LONG).show();
                                   // The broadcast is sent before finish so the main screen can
                                   // refresh its balance. The caller receives RESULT_OK with an
                                   // empty intent.
                                   broadcastMainActivity();
                                   Intent returnIntent = new Intent();
                                   setResult(Activity.RESULT_OK, returnIntent);
                                   finish();
                               }else{
                                   Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();

                               }

                            }
                            super.onPostExecute(s);
                        }
                    }.execute();
                }
            }
        });


    }

    /**
     * Sends the same credentials and mobile number as the validate call, with benefID captured in
     * onPreExecute. Any reply other than the four error forms counts as success.
     */
    @SuppressLint("StaticFieldLeak")
    private void ResendOTPAddbenef(String benefID) {

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
        } else {
            new AsyncTask<String, Integer, String>() {
                String result;
                String mobileString, benefCode;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    mobileString = CustomerMobile;
                    benefCode = benefID;
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        result = new WebServices(mContext).UltimaResendBenefOTP(appManager.getUserKey(), appManager.getTPin(), mobileString,benefCode);
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from ResendOTPCustomer : " + result);
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Unable to create OTP");
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar("Unable to create OTP");
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar("Invalid Input");
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin");
                    } else {
                        ShowSnackBar("OTP sent successfully!");

                    }
                    super.onPostExecute(s);
                }
            }.execute();
        }

    }

    /**
     * Shows the remaining time as mm:ss. For example, 75000 ms gives 1 minute, and 75 − 60 = 15
     * seconds, so the text is "01:15". onFinish clears the text when the countdown ends.
     */
    private void showWaitingOtp() {
        try {
            countDownTimer = new CountDownTimer(waitTime * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    timer.setText("Timer: " + String.format("%02d:%02d ",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                public void onFinish() {
                    timer.setText("");
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up arrow hides the keyboard, then closes the screen, and returns true so the
        // event is not passed on.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(UltimaVerifyAccountActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides the keyboard only when some view has focus, because the window token comes from that
     * view.
     */
    private void hideSoftKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void ShowSnackBar(String message) {
        // The literal text "null" produces no snackbar. Every other message is shown briefly on
        // mainLayout, with its text tinted colorPrimary.
        if (message.equals("null")) {
        } else {
            Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            snackbar.show();
        }
    }

    /**
     * Receivers registered for RetailerMainActivity.BroadCastAction get the flag
     * "refreshBalanceAndCharts".
     */
    public void broadcastMainActivity() {
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
    }
}
