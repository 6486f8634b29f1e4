/*
 * Registers a new remitter through an OTP and then hands off to the money-transfer screen.
 * onCreate pre-fills the mobile from the intent, keeps the service, amount and channel extras, and
 * wires three actions. Get OTP validates the names and the network, then calls
 * SenderRegistrationRequest, keeps the returned value as SenderID and swaps to the OTP layout.
 * Submit sends that SenderID with the OTP through SenderConfirm; a "1" reply opens
 * ItzMoneyTransferActivity. Resend calls ITZResendOTP. Each call runs in an AsyncTask that reads
 * the views in onPreExecute, keeps the reply in a field and handles it in onPostExecute, with the
 * loading dialog shown around it.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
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

public class ItzCheckRemitterActivity extends AppCompatActivity{

    private String TAG = getClass().getSimpleName();

    private EditText newRemitterMobileNumber, newRemitterFirstName, newRemitterLastName, remitterOtp;
    private LinearLayout newRemitterLayout, confirmRemitterLayout;
    private LinearLayout mainLayout;
    private TextView resend;

    private LoadingDialog loadingDialog;
    private AppManager appManager;
    /**
     * Starts empty and is set only by a successful GenerateOTPCustomer; VerifyOTPCustomer sends it
     * and OpenMoneyTransferActivity forwards it.
     */
    private String SenderID = "";

    /**
     * Copied from the intent and passed unchanged to the money-transfer screen; this activity
     * never reads them otherwise.
     */
    private String transService,  transAmount, transChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_itz_check_remitter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = (LinearLayout) findViewById(R.id.activity_check_remitter);
        newRemitterMobileNumber      = (EditText) findViewById(R.id.newRemitterMobileNumber);
        newRemitterFirstName         = (EditText) findViewById(R.id.newRemitterFirstName);
        newRemitterLastName          = (EditText) findViewById(R.id.newRemitterLastName);
        Button getOtp                = (Button) findViewById(R.id.button_getOtp);
        remitterOtp                  = (EditText) findViewById(R.id.remitterOtp);
        Button submitOtp             = (Button) findViewById(R.id.button_submitOtp);
        resend                       = (TextView) findViewById(R.id.resendOtp);
        newRemitterLayout            = (LinearLayout) findViewById(R.id.layout_newRemitter);
        confirmRemitterLayout        = (LinearLayout) findViewById(R.id.layout_confirmRemitter);

        loadingDialog                = new LoadingDialog(this, R.style.ThemeDialogCustom);

        appManager = new AppManager(getApplicationContext());

        appManager.disableAutoFill(this);

        // A missing "SenderMobile" extra logs an error and calls finish(), but onCreate keeps
        // running, so the listeners below are still attached.
        if (getIntent().getStringExtra("SenderMobile") != null) {
            newRemitterMobileNumber.setText(getIntent().getStringExtra("SenderMobile"));
            transService = getIntent().getStringExtra("service");
            transAmount = getIntent().getStringExtra("amount");
            transChannel = getIntent().getStringExtra("channel");
        }else {
            Log.e(TAG, "Extras not found");
            finish();
        }

        // Checks run in order and stop at the first failure. The empty test trims the text but the
        // length test does not, so a first name of "  a" passes both tests.
        getOtp.setOnClickListener(v -> {
            if (newRemitterFirstName.getText().toString().trim().equals("")) {
                ShowSnackBar(getString(R.string.hint_remitter_firstName));
            } else if (newRemitterFirstName.getText().toString().length() < 3) {
                ShowSnackBar(getString(R.string.Invalid_Remitter_first_name));
            } else if (newRemitterLastName.getText().toString().trim().equals("")) {
                ShowSnackBar(getString(R.string.hint_remitter_last_name));
            } else if (newRemitterLastName.getText().toString().length() < 3) {
                ShowSnackBar(getString(R.string.Invalid_Remitter_last_name));
            } else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                GenerateOTPCustomer();
            }
        });

        submitOtp.setOnClickListener(v -> {
            // The emptiness test does not trim, so an OTP made only of spaces is still sent to the
            // server.
            if (remitterOtp.getText().toString().equals("")) {
                ShowSnackBar("Enter OTP");
            } else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                VerifyOTPCustomer();
            }
        });

        // Resend skips the network check and input validation that the other two buttons perform.
        resend.setOnClickListener(v -> ResendOTPCustomer());

    }

    /**
     * Up hides the keyboard and closes this screen directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void GenerateOTPCustomer() {
        new AsyncTask<String, Integer, String>() {

            String mobileString, firstNameString, lastNameString;
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // The fields are read here because views may only be touched on the UI thread,
                // while doInBackground runs on a worker thread.
                firstNameString = newRemitterFirstName.getText().toString();
                mobileString = newRemitterMobileNumber.getText().toString();
                lastNameString = newRemitterLastName.getText().toString();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The reply is kept in the task's result field; doInBackground returns null,
                    // so onPostExecute ignores its parameter.
                    result = new WebServices(getApplicationContext()).SenderRegistrationRequest(appManager.getUserKey(), appManager.getTPin(), mobileString,
                            firstNameString, lastNameString);
                    Log.e(TAG, "doInBackground: " + mobileString + ", " +
                            firstNameString + ", " + lastNameString);
                } catch (final Exception e) {
                    // An exception's toString() becomes the result and goes through the same
                    // checks in onPostExecute.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GenerateOTPCustomer : " + result);
                // Known error prefixes and exact error strings each map to a snackbar. Any other
                // reply is taken to be the new sender ID.
                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to create OTP");
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Unable to Verify")) {
                    ShowSnackBar(getString(R.string.Unable_to_Verify));
                } else if (result.equals("SENDEREXIST")) {
                    ShowSnackBar(getString(R.string.sender_already_registered));
                } else {
                    // Keeps the ID for VerifyOTPCustomer and swaps the name form for the OTP entry
                    // form.
                    SenderID = result;
                    newRemitterLayout.setVisibility(View.GONE);
                    confirmRemitterLayout.setVisibility(View.VISIBLE);
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }

    private void VerifyOTPCustomer() {
        new AsyncTask<String, Integer, String>() {

            String mobileString, otp;
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = newRemitterMobileNumber.getText().toString();
                // The verify call sends the mobile, the stored SenderID and the typed OTP
                // together.
                otp = remitterOtp.getText().toString();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(getApplicationContext()).SenderConfirm(appManager.getUserKey(), appManager.getTPin(), mobileString, SenderID, otp);
                } catch (final Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from VerifyOTPCustomer : " + result);
                // Uses the same error checks as GenerateOTPCustomer, so an "Error..." reply here
                // also shows "Unable to create OTP".
                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to create OTP");
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    // Only "1" counts as success and opens the transfer screen. Any other
                    // unmatched reply shows a retry toast and leaves the user on the OTP form.
                    if (result.equals("1")) {
                        Toast.makeText(getApplicationContext(), R.string.hint_walletopen, Toast.LENGTH_LONG).show();
                        //Open money transfer screen
                        OpenMoneyTransferActivity();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.Unable_to_open_wallet_tryAgain, Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }

    private void ResendOTPCustomer() {
        new AsyncTask<String, Integer, String>() {

            String mobileString, tempText;
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = newRemitterMobileNumber.getText().toString();
                // The current label is saved so onPostExecute can restore it after showing
                // "Sending..".
                tempText = resend.getText().toString();
                resend.setText("Sending..");
                // Disabling the label blocks another resend while this request is pending.
                resend.setClickable(false);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(getApplicationContext()).ITZResendOTP(appManager.getUserKey(), appManager.getTPin(), mobileString);
                } catch (final Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String _result) {
                loadingDialog.dismiss();
                // The label is restored before the reply is examined, so it comes back in every
                // branch.
                resend.setText(tempText);
                resend.setClickable(true);
                Log.e(TAG, "Result from ResendOTPCustomer : " + result);
                // Only this handler treats a null reply as a failure.
                if(result == null || result.startsWith("Error")){
                    ShowSnackBar(getString(R.string.Unable_to_create_OTP));
                }else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    // A reply of "1" confirms the resend; any other unmatched reply shows no
                    // message.
                    if (result.equals("1")) {
                        ShowSnackBar(getString(R.string.hint_resndOTP));
                    }
                    super.onPostExecute(_result);
                }
            }
        }.execute();
    }

    /**
     * Passes the mobile, SenderID and transaction extras on to ItzMoneyTransferActivity. It then
     * finishes so that going back does not return to this registration screen.
     */
    private void OpenMoneyTransferActivity() {
        Intent intent = new Intent(this, ItzMoneyTransferActivity.class);
        intent.putExtra("SenderMobile", newRemitterMobileNumber.getText().toString());
        intent.putExtra("SenderID", SenderID);
        intent.putExtra("service", transService);
        intent.putExtra("amount", transAmount);
        intent.putExtra("channel", transChannel);
        startActivity(intent);
        finish();
    }

    private void ShowSnackBar(String message) {
        // The snackbar is anchored to the root layout, and its text view is found by the
        // snackbar_text id so its colour can be changed.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackbarTextview = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextview.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // Uses the focused view's window token to hide the keyboard; when nothing has focus, it
        // does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
