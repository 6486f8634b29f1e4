/*
 * Registers a new remitter for a mobile number received through the SenderMobile extra, then looks
 * that remitter up and opens the next screen. The add button checks the name and calls
 * BankItgenerateOTP. A reply starting with "1" hides the name form and shows the OTP form, whose
 * submit button goes through onClick to AddNewRemitter. On success, that call runs
 * CheckBankItRemitterNumber, which either reloads this screen or opens BankItEkoDMRActivity. Each
 * of the three network steps shows the shared loadingDialog before its call and dismisses it when
 * handling the reply, and all of them sort replies with the same ordered string checks.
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

public class BankItCheckRemittanceExistActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Uses the runtime class's simple name, so log lines carry this activity's name without a
     * hard-coded tag.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Holds the application context set in onCreate; ShowSnackBar reads colors through it, so it
     * must be set before any snackbar is shown.
     */
    Context mContext;
    private LoadingDialog loadingDialog;
    private AppManager appManager;

    private LinearLayout mainLayout;
    private EditText newRemitterMobileNumber;
    private EditText newRemitterName;

    private String transAmount;
    private String transChannel;
    private String transService;

    Button button_submitOtp;
    EditText remitterOtp;
    /**
     * confirm_Remitter starts hidden and replaces layout_newRemitter once an OTP request succeeds.
     */
    LinearLayout confirm_Remitter, layout_newRemitter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_check_remitter);

        /** Setting the custom toolbar for the activity */
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mContext = getApplicationContext();

        mainLayout = (LinearLayout) findViewById(R.id.activity_check_remitter);
        newRemitterMobileNumber = (EditText) findViewById(R.id.newRemitterMobileNumber);
        newRemitterName = (EditText) findViewById(R.id.firstName);
        confirm_Remitter = (LinearLayout) findViewById(R.id.confirm_Remitter);
        layout_newRemitter = (LinearLayout) findViewById(R.id.layout_newRemitter);
        remitterOtp = (EditText) findViewById(R.id.remitterOtp);
        button_submitOtp = (Button) findViewById(R.id.button_submitOtp);
        Button addRemitter = (Button) findViewById(R.id.addRemitter);

        button_submitOtp.setOnClickListener(this);


        // One dialog is shared by all three network tasks; each shows it in onPreExecute and
        // dismisses it in onPostExecute.
        loadingDialog = new LoadingDialog(BankItCheckRemittanceExistActivity.this, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());

        appManager.disableAutoFill(BankItCheckRemittanceExistActivity.this);

        // Only the name form is visible at start; the OTP form appears after BankItgenerateOTP
        // succeeds.
        confirm_Remitter.setVisibility(View.GONE);
        // The sender mobile is required, and without it the activity closes. finish() does not
        // return from onCreate, so the add listener below is still attached.
        if (getIntent().getStringExtra("SenderMobile") != null) {
            newRemitterMobileNumber.setText(getIntent().getStringExtra("SenderMobile"));
        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }

        addRemitter.setOnClickListener(view -> {

            // Blank is checked first so an empty name gets the prompt message rather than the
            // invalid-name one.
            if (newRemitterName.getText().toString().trim().equals("")) {
                ShowSnackBar(getString(R.string.hint_remitter_firstName));
                newRemitterName.requestFocus();
                return;
            }
            // Empty or blank names are caught above. This length check counts the trimmed text,
            // so surrounding spaces do not count toward the 3-character minimum.
            if (newRemitterName.getText().toString().trim().length() < 3) {
                ShowSnackBar(getString(R.string.Invalid_Remitter_name));
                newRemitterName.requestFocus();
                return;
            }
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            BankItgenerateOTP();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Hides the keyboard before closing so it is not left open as the activity goes away.
        if (id == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void BankItgenerateOTP() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        // The reply is kept in the task's own result field; doInBackground returns null and
        // onPostExecute ignores its argument.
        new AsyncTask<String, Integer, String>() {
            String result;
            String firstName;
            String mobileString;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // Field text is read here on the UI thread, because doInBackground runs on a
                // worker thread that should not touch views.
                mobileString = newRemitterMobileNumber.getText().toString();
                firstName = newRemitterName.getText().toString();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).NewDMRBankItGenerateOTP(appManager.getUserKey(), appManager.getTPin(), mobileString);
                } catch (Exception e) {
                    // A thrown exception becomes its toString() text, which normally matches none
                    // of the checks below and is shown as is in the last branch.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from Add Remitter : " + result);
                // Tests run in order. A reply that does not start with "Error" or "COMMERROR" and
                // is neither exact message counts as success if it starts with "1", for example
                // "1" or "1_OK"; anything else is shown raw.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_generate_OTP));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("1")) {

                    // Success only swaps the forms so the user can type the OTP; no navigation
                    // happens yet.
                    layout_newRemitter.setVisibility(View.GONE);
                    confirm_Remitter.setVisibility(View.VISIBLE);


                } else {
                    ShowSnackBar(result);
                }

                super.onPostExecute(s);
            }
        }.execute();
    }


    private void AddNewRemitter() {

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }


        new AsyncTask<String, Integer, String>() {
            String result;
            String firstName;
            String mobileString;
            String otpString;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = newRemitterMobileNumber.getText().toString();
                firstName = newRemitterName.getText().toString();
                // onClick has already checked that the OTP text is non-empty and at least 3
                // characters before this task starts.
                otpString = remitterOtp.getText().toString();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Mobile, name and OTP come from the form; the address and date arguments are
                    // fixed literals, not user input.
                    result = new WebServices(getApplicationContext()).newDMRBankItAddNewRemitter(appManager.getUserKey(), appManager.getTPin(), mobileString, firstName, "Connaught Place, New Delhi",
                            "1990-01-01",otpString);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from Add Remitter : " + result);
                // Same reply checks as BankItgenerateOTP, but success moves on to a remitter
                // lookup for the same mobile.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_create_Add_Remitter));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("1")) {
                    Toast.makeText(BankItCheckRemittanceExistActivity.this, getString(R.string.textRemitter_addedsucess), Toast.LENGTH_SHORT).show();
                    // Passes the mobile captured in onPreExecute, so later edits to the field do
                    // not change the lookup.
                    CheckBankItRemitterNumber(mobileString);
                } else {
                    ShowSnackBar(result);
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    private void CheckBankItRemitterNumber(String mobile) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result;
            String mobileString;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // Copies the method argument, so the lookup uses the number passed in, not the
                // current text field.
                mobileString = mobile;
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).newDMRBankItCheckRemitter(appManager.getUserKey(), appManager.getTPin(), mobileString);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from CheckItzRemitterNumber : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("0")) {
                    Intent refresh = getIntent();
                    finish();
                    startActivity(refresh);
                } else if (result.startsWith("1")) {
                    // Server reply fields are separated by "_SEP_"
                    String[] serverResult = result.split("_SEP_");
                    // Field 1 is the BankIt limit and field 2 the Eko status. With status "0"
                    // the name is field 3 and the Eko limit "0"; otherwise the Eko limit is
                    // field 3 and the name field 4 (as MoneyRemittanceActivity reads it).
                    String bankITMoneyLimit = serverResult[1];
                    String ekoRemitterStatus, ekoLimit, remitterName;
                    // For "1_SEP_5000_SEP_0_SEP_NAME" this gives limit "5000", status "0", Eko
                    // limit "0" and name "NAME". For "1_SEP_5000_SEP_2_SEP_25000_SEP_NAME" the
                    // name moves to index 4. The reply needs at least four or five fields
                    // respectively, or the indexing throws.
                    if (serverResult[2].equals("0")) {
                        ekoRemitterStatus = serverResult[2];
                        ekoLimit = "0";
                        remitterName = serverResult[3];
                    } else {
                        ekoRemitterStatus = serverResult[2];
                        ekoLimit = serverResult[3];
                        remitterName = serverResult[4];
                    }

                    // The lowercase senderMobile key hands the number to BankItEkoDMRActivity.
                    // This activity then finishes, so Back does not return to the sign-up form.
                    startActivity(new Intent(BankItCheckRemittanceExistActivity.this, BankItEkoDMRActivity.class)
                            .putExtra("senderMobile", mobile)
                            .putExtra("bankItMoneyLimit", bankITMoneyLimit)
                            .putExtra("ekoRemitterStatus", ekoRemitterStatus)
                            .putExtra("ekoLimit", ekoLimit)
                            .putExtra("remitterName", remitterName));

                    finish();
                } else {
                    // Any reply not matched above, including exception text, is shown to the user
                    // unchanged.
                    ShowSnackBar(result);
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    private void ShowSnackBar(String action) {
        // Anchored to mainLayout; the text is recolored by finding the Material snackbar_text view
        // inside the snackbar.
        Snackbar snackBar = Snackbar.make(mainLayout, action, Snackbar.LENGTH_SHORT);
        View view = snackBar.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackBar.show();
    }


    private void hideSoftKeyBoard() {
        // The window token comes from the focused view; with nothing focused there is no token,
        // and the method does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_submitOtp) {
            // Empty is checked first to show the prompt message. The length test counts the raw
            // text, so spaces count here, unlike in the name check.
            if (remitterOtp.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_otp));
                return;
            }
            if (remitterOtp.getText().toString().length() < 3) {
                ShowSnackBar(getString(R.string.hint_Valid_OTP));
                return;
            }
            // AddNewRemitter runs its own network check before starting the task.
            AddNewRemitter();
        }
    }
}
