/*
 * Shows the loan bill fetched by BajajFinance and makes the user type the stored four-digit TPin
 * before payment is offered. It then sends the payment and reports the outcome in a ConfirmStatus
 * dialog. onCreate binds views in InIt, fills the labels and request fields from the intent extras
 * in CreateBillerDetails, then wires the TPin watcher and the proceed button. LoanAccountNumber,
 * CustomerMobile, RequestID and FetchID are set once during parsing and read later by
 * PayBillPayment. Both dialog callbacks end in closeActivity, which returns to
 * RetailerMainActivity.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public class BajajFinanceConfirmActivity extends AppCompatActivity
        implements ConfirmStatus.MakeDialogListener {
    private String TAG = this.getClass().getSimpleName();
    ApiUtils apiUtils;
    Context mContext;
    Activity activity;
    Sql sql;
    private AppManager appManager;
    EditText dialogTpin,dialogAmount;
    Button proceedButton;
    LoadingDialog loadingDialog;
    /**
     * Holds the elapsedRealtime of the last accepted proceed tap. Starting at 0 lets the first tap
     * through.
     */
    private long mLastClickTime = 0;
    TextView operator,billerName,loanAccount,bill_amount,installment_overdue,penal_overdue;
    private LinearLayout mainLayout;
    /**
     * Filled from the extras and the fetched JSON in CreateBillerDetails. The account, mobile and
     * both IDs are reused by the payment request.
     */
    String OperatorName,CustomerName,CustomerMobile,LoanAccountNumber,FetchID,RequestID,BillAmount,InstallmentOverdue,PenalOverdue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bajaj_finance_confirm);

        InIt();
        // If the intent has no extras, the null bundle throws inside CreateBillerDetails' try
        // block and the screen closes.
        CreateBillerDetails(getIntent().getExtras());
        dialogTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reacts only when the entry reaches exactly four characters. A match with the
                // stored TPin reveals the proceed button hidden in InIt; a mismatch only shows
                // wrong_tpin.
                if (s.length() == 4) {
                    appManager.hideSoftKeyBoard(activity);
                    if (s.toString().equals(appManager.getTPin())) {
                        proceedButton.setVisibility(View.VISIBLE);
                        // Going offline here only warns the user, because the button has already
                        // been made visible.
                        if (!appManager.isNetworkAvailable()) {
                            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                            return;

                        }
                    } else {
                        ShowSnackBar(getString(R.string.wrong_tpin));
                    }
                }
            }
        });



        proceedButton.setOnClickListener(view -> {


            // Only an empty amount is rejected here. Any other text goes to the server as typed.
            if (dialogAmount.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.enter_amount));
                return;
            } else {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    Log.d(TAG,"Already Done");
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
            if (!this.appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;

            }
            // The button is disabled before the request starts, so later taps do nothing. This
            // screen is then left through the ConfirmStatus callbacks.
            proceedButton.setEnabled(false);
            PayBillPayment();

        });
    }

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

    private void InIt() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        mainLayout  = findViewById(R.id.activity_bajaj_finance_confirm);
        operator = findViewById(R.id.operator);
        billerName  = findViewById(R.id.biller_name);
        loanAccount = findViewById(R.id.loanAccount);
        bill_amount  = findViewById(R.id.bill_amount_view);
        installment_overdue = findViewById(R.id.installment_overdue);
        penal_overdue  = findViewById(R.id.penal_overdue);
        dialogTpin  =  findViewById(R.id.dialog_tpin);
        dialogAmount = findViewById(R.id.dialog_amount);
        proceedButton = findViewById(R.id.proceed_payment);

        // Handle Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        this.appManager.disableAutoFill(this);

        mContext = getApplicationContext();
        activity = this;
        apiUtils = new ApiUtils();
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        sql = new Sql(getApplicationContext());
        // Kept hidden until the TPin watcher sees a matching entry.
        proceedButton.setVisibility(View.GONE);
    }

    private void CreateBillerDetails(Bundle getBundleExtra) {
        try{
            String  Result = getBundleExtra.getString("JSON");
            OperatorName  = getBundleExtra.getString("OperatorName");
            CustomerMobile  = getBundleExtra.getString("CustomerMobile");
            // getString throws on any missing key, so a single absent field sends control to the
            // catch, which closes the screen.
            JSONObject jsonObject = new JSONObject(Result);

            LoanAccountNumber = jsonObject.getString("LoanAccountNumber");
            CustomerName  = jsonObject.getString("CustomerName");
            BillAmount = jsonObject.getString("BillAmount");
            InstallmentOverdue = jsonObject.getString("InstallmentOverdue");
            PenalOverdue = jsonObject.getString("PenalOverdue");
            FetchID = jsonObject.getString("FetchID");
            RequestID = jsonObject.getString("RequestID");

            billerName.setText(CustomerName);
            loanAccount.setText(LoanAccountNumber);
            // The rupoee string resource, a space, then the raw value, for example the symbol
            // followed by " 1200" for a BillAmount of 1200.
            bill_amount.setText(getString(R.string.rupoee)+" "+BillAmount);
            installment_overdue.setText(getString(R.string.rupoee)+" "+InstallmentOverdue);
            penal_overdue.setText(getString(R.string.rupoee)+" "+PenalOverdue);
            operator.setText(OperatorName);
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Invalid response format:"+e.getMessage());
            finish();
        }
    }

    private void PayBillPayment() {
        new AsyncTask<String, Integer, String>() {
            String result = "Error";


            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                // Hidden while the request is in flight.
                proceedButton.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Pay the loan bill
                    WebServices webServices = new WebServices(getApplicationContext());
                    // The amount typed in dialogAmount is sent rather than the fetched BillAmount.
                    // RequestID and FetchID come from the fetch reply.
                    this.result =  webServices.BajajFinancePayBill(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            LoanAccountNumber, // loanAccountNumber
                            CustomerMobile, // contact
                            dialogAmount.getText().toString(),
                            RequestID,
                            FetchID);

                } catch (Exception e) {
                    result = e.toString();
                }

                return null;
            }


            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from PayBillPayment : " + result);
                // A result starting with "100" means the payment succeeded
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please verify Bill Payment in Transaction Log";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }
                Bundle bundle = new Bundle();
                // For example, "100Payment done" triggers the broadcast and passes "Payment done"
                // as ResponseResult with status success.
                if (result.startsWith("100")) {
                    appManager.broadcastMainActivity(activity);
                    result = (result).substring(3);
                    bundle.putString("RechargeStatus", "success");
                    bundle.putString("ResponseResult", result);
                }else {
                    bundle.putString("RechargeStatus", "failed");
                    bundle.putString("ResponseResult", result);
                }
                ConfirmStatus dialog = new ConfirmStatus();
                dialog.setArguments(bundle);
                // A non-cancelable dialog is not dismissed by back or by an outside touch, so the
                // screen is left through the listener callbacks.
                dialog.setCancelable(false);
                // commitAllowingStateLoss lets the dialog be added even if the activity's state
                // was already saved while the request ran, for example after backgrounding. A
                // plain commit would throw IllegalStateException in that case.
                getSupportFragmentManager().beginTransaction().add(dialog, "confirmStatus").commitAllowingStateLoss();
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void ShowSnackBar(String str) {
        Snackbar snackbar = Snackbar.make(mainLayout,str,Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // Text is coloured with colorPrimary here, while BajajFinance uses colorAccent.
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        View view = BajajFinanceConfirmActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) BajajFinanceConfirmActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }


    @Override
    public void  OnSuccessListener(){
        closeActivity();

    }

    @Override
    public void OnFailureListener() {
        closeActivity();

    }

    public void closeActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing RetailerMainActivity and finishes this screen
        // and anything else above it.
        Intent intent = new Intent(activity,RetailerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }



}
