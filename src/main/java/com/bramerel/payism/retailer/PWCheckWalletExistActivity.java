/*
 * Lets a retailer register a remitter's wallet through a one-time password, then moves on to a
 * money transfer. The sender mobile and the transfer's service, amount and channel arrive as
 * extras. Requesting an OTP returns a request number, kept in requestNo, which verify and resend
 * send back, so the OTP must be requested first. Each network call runs in an AsyncTask that reads
 * the form in onPreExecute, keeps the reply or exception text in its own result field, and turns
 * it into a snackbar in onPostExecute. A verified OTP opens the money transfer screen with the
 * same extras.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

public class PWCheckWalletExistActivity extends AppCompatActivity {

    /**
     * The class's simple name is used as the tag for every Log call in this activity.
     */
    private String TAG = this.getClass().getSimpleName();
    /* Persist necessary data */
    private AppManager appManager;
    /* Loading Dialog */
    private LoadingDialog loadingDialog;

    /* UI Elements */
    private EditText newRemitterMobileNumber,
            newRemitterName, remitterOtp;
    private LinearLayout newRemitterLayout, confirmRemitterLayout, mainLayout;
    private TextView resend;

    /**
     * Set only by a reply starting with "100" to the OTP request, and null until then; verify and
     * resend send it back unchanged.
     */
    private String requestNo;
    /**
     * Copied from the incoming extras and read only when building the intent for the money
     * transfer screen.
     */
    private String transService, transAmount, transChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_pw_check_walllet);

        // Initialize toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Map the UI Elements
        mainLayout = findViewById(R.id.activity_check_pw_wallet);
        newRemitterMobileNumber = findViewById(R.id.newRemitterMobileNumber);
        newRemitterName = findViewById(R.id.newRemitterName);
        Button getOtp = findViewById(R.id.button_getOtp);
        remitterOtp = findViewById(R.id.remitterOtp);
        Button submitOtp = findViewById(R.id.button_submitOtp);
        resend = findViewById(R.id.resendOtp);
        newRemitterLayout = findViewById(R.id.layout_newRemitter);
        confirmRemitterLayout = findViewById(R.id.layout_confirmRemitter);

        // Initialize the loadingDialog
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        // Initialize the appManger
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(PWCheckWalletExistActivity.this);

        /** Collect Extras from previous activity */
        if (getIntent().getStringExtra("SenderMobile") != null) {
            newRemitterMobileNumber.setText(getIntent().getStringExtra("SenderMobile"));

            transService = getIntent().getStringExtra("service");
            transAmount = getIntent().getStringExtra("amount");
            transChannel = getIntent().getStringExtra("channel");
        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }

        // A blank name is rejected first. The minimum of 3 characters counts the trimmed text,
        // so spaces do not count.
        getOtp.setOnClickListener(view -> {
            /* Validate new Remitter name */
            if (newRemitterName.getText().toString().trim().equals("")) {
                ShowSnackBar(getString(R.string.hint_remitter_name));
            } else if (newRemitterName.getText().toString().trim().length() < 3) {
                ShowSnackBar(getString(R.string.Invalid_Remitter_name));
            } else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                GenerateOTPCustomer();

            }
        });

        // Only emptiness is checked, and the OTP is not trimmed, so a lone space passes and is
        // sent as typed.
        submitOtp.setOnClickListener(view -> {
            /* Validate remitter's otp */
            if (remitterOtp.getText().toString().equals("")) {
                ShowSnackBar("Enter OTP");
            } else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                PWVerifyOTP();
            }
        });

        // No validation here; ResendOTPCustomer checks the network itself and sends whatever
        // requestNo currently holds.
        resend.setOnClickListener(view -> ResendOTPCustomer());
    }

    /**
     * Handle UI click events of header
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow hides the keyboard and closes this screen rather than navigating to
        // a parent.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Request OTP to register a new remitter */
    private void GenerateOTPCustomer() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            new AsyncTask<String, Integer, String>() {
                String mobileString, nameString;
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    // Form values are read here, on the UI thread, because doInBackground runs off
                    // it and must not touch views.
                    mobileString = newRemitterMobileNumber.getText().toString();
                    nameString = newRemitterName.getText().toString();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        // The reply goes into the task's result field instead of the return value,
                        // so doInBackground returns null and onPostExecute ignores its argument; a
                        // thrown exception becomes its toString text and ends up in the final
                        // else.
                        result = webServices.PWRegisterRemitterOTP(appManager.getUserKey(), appManager.getTPin(), mobileString, nameString);
                    } catch (Exception w) {
                        result = w.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from PWRegisterRemitterOTP : " + result);
                    // Prefix checks come before exact matches; here Error and COMMERROR show the
                    // same text, while the other two handlers use separate strings for them.
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Unable to create OTP");
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar("Unable to create OTP");
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.hint_remitter_name));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin");
                    } else if (result.startsWith("100")) {
                        // Remaining text after the "100" prefix is the request number
                        result = result.substring(3);
                        // Example: a reply "1004512" leaves requestNo as "4512"; the form then
                        // hides the name and mobile layout and shows the one for OTP entry.
                        requestNo = result;
                        newRemitterLayout.setVisibility(View.GONE);
                        confirmRemitterLayout.setVisibility(View.VISIBLE);
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        }
    }

    /** Verify OTP of the remitter */
    private void PWVerifyOTP() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
        } else {
            new AsyncTask<String, Integer, String>() {
                String mobileString, otp;
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    mobileString = newRemitterMobileNumber.getText().toString();
                    otp = remitterOtp.getText().toString();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        // Uses the requestNo from the earlier OTP request; if none was made, null
                        // is sent.
                        result = webServices.PWVerifyOTP(appManager.getUserKey(), appManager.getTPin(), mobileString, otp, requestNo);
                    } catch (Exception w) {
                        result = w.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from PWVerifyOTP : " + result);
                    // Like the other two handlers, any reply other than the listed ones, including
                    // exception text, is shown to the user.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_create_OTP));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("1")) {
                        Toast.makeText(getApplicationContext(), R.string.hint_walletopen, Toast.LENGTH_LONG).show();
                        OpenMoneyTransferActivity();
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        }
    }

    /** Resend OTP to the remitter */
    private void ResendOTPCustomer() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            new AsyncTask<String, Integer, String>() {
                String mobileString, tempText;
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    mobileString = newRemitterMobileNumber.getText().toString();
                    // The current label is saved for restoring later, and the link is made
                    // unclickable so repeat taps cannot start overlapping resend requests.
                    tempText = resend.getText().toString();
                    resend.setText("Sending..");
                    resend.setClickable(false);
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        result = new WebServices(getApplicationContext()).PWResendOTP(appManager.getUserKey(), appManager.getTPin(), mobileString, requestNo);
                    } catch (Exception w) {
                        result = w.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // Label and clickability are restored before the reply is examined, so every
                    // outcome re-enables the link.
                    resend.setText(tempText);
                    resend.setClickable(true);
                    Log.e(TAG, "Result from ResendOTPCustomer : " + result);
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_create_OTP));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("1"))  // OTP sent
                    {
                        ShowSnackBar(getString(R.string.Resend_OTP_sent_successfully));
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        }
    }

    /**
     * Open PwWalletMoneyTransferActivity
     */
    private void OpenMoneyTransferActivity() {
        Intent moneyTransfer = new Intent(this, PwWalletMoneyTransferActivity.class);
        // The mobile is read from the form field rather than the original extra, so any edit made
        // here is carried forward.
        moneyTransfer.putExtra("SenderMobile", newRemitterMobileNumber.getText().toString());
        moneyTransfer.putExtra("service", transService);
        moneyTransfer.putExtra("amount", transAmount);
        moneyTransfer.putExtra("channel", transChannel);
        startActivity(moneyTransfer);
        // Finishing removes this screen, so going back from the transfer screen skips the OTP
        // steps.
        finish();
    }

    /**
     * Show SnackBar
     */
    private void ShowSnackBar(String message) {
        // Anchored to mainLayout, the activity's root layout.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        View snackView = snackbar.getView();
        // snackbar_text is the Material library's id for the message view, whose color is set to
        // the app's accent color.
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
