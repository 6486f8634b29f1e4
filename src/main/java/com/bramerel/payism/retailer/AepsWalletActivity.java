/*
 * Screen that loads the AEPS wallet balance in the background and shows it both as a formatted
 * amount and in words. Half a second later it loads the settlement bank details. It keeps the
 * first bank record as JSON and makes the send-to-bank option visible when that record's status is
 * APPROVED. Both options open AepsWalletSendMoneyActivity with a TYPE extra and the stored bank
 * JSON, then close this screen. BankDetailsJSON is the state shared between the bank-details task
 * and the click listeners.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the AEPS wallet balance and lets the user move it to a bank or the trading balance.
 */
public class AepsWalletActivity extends AppCompatActivity {
    private String TAG = getClass().getSimpleName();
    private LinearLayout mainLayout;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private TextView aepsWalletBalance, aepsWalletBalanceInWords;
    private LinearLayout send_to_bank, send_to_trading_balance;
    /**
     * Stays empty until convertJSONForBanks parses a response. The listeners read it only at click
     * time, so a click before the bank details arrive passes an empty string as BANKJSON.
     */
    private String BankDetailsJSON = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_wallet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        //Setup Home Button on Toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = (LinearLayout) findViewById(R.id.activity_aeps_wallet_send_money);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        aepsWalletBalance = (TextView) findViewById(R.id.aepsWalletBalance);
        aepsWalletBalanceInWords = (TextView) findViewById(R.id.aepsWalletBalanceInWords);
        send_to_bank = (LinearLayout) findViewById(R.id.send_to_bank);
        send_to_trading_balance = (LinearLayout) findViewById(R.id.send_to_trading_balance);

        // The views are bound first because this task's onPostExecute writes into
        // aepsWalletBalance and aepsWalletBalanceInWords.
        getWalletBalance();


        send_to_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AepsWalletActivity.this, AepsWalletSendMoneyActivity.class);
                i.putExtra("TYPE", "BANK");
                i.putExtra("BANKJSON", BankDetailsJSON);
                startActivity(i);
                // Closes this screen after launching the send screen, so pressing back there does
                // not return here.
                finish();
            }
        });
        send_to_trading_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AepsWalletActivity.this, AepsWalletSendMoneyActivity.class);
                i.putExtra("TYPE", "TRADE");
                i.putExtra("BANKJSON", BankDetailsJSON);
                startActivity(i);
                finish();
            }
        });

        // The Handler is created on the main thread, so getBankDetails runs there 500 ms later,
        // after the balance request has already started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBankDetails();
            }
        }, 500);

    }

    /**
     * Method to finish this activity when pressed back button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void getBankDetails(){
        AsyncTask<String, Integer, String> plansValidityList= new AsyncTask<String, Integer, String>(){
            String result = "Error";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try{
                    result = new WebServices(getApplicationContext()).AEPSSettlementBankDetailsGet(appManager.getUserKey(), appManager.getTPin());
                }catch(Exception e){ result = e.toString();}
                // The response travels through the result field rather than the return value, so
                // onPostExecute receives null in s and reads result instead.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getBankDetails : "+result);
                if(result.startsWith("Error")){result = "504 Unable to complete. <br/> Please retry after sometime.";}
                if(result.startsWith("COMMERROR")){result = getString(R.string.Unable_to_communicate_with_server);}
                // A "100" prefix marks success, and substring(3) strips it: "100[{...}]" becomes
                // "[{...}]". Any other response leaves BankDetailsJSON and the send-to-bank
                // visibility unchanged.
                if(result.startsWith("100")){
                    result = result.substring(3);
                    convertJSONForBanks(result);
                }
                super.onPostExecute(s);
            }
        };
        plansValidityList.execute();

    }

    private void convertJSONForBanks(String result){
        try {
            // The payload must be a JSON array, and only its first element is used. An empty array
            // or malformed text throws, and the empty catch leaves the earlier state as it was.
            JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
            // Stored before the status check, so the bank JSON is passed to the send screen even
            // when the status is not APPROVED, including for the TRADE option.
            BankDetailsJSON = jsonObject.toString();
            String bankStatus = jsonObject.getString("Status");

            // Case-sensitive match, so "Approved" would not show the option.
            if(bankStatus.equals("APPROVED"))
                send_to_bank.setVisibility(View.VISIBLE);

        } catch (Exception e) {}
    }

    private void getWalletBalance(){
        AsyncTask<String, Integer, String> transactionStatus= new AsyncTask<String, Integer, String>(){
            String result = "Error";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(String... params) {
                try{
                    result = new WebServices(AepsWalletActivity.this.getApplicationContext()).AadhaarWalletBalance(appManager.getUserKey(), appManager.getTPin());
                }catch(Exception e){ result = e.toString();}
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getWalletBalance : "+result);
                // Same "100" success prefix, but here the payload is a single object carrying
                // WithComma and InWords.
                if(result.startsWith("100")){
                    result = result.substring(3);
                    try {
                        JSONObject collectionTotalJSON = new JSONObject(result);
                        // For example, WithComma "1,234.00" is shown after the R.string.rs symbol
                        // and a space.
                        aepsWalletBalance.setText(getResources().getString(R.string.rs)+" "+collectionTotalJSON.getString("WithComma"));
                        aepsWalletBalanceInWords.setText(collectionTotalJSON.getString("InWords"));
                    } catch (JSONException e) { e.printStackTrace(); }

                }else{
                    // Only the amount is replaced with "--"; the in-words text is left unchanged.
                    aepsWalletBalance.setText("--");
                }
                super.onPostExecute(s);
            }
        };
        transactionStatus.execute();
    }

    /**
     * Method to display snack bar message
     */
    private void ShowSnackBar(String msg){
        // Anchored to mainLayout, so the snackbar appears within this screen's root layout.
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        // Recolours only the message text, which is looked up by the Material snackbar's own text
        // view id.
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void broadCastAepsWalletActivity(){
        // Receivers must register for AepsWalletLedgerActivity.BroadCastAction to get this intent.
        // The "refreshList" flag is the only extra it carries.
        Intent intent = new Intent(AepsWalletLedgerActivity.BroadCastAction);
        intent.putExtra("flag", "refreshList");
        sendBroadcast(intent);
    }
}
