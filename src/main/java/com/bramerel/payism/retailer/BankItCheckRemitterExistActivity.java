/*
 * Registers a new remitter for a mobile number handed over by the launching screen, in two steps.
 * The add button checks the name and starts BankItgenerateOTP, which asks the server for an OTP.
 * On a success reply it swaps the new-remitter form for the OTP form. The OTP button then starts
 * AddNewRemitter, which submits the OTP. When that also succeeds, OpenMoneyTransferActivity
 * forwards the mobile and the service, amount and channel extras read in onCreate. Both background
 * tasks leave the server reply in their own result field, and onPostExecute turns its prefix into
 * a message or the next step.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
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

public class BankItCheckRemitterExistActivity extends AppCompatActivity implements View.OnClickListener {
    Button button_submitOtp;
    EditText remitterOtp;
    Context mContext;
    LinearLayout confirm_Remitter, layout_newRemitter;
    private String TAG = this.getClass().getSimpleName();
    private LinearLayout mainLayout;
    private EditText newRemitterMobileNumber, newRemitterName;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    /**
     * Read from the launching intent in onCreate and passed on unchanged to
     * BankItMoneyTransferActivity; they are only read when the "SenderMobile" extra is present.
     */
    private String transService, transAmount, transChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_check_remitter);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Application context, used only by ShowSnackBar to look up the text colour.
        mContext = getApplicationContext();
        mainLayout = findViewById(R.id.activity_check_remitter);
        newRemitterMobileNumber = findViewById(R.id.newRemitterMobileNumber);
        newRemitterName = findViewById(R.id.firstName);

        confirm_Remitter = findViewById(R.id.confirm_Remitter);
        layout_newRemitter = findViewById(R.id.layout_newRemitter);
        remitterOtp = findViewById(R.id.remitterOtp);
        button_submitOtp = findViewById(R.id.button_submitOtp);
        Button addRemitterButton = findViewById(R.id.addRemitter);
        button_submitOtp.setOnClickListener(this);

        // Shared by both background tasks: shown in onPreExecute and dismissed in onPostExecute,
        // so only one request is shown as running at a time.
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        // The OTP form starts hidden and only appears after an OTP request returns a reply
        // starting with "1".
        confirm_Remitter.setVisibility(View.GONE);
        /**
         * Getting Intent
         */
        if (getIntent().getStringExtra("SenderMobile") != null) {
            // The mobile field is prefilled from the intent, so OpenMoneyTransferActivity later
            // sends whatever the field holds at that time.
            newRemitterMobileNumber.setText(getIntent().getStringExtra("SenderMobile"));
            transService = getIntent().getStringExtra("service");
            transAmount = getIntent().getStringExtra("amount");
            transChannel = getIntent().getStringExtra("channel");
        } else {
            Log.e(TAG, "Extras not found");
            // finish only schedules the close; the remaining lines of onCreate, including the
            // button listener setup, still run.
            finish();
        }

        addRemitterButton.setOnClickListener(view -> {
            // Both the empty check and the length check below trim the text. So " ab" has
            // length 2 and is below the minimum of 3.
            if (newRemitterName.getText().toString().trim().equals("")) {
                ShowSnackBar(getString(R.string.hint_remitter_firstName));
                newRemitterName.requestFocus();
            } else if (newRemitterName.getText().toString().trim().length() < 3) {
                ShowSnackBar(getString(R.string.Invalid_Remitter_first_name));
                newRemitterName.requestFocus();
            } else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else {
                BankItgenerateOTP();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before finishing so it does not stay over the previous screen.
        if (item.getItemId() == android.R.id.home) { //Handle tool bar Back button
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void BankItgenerateOTP() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            // The anonymous task holds references to this activity's views and dialog, which is
            // why the static-field-leak lint warning is suppressed.
            @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> generateOTP = new AsyncTask<String, Integer, String>() {
                String result, mobileString, firstName;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    // View text is read here on the UI thread because doInBackground runs on a
                    // worker thread and must not touch views.
                    mobileString = newRemitterMobileNumber.getText().toString();
                    firstName = newRemitterName.getText().toString();
                }

                @Override
                protected String doInBackground(String... arg0) {
                    try {
                        WebServices webService = new WebServices(getApplicationContext());
                        // Only the user key, TPin and mobile are sent. An exception is turned into
                        // its toString text, so the checks in onPostExecute see it as a reply.
                        result = webService.BankItgenerateOTP(appManager.getUserKey(), appManager.getTPin(), mobileString);
                    } catch (Exception ex) {
                        result = ex.toString();
                    }
                    // The reply travels to onPostExecute through the result field, so the
                    // parameter onPostExecute receives is null.
                    return null;
                }

                @Override
                protected void onPostExecute(String result_generateOTP) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from Add Beneficiary : " + result);
                    // Checks run in this order: prefix "Error", prefix "COMMERROR", the exact
                    // texts "Invalid Input" and "Invalid TPin", then prefix "1" for success. Any
                    // other reply, for example an exception text such as "java.io.IOException:
                    // ...", reaches the last branch and is shown as it is.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_create_OTP));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("1")) {
                        // On success the name form is hidden and the OTP form shown, so the user
                        // cannot start a second OTP request from this screen.
                        layout_newRemitter.setVisibility(View.GONE);
                        confirm_Remitter.setVisibility(View.VISIBLE);
                    } else {
                        ShowSnackBar(result);
                        super.onPostExecute(result_generateOTP);
                    }
                }
            };
            generateOTP.execute();
        }
    }

    /**
     * Second step: submits the mobile, name and OTP, along with the user key, TPin and two fixed
     * strings, to create the remitter.
     */
    private void AddNewRemitter() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> addNewRemitter = new AsyncTask<String, Integer, String>() {
                String result, mobileString, firstName, otpString;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    mobileString = newRemitterMobileNumber.getText().toString();
                    firstName = newRemitterName.getText().toString();
                    otpString = remitterOtp.getText().toString();
                }

                @Override
                protected String doInBackground(String... arg0) {
                    try {
                        WebServices webService = new WebServices(getApplicationContext());
                        // The mobile, name and OTP text are all captured in onPreExecute on the
                        // UI thread.
                        result = webService.BankItAddNewRemitter(appManager.getUserKey(), appManager.getTPin(),
                                mobileString, firstName,
                                "Connaught Place, New Delhi", "1990-01-01",
                                otpString);
                    } catch (Exception ex) {
                        result = ex.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result_addRemitter) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from Add Beneficiary : " + result);
                    // Uses the same order of reply checks as the OTP request; only the "Error"
                    // message differs.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_add_new_retailer));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("1")) {
                        // On success a toast is used rather than a snackbar because the activity
                        // finishes right after, and a snackbar anchored to its layout would vanish
                        // with it.
                        Toast.makeText(BankItCheckRemitterExistActivity.this, getString(R.string.textRemitter_addedsucess), Toast.LENGTH_SHORT).show();
                        OpenMoneyTransferActivity();
                    } else {
                        ShowSnackBar(result);
                        super.onPostExecute(result_addRemitter);
                    }
                }
            };
            addNewRemitter.execute();
        }
    }

    /**
     * Opens the transfer screen for the new remitter. "moneyLimit" is sent as an empty string, and
     * finish removes this screen from the back stack.
     */
    private void OpenMoneyTransferActivity() {
        Intent i = new Intent(this, BankItMoneyTransferActivity.class);
        i.putExtra("SenderMobile", newRemitterMobileNumber.getText().toString());
        i.putExtra("moneyLimit", "");
        i.putExtra("service", transService);
        i.putExtra("amount", transAmount);
        i.putExtra("channel", transChannel);
        startActivity(i);
        finish();
    }

    private void ShowSnackBar(String message) {
        // The snackbar is anchored to the root layout, and its text view is looked up by the
        // library's snackbar_text id to recolour it.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent)); //Here you can change the text color
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // Uses the focused view's window token; if nothing has focus, the keyboard is left as it
        // is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submitOtp) {
            // Unlike the name, the OTP is not trimmed: three spaces pass both checks, while "12"
            // fails the length check.
            if (remitterOtp.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_otp));
            } else if (remitterOtp.getText().toString().length() < 3) {
                ShowSnackBar(getString(R.string.hint_Valid_OTP));
            } else {
                AddNewRemitter();
            }

        }
    }
}
