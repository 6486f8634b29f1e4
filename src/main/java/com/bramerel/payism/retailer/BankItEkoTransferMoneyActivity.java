/*
 * Shows a beneficiary passed in through intent extras, takes an amount and, when IMPS or NEFT is
 * pressed, asks the server for a transfer confirmation quote. transferMoney ignores rapid repeat
 * presses and checks the amount and network before ShowConfirmation runs the request in the
 * background. A reply starting with "100" carries a JSON array. GetDatafromJSON reads its first
 * object, adds the quote fields to the intent's extras and opens BankItTransferConfirmActivity.
 * broadcastMainActivity sends a refresh broadcast and returns to RetailerMainActivity.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class BankItEkoTransferMoneyActivity extends AppCompatActivity {
    /**
     * Filled from the launching intent in onCreate and later sent with the confirmation request or
     * forwarded to the confirm screen.
     */
    public String CustomerMobile, Account, remitterMobile,
            transferRequestFrom,
            Type,Ifsc,
            bankName,Code;
    Activity activity;
    ApiUtils apiUtils;
    Context mContext;
    public String benefName;
    private LoadingDialog loadingDialog;
    private ScrollView mainLayout;
    private String TAG = this.getClass().getSimpleName();
    private AppManager appManager;
    private EditText amount;
    private Sql sql;
    int REQUEST_CODE = 114;
    /**
     * elapsedRealtime of the last accepted IMPS or NEFT press; starting at 0 lets the first press
     * through.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_eko_transfer_money);

        mainLayout = findViewById(R.id.mainLayout);
        // The TextView bound to R.id.name receives benefName and the one bound to
        // R.id.benef_bank_name receives bankName, as set further down.
        TextView benefBankName = findViewById(R.id.name);
        TextView Name = findViewById(R.id.benef_bank_name);
        // These local TextViews hide the String fields of the same names, so onCreate writes and
        // reads the fields as this.Account and this.Ifsc.
        TextView Account = findViewById(R.id.account);
        TextView Ifsc = findViewById(R.id.ifscCode);
        amount = findViewById(R.id.amount);
        Button button_IMPS = findViewById(R.id.button_IMPS);
        Button button_NEFT = findViewById(R.id.button_NEFT);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        mContext = getApplicationContext();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity = this;

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        apiUtils = new ApiUtils();

        /*
         * Getting Intent
         */
        if (getIntent().getStringExtra("benefName") != null) {
            benefName = getIntent().getStringExtra("benefName");
            bankName = getIntent().getStringExtra("bankName");
            Code = getIntent().getStringExtra("Code");
            this.Account = getIntent().getStringExtra("AccountNumber");
            CustomerMobile = getIntent().getStringExtra("CustomerMobile");
            remitterMobile = getIntent().getStringExtra("remitterMobile");
            transferRequestFrom = getIntent().getStringExtra("transferRequestFrom");
            this.Ifsc = getIntent().getStringExtra("Ifsc");

        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }
        getSupportActionBar().setTitle(benefName);

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        benefBankName.setText(benefName);
        Account.setText(this.Account);
        Ifsc.setText(this.Ifsc);
        Name.setText(bankName);

        // Both buttons share one path and differ only in the channel constant taken from ApiUtils.
        button_IMPS.setOnClickListener(view -> transferMoney(apiUtils.imps));
        button_NEFT.setOnClickListener(view -> transferMoney(apiUtils.neft));
    }

    private void transferMoney(String type) {
        // Debounce example: a press at 5000 ms is accepted, a press at 5600 ms is ignored (600 <
        // 1000) and one at 6100 ms is accepted. The time is stored before validation, so a press
        // rejected for an empty amount still starts the one-second window.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            Log.d(TAG, "Already Done");
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The amount is only checked for being empty; it is sent as typed, without trimming or any
        // numeric check.
        if (amount.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.Please_enter_amount));
        } else if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            appManager.hideSoftKeyBoard(this);
            // Here Account and Ifsc are the String fields, because transferMoney has no locals
            // that hide them.
            ShowConfirmation(appManager.getUserKey(), appManager.getTPin(),
                    benefName,Account,Ifsc,type,amount.getText().toString(),bankName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { //Handle tool bar Back button
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameters are captured by the anonymous task. remitterMobile is read from the field
     * inside doInBackground rather than passed in.
     */
    private void ShowConfirmation(String UserKey, String Tpin,String benefName,String Account,String Ifsc,
                                  String Channel,String AmountTrans,String bankName){
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> showConfirmation = new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Log.e(TAG," Channel "+Channel);
            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    WebServices webService = new WebServices(getApplicationContext());
                    // An exception becomes its toString text in result, so it reaches the checks
                    // in onPostExecute like a server reply.
                    result = webService.NewDMRBankItShowConfirmation(UserKey, Tpin, bankName, AmountTrans,
                            Channel,Account,benefName,Ifsc,remitterMobile);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result_transfer) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from ShowConfirmation : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.startsWith("100")) {
                    result = result.substring(3);
                    GetDatafromJSON(result,Ifsc);
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(result_transfer);
            }
        };
        showConfirmation.execute();
    }

    /**
     * Reads only the first object of the array. Each getString throws if its key is missing; the
     * catch then only logs, so the user stays on this screen. The ifsc argument is the code that
     * was sent, not a value from the reply.
     */
    private void GetDatafromJSON(String jsonobject, String ifsc) {
        try {
            JSONArray jsonArray = new JSONArray(jsonobject);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String BenefName = jsonObject.getString("BenefName");
            String AccountNumber = jsonObject.getString("AccountNumber");

            String Amount = jsonObject.getString("Amount");
            String ServiceCharge = jsonObject.getString("ServiceCharge");
            String Deduction = jsonObject.getString("Deduction");
            String Channel = jsonObject.getString("Channel");
            String ChannelMessage = jsonObject.getString("ChannelMessage");

            String multiPart = jsonObject.getString("MultiPart");
            String MultipartMessage = jsonObject.getString("MultipartMessage");
            String multiPartAmounts = jsonObject.getString("MultiPartAmounts");
            // The confirm screen gets the launching intent's extras plus the quote fields; keys
            // that already exist are overwritten, and the "amount" key now holds the amount from
            // the reply.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Intent intent = new Intent(this, BankItTransferConfirmActivity.class);
                extras.putString("benefCode", Code);
                extras.putString("beneficiaryName", BenefName);
                extras.putString("accountNumber", AccountNumber);
                extras.putString("customerMobile", CustomerMobile);
                extras.putString("ifscCode", ifsc);
                extras.putString("amount", Amount);
                extras.putString("serviceCharge", ServiceCharge);
                extras.putString("deduction", Deduction);

                extras.putString("channel", Channel);
                extras.putString("ChannelMessage", ChannelMessage);
                extras.putString("multiPart", multiPart);
                extras.putString("multipartMesg", MultipartMessage);
                extras.putString("multiPartAmounts", multiPartAmounts);
                extras.putString("remitterMobile", remitterMobile);

                extras.putString("transferRequestFrom", transferRequestFrom);
                extras.putString("bankName", bankName);
                intent.putExtras(extras);
                startActivity(intent);
                // Finishing here means going back from the confirm screen does not return to this
                // amount form.
                finish();
            } else {
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, " error while GetDatafromJSON : " + e.toString());
        }
    }

    public void ShowSnackBar(String message) {
        // Anchored to the ScrollView root with a long duration, and its text is recoloured through
        // the library's snackbar_text id.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary)); //Here you can change the text color
        snackbar.show();
    }

    public void broadcastMainActivity() {
        // Sends the "refreshBalanceAndCharts" flag on the action RetailerMainActivity defines. It
        // then brings that activity forward with FLAG_ACTIVITY_CLEAR_TOP, which closes any
        // activities above it, and finishes this one.
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);

        Intent intents = new Intent(activity, RetailerMainActivity.class);
        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intents);
        activity.finish();
    }

}
