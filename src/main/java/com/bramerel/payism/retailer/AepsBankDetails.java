/*
 * Lets a retailer view and register the bank account or UPI address that settlements go to. At
 * startup a background task fetches any saved details and fills a read-only summary. A spinner
 * switches the form between UPI and bank-account fields. Confirm validates the form and sends it
 * for verification. A "100" reply replaces the form with a confirmation panel whose submit button
 * sends the same fields to be added. Other outcomes appear in a non-cancellable ConfirmStatus
 * dialog, and the tasks read the shared BankType field and input EditTexts when they run.
 */
package com.bramerel.payism.retailer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ConfirmStatus.MakeDialogListener through the two callbacks at the end of the class,
 * so the status dialog can report back to this activity.
 */
public class AepsBankDetails extends AppCompatActivity implements ConfirmStatus.MakeDialogListener{

    private String TAG = getClass().getSimpleName();
    private LinearLayout mainLayout;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    /**
     * Text of the spinner's current item, set in onItemSelected. It stays empty until the first
     * selection callback. It decides which branch validate, setConfirmInputs and the requests
     * take, and it is sent to the server as the bank type.
     */
    private String BankType = "";
    private EditText accountNumber;
    private EditText ifscCode;
    private EditText holderName;
    private EditText upi;
    private Button confirm;

    /**
     * Confirmation panel, filled by setConfirmInputs from the current inputs and the verification
     * reply.
     */
    private TextView confirm_accountType;
    private TextView confirm_bankName;
    private TextView confirm_accountNumber;
    private TextView confirm_ifscCode;
    private TextView confirm_holderName;
    private TextView confirm_upiID;
    private Button confirm_submit;
    private LinearLayout confirm_bankLayout;
    private LinearLayout confirm_upiLayput;

    /**
     * Summary of details already held by the server, filled by convertJSONForBanks from the
     * startup fetch.
     */
    private TextView list_accountType;
    private TextView list_bankName;
    private TextView list_accountNumber;
    private TextView list_ifscCode;
    private TextView list_holderName;
    private TextView list_upiID;
    private TextView list_timeStamp;
    private TextView list_status;
    private TextView list__rejection_reason;
    private TextView list_approvedTime;
    private LinearLayout bankDetails_bankLayout;

    private AppCompatSpinner bankType;
    private LinearLayout upiLayout;
    private LinearLayout bankLayout;
    /**
     * inputLayout holds the entry form and confirmLayout the confirmation panel; setConfirmInputs
     * hides the first and shows the second.
     */
    private LinearLayout inputLayout;
    private LinearLayout confirmLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_bank_details);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so an action bar exists here; taps
        // on its up arrow arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = findViewById(R.id.activity_aeps_bankDetails);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(AepsBankDetails.this);
        loadingDialog = new LoadingDialog(AepsBankDetails.this,R.style.ThemeDialogCustom);

        accountNumber = findViewById(R.id.accountNumber);
        ifscCode = findViewById(R.id.ifscCode);
        holderName = findViewById(R.id.holderName);
        upi = findViewById(R.id.upi);
        confirm = findViewById(R.id.confirm);
        bankType = findViewById(R.id.bankType);
        upiLayout = findViewById(R.id.upiLayout);
        bankLayout = findViewById(R.id.bankLayout);
        inputLayout = findViewById(R.id.inputLayout);
        confirmLayout = findViewById(R.id.confirmLayout);

        confirm_accountType = findViewById(R.id.aconfirm_accountType);
        confirm_bankName = findViewById(R.id.confirm_bankName);
        confirm_accountNumber = findViewById(R.id.confirm_accountNumber);
        confirm_ifscCode = findViewById(R.id.confirm_ifscCode);
        confirm_holderName = findViewById(R.id.confirm_accountHolderName);
        confirm_upiID = findViewById(R.id.confirm_upi);
        confirm_submit = findViewById(R.id.confirm_submit);
        confirm_bankLayout = findViewById(R.id.confirm_bankLayout);
        confirm_upiLayput = findViewById(R.id.confirm_upi_Layout);

        list_accountType = findViewById(R.id.list_bankType);
        list_bankName = findViewById(R.id.list__bankName);
        list_accountNumber = findViewById(R.id.list__accountNumber);
        list_ifscCode = findViewById(R.id.list__ifscCode);
        list_holderName = findViewById(R.id.list__accountHolderName);
        list_upiID = findViewById(R.id.list__upiID);
        list_timeStamp = findViewById(R.id.list__timeStamp);
        list_status = findViewById(R.id.list__status);
        list__rejection_reason = findViewById(R.id.list__rejection_reason);
        list_approvedTime = findViewById(R.id.list__approvedTime);
        bankDetails_bankLayout = findViewById(R.id.bankDetails_bankLayout);



        // Any item whose text starts with "Select" counts as the placeholder and hides both input
        // groups and the confirm button. "UPI" shows only the UPI field. Every other item is
        // treated as a bank account type and shows the account fields.
        bankType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                BankType = bankType.getSelectedItem().toString();
                if (BankType.startsWith("Select")) {
                    upiLayout.setVisibility(View.GONE);
                    bankLayout.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                } else if (BankType.equals("UPI")) {
                    upiLayout.setVisibility(View.VISIBLE);
                    bankLayout.setVisibility(View.GONE);
                    confirm.setVisibility(View.VISIBLE);
                } else {
                    upiLayout.setVisibility(View.GONE);
                    bankLayout.setVisibility(View.VISIBLE);
                    confirm.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate shows its own snackbar when it fails, so a false result needs nothing
                // more here.
                if (validate()) {

                    verifyBankDetails();
                }
            }
        });

        // Started once per creation; unlike the other two tasks it shows no loading dialog and
        // reports no errors.
        getBankDetails();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen.
            appManager.hideSoftKeyBoard(AepsBankDetails.this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks only the fields of the chosen type, in order, and stops at the first failure with a
     * snackbar. The network check runs only after the fields pass. For example, a bank type with
     * account "123" and IFSC "ABCD012" (7 characters) stops at the IFSC check, because only a
     * trimmed length of exactly 11 is accepted and the characters themselves are not checked.
     */
    private boolean validate() {

        // An empty BankType neither starts with "Select" nor equals "UPI", so it falls through to
        // the bank-account checks.
        if (BankType.startsWith("Select")) {
            ShowSnackBar(getResources().getString(R.string.please_choose_bank_type));
            return false;
        } else if (BankType.equals("UPI")) {
            if (upi.getText().toString().trim().equals("")) {
                ShowSnackBar(getResources().getString(R.string.please_enter_upi_id));
                return false;
            }
        } else {
            if (accountNumber.getText().toString().trim().equals("")) {
                ShowSnackBar(getResources().getString(R.string.please_enter_bank_account));
                return false;
            } else if (ifscCode.getText().toString().trim().length() !=11) {
                ShowSnackBar(getResources().getString(R.string.please_enter_ifsc_code));
                return false;
            } else if (holderName.getText().toString().trim().equals("")) {
                ShowSnackBar(getResources().getString(R.string.please_enter_holder_name));
                return false;
            }
        }
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getResources().getString(R.string.No_any_internet_connection_found));
            return false;
        }
        return true;
    }

    /**
     * The reply is kept in the task's result field, not returned from doInBackground.
     * onPostExecute therefore reads result and ignores its own parameter.
     */
    private void verifyBankDetails() {
        new AsyncTask<String, Integer, String>() {
            // Stays "Error" unless the web call assigns it, which leads to the generic retry
            // message below.
            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {

                    WebServices webServices = new WebServices(getApplicationContext());
                    // All five input values are sent whatever the type, so the fields of the
                    // hidden group go with whatever text they still hold.
                    result = webServices.AEPSSettlementVerifyBankDetails(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            BankType,
                            accountNumber.getText().toString(),
                            ifscCode.getText().toString(),
                            holderName.getText().toString(),
                            upi.getText().toString());

                } catch (Exception ex) {
                    // Exception text such as "java.io.IOException: ..." starts with neither
                    // "Error" nor "COMMERROR", so it reaches the failure dialog unchanged.
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from verifyBankDetails : " + result);
                // The two rewrites run before the "100" test, and neither result starts with
                // "100", so both end in the failure dialog.
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please retry after sometime.";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }
                // For example, "100{\"BankName\":\"ABC\"}" becomes "{\"BankName\":\"ABC\"}" after
                // the three-character prefix is removed, and that JSON object is passed to
                // setConfirmInputs.
                if (result.startsWith("100")) {
                    result = result.substring(3);
                    setConfirmInputs(result);
                } else {
                    // The form stays visible behind the dialog, so the user can edit and confirm
                    // again.
                    Bundle bundle = new Bundle();
                    bundle.putString("RechargeStatus", "failed");
                    bundle.putString("ResponseResult", result);
                    FragmentManager manager   = getSupportFragmentManager();
                    ConfirmStatus dialog = new ConfirmStatus();
                    dialog.setArguments(bundle);
                    dialog.setCancelable(false);
                    // commitAllowingStateLoss lets the dialog be added even if the activity has
                    // already saved its state, for example when the task finishes while the app is
                    // in the background; such a dialog may be missing after a restore.
                    manager.beginTransaction().add(dialog, "confirmStatus").commitAllowingStateLoss();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * For UPI the json argument is not read. For a bank account it must be a JSON object with a
     * BankName key; if parsing fails, a toast appears and the other fields are still filled,
     * leaving the bank name blank.
     */
    private void setConfirmInputs(String json) {
        if (BankType.equals("UPI")) {
            confirm_accountType.setText("Virtual Private Address (VPA)");
            confirm_upiID.setText(upi.getText().toString());
            confirm_upiLayput.setVisibility(View.VISIBLE);
        } else {
            // bankName
            try {
                JSONObject jsonObject = new JSONObject(json);
                confirm_bankName.setText(jsonObject.getString("BankName"));
            } catch (Exception ex) {
                Toast.makeText(this, "Bank name not found!", Toast.LENGTH_SHORT).show();
            }
            confirm_accountType.setText(BankType);
            confirm_accountNumber.setText(accountNumber.getText().toString());
            confirm_holderName.setText(holderName.getText().toString());
            confirm_ifscCode.setText(ifscCode.getText().toString());
            confirm_bankLayout.setVisibility(View.VISIBLE);
        }
        // Hiding the form keeps its EditTexts unchanged, so addBankDetails later sends the same
        // values shown in the panel.
        inputLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);

        // Set again on every successful verification, replacing the previous listener, so one tap
        // triggers a single add request.
        confirm_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBankDetails();
            }
        });
    }

    /**
     * Sends the same seven values as verifyBankDetails, re-read from the EditTexts when the task
     * runs, and reads the reply from the result field in the same way.
     */
    private void addBankDetails() {
        new AsyncTask<String, Integer, String>() {
            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.AEPSSettlementAddBankDetails(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            BankType,
                            accountNumber.getText().toString(),
                            ifscCode.getText().toString(),
                            holderName.getText().toString(),
                            upi.getText().toString());

                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from addBankDetails : " + result);
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please retry after sometime.";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }
                Bundle bundle = new Bundle();
                // Only the exact reply "1" counts as success here, unlike the "100" prefix used by
                // the other two tasks. Success shows a success dialog, and this activity's
                // OnSuccessListener finishes it.
                if (result.equals("1")) {
                    result = getResources().getString(R.string.bank_added);
                    bundle.putString("RechargeStatus", "success");
                    bundle.putString("ResponseResult", result);
                } else {
                    bundle.putString("RechargeStatus", "failed");
                    bundle.putString("ResponseResult", result);
                }
                FragmentManager manager   = getSupportFragmentManager();
                ConfirmStatus dialog = new ConfirmStatus();
                dialog.setArguments(bundle);
                dialog.setCancelable(false);
                manager.beginTransaction().add(dialog, "confirmStatus").commitAllowingStateLoss();

                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Any reply that does not start with "100", including both rewritten errors, leaves the
     * summary untouched and shows nothing to the user.
     */
    private void getBankDetails() {
        new AsyncTask<String, Integer, String>() {
            String result = "Error";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.AEPSSettlementBankDetailsGet(
                            appManager.getUserKey(),
                            appManager.getTPin());
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getBankDetails : " + result);
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please retry after sometime.";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }
                if (result.startsWith("100")) {
                    result = result.substring(3);
                    convertJSONForBanks(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Expects a JSON array and reads only its first element. Every key is read with getString
     * before any view is touched. A missing key, an empty array or bad JSON therefore throws into
     * the empty catch with no view changed and the summary still hidden.
     */
    private void convertJSONForBanks(String json) {
        try {

            JSONArray browseArray = new JSONArray(json);
            JSONObject jsonObject = browseArray.getJSONObject(0);

            String bankTypeValue = jsonObject.getString("BankType");
            String accountNumberValue = jsonObject.getString("AccountNumber");
            String ifscValue = jsonObject.getString("IFSCCode");
            String bankNameValue = jsonObject.getString("BankName");
            String holderNameValue = jsonObject.getString("AccountHolderName");
            String upiValue = jsonObject.getString("VirtualPaymentAddress");
            String addedOn = jsonObject.getString("AddedOn");
            String status = jsonObject.getString("Status");
            String approvedOn = jsonObject.getString("ApprovedOn");
            String rejectionReason = jsonObject.getString("RejectionReason");

            // Rows are hidden by hiding each TextView's parent, which the cast requires to be a
            // LinearLayout.
            if(bankTypeValue.equals("UPI")) {
                list_accountType.setText("Virtual Private Address (VPA)");
                list_upiID.setText(upiValue);
                ((LinearLayout) list_accountNumber.getParent()).setVisibility(View.GONE);
                ((LinearLayout) list_ifscCode.getParent()).setVisibility(View.GONE);
                ((LinearLayout) list_bankName.getParent()).setVisibility(View.GONE);
                ((LinearLayout) list_holderName.getParent()).setVisibility(View.GONE);

            } else {
                list_accountType.setText(bankTypeValue);
                list_accountNumber.setText(accountNumberValue);
                list_ifscCode.setText(ifscValue);
                list_bankName.setText(bankNameValue);
                list_holderName.setText(holderNameValue);
                ((LinearLayout)list_upiID.getParent()).setVisibility(View.GONE);
            }
            // Status handling follows. APPROVED turns the status green and shows the approval
            // time. REJECT turns it red and shows the reason. PENDING only turns it orange, and it
            // and any other value hide both the approval and reason rows. Any status outside these
            // three keeps the default colour.
            list_timeStamp.setText(addedOn);

            if(status.equals("APPROVED"))  {
                list_status.setTextColor(getResources().getColor(R.color.dark_green));
                list_approvedTime.setText(approvedOn);
            } else {
                ((LinearLayout)list_approvedTime.getParent()).setVisibility(View.GONE);
            }
            if(status.equals("REJECT")) {
                list_status.setTextColor(getResources().getColor(R.color.red));
                list__rejection_reason.setText(rejectionReason);
            } else {
                ((LinearLayout)list__rejection_reason.getParent()).setVisibility(View.GONE);
            }
            if(status.equals("PENDING")){
                list_status.setTextColor(getResources().getColor(R.color.orange));
            }
            list_status.setText(status);
            // This is the only place the summary is made visible, so it appears only after a fully
            // parsed record.
            bankDetails_bankLayout.setVisibility(View.VISIBLE);
            
        } catch (Exception ex) {}
    }

    /**
     * Anchored to mainLayout. The message text is recoloured through the Material library's own
     * snackbar_text view id.
     */
    private void ShowSnackBar(String text) {
        Snackbar snackbar = Snackbar.make(mainLayout, text, BaseTransientBottomBar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Called when the status dialog reports success; the activity closes.
     */
    @Override
    public void OnSuccessListener() {
        finish();
    }

    /**
     * Left empty, so after a failure the activity stays open with its current panel.
     */
    @Override
    public void OnFailureListener() {

    }
}
