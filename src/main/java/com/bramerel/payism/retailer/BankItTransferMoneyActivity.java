/*
 * Takes a beneficiary passed in through intent extras, gets a transfer quote from the server for
 * the entered amount and channel, and opens BankItTransferConfirmActivity with the quoted figures.
 * The transfer button blocks repeat taps and checks the amount and the network. It then calls
 * ShowConfirmation, which runs the web request on a background thread. A reply starting with "100"
 * has that prefix removed, and GetDatafromJSON parses the JSON that remains. GetDatafromJSON adds
 * the quoted values to this activity's extras and starts the confirm screen for a result. When
 * that screen returns RESULT_OK with extras, onActivityResult reads them and TransferMoney sends
 * the transfer and shows a PwTransferStatus dialog.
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
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankItTransferMoneyActivity extends AppCompatActivity {
    Context mContext;
    private TextView remitTypeChannel;
    /**
     * amount is pre-filled from the "amount" extra. The text in confirmTpin is never read for a
     * request, because requests use the TPIN stored in AppManager.
     */
    private EditText amount,confirmTpin;
    private Sql sql;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private String TAG=this.getClass().getSimpleName();
    private ScrollView mainLayout;
    /**
     * Filled from intent extras in onCreate. Code and CustomerMobile are passed to the confirm
     * screen and to the quote request.
     */
    public String benefName,Code,bankName,Account,Ifsc,CustomerMobile,Type;
    Activity activity;

    /**
     * Matches the confirm screen's result to onActivityResult.
     */
    int REQUEST_CODE=114;
    /**
     * Elapsed-realtime time of the last transfer tap that was accepted. The repeat window here is
     * 500 ms.
     */
    private long mLastClickTime = 0;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_transfer_money);

        mainLayout=findViewById(R.id.mainLayout);
        final TextView name = findViewById(R.id.name);
        final TextView account = findViewById(R.id.account);
        final TextView ifscCode = findViewById(R.id.ifscCode);
        amount = findViewById(R.id.amount);
        confirmTpin = findViewById(R.id.confirm_tpin);
        remitTypeChannel = findViewById(R.id.channel);
        final Button transferButton = findViewById(R.id.transferButton);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        mContext=BankItTransferMoneyActivity.this.getApplicationContext();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        activity = this;
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());

        // Only the beneficiary name extra is checked. The other extras may still be null. After
        // finish() the rest of onCreate keeps running.
        if (getIntent().getStringExtra("benefName") != null) {

            benefName = getIntent().getStringExtra("benefName");
            bankName  =getIntent().getStringExtra("bankName");
            Code = getIntent().getStringExtra("Code");
            Account = getIntent().getStringExtra("AccountNumber");
            CustomerMobile=getIntent().getStringExtra("CustomerMobile");
            Ifsc = getIntent().getStringExtra("Ifsc");
            amount.setText(getIntent().getStringExtra("amount"));

            remitTypeChannel.setText(getIntent().getStringExtra("channel"));
        } else {
            Log.e(TAG,"Extras not found");
            finish();
        }
        getSupportActionBar().setTitle(benefName);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        loadingDialog=new LoadingDialog(this,R.style.ThemeDialogCustom);
        name.setText(benefName);
        account.setText(Account);
        ifscCode.setText(Ifsc);

        confirmTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Closes the keyboard as soon as the TPIN field holds four characters. The value
                // itself is not checked on this screen.
                if (confirmTpin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(BankItTransferMoneyActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        transferButton.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                Log.d(TAG, "Already Done");
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // Only an empty amount is rejected here. Text such as "0" or " " is sent to the server
            // as it is.
            if (amount.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_amount));
                return;
            }
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            appManager.hideSoftKeyBoard(this);

            // The channel is read from its text view, which was filled from the "channel" extra.
            // The stored user key and TPIN come from AppManager.
            ShowConfirmation(appManager.getUserKey(),appManager.getTPin(),benefName,Account,Ifsc,remitTypeChannel.getText().toString(),amount.getText().toString(),bankName);

        });
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(BankItTransferMoneyActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowConfirmation(final String userKey, final String tPin, final String benefName, final String account, final String ifsc, final String channel, final String amount, final String bankName) {
        new AsyncTask<String,Integer,String>(){
            // The web reply, or an exception's text, is passed from doInBackground to
            // onPostExecute through this field, because doInBackground always returns null.
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Log.e(TAG," Channel "+channel);
            }

            @Override
            protected String doInBackground(String... strings) {
                try{
                    // CustomerMobile is taken from the activity field, not from a parameter.
                    result= new WebServices(getApplicationContext()).BankItShowConfirmation(userKey,tPin,bankName,amount,channel,account,benefName,ifsc,CustomerMobile);
                }catch (Exception e){
                    result=e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();

                // "Error", "Invalid Input", "COMMERROR" and "Invalid TPin" close the loading
                // dialog and show a message. Any other text that does not start with "100" is
                // shown in a snackbar.
                if (result.startsWith("Error"))
                {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    return;
                }
                if(result.equals("Invalid Input"))
                {
                    ShowSnackBar(result);
                    return;
                }
                if(result.startsWith("COMMERROR"))
                {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }
                if(result.equals("Invalid TPin"))
                {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }
                 // For example, the reply "100[{...}]" becomes "[{...}]" after substring(3), and
                 // that text is parsed as a JSON array.
                 if(result.startsWith("100"))
                {
                    result=result.substring(3);
                    GetDatafromJSON(result,ifsc);
                }
                else
                {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Parses the quote JSON and passes its values to the confirm screen. ifsc is the value entered
     * on this screen; it is not read from the JSON.
     */
    private void GetDatafromJSON(String result, final String ifsc) {
        try{
            // Only the first array element is read. getString throws if any key is missing, and
            // the catch logs and shows a message, so no confirm screen opens.
            JSONArray getArray=new JSONArray(result);
            JSONObject getObject=getArray.getJSONObject(0);
            String benefName=getObject.getString("BenefName");

            String accountNumber=getObject.getString("AccountNumber");
            String amount=getObject.getString("Amount");
            String serviceCharge=getObject.getString("ServiceCharge");
            String deduction=getObject.getString("Deduction");
            String Channel=getObject.getString("Channel");
            String ChannelMesg=getObject.getString("ChannelMessage");
            String multiPart=getObject.getString("MultiPart");
            String multipartMesg=getObject.getString("MultipartMessage");
            String multiPartAmounts=getObject.getString("MultiPartAmounts");

            // Starts from this activity's incoming extras, so keys it already carried, such as
            // bankName, reach the confirm screen too. Keys with the same name, such as "amount"
            // and "channel", are overwritten with the quoted values.
            Bundle bundle=getIntent().getExtras();

            if (bundle != null) {
                final Intent intent = new Intent(this, BankItTransferConfirmActivity.class);
                bundle.putString("benefCode",Code);
                bundle.putString("beneficiaryName", benefName);
                bundle.putString("accountNumber", accountNumber);
                bundle.putString("customerMobile",CustomerMobile);
                bundle.putString("ifscCode", ifsc);
                bundle.putString("amount", amount);
                bundle.putString("serviceCharge", serviceCharge);
                bundle.putString("deduction", deduction);
                bundle.putString("channel", Channel);
                bundle.putString("ChannelMessage", ChannelMesg);
                bundle.putString("multiPart", multiPart);
                bundle.putString("multipartMesg",multipartMesg);
                bundle.putString("multiPartAmounts",multiPartAmounts);

                intent.putExtras(bundle);
                // Started for a result with REQUEST_CODE, so that only this screen's RESULT_OK
                // reply starts TransferMoney in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
            }else{
                // With no incoming extras there is nothing to pass on, so the activity closes
                // instead of opening the confirm screen.
                finish();
            }
        }catch (Exception e){
            Log.e(TAG," error while GetDatafromJSON : "+e.toString());
            ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
        }
    }

    /**
     * Sends the transfer through BankItTransferMoney with the stored user key and TPIN. The
     * "Error", "Invalid TPin", "Invalid Input" and "COMMERROR" replies only show a snackbar and
     * return, so nothing is logged and no status dialog opens for them.
     */
    private void TransferMoney(final String benefCode,
                               final String beneficiaryName,
                               final String accountNumber,
                               final String ifscCode,
                               final String channel,
                               final String customerMobile,
                               final String amount) {

        new AsyncTask<String,Integer,String>(){
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try{
                    result=new WebServices(mContext).BankItTransferMoney(appManager.getUserKey(),appManager.getTPin(),benefCode,accountNumber,channel,customerMobile,amount);
                }catch (Exception e){
                    result=e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                if (result.startsWith("Error"))
                {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    return;
                }
                if(result.equals("Invalid TPin"))
                {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }
                if(result.equals("Invalid Input"))
                {
                    ShowSnackBar(result);
                    return;
                }
                if(result.startsWith("COMMERROR"))
                {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }

                // Every other reply, including an exception's text, is logged under the "Money
                // Transfer Ultima" label before the status is worked out.
                sql.InsertInAppLog(beneficiaryName, "Money Transfer Ultima", channel, "Money Transfer Ultima", amount, result, AppManager.getCurrentMilli());
                String rechargestatus;

                // Only a "100" prefix counts as success. For example, "100OK" is success and
                // "101..." is failure.
                if (result.startsWith("100")) {
                    rechargestatus = "success";
                } else {
                    rechargestatus = "failure";
                }

                Bundle bundle=new Bundle();
                bundle.putString("RechargeStatus",rechargestatus);
                bundle.putString("ResponseResult",result);
                bundle.putString("AccountNumber",accountNumber);
                bundle.putString("Amount",amount);

                // The status dialog cannot be cancelled and receives the status, the raw reply,
                // the account and the amount. commitAllowingStateLoss lets it be added even if the
                // activity state was already saved.
                PwTransferStatus DF=new PwTransferStatus();
                DF.setCancelable(false);
                DF.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(DF, "Transaction").commitAllowingStateLoss();

                super.onPostExecute(s);
            }
        }.execute();
    }

    public void ShowSnackBar(String message)
    {
        // The long snackbar is anchored on the scroll view. Its text is recoloured with
        // colorPrimary through Material's snackbar_text id.
        Snackbar snackbar= Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView =snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Broadcasts the flag "refreshBalanceAndCharts" on RetailerMainActivity's action. It then
     * brings RetailerMainActivity forward with FLAG_ACTIVITY_CLEAR_TOP, which clears the
     * activities above it in the task, and finishes this screen.
     */
    public void broadcastMainActivity(){
        Intent transactionIntent = new Intent(RetailerMainActivity.BroadCastAction);
        transactionIntent.putExtra("flag","refreshBalanceAndCharts");
        activity.sendBroadcast(transactionIntent);
        Intent intent = new Intent(activity,RetailerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass. A cancelled confirm screen or a different request code sends
        // nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                try{
                    // These are the keys GetDatafromJSON wrote into the bundle it passed to the
                    // confirm screen.
                    String Code = bundle.getString("benefCode");
                    String benefName = bundle.getString("beneficiaryName");
                    String account = bundle.getString("accountNumber");
                    String CustomerMobile = bundle.getString("customerMobile");
                    String ifsc = bundle.getString("ifscCode");
                    String amount = bundle.getString("amount");
                    String channel = bundle.getString("channel");
                    TransferMoney(Code,benefName,account,ifsc,channel,CustomerMobile,amount);
                }catch (Exception e){
                    Log.d(TAG,e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
