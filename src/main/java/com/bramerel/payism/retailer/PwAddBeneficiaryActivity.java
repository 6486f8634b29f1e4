/*
 * Collects a new bank beneficiary for a sender, checks the inputs and the locally stored T-PIN,
 * then registers the beneficiary through WebServices and completes an OTP step. The add button
 * runs its checks in a fixed order; when all pass, an AsyncTask calls PWAddBeneficiary. A reply
 * starting with "100" stores the rest of the reply as requestNo and opens
 * UltimaVerifyOTPBeneficiary as a dialog fragment. That fragment calls back through
 * UltimaVerifyAddBenef: onVerifyAddBenef and onResendOTPListener send senderMobile and requestNo
 * to the server, and onDismissListener closes the screen.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class PwAddBeneficiaryActivity extends AppCompatActivity implements UltimaVerifyOTPBeneficiary.UltimaVerifyAddBenef {

    String TAG = this.getClass().getSimpleName();
    Toolbar myToolbar;
    Context mContext;
    LoadingDialog loadingDialog;
    Sql sql;
    AppManager appManager;
    ApiUtils apiUtils;
    Snackbar snackbar;
    Spinner accountTypeSpinner;
    EditText name, account, ifsc, confirmTPin;
    LinearLayout mainLayout;
    Button add;
    String senderMobile;
    /**
     * Stays empty until an add reply starting with "100" sets it; the verify and resend calls both
     * send it, so they rely on a successful add having come first.
     */
    String requestNo = "";
    /**
     * Assigned only when the add reply succeeds; onVerifyAddBenef reads its dialog to dismiss it
     * once the OTP is accepted.
     */
    UltimaVerifyOTPBeneficiary verifyBeneficiary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_beneficiary_pw_layout);

        name = findViewById(R.id.name);
        accountTypeSpinner = findViewById(R.id.accountType);
        mainLayout = findViewById(R.id.mainLayout);
        account = findViewById(R.id.account);
        ifsc = findViewById(R.id.ifsc);
        confirmTPin = findViewById(R.id.confirm_tpin);
        add = findViewById(R.id.addBeneficiary);
        myToolbar = findViewById(R.id.my_toolbar);
        sql = new Sql(getApplicationContext());
        mContext = getApplicationContext();
        apiUtils = new ApiUtils();
        appManager = new AppManager(getApplicationContext());
        loadingDialog = new LoadingDialog(PwAddBeneficiaryActivity.this, R.style.ThemeDialogCustom);
        //Tool Bar Objects
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without the "SenderMobile" extra this stays null, and it is passed to all three web
        // calls unchanged.
        if (getIntent().getStringExtra("SenderMobile")!=null){
            senderMobile =getIntent().getStringExtra("SenderMobile");
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PwAddBeneficiaryActivity.this, android.R.layout.simple_spinner_item) {
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner entries come from apiUtils.account_type, and the selected entry's text is
        // what gets sent as the account type.
        dataAdapter.addAll(apiUtils.account_type);
        accountTypeSpinner.setAdapter(dataAdapter);

        confirmTPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the keyboard as soon as the entry reaches four characters; the typed value
                // is only compared with the stored T-PIN when the add button is clicked.
                if (confirmTPin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(PwAddBeneficiaryActivity.this);
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first failure shows a snackbar and stops. A name of
                // "ab" fails the three-character minimum. The network check comes before both
                // T-PIN checks, so an offline user sees the network message even when the T-PIN is
                // empty.
                if (name.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_fullName));
                    name.requestFocus();
                } else if (name.getText().toString().length() < 3) {
                    ShowSnackBar(getString(R.string.Invalid_name));
                    name.requestFocus();
                } else if (account.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_account_number));
                    account.requestFocus();
                } else if (ifsc.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_IFSC_code));
                    ifsc.requestFocus();
                } else if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                } else if (confirmTPin.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_t_pin));

                } else if (!appManager.getTPin().equals(confirmTPin.getText().toString())) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));

                } else {
                    //Call Webservice to add beneficiary
                    appManager.hideSoftKeyBoard(PwAddBeneficiaryActivity.this);
                    // Input values are captured in onPreExecute on the UI thread. doInBackground
                    // stores the reply in the result field and returns null, so onPostExecute
                    // works from result and ignores its parameter.
                    new AsyncTask<String, Integer, String>() {
                        String Name, Account, AccountType, IFSC, result;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog.show();
                            Name = name.getText().toString();
                            Account = account.getText().toString();
                            AccountType = accountTypeSpinner.getSelectedItem().toString();
                            IFSC = ifsc.getText().toString();

                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            try {
                                // Sends the stored T-PIN from appManager; by this point it has
                                // already been checked to equal the typed one.
                                result = new WebServices(mContext).PWAddBeneficiary(appManager.getUserKey(), appManager.getTPin(), senderMobile, Name, Account, AccountType, IFSC);
                            } catch (Exception e) {
                                result = "Error " + e.toString();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            loadingDialog.dismiss();
                            Log.e(TAG, "Result from when click on add : " + result);

                            // An exception text is given the "Error" prefix. It matches this
                            // branch, which shows a message after the loading dialog has been
                            // dismissed.
                            if (result.startsWith("Error")) {
                                ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                            } else if (result.equals("Invalid TPin")) {
                                ShowSnackBar(getString(R.string.Invalid_TPin));
                            } else if (result.startsWith("COMMERROR")) {
                                ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                            } else if (result.equals("Invalid Input")) {
                                ShowSnackBar(getString(R.string.Invalid_Input));
                            } else if (result.startsWith("100")) {
                                // Everything after the "100" prefix becomes the request number;
                                // for example, a reply of "100R42" gives requestNo "R42".
                                requestNo = result.substring(3);
                                // RESULT_OK is set here, before the OTP is verified, so the caller
                                // receives OK even if the screen later closes when the dialog is
                                // dismissed.
                                setResult(RESULT_OK);
                                Bundle layoutBundle = new Bundle();
                                layoutBundle.putInt("verifyStatus", 1);
                                verifyBeneficiary = new UltimaVerifyOTPBeneficiary();
                                verifyBeneficiary.setArguments(layoutBundle);
                                // commitAllowingStateLoss lets the dialog be added even if this
                                // reply arrives after the activity's state has been saved, where a
                                // plain commit would throw.
                                getSupportFragmentManager().beginTransaction().add(verifyBeneficiary, "VerifyOTPBeneficiary").commitAllowingStateLoss();

                            } else {
                                // Any reply not matched above is shown to the user verbatim.
                                ShowSnackBar(result);
                            }
                            super.onPostExecute(s);
                        }
                    }.execute();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowSnackBar(String s) {
        // Each call replaces the stored snackbar and anchors it to mainLayout; the message text is
        // recoloured to colorAccent before the snackbar is shown.
        snackbar = Snackbar.make(mainLayout, s, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    @Override
    public void onVerifyAddBenef(final String verifyOTP) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result, mobileString, otp;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = senderMobile;
                otp = verifyOTP;
            }

            protected String doInBackground(String... val) {
                try {
                    result = new WebServices(mContext).PWBeneficiaryVerifyOTP(appManager.getUserKey(), appManager.getTPin(), mobileString, otp, requestNo);
                } catch (Exception e) {
                    // Unlike the add call, the exception text gets no "Error" prefix here, so it
                    // falls through to the last branch and is shown as a toast.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from PWVerifyOTP : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_create_OTP));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("1")) {
                    if (verifyBeneficiary.getDialog().isShowing())
                        verifyBeneficiary.dismiss();
                    Toast.makeText(mContext, R.string.hint_walletopen, Toast.LENGTH_LONG).show();
                    finish();
                    super.onPostExecute(s);
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onDismissListener() {
        finish();
    }


    @Override
    public void onResendOTPListener() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result, mobileString, tempText;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = senderMobile;

            }

            protected String doInBackground(String... val) {
                try {
                    result = new WebServices(mContext).PWBeneficiaryResendOTP(appManager.getUserKey(), appManager.getTPin(), mobileString, requestNo);
                } catch (Exception e) {
                    // As in verify, the raw exception text has no "Error" prefix, so it reaches
                    // the final branch and is shown as it is.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from ResendOTPCustomer : " + result);
                if (result.startsWith("Error")) {
                    Toast.makeText(mContext, getString(R.string.Unable_to_create_OTP), Toast.LENGTH_SHORT).show();
                } else if (result.startsWith("COMMERROR")) {
                    Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                } else if (result.equals("Invalid Input")) {
                    Toast.makeText(mContext, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                } else if (result.equals("Invalid TPin")) {
                    Toast.makeText(mContext, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                } else if (result.equals("1")) {
                    Toast.makeText(mContext, getString(R.string.Resend_OTP_sent_successfully), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

}
