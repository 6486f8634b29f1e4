/*
 * Runs a screen that adds a money-transfer beneficiary for the sender mobile number passed in the
 * launching Intent. When a bank is picked in the spinner, its display name is turned into a bank
 * code and sent to the server. The reply decides whether the IFSC field is shown and which add
 * button (plain or verified) can be used. Both buttons run the same field checks and then open a
 * dialog. The request itself is sent from the two interface callbacks, which read the form and the
 * shared BankCode[0] and post them through WebServices on an AsyncTask, finishing with RESULT_OK
 * when the server replies "1".
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.AddBenefWithoutVerify;
import com.bramerel.payism.app.AddBeneficiaryWithVerify;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;

public class MaxAddBeneficiaryActivity extends AppCompatActivity implements AddBenefWithoutVerify, AddBeneficiaryWithVerify{


    /**
     * Log tag taken from the runtime class's simple name; every Log call in this class uses it.
     */
    String TAG = this.getClass().getSimpleName();



    /* Common Class properties*/
    Context mContext;
    ScrollView mainLayout;
    AppManager appManager;
    LoadingDialog loadingDialog;
    ApiUtils apiUtils;
    Snackbar snackbar;



    /* Layout Properties */
    SearchableSpinner banksSpinner;
    EditText editIfsc;
    EditText editAccount;
    /**
     * A one-element array, so the anonymous spinner listener and the AsyncTasks can write and read
     * the selected bank's code. The element is null until the listener first runs, and it is ""
     * when the selected name has no match in apiUtils.banks_name.
     */
    String[] BankCode = new String[1];
    /**
     * Sent with both add requests as the sender; without it the activity is finished.
     */
    String senderMobile;
    EditText editMobileNumber;
    EditText editName;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_beneficiary_layout);

        editMobileNumber = findViewById(R.id.mobileNumber);
        editName = findViewById(R.id.name);
        mainLayout = findViewById(R.id.main_add_beneficiary_layout);
        banksSpinner = findViewById(R.id.banks);
        editAccount = findViewById(R.id.account);
        editIfsc = findViewById(R.id.ifsc);
       // A single dialog shared by every AsyncTask here: each one shows it in onPreExecute and
       // dismisses it in onPostExecute.
       loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

       Toolbar toolbar = findViewById(R.id.my_toolbar);
       setSupportActionBar(toolbar);
       if(getSupportActionBar() != null)
           getSupportActionBar().setDisplayShowHomeEnabled(true);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setDisplayShowTitleEnabled(false);



        Button add = findViewById(R.id.addBeneficiary);
        // The plain add button starts hidden; only a bank lookup reply whose second part is not
        // "Yes" makes it visible.
        add.setVisibility(View.GONE);
        Button addWithVerify = findViewById(R.id.addBeneficiaryWithVerify);




        // The application context is used for AppManager, WebServices, resource colours and the
        // success Toast.
        mContext = getApplicationContext();
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(this);


        apiUtils = new ApiUtils();



        // finish() only schedules the activity to close and does not return from onCreate, so the
        // listeners below are still set up when the extra is missing.
        try {
            if (getIntent().getStringExtra("SenderMobile") != null)
                senderMobile = getIntent().getStringExtra("SenderMobile");
            else
                finish();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }



        try {
            // Both overrides only delegate to super, so this adapter behaves like a plain
            // ArrayAdapter over the bank names.
            final ArrayAdapter<String> ardata1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return super.getView(position, convertView, parent);
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }
            };
            ardata1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Entries are added in the order of apiUtils.banks_name; GetBankValueByBankName pairs
            // each name with banks_value by the same index, and position 0 is treated as "no bank
            // chosen".
            ardata1.addAll(apiUtils.banks_name);
            banksSpinner.setAdapter(ardata1);
            banksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Looks up the code by the selected display text, not by position; for
                        // example, a name found at index 3 stores banks_value[3].
                        BankCode[0] = GetBankValueByBankName(banksSpinner.getSelectedItem().toString());
                        Log.i(TAG, " Bank Value : " + BankCode[0]);

                        // Position 0 hides IFSC and skips the server lookup, so both add buttons
                        // keep whatever visibility they had.
                        if (banksSpinner.getSelectedItemPosition() == 0) {
                            editIfsc.setVisibility(View.GONE);
                        } else {
                            // Without a network connection the lookup is skipped, and the IFSC
                            // field and both buttons stay as they were.
                            if (!appManager.isNetworkAvailable()) {
                                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                                return;
                            }
                            appManager.hideSoftKeyBoard(MaxAddBeneficiaryActivity.this);



                            // The reply is kept in the field result, and doInBackground returns
                            // null, so onPostExecute reads result rather than its parameter s.
                            new AsyncTask<String, Integer, String>() {
                                String result;
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    loadingDialog.show();

                                }
                                @Override
                                protected String doInBackground(String... strings) {
                                    try {
                                        WebServices webServices = new WebServices(mContext);
                                        // Asks the server about the bank identified by
                                        // BankCode[0], sending the stored user key and TPin.
                                        result = webServices.GetBank(appManager.getUserKey(),
                                                appManager.getTPin(),
                                                BankCode[0]);
                                    } catch (Exception e) {
                                        result = "Error " + e.toString();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    loadingDialog.dismiss();

                                   Log.e(TAG, "Result from Bank Spinner On Change : " + result);

                                    // "Error" replies come from the catch block above. They are
                                    // checked first and handled like a communication failure.
                                    if (result.startsWith("Error")) {
                                        editIfsc.setVisibility(View.VISIBLE);
                                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                                        return;
                                    }if (result.equals("Invalid TPin")) {
                                        ShowSnackBar(getString(R.string.Invalid_TPin));
                                        return;
                                    }if (result.startsWith("COMMERROR")) {
                                        editIfsc.setVisibility(View.VISIBLE);
                                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                                        return;
                                    }

                                    // Reached only when the reply is not one of the error forms
                                    // above.
                                    editAccount.requestFocus();

                                    // Response: "<code>_SEP_<Yes|No>"; code 4 needs IFSC, "Yes" means verified adding
                                    if(result.contains("_SEP_")){
                                        // Worked example: "4_SEP_Yes" splits into ["4","Yes"],
                                        // which shows IFSC, shows the verified button and hides
                                        // the plain one; "2_SEP_No" hides IFSC and shows only the
                                        // plain button.
                                        String[] splt = result.split("_SEP_");

                                        if(splt[0].equals("4"))
                                            editIfsc.setVisibility(View.VISIBLE);
                                        else
                                            editIfsc.setVisibility(View.GONE);

                                        if(splt[1].equals("Yes")) {
                                            add.setVisibility(View.GONE);
                                            addWithVerify.setVisibility(View.VISIBLE);
                                        } else {
                                            add.setVisibility(View.VISIBLE);
                                            addWithVerify.setVisibility(View.GONE);
                                        }

                                    }else{
                                        // A reply without the separator hides IFSC but leaves the
                                        // two buttons unchanged from the previous selection.
                                        editIfsc.setVisibility(View.GONE);
                                    }

                                    super.onPostExecute(s);
                                }
                            }.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Sets the title shown by the searchable spinner's picker.
            banksSpinner.setTitle("Select bank");








        // The checks run in a fixed order, and the first failure shows its message and focuses its
        // field. The mobile number must be exactly 10 characters, the name at least 3, a bank
        // other than position 0 must be chosen and the account must be non-empty. IFSC is required
        // only while the field is visible. After that comes a network check, and only then is the
        // dialog shown.
        add.setOnClickListener(view -> {
            if (editMobileNumber.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_mobile_number));
                editMobileNumber.requestFocus();
                return;
            } else if (editMobileNumber.getText().toString().length() != 10) {
                ShowSnackBar(getString(R.string.Invalid_mobile_number));
                editMobileNumber.requestFocus();
                return;
            } else if (editName.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_fullName));
                editName.requestFocus();
                return;
            } else if (editName.getText().toString().length() < 3) {
                ShowSnackBar(getString(R.string.Invalid_name));
                editName.requestFocus();
                return;
            } else if (banksSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar(getString(R.string.please_choose_bank));
                banksSpinner.requestFocus();
                return;
            } else if (editAccount.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.enter_account_number));
                editAccount.requestFocus();
                return;
            } else if (editIfsc.getVisibility() == View.VISIBLE && editIfsc.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_IFSC_code));
                editIfsc.requestFocus();
                return;
            } else {
                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                appManager.hideSoftKeyBoard(MaxAddBeneficiaryActivity.this);
                MaxWithoutVerifyBenefDialog withoutVerifyBenefDialog = new MaxWithoutVerifyBenefDialog();
                withoutVerifyBenefDialog.show(getSupportFragmentManager(), "Beneficiary");
            }
        });








        // Runs the same field checks as the plain add button, but with no network check before the
        // dialog; onAddBeneficiaryWithVerify checks the network itself.
        addWithVerify.setOnClickListener(view -> {
            if (editMobileNumber.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_mobile_number));
                editMobileNumber.requestFocus();
                return;
            } else if (editMobileNumber.getText().toString().length() != 10) {
                ShowSnackBar(getString(R.string.Invalid_mobile_number));
                editMobileNumber.requestFocus();
                return;
            } else if (editName.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_fullName));
                editName.requestFocus();
                return;
            } else if (editName.getText().toString().length() < 3) {
                ShowSnackBar(getString(R.string.Invalid_name));
                editName.requestFocus();
                return;
            } else if (banksSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar(getString(R.string.please_choose_bank));
                banksSpinner.requestFocus();
                return;
            } else if (editAccount.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.enter_account_number));
                editAccount.requestFocus();
                return;
            } else if (editIfsc.getVisibility() == View.VISIBLE && editIfsc.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_IFSC_code));
                editIfsc.requestFocus();
                return;
            } else {

                appManager.hideSoftKeyBoard(MaxAddBeneficiaryActivity.this);
                MaxVerifyBeneficiary verifyBenefDialog = new MaxVerifyBeneficiary();
                verifyBenefDialog.show(getSupportFragmentManager(), "Beneficiary");
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Each call replaces the stored snackbar, anchors it on the scroll view and recolours its text
     * view, found by R.id.snackbar_text, with colorAccent.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);

        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));

        snackbar.show();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow hides the keyboard and closes the screen; every other item goes
        // to the default handling.
        if(item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(MaxAddBeneficiaryActivity.this);
            finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }







    /**
     * A linear search with exact, case-sensitive matching, returning the value at the first
     * matching index; when no name matches it returns "", which then becomes BankCode[0].
     */
    private String GetBankValueByBankName(String name) {
        String[] bankNames = apiUtils.banks_name;
        String[] bankValue = apiUtils.banks_value;

        for (int i = 0; i < bankNames.length; i++) {
            if (name.equals(bankNames[i]))
                return bankValue[i];
        }

        return "";
    }





    /**
     * Nothing in this class calls this directly; it is the AddBenefWithoutVerify entry point that
     * sends the plain add request.
     */
    @Override
    public void onAddBenefWithoutVerifyListener() {

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }

        new AsyncTask<String, Integer, String>() {
            String Name, Mobile, bankCode, IFSC, Account;
            String result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loadingDialog.show();

                // The form values and bank code are copied on the UI thread before the work moves
                // to the background thread.
                Name = editName.getText().toString();
                Mobile = editMobileNumber.getText().toString();
                Account = editAccount.getText().toString();
                IFSC = editIfsc.getText().toString();
                bankCode = BankCode[0];
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    // Arguments are sent in this order: user key, TPin, name, beneficiary mobile,
                    // bank code, IFSC, account, sender mobile. IFSC is sent even when its field is
                    // hidden.
                    result = webServices.AddRecepient(appManager.getUserKey(),
                            appManager.getTPin(), Name, Mobile, bankCode, IFSC, Account, senderMobile);
                } catch (Exception e) {
                    result = "Error " + e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();

                Log.e(TAG, "Result from when click on add : " + result);

                // Replies are checked in this order: local exception, bad TPin, communication
                // error, invalid input, success "1"; any other reply is shown to the user as it
                // stands.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_Add_Beneficiary));
                    return;
                }if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }

                if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                }if (result.equals("1")) {
                    // On success the screen returns RESULT_OK to its caller and closes.
                    ShowSnackBar(getString(R.string.beneficiary_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }






    /**
     * The AddBeneficiaryWithVerify entry point, which this class does not call directly. Unlike
     * the plain path, it reads the EditTexts inside doInBackground instead of copying them first.
     */
    @Override
    public void onAddBeneficiaryWithVerify() {

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }


        new AsyncTask<String, Integer, String>() {
            String result = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }
            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    // The argument order differs from AddRecepient: name, sender mobile, bank
                    // code, IFSC, account, then beneficiary mobile last.
                    result = webServices.EkoAddRecepientWithVerification(appManager.getUserKey(),
                            appManager.getTPin(),
                            editName.getText().toString(), senderMobile, BankCode[0], editIfsc.getText().toString(),
                            editAccount.getText().toString(), editMobileNumber.getText().toString());
                } catch (Exception e) {
                    result = "Error " + e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from AddBeneficiaryWithVerify : " + result);
                // A local exception closes the loading dialog and shows a message.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_Add_Beneficiary));
                    return;
                }if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }

                // The reply handling after the three error checks matches the plain add path.
                if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                }if (result.equals("1")) {
                    // Success is shown as a Toast built on the application context, so it can
                    // still appear after finish() closes the screen.
                    Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }




}
