/*
 * Lets a retailer type a remitter's mobile number. Once ten valid digits are entered, it asks the
 * server about that remitter and opens a follow-up screen filled with details parsed from the
 * reply. It also acts as the refund dialog's listener: a transaction number passed back through
 * OnCheckStatusListener is sent for a refund check, and the reply decides which refund screen to
 * open. Both server calls run in AsyncTask. Each shows the shared loadingDialog before the call
 * and dismisses it on the UI thread afterwards. Errors and unrecognised replies go to
 * ShowSnackBar, drawn on mainLayout.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implements CheckRefundStatus.CheckStatusListener so the refund dialog opened from this screen
 * can hand its transaction number back here.
 */
public class MoneyRemittanceActivity extends AppCompatActivity implements CheckRefundStatus.CheckStatusListener {
    private String TAG = getClass().getSimpleName();
    private EditText remitterMobileNumber;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    /**
     * Holds the application context. It is used for the refund WebServices call and for the
     * snackbar colour resource.
     */
    Context mContext;
    /**
     * Holds this activity. It is used as the Intent source for the refund screens and for starting
     * them.
     */
    Activity activity;
    ApiUtils apiUtils;
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_remittance);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mContext = getApplicationContext();
        apiUtils = new ApiUtils();
        activity = this;
        mainLayout = findViewById(R.id.activity_check_remitter);
        remitterMobileNumber = findViewById(R.id.remitterMobileNumber);
        TextView ViewBeneficiary = findViewById(R.id.ViewBeneficiary);
        TextView Refund = findViewById(R.id.refundProcess);
        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        // Only afterTextChanged does any work. Any length other than exactly ten characters is
        // ignored.
        remitterMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int s2 = s.length();
                if (s2 == 10) {
                    // A number rejected by MobileValidate only shows the number_begin_with
                    // message. A valid one starts the remitter lookup.
                    boolean mobileRes = appManager.MobileValidate(remitterMobileNumber.getText().toString());
                    if (!mobileRes) {
                        ShowSnackBar(getString(R.string.number_begin_with));
                    } else {
                        CheckBankItRemitterNumber(remitterMobileNumber.getText().toString());
                    }
                }
            }
        });
        ViewBeneficiary.setOnClickListener((View) -> {
            ShowViewBenfDialog dialog = new ShowViewBenfDialog();
            dialog.show(getSupportFragmentManager(), "bingo");
        });
        Refund.setOnClickListener((View) -> {
            CheckRefundStatus dialog = new CheckRefundStatus();
            dialog.show(getSupportFragmentManager(), "Beneficiary");
        });
        // Both entries start hidden, so their click handlers only fire if something later makes
        // them visible.
        Refund.setVisibility(View.GONE);
        ViewBeneficiary.setVisibility(View.GONE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Closes the soft keyboard while the focused view still belongs to this window,
                // before the screen is finished.
                hideSoftKeyBoard();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressLint("StaticFieldLeak")
    private void CheckBankItRemitterNumber(String mobile) {
        // When offline, only a message is shown: no dialog opens, no request is sent and the typed
        // number is kept.
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String,Integer,String>(){
            String result;
            String mobileString;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // Copies the number on the UI thread before the background call reads it.
                mobileString = mobile;
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The reply is stored in a field instead of returned, so onPostExecute ignores
                    // its parameter and reads result. An exception becomes its toString text and
                    // is handled like any other reply.
                    result = new WebServices(getApplicationContext()).newDMRBankItCheckRemitter(appManager.getUserKey(),appManager.getTPin(),mobileString);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // The field is cleared before the reply is examined, so a retry means retyping all
                // ten digits. The clearing fires afterTextChanged with length 0, which does
                // nothing.
                remitterMobileNumber.setText("");
                loadingDialog.dismiss();
                Log.e(TAG, "Result from CheckItzRemitterNumber : " + result);
                // The prefix checks for "Error" and "COMMERROR" come before the exact-match codes,
                // so any reply starting with either gets the generic message.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("0")){
                    startActivity(new Intent(MoneyRemittanceActivity.this,BankItCheckRemittanceExistActivity.class).putExtra("SenderMobile",mobile));
                    finish();
                } else if(result.startsWith("1")) {
                    String arr[] = result.split("_SEP_");
                    String bankItMoneyLimit = arr[1];
                    String ekoRemitterStatus = arr[2];
                    String ekoTotalLimitAmount = "0";
                    String remitterName;
                    if(ekoRemitterStatus.equals("0")){
                        remitterName = arr[3];
                    }else {
                        ekoTotalLimitAmount = arr[3];
                        remitterName = arr[4];
                    }
                    startActivity(new Intent(MoneyRemittanceActivity.this,BankItEkoDMRActivity.class).putExtra("senderMobile",mobile).putExtra("bankItMoneyLimit",bankItMoneyLimit).putExtra("ekoRemitterStatus",ekoRemitterStatus).putExtra("ekoLimit",ekoTotalLimitAmount).putExtra("remitterName",remitterName));
                    finish();
                } else {
                    // Any other reply, including exception text, is shown to the user exactly as
                    // received.
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();

    }

    @Override
    public void OnCheckStatusListener(String transNumber) {
        // Runs the refund check for the transaction number reported by the dialog, in the same
        // loading-dialog pattern as the remitter lookup.
        new AsyncTask<String,Integer,String>(){
            String result;
            String transCode;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                transCode = transNumber;
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).MTPProcessRefund(appManager.getUserKey(),appManager.getTPin(),transCode);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(getClass().getSimpleName(), "Result from UltimaStatusCheck : " + result);
                // A reply that is the literal text "null" produces no message; only the loading
                // dialog is dismissed.
                if(result.equals("null")){

                }else if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to check your refund status");
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                } else {
                    Intent intent;
                    // Picks the refund screen from the exact reply text. "MAXIMA" also gets the
                    // transaction ID and an "Activity" value of "1". "SELECT" and "ULTIMA" receive
                    // only what startRefundActivity adds.
                    switch (result) {
                        case "MAXIMA":
                            intent = new Intent(activity, MaxRefundProcessActivity.class);
                            intent.putExtra("TransactionID", transCode);
                            intent.putExtra("Activity", "1");
                            break;
                        case "SELECT":
                            intent = new Intent(activity, ItzRefundProcess.class);
                            break;
                        case "ULTIMA":
                            intent = new Intent(activity, UltimaRefundProcess.class);
                            break;
                        // An unrecognised reply is shown in the snackbar and returns early, so no
                        // refund screen is started.
                        default:
                            ShowSnackBar(result);
                            super.onPostExecute(s);
                            return;
                    }
                    startRefundActivity(intent,result);
                }
            }
        }.execute();
    }
    /**
     * Attaches the server reply under "TransactionResult" and starts the chosen screen. Unlike the
     * remitter path, this screen stays open underneath.
     */
    public void startRefundActivity(Intent intent1,String result) {
        intent1.putExtra("TransactionResult",result);
        activity.startActivity(intent1);
    }
    private void ShowSnackBar(String message) {
        // The snackbar attaches to mainLayout. Its text colour is changed by looking up the
        // library's snackbar_text view.
        Snackbar snackbar = Snackbar.make(mainLayout,message,Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
