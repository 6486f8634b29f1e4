/*
 * Walks a retailer through finding or registering a money-transfer remitter by mobile number, then
 * hands off to NanoMoneyTransferActivity. A 10-digit number triggers CheckCustomerNumber, and its
 * reply decides whether the new-remitter form appears or the transfer screen opens at once. New
 * remitters go through CreateWallet, then VerifyOTP, with ResendOTPNano available between them.
 * CreateWallet stores the server's reply in the static AppManager.TempVariable, which the OTP
 * calls then send back, so CreateWallet must succeed before either is used. Each server call runs
 * in its own AsyncTask behind the one shared loading dialog.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class NanoCheckRemitterActivity extends AppCompatActivity {

    /**
     * The three inner layouts act as the steps of the flow: lookup, new-remitter form and OTP
     * confirmation; the code swaps their visibility as each server reply arrives.
     */
    private LinearLayout mainLayout, checkRemitterLayout, newRemitterLayout, confirmRemitterLayout;
    private EditText remitterMobileNumber, newRemitterMobileNumber, newRemitterName, remitterOtp;
    private TextView resend;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    /**
     * Tag for the log lines that record each raw server reply; it takes the runtime class's simple
     * name.
     */
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nano_check_remitter);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = Objects.requireNonNull(getSupportActionBar());
        supportActionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainLayout = findViewById(R.id.activity_nano_check_remitter);
        remitterMobileNumber = findViewById(R.id.remitterMobileNumber);
        newRemitterMobileNumber = findViewById(R.id.newRemitterMobileNumber);
        newRemitterName = findViewById(R.id.newRemitterName);
        Button newRemitterGetOtp = findViewById(R.id.button_getOtp);
        remitterOtp = findViewById(R.id.remitterOtp);
        Button submitOtp = findViewById(R.id.button_submitOtp);
        resend = findViewById(R.id.resendOtp);
        checkRemitterLayout = findViewById(R.id.layout_checkRemitter);
        newRemitterLayout = findViewById(R.id.layout_newRemitter);
        confirmRemitterLayout = findViewById(R.id.layout_confirmRemitter);
        // One dialog is shared by every request: each task shows it in onPreExecute and dismisses
        // it in onPostExecute.
        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        // Look up the remitter as soon as a full 10-digit number has been entered
        remitterMobileNumber.addTextChangedListener(new TextWatcher() {
            // Fires on every edit, so the lookup runs whenever the text is exactly 10 characters
            // long. Typing the tenth digit starts it, deleting back to nine does not, and
            // replacing a digit while staying at ten starts it again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (remitterMobileNumber.getText().toString().length() == 10) {
                    CheckCustomerNumber();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        newRemitterGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks are done on the trimmed name: blank input gets the name hint, and a name
                // such as "Al " trims to "Al", length 2, which gets the invalid-name message.
                if (newRemitterName.getText().toString().trim().equals("")) {
                    ShowSnackBar(getString(R.string.hint_remitter_name));
                } else if (newRemitterName.getText().toString().trim().length() < 3) {
                    ShowSnackBar(getString(R.string.Invalid_Remitter_name));
                } else {
                    // CreateWallet repeats this network check itself, so this branch only picks
                    // which message appears before any request is made.
                    if (appManager.isNetworkAvailable() == false) {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    } else {
                        CreateWallet();
                    }
                }
            }
        });
        submitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty OTP is rejected here; length and digits are not checked, so the
                // server decides whether the code is valid.
                if (remitterOtp.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_otp));
                } else {
                    if (appManager.isNetworkAvailable() == false) {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    } else {
                        VerifyOTP();
                    }
                }
            }
        });
        // Resend has no local checks; ResendOTPNano does its own network check and sends whatever
        // AppManager.TempVariable holds at that point.
        resend.setOnClickListener(view -> ResendOTPNano());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the keyboard first, then ends this screen without any
        // further step.
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns early with a snackbar when there is no network, so no dialog is shown and no task is
     * started.
     */
    private void CheckCustomerNumber() {
        if (appManager.isNetworkAvailable() == false) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            // The reply is kept in this field rather than returned from doInBackground, which
            // always returns null, so onPostExecute reads the field and ignores its resultstring
            // argument.
            String result, mobileString;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // The number is read here on the UI thread, so the background call never touches
                // the view.
                mobileString = remitterMobileNumber.getText().toString();
            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    WebServices request = new WebServices(getApplicationContext());
                    result = request.CheckCustomerNumberNano(appManager.getUserKey(), appManager.getTPin(), mobileString);
                } catch (Exception e) {
                    // An exception becomes its toString text, which starts with the exception's
                    // class name; it is then matched against the same reply codes below.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String resultstring) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from CheckCustomerNumber : " + result);
                // The codes are tested in this order: "Error" and "COMMERROR" by prefix, then the
                // two exact error texts. Only what is left is treated as a lookup answer.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.hint_checkremitter));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    checkRemitterLayout.setVisibility(View.GONE);
                    // "0" means the number is not registered: the new-remitter form is shown with
                    // the number in read-only style, e.g. 1234567890 becomes "(+91)1234567890",
                    // and focus goes to the name field.
                    if (result.equals("0")) {
                        newRemitterLayout.setVisibility(View.VISIBLE);
                        newRemitterMobileNumber.setText(String.format("(+91)%s", remitterMobileNumber.getText().toString()
                        ));
                        newRemitterName.requestFocus();
                    }
                    // "1" means the remitter already exists, so the registration steps are
                    // skipped.
                    if (result.equals("1")) {
                        OpenMoneyTransferActivity();
                    }
                }
                super.onPostExecute(resultstring);
            }

        }.execute();

    }

    /**
     * Sends the number from the first step together with the name exactly as typed; the trim is
     * only used for validation in the click handler.
     */
    private void CreateWallet() {
        if (appManager.isNetworkAvailable() == false) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String mobileString, nameString, result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = remitterMobileNumber.getText().toString();
                nameString = newRemitterName.getText().toString();
            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    WebServices request = new WebServices(getApplicationContext());
                    result = request.CreateWalletNano(appManager.getUserKey(), appManager.getTPin(), mobileString, nameString);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String resultstring) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from CreateWallet : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_reate_Wallet));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.startsWith("-1")) {
                    ShowSnackBar(getString(R.string.Unable_to_reate_Wallet));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {

                    newRemitterLayout.setVisibility(View.GONE);
                    confirmRemitterLayout.setVisibility(View.VISIBLE);
                    // Any other reply counts as success and is kept globally as the token that
                    // VerifyOTP and ResendOTPNano send back with their requests.
                    AppManager.TempVariable = result;
                }
                super.onPostExecute(resultstring);
            }

        }.execute();

    }

    private void VerifyOTP() {
        if (appManager.isNetworkAvailable() == false) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result, mobileString, otp;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = remitterMobileNumber.getText().toString();
                otp = remitterOtp.getText().toString();

            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    WebServices request = new WebServices(getApplicationContext());
                    // Combines the token from CreateWallet with the typed OTP; if CreateWallet
                    // never succeeded, whatever AppManager.TempVariable already held is sent
                    // instead.
                    result = request.VerifyOTPNano(appManager.getUserKey(), appManager.getTPin(), mobileString, AppManager.TempVariable, otp);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String resultstring) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from VerifyOTP : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_create_OTP));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    // Any reply starting with "0" means the OTP was rejected and the form stays
                    // open for another try. An exact "1" opens the wallet, and then a toast is
                    // used because the snackbar's anchor layout is about to close.
                    if (result.startsWith("0")) {
                        ShowSnackBar(getString(R.string.hint_invalidotp));
                    }
                    if (result.equals("1")) {
                        Toast.makeText(getApplicationContext(), R.string.hint_walletopen, Toast.LENGTH_LONG).show();
                        OpenMoneyTransferActivity();
                    }
                }
                super.onPostExecute(resultstring);
            }

        }.execute();

    }

    private void ResendOTPNano() {
        if (appManager.isNetworkAvailable() == false) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result, mobileString, tempText;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = remitterMobileNumber.getText().toString();
                // The link's current label is saved so it can be restored, and the link is
                // disabled while the request runs, which blocks a second tap from starting a
                // parallel resend.
                tempText = resend.getText().toString();
                resend.setText("Sending..");
                resend.setClickable(false);

            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    WebServices request = new WebServices(getApplicationContext());
                    result = request.ResendOTPNano(appManager.getUserKey(), appManager.getTPin(), mobileString, AppManager.TempVariable);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String resultstring) {
                loadingDialog.dismiss();
                // Label and clickability are restored before the reply is examined, so the link
                // comes back even after an error.
                resend.setText(tempText);
                resend.setClickable(true);
                Log.e(TAG, "Result from ResendOTPNano : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.resend_otp));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    // Only an exact "1" confirms the resend; any other reply that is not an error
                    // code shows nothing.
                    if (result.equals("1")) {
                        ShowSnackBar(getString(R.string.hint_otpsuccess));
                    }
                }
                super.onPostExecute(resultstring);
            }

        }.execute();

    }

    /**
     * Passes the raw 10-digit field text under the "Mobile" extra, without the "(+91)" prefix,
     * then finishes this screen so going back from the transfer screen skips the lookup.
     */
    private void OpenMoneyTransferActivity() {
        Intent intent = new Intent(NanoCheckRemitterActivity.this, NanoMoneyTransferActivity.class);
        intent.putExtra("Mobile", remitterMobileNumber.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Every message is anchored to the root layout, and its text is recoloured through the
     * Material snackbar's own text view id.
     */
    private void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * The keyboard is hidden only when some view holds focus; with nothing focused there is no
     * window token to pass.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
