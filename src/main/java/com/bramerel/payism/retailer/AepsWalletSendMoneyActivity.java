/*
 * Lets the user move wallet balance either to a bank or UPI account or to trading balance, with
 * the path chosen by the TYPE intent extra. On the bank path, the BANKJSON extra sets the account
 * type and the channel choices. A first server call returns charges for a confirmation screen, and
 * its confirm button sends the final request. On the trading path, a first call returns an amount
 * and a transaction code that are fed straight into a second call, with no confirmation screen.
 * Every request runs in an AsyncTask behind the shared loading dialog and returns a string that
 * starts with a status code. Final outcomes open a ConfirmStatus dialog, whose callbacks close the
 * activity, and a success also broadcasts a ledger refresh.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ConfirmStatus listener so that the status dialog can close this screen on either
 * outcome.
 */
public class AepsWalletSendMoneyActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private Button check_bank, confirm_bank,confirm_trading;
    private TextView aepsWalletBalance, aepsWalletBalanceInWords,aconfirm_amount,aconfirm_accountType
            ,confirm_bankName,confirm_accountNumber,confirm_ifscCode,confirm_accountHolderName,confirm_channel,confirm_charge,confirm_gst,confirm_deduction,confirm_upi;
    private EditText bankAmount,tradingAmount;
    private AppCompatSpinner channel;
    private ArrayAdapter<String> channelAdapter;
    /**
     * BankType is set from BANKJSON and read again in getChargesFromJSON; if it stays empty, the
     * non-UPI branches run. ActivityType holds the TYPE extra.
     */
    private String BankType = "",ActivityType = "";
    /**
     * mainLayout is the anchor view for every Snackbar shown by ShowSnackBar.
     */
    private LinearLayout mainLayout, bankLayout, confirmLayout, inputLayout,confirm_upi_Layout,confirm_bankLayout,sendToBankLayout,sendToTradingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_wallet_send_money);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = findViewById(R.id.activity_aeps_wallet_send_money);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        // One dialog is shared by all four requests: each shows it in onPreExecute and dismisses
        // it in onPostExecute.
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        aepsWalletBalance = findViewById(R.id.aepsWalletBalance);
        aepsWalletBalanceInWords = findViewById(R.id.aepsWalletBalanceInWords);

        bankAmount = findViewById(R.id.bankAmount);
        check_bank = findViewById(R.id.check_bank);
        channel = findViewById(R.id.channel);

        bankLayout = findViewById(R.id.bankLayout);
        confirmLayout = findViewById(R.id.confirmLayout);
        inputLayout = findViewById(R.id.inputLayout);
        aconfirm_amount = findViewById(R.id.aconfirm_amount);
        aconfirm_accountType = findViewById(R.id.aconfirm_accountType);
        confirm_upi = findViewById(R.id.confirm_upi);
        confirm_bankName = findViewById(R.id.confirm_bankName);
        confirm_accountNumber = findViewById(R.id.confirm_accountNumber);
        confirm_ifscCode = findViewById(R.id.confirm_ifscCode);
        confirm_accountHolderName = findViewById(R.id.confirm_accountHolderName);
        confirm_channel = findViewById(R.id.confirm_channel);
        confirm_charge = findViewById(R.id.confirm_charge);
        confirm_gst = findViewById(R.id.confirm_gst);
        confirm_deduction = findViewById(R.id.confirm_deduction);
        confirm_bank = findViewById(R.id.confirm_bank);
        confirm_upi_Layout = findViewById(R.id.confirm_upi_Layout);
        confirm_bankLayout = findViewById(R.id.confirm_bankLayout);
        sendToBankLayout = findViewById(R.id.sendToBankLayout);
        sendToTradingLayout = findViewById(R.id.sendToTradingLayout);
        tradingAmount = findViewById(R.id.tradingAmount);
        confirm_trading = findViewById(R.id.confirm_trading);

        channelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Placeholder at position 0. The check_bank handler rejects it by comparing text, so this
        // label and that comparison must stay identical.
        channelAdapter.add("Choose Channel");


        // TYPE "BANK" selects the bank path; any other non-null value hides the bank section and
        // leaves the trading section.
        if (getIntent().getStringExtra("TYPE") != null){
            ActivityType = getIntent().getStringExtra("TYPE");
            if (ActivityType.equals("BANK")){
                if (getIntent().getStringExtra("BANKJSON") != null){
                    // Adds the channel entries to the adapter, which is attached to the spinner
                    // further down.
                    convertJSONForBanks(getIntent().getStringExtra("BANKJSON"));
                }else{
                    Log.e(TAG, "onCreate: BANKJSON extraString not found");
                    finish();
                }
                // On the bank path, the trading section is hidden.
                sendToTradingLayout.setVisibility(View.GONE);
            }else{
                sendToBankLayout.setVisibility(View.GONE);
            }
        }else{
            Log.e(TAG, "onCreate: TYPE extraString not found");
            finish();
        }


        channel.setAdapter(channelAdapter);
        // The balance is loaded once when the screen opens.
        getWalletBalance();

        check_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected here; no numeric or range check happens before
                // the amount is sent.
                if (bankAmount.getText().toString().length() < 1) {
                    ShowSnackBar("Please enter amount.");
                } else if (channel.getSelectedItem().toString().equals("Choose Channel")) {
                    ShowSnackBar("Please choose channel.");
                } else {
                    // Requests are only started when the network is reported available; otherwise
                    // a message is shown and nothing is sent.
                    if (appManager.isNetworkAvailable()){
                        sendToBankVerification();
                    }else
                        ShowSnackBar(getResources().getString(R.string.No_any_internet_connection_found));

                }
            }
        });

        confirm_trading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trading path needs only an amount, with no channel choice.
                if (tradingAmount.getText().toString().length() < 1) {
                    ShowSnackBar("Please enter amount.");
                }else {
                    if (appManager.isNetworkAvailable()){
                        sendToTradingStep1();
                    }else
                        ShowSnackBar(getResources().getString(R.string.No_any_internet_connection_found));

                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The soft keyboard is hidden before finishing, so it does not stay open over the
                // previous screen.
                appManager.hideSoftKeyBoard(AepsWalletSendMoneyActivity.this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads BankType from the bank JSON. "UPI" adds a single UPI channel and hides the bank
     * confirmation fields; any other value adds NEFT and IMPS and hides the UPI field. If parsing
     * fails, no channel is added, so only the placeholder remains and check_bank keeps asking for
     * a channel.
     */
    private void convertJSONForBanks(String jsonstringfrombank){
        try{
            JSONObject jsonObject = new JSONObject(jsonstringfrombank);
            BankType = jsonObject.getString("BankType");
            if (BankType.equals("UPI")){
                channelAdapter.add("UPI");
                confirm_bankLayout.setVisibility(View.GONE);
            }else{
                channelAdapter.add("NEFT");
                channelAdapter.add("IMPS");
                confirm_upi_Layout.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
    }

    private void getWalletBalance() {
        AsyncTask<String, Integer, String> getWalletAsync = new AsyncTask<String, Integer, String>() {

            // doInBackground returns null and stores the response in this field, so onPostExecute
            // reads the field rather than its parameter s. The same pattern is used in each task
            // below.
            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).AadhaarWalletBalance(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from getWalletBalance : " + result);
                // Success responses begin with the three-character code "100" followed by JSON.
                // For example, "100{...}" becomes "{...}" after substring(3), and the object's
                // WithComma and InWords values fill the two labels.
                if (result.startsWith("100")) {
                    result = result.substring(3);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        aepsWalletBalance.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("WithComma"));
                        aepsWalletBalanceInWords.setText(jsonObject.getString("InWords"));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    // Any other response shows "--" and leaves the words label unchanged.
                    aepsWalletBalance.setText("--");
                }
                super.onPostExecute(s);
            }

        };
        getWalletAsync.execute();
    }

    private void sendToTradingStep1() {

        AsyncTask<String, Integer, String> sendToTradingBalanceStep1Async = new AsyncTask<String, Integer, String>() {

            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Sends the amount text exactly as typed.
                    result = new WebServices(getApplicationContext()).AEPSSendToTradingBalanceStep1(appManager.getUserKey(), appManager.getTPin(), tradingAmount.getText().toString());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from sendToTradingStep1 : " + result);
                // A result starting with "Error" becomes a generic retry message and one starting
                // with "COMMERROR" becomes a string resource. Both are replaced before the success
                // test, so neither can match the "100" prefix.
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please retry after sometime.";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }
                if (result.startsWith("100")) {
                    // The code is stripped and the JSON goes straight into step 2, which starts
                    // its own request at once.
                    result = result.substring(3);
                    sendToTradingStep2(result);
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }

        };
        sendToTradingBalanceStep1Async.execute();
    }

    /**
     * Parses Amount and UniqueTransCode from the step 1 JSON and sends them back in step 2. If
     * either key is missing, it returns with no request and no message, and the loading dialog has
     * already been dismissed by step 1.
     */
    private void sendToTradingStep2(String jsonres) {

        // The return in the catch means both variables are assigned exactly once, which keeps them
        // effectively final so the anonymous task can capture them.
        String finalAAMOUNT, finalTRANSCODE;

        try {
            JSONObject jsonObject = new JSONObject(jsonres);
            finalAAMOUNT = jsonObject.getString("Amount");
            finalTRANSCODE = jsonObject.getString("UniqueTransCode");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        AsyncTask<String, Integer, String> sendToTradingBalanceStep2Async = new AsyncTask<String, Integer, String>() {

            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).AEPSSendToTradingBalanceStep2(appManager.getUserKey(), appManager.getTPin(), finalAAMOUNT, finalTRANSCODE);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from sendToTradingStep2 : " + result);
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please retry after sometime.";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }

                Bundle bundle = new Bundle();

                // This compares with equals, unlike step 1's startsWith, so success requires the
                // whole response to be exactly "100"; anything longer is reported as a failure
                // with the raw text.
                if (result.equals("100")) {
                    bundle.putString("RechargeStatus", "success");
                    bundle.putString("ResponseResult", "Transfer Successful");
                    // The ledger refresh broadcast is sent before the status dialog appears.
                    broadCastAepsWalletActivity();
                } else {
                    bundle.putString("RechargeStatus", "failed");
                    bundle.putString("ResponseResult", result);
                }
                ConfirmStatus confirmStatusDialog = new ConfirmStatus();
                confirmStatusDialog.setArguments(bundle);
                // Not cancelable, so the dialog can only be closed through its own callbacks, and
                // both of them finish this activity.
                confirmStatusDialog.setCancelable(false);
                // commitAllowingStateLoss lets the dialog be added even if the activity's state
                // was saved while the request was running, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().add(confirmStatusDialog, "confirmStatus").commitAllowingStateLoss();
                super.onPostExecute(s);
            }

        };
        sendToTradingBalanceStep2Async.execute();
    }

    private void sendToBankVerification() {

        AsyncTask<String, Integer, String> eKbankverificationAsync = new AsyncTask<String, Integer, String>() {

            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The selected spinner text (NEFT, IMPS or UPI) is sent as the channel.
                    result = new WebServices(getApplicationContext()).AEPSSendToBankStep1(appManager.getUserKey(), appManager.getTPin(), bankAmount.getText().toString(), channel.getSelectedItem().toString());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from sendToBankVerification : " + result);
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please retry after sometime.";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }
                if (result.startsWith("100")) {
                    result = result.substring(3);
                    // The remaining JSON carries the account details and charges used to build the
                    // confirmation screen.
                    getChargesFromJSON(result);
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }

        };
        eKbankverificationAsync.execute();
    }

    /**
     * Fills the confirmation screen from the step 1 JSON and then swaps the input section for the
     * confirmation section. A missing key throws before the swap, so the input stays visible and
     * only a snackbar appears.
     */
    private void getChargesFromJSON(String Result) {

        try {
            JSONObject jsonObject = new JSONObject(Result);
            // The amount shown comes from the input field, not from the server response.
            aconfirm_amount.setText(getResources().getString(R.string.rs) + " " + bankAmount.getText().toString());

            if (BankType.equals("UPI")){
                aconfirm_accountType.setText("Virtual Payment Address (VPA)");
                confirm_bankLayout.setVisibility(View.GONE);
                confirm_upi.setText(jsonObject.getString("UPIID"));
                confirm_channel.setText("UPI");
            }else{
                // For non-UPI accounts, the account type label shows BankType as given, and the
                // channel shown comes from the server rather than the spinner.
                aconfirm_accountType.setText(BankType);
                confirm_upi_Layout.setVisibility(View.GONE);
                confirm_bankName.setText(jsonObject.getString("BankName"));
                confirm_accountNumber.setText(jsonObject.getString("AccountNumber"));
                confirm_ifscCode.setText(jsonObject.getString("IFSC"));
                confirm_accountHolderName.setText(jsonObject.getString("AccountHolderName"));
                confirm_channel.setText(jsonObject.getString("Channel"));
            }


            // Charge, GST and deduction are shown as the server sends them, each with the rupee
            // prefix.
            confirm_charge.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("Charge"));
            confirm_gst.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("GST"));
            confirm_deduction.setText(getResources().getString(R.string.rs) + " " + jsonObject.getString("Deduction"));

            inputLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);

            // The listener is set again each time verification succeeds, replacing any earlier
            // one.
            confirm_bank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendToBankFinal();
                }
            });

        } catch (Exception e) {
            ShowSnackBar("Something went wrong!");
        }
    }

    private void sendToBankFinal() {

        AsyncTask<String, Integer, String> getsendToBankFinalAsync = new AsyncTask<String, Integer, String>() {

            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The final request re-reads the amount and channel from the widgets. The
                    // input section is hidden, so they still hold the values that were verified.
                    result = new WebServices(getApplicationContext()).AEPSSendToBankStep2(appManager.getUserKey(), appManager.getTPin(), bankAmount.getText().toString(), channel.getSelectedItem().toString());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from sendToBankFinal : " + result);
                if (result.startsWith("Error")) {
                    result = "504 Unable to complete. <br/> Please retry after sometime.";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }
                Bundle bundle = new Bundle();
                // Same exact "100" success rule and status dialog handling as trading step 2.
                if (result.equals("100")) {
                    bundle.putString("RechargeStatus", "success");
                    bundle.putString("ResponseResult", "Transfer Successful");
                    broadCastAepsWalletActivity();
                } else {
                    bundle.putString("RechargeStatus", "failed");
                    bundle.putString("ResponseResult", result);
                }
                ConfirmStatus confirmStatusDialog = new ConfirmStatus();
                confirmStatusDialog.setArguments(bundle);
                confirmStatusDialog.setCancelable(false);
                getSupportFragmentManager().beginTransaction().add(confirmStatusDialog, "confirmStatus").commitAllowingStateLoss();
                super.onPostExecute(s);
            }

        };
        getsendToBankFinalAsync.execute();
    }

    /**
     * Shows a long Snackbar on mainLayout with the message text in the accent color.
     */
    private void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void broadCastAepsWalletActivity() {
        // Uses the ledger activity's action string with flag "refreshList", so a registered
        // receiver there can reload its list after a successful transfer.
        Intent intent = new Intent(AepsWalletLedgerActivity.BroadCastAction);
        intent.putExtra("flag", "refreshList");
        sendBroadcast(intent);
    }

    @Override
    public void OnSuccessListener() {
        finish();
    }

    @Override
    public void OnFailureListener() {
        finish();
    }
}
