/*
 * Takes an amount for a beneficiary passed in as intent extras and asks the server for a
 * confirmation quote. The quote is passed to UltimaTransferConfirmActivity, and when that screen
 * returns RESULT_OK the transfer is sent and the outcome shown in a PwTransferStatus dialog.
 * Control runs from the transfer button to ShowConfirmation, then GetDatafromJSON,
 * startActivityForResult, onActivityResult and finally TransferMoney. The beneficiary fields set
 * in onCreate are shared along this path; for example Code and CustomerMobile go into the confirm
 * screen's extras. Both network steps are AsyncTasks that show the loading dialog and sort the
 * server's text reply by prefix.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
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

public class UltimaTransferMoneyActivity extends AppCompatActivity {
    /**
     * Set when the instance is constructed, from the runtime class name, and used for every log
     * line here.
     */
    private String TAG = getClass().getSimpleName();
    private AppManager appManager;
    private Sql sql;
    private LoadingDialog loadingDialog;
    Context mContext;
    private ScrollView mainLayout;
    private EditText amount,confirmTpin;
    private TextView remitTypeChannel;
    /**
     * Filled from the launching intent in onCreate. Code and CustomerMobile are later forwarded to
     * the confirm screen.
     */
    public String benefName,bankName,Account,Ifsc,Code,CustomerMobile,Type;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultima_transfer_money);

        mainLayout = findViewById(R.id.mainLayout);
        TextView beneficiary_name = findViewById(R.id.name);
        TextView account = findViewById(R.id.account);
        TextView ifscCode = findViewById(R.id.ifscCode);
        amount = findViewById(R.id.amount);
        confirmTpin = findViewById(R.id.confirm_tpin);
        remitTypeChannel = findViewById(R.id.channel);
        Button transferButton = findViewById(R.id.transferButton);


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
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());




        // Only benefName decides whether extras were supplied; the other extras may still be null
        // when it is present.
        if (getIntent().getStringExtra("benefName") != null) {
            benefName = getIntent().getStringExtra("benefName");
            bankName = getIntent().getStringExtra("bankName");
            Code = getIntent().getStringExtra("Code");
            Account = getIntent().getStringExtra("AccountNumber");
            CustomerMobile = getIntent().getStringExtra("CustomerMobile");
            Ifsc = getIntent().getStringExtra("Ifsc");
            // The amount and channel arrive pre-filled. The user can edit the amount, and the text
            // of both is read at the moment of transfer.
            amount.setText(getIntent().getStringExtra("amount"));
            remitTypeChannel.setText(getIntent().getStringExtra("channel"));
        } else {
            Log.e(TAG, "Extras not found");
            // finish() does not stop onCreate, so the title and text views below are still set,
            // with null values.
            finish();
        }


        getSupportActionBar().setTitle(benefName);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        beneficiary_name.setText(benefName);
        account.setText(Account);
        ifscCode.setText(Ifsc);



        confirmTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The keyboard is hidden each time the TPIN text reaches exactly 4 characters;
                // nothing else in this class reads this field.
                if (confirmTpin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(UltimaTransferMoneyActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        transferButton.setOnClickListener(v -> {
            // Only an empty amount is rejected here; any other text is sent as typed.
            if (amount.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_amount));
            } else {
                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                appManager.hideSoftKeyBoard(this);
                // The TPIN sent comes from AppManager, not the confirmTpin field, and the channel
                // is whatever the channel view currently shows.
                ShowConfirmation(appManager.getUserKey(), appManager.getTPin(),benefName,Account,Ifsc,remitTypeChannel.getText().toString(),amount.getText().toString(),bankName);


            }

        });


    }

    //Action Bar Back Button
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Requests the service charge and split details for the transfer and, on a "100" reply, opens
     * the confirm screen through GetDatafromJSON.
     */
    private void ShowConfirmation(String appKey, String Tpin, String BenefName,String AccountNo, String IfscCode,String Channel, String Amount, String bankName) {

        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Log.e(TAG," Channel "+Channel);

            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    // The web call takes its arguments in a different order from this method's own
                    // parameters (bank, amount, channel, account, name, IFSC), so keep this order
                    // when changing either side.
                    result = webServices.UltimaShowConfirmation(appKey,Tpin,bankName,Amount,Channel,AccountNo,BenefName,IfscCode);

                } catch (Exception e) {
                    // An exception's toString text becomes the reply and falls through to the last
                    // branch, where it is shown as it stands.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();
                Log.e(TAG, "Result from ShowConfirmation : " + result);
                // Known failures, including an "Error" reply, are shown as snackbars, and any
                // unrecognised reply is shown as it stands.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    return;
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                } else if (result.startsWith("100")) {
                    result = result.substring(3);
                    // The IFSC used in the request is forwarded, because the reply's IFSC is never
                    // read.
                    GetDatafromJSON(result,IfscCode);
                } else {
                    ShowSnackBar(result);
                }

                super.onPostExecute(s);
            }
        }.execute();
    }


    /**
     * Reads the first object of the JSON array. Any missing key makes getString throw, the
     * exception is only logged, and the confirm screen is not opened.
     */
    private void GetDatafromJSON(String jsonString,String Ifsc) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String BenefName = jsonObject.getString("BenefName");
            String AccountNumber = jsonObject.getString("AccountNumber");
            String Amount = jsonObject.getString("Amount");
            String ServiceCharge = jsonObject.getString("ServiceCharge");
            String Deduction = jsonObject.getString("Deduction");
            String Channel = jsonObject.getString("Channel");
            String ChannelMessage = jsonObject.getString("ChannelMessage");
            String multiPart = jsonObject.getString("MultiPart");
            String multipartMesg = jsonObject.getString("MultipartMessage");
            String multiPartAmounts = jsonObject.getString("MultiPartAmounts");


            // The incoming extras bundle is reused, so the original launch extras travel to the
            // confirm screen along with the keys added below.
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                Intent intent = new Intent(UltimaTransferMoneyActivity.this, UltimaTransferConfirmActivity.class);
                // Name, account, amount and channel come from the server reply, while beneficiary
                // code and mobile come from this activity's fields.
                bundle.putString("benefCode",Code);
                bundle.putString("beneficiaryName",BenefName);
                bundle.putString("accountNumber",AccountNumber);
                bundle.putString("customerMobile",CustomerMobile);
                bundle.putString("ifscCode",Ifsc);
                bundle.putString("amount",Amount);
                bundle.putString("serviceCharge",ServiceCharge);
                bundle.putString("deduction",Deduction);
                bundle.putString("channel",Channel);
                bundle.putString("ChannelMessage",ChannelMessage);
                bundle.putString("multiPart",multiPart);
                bundle.putString("multipartMesg",multipartMesg);
                bundle.putString("multiPartAmounts",multiPartAmounts);
                intent.putExtras(bundle);
                // REQUEST_CODE is an instance field initialised at construction, so it is already
                // 114 here even though it is declared further down.
                startActivityForResult(intent,REQUEST_CODE);
            }else{
                finish();
            }


        } catch (Exception e) {
            Log.e(TAG, " error while GetDatafromJSON : " + e.toString());
        }

    }


    /**
     * Sends the transfer with the details the confirm screen returned and shows the outcome in a
     * PwTransferStatus dialog.
     */
    private void TransferMoney(String BenefCode,String benefName,String AccountNumber, String IfscCode, String Channel, String CustomerMobile, String Amount) {

        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();

            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    WebServices webServices = new WebServices(UltimaTransferMoneyActivity.this.mContext);
                    // The user key and TPIN are read from AppManager inside the background thread.
                    result = webServices.UltimaTransferMoney(appManager.getUserKey(), appManager.getTPin(),BenefCode,benefName,AccountNumber,IfscCode,Channel,CustomerMobile,Amount,"1234" );
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();
                Log.e(TAG, "Result from TransferMoney : " + result);
                // The failure replies are checked in the same order as in ShowConfirmation. Only
                // replies that match none of them are logged and shown in the status dialog.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));


                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));

                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));

                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    // Every reply that reaches this branch is written to the app log with the
                    // current time in milliseconds, whether it is a success or a failure.
                    sql.InsertInAppLog(benefName, "Money Transfer Ultima", Channel, "Money Transfer Ultima", Amount, result, AppManager.getCurrentMilli());
                    String rechargeStatus = "failure";
                    // Only a reply starting with "100" counts as success. For example, "100..."
                    // gives "success", while any other text that reached this branch gives
                    // "failure".
                    if (result.startsWith("100")) {
                        rechargeStatus = "success";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("RechargeStatus", rechargeStatus);
                    bundle.putString("ResponseResult", result);
                    bundle.putString("AccountNumber", AccountNumber);
                    bundle.putString("Amount", Amount);

                    PwTransferStatus pwTransferStatus = new PwTransferStatus();
                    pwTransferStatus.setCancelable(false);
                    pwTransferStatus.setArguments(bundle);
                    // commitAllowingStateLoss lets the dialog be added even if the activity has
                    // already saved its state during the request. The catch is that the dialog may
                    // be lost if that state is later restored.
                    getSupportFragmentManager().beginTransaction().add(pwTransferStatus, "Transaction").commitAllowingStateLoss();
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }


    public void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackbar_text;
        snackbar_text = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbar_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    /**
     * Asks RetailerMainActivity to refresh its balance and charts, brings it forward with
     * CLEAR_TOP so the activities above it close, and finishes this screen. It relies on the
     * activity field set in onCreate.
     */
    public void broadcastMainActivity() {


        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);

        Intent myIntent = new Intent(activity, RetailerMainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
        activity.startActivity(myIntent);
        activity.finish();


    }

    /**
     * The request code given to startActivityForResult and checked in onActivityResult.
     */
    int REQUEST_CODE= 114;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The confirm screen returns RESULT_OK only with a data intent after a matching TPIN.
        // Leaving through Up or Back gives RESULT_CANCELED, which skips the transfer.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            Bundle bundle = data.getExtras();
            if(bundle != null){
                try{
                    String BenefCode = bundle.getString("benefCode");
                    String BeneficiaryName = bundle.getString("beneficiaryName");
                    String AccountNumber = bundle.getString("accountNumber");
                    String CustomerMobile = bundle.getString("customerMobile");
                    String IfscCode = bundle.getString("ifscCode");
                    String Amount = bundle.getString("amount");
                    String Channel = bundle.getString("channel");
                    // These values come from the confirm screen's result, not from this activity's
                    // fields, so the name, account and amount are the ones the server quoted.
                    TransferMoney(BenefCode,BeneficiaryName,AccountNumber,IfscCode,Channel,CustomerMobile,Amount);
                }catch(Exception e){
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

}
