/*
 * Collects a transfer amount for a beneficiary passed in through intent extras, asks the web
 * service for a confirmation quote, opens a confirmation screen with that quote, and performs the
 * transfer once that screen returns OK. The flow is: onCreate fills the views from the extras, the
 * button starts ShowConfirmation, a "100" reply goes to GetDatafromJSON, which starts
 * ItzTransConfirmActivity for a result, and onActivityResult then calls TransferMoney. The sender
 * and beneficiary fields set in onCreate are shared by both web calls, and loadingDialog is shown
 * and dismissed around each request.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItzTransferMoneyActivity extends AppCompatActivity {

    private String TAG = getClass().getSimpleName();
    private Toolbar myToolbar;
    private ScrollView mainLayout;
    private LoadingDialog loadingDialog;
    private TextView name, mobile, account, bank,channel;
    /**
     * Copied from the launching intent in onCreate and reused by ShowConfirmation,
     * GetDatafromJSON, onActivityResult and TransferMoney.
     */
    private String Name, Mobile, Bank, Account, BeneficiaryId, SenderMobile, SenderID, SenderName;
    private EditText amount;
    private Button transferButton;
    private Snackbar snackbar;
    private AppManager appManager;
    private Sql sql;
    private ArrayAdapter<String> adapter;
    Activity activity;
    /**
     * Matched in onActivityResult to recognise the reply from the confirmation screen started in
     * GetDatafromJSON.
     */
    int REQUEST_CODE = 1414 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itz_transfer_money);
        // Must run before the extras are read, because the extras code writes into the amount and
        // channel views bound here.
        inITools();

        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        activity = this;

        // Only the "Name" extra is tested; the other beneficiary and sender extras are read
        // without checks and may be null.
        if (getIntent().getStringExtra("Name") != null) {
            Name = getIntent().getStringExtra("Name");
            Mobile = getIntent().getStringExtra("Mobile");
            Account = getIntent().getStringExtra("Account");
            Bank = getIntent().getStringExtra("Bank");
            BeneficiaryId = getIntent().getStringExtra("BeneficiaryId");
            SenderMobile = getIntent().getStringExtra("SenderMobile");
            SenderID = getIntent().getStringExtra("SenderID");
            SenderName = getIntent().getStringExtra("SenderName");

            // The optional amount and channel extras prefill their fields only when present and
            // non-empty.
            if (getIntent().getStringExtra("amount") != null && getIntent().getStringExtra("amount").length() > 0) {
                amount.setText(getIntent().getStringExtra("amount"));
            }
            if (getIntent().getStringExtra("channel") != null && getIntent().getStringExtra("channel").length() > 0) {
                channel.setText(getIntent().getStringExtra("channel"));
            }


        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }


        getSupportActionBar().setTitle(Name);

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());

        name.setText(Name);
        mobile.setText(Mobile);
        account.setText(Account);
        bank.setText(Bank);


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty amount is caught here; other text, such as letters or spaces, goes
                // to the service, which can answer "Invalid Input".
                if (amount.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.Please_enter_amount));
                } else {
                    hideSoftKeyBoard();
                    // The user key and TPin come from AppManager, and the channel view's text is
                    // sent as the remit type.
                    ShowConfirmation(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            SenderMobile,
                            SenderName,
                            SenderID,
                            BeneficiaryId,
                            amount.getText().toString(),
                            channel.getText().toString(),
                            Account,
                            Name);
                }
            }
        });
    }

    private void inITools() {
        mainLayout = findViewById(R.id.mainLayout);
        myToolbar = findViewById(R.id.my_toolbar);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        account = findViewById(R.id.account);
        bank = findViewById(R.id.bank);
        amount = findViewById(R.id.amount);
        channel = findViewById(R.id.channel);
        transferButton = findViewById(R.id.transferButton);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen after hiding the keyboard.
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests a quote for the transfer. The reply is kept in the task's result field rather than
     * returned from doInBackground, and onPostExecute reads that field on the UI thread.
     */
    private void ShowConfirmation(final String UserKey, final String TPin, final String SenderMob, final String SenderName, final String SenderId, final String BeneficiaryId, final String Amount, final String RemitType, final String Account, final String BenefName) {
        final AsyncTask<String, Integer, String> execute = new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Log.e(TAG," Channel "+String.valueOf(channel));
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // This runs on the background thread. An exception is turned into its toString
                    // text, which usually matches none of the prefixes below and so ends up in the
                    // Toast.
                    result = new WebServices(getApplicationContext()).ITZShowConfirmation(UserKey, TPin, SenderMob, SenderName, SenderId, BeneficiaryId, Amount, RemitType, Account, BenefName);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                // Checks run in order, with exact matches for the "Invalid ..." texts and prefix
                // matches for "Error", "COMMERROR" and "100".
                Log.e(TAG, "Result from ShowConfirmation : " + result);

                // Error responses are reported to the user with a snackbar
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                }
                else if (result.equals("Invalid Input"))
                {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }
                else if (result.startsWith("COMMERROR"))
                {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }
                else if (result.equals("Invalid TPin"))
                {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }
                else if( result.startsWith("100"))
                {
                    // The "100" success code is cut off, leaving the JSON array, for example
                    // "100[{...}]" becomes "[{...}]".
                    result = result.substring(3);
                    GetDatafromJSON(result);
                }
                else
                {
                    // Any unrecognised reply is shown to the user as raw text.
                    Toast.makeText(ItzTransferMoneyActivity.this, result, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Performs the transfer with the values the confirmation screen sent back. ProcessingFee and
     * NetAmount carry that screen's Service and Deduction values.
     */
    private void TransferMoney(final String SenderMob, final String SenderName, final String SenderId, final String BeneficiaryId, final String Amount, final String RemitType, final String ProcessingFee, final String NetAmount, final String Account, final String ObjectIdentifier) {
        final AsyncTask<String, Integer, String> execute = new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The user key and TPin are read again from AppManager at send time rather
                    // than taken from the confirmation step.
                    result = new WebServices(getApplicationContext()).ITZTransferMoney(appManager.getUserKey(), appManager.getTPin(), SenderMob, SenderName, SenderId, BeneficiaryId, Amount, RemitType,ProcessingFee, NetAmount, "", Account);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from TransferMoney : " + result);

                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                }
                else if (result.equals("Invalid TPin"))
                {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }
                else if (result.equals("Invalid Input"))
                {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }
                else if (result.startsWith("COMMERROR"))
                {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }
                else {
                    // Every reply that is not one of the known errors is written to the local app
                    // log with a timestamp before success or failure is decided.
                    sql.InsertInAppLog(SenderMob, "Money Transfer",RemitType,"Topup", Amount, result, AppManager.getCurrentMilli());

                    String Result = "success";
                    // A reply counts as success if it starts with "100" or contains "Transaction
                    // Successful". For example, "100|ref" gives success and "Pending" gives
                    // failure.
                    if (!result.startsWith("100") && !result.contains("Transaction Successful")) {
                        Result = "failure";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("RechargeStatus", Result);
                    bundle.putString("ResponseResult", result);
                    bundle.putString("Mobile", SenderMob);
                    bundle.putString("Amount", Amount);

                    // The status dialog gets the outcome, the raw reply, the sender mobile and the
                    // amount through its arguments.
                    MaxTransactionStatus statusFragment = new MaxTransactionStatus();
                    // It is not cancelable, so the user has to dismiss it through its own
                    // controls.
                    statusFragment.setCancelable(false);
                    statusFragment.setArguments(bundle);

                    // commitAllowingStateLoss lets the dialog be added even if the activity saved
                    // its state while the request was running.
                    getSupportFragmentManager().beginTransaction().add(statusFragment, "Transaction").commitAllowingStateLoss();
                }

                super.onPostExecute(s);
            }
        }.execute();
    }


    private void ShowSnackBar(String msg) {
        // The snackbar is anchored to the root scroll view, and its text is recoloured to the
        // primary colour.
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Parses the quote and opens the confirmation screen. Only the first object of the array is
     * read, and a missing key throws, which is caught and only logged, so no screen opens and the
     * user sees nothing.
     */
    private void GetDatafromJSON(String jsonInString) {

        try {
            JSONArray jsonArray1 = new JSONArray(jsonInString);
            JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
            String BenefName = jsonObject1.getString("BenefName");
            String AccountNumber = jsonObject1.getString("AccountNumber");
            String Amount = jsonObject1.getString("Amount");
            String ServiceCharge = jsonObject1.getString("ServiceCharge");

            String Deduction = jsonObject1.getString("Deduction");
            String Channel = jsonObject1.getString("Channel");
            String ChannelMessage = jsonObject1.getString("ChannelMessage");


            String MultiPart = jsonObject1.getString("MultiPart");
            String MultiPartMessage = jsonObject1.getString("MultipartMessage");
            String MultiPartAmounts = jsonObject1.getString("MultiPartAmounts");

            // Normalises the flag so the next screen only ever gets "Yes" or "No". For example,
            // "YES" gives "Yes", and "", "no" or "1" give "No".
            if (MultiPart.toLowerCase().equals("yes"))
            {
                MultiPart = "Yes";
                Log.e(TAG, "MultiPart : " + MultiPart);
            }
            else {
                MultiPart = "No";
                Log.e(TAG, "MultiPart : " + MultiPart);
            }


            Intent intent = new Intent(ItzTransferMoneyActivity.this, ItzTransConfirmActivity.class);
            intent.putExtra("Name", Name);
            intent.putExtra("Account", Account);
            intent.putExtra("Bank", Bank);
            intent.putExtra("CustMobile", Mobile);
            intent.putExtra("SenderId", SenderID);
            intent.putExtra("SenderMobile", SenderMobile);
            // The amount passed on is the text typed here, not the Amount field from the JSON.
            intent.putExtra("amount", amount.getText().toString());
            intent.putExtra("service", ServiceCharge);
            intent.putExtra("deduction", Deduction);
            intent.putExtra("channel", Channel);
            intent.putExtra("multiPart", MultiPart);
            intent.putExtra("multiPartMessage", MultiPartMessage);
            intent.putExtra("multiPartAmounts", MultiPartAmounts);

            // The result comes back through onActivityResult with REQUEST_CODE.
            startActivityForResult(intent,REQUEST_CODE);

        }
        catch (Exception ex) {
            Log.e(TAG, " error while GetDatafromJSON : " + ex.toString());
        }
    }
    /**
     * Broadcasts a refresh request with the flag "refreshBalanceAndCharts", brings
     * RetailerMainActivity to the top and clears the activities above it, then closes this screen.
     */
    private void broadcastMainActivity()
    {
        Intent actionBroadCastIntent = new Intent(RetailerMainActivity.BroadCastAction);
        actionBroadCastIntent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(actionBroadCastIntent);
        Intent intent = new Intent(getApplicationContext(), RetailerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result continues, so backing out of the confirmation screen leaves this
        // screen as it was.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == REQUEST_CODE) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        String amount = b.getString("Amount");
                        String account = b.getString("Account");
                        String service = b.getString("Service");

                        String deduction = b.getString("Deduction");
                        String channel = b.getString("Channel");
                        String multiPart = b.getString("MultiPart");

                        // The confirmation screen's channel is sent as the remit type and its
                        // MultiPart value goes in as the last argument. A missing key gives null
                        // here, and TransferMoney passes that on unchecked.
                        TransferMoney(SenderMobile, SenderName, SenderID, BeneficiaryId, amount, channel, service,deduction,account,multiPart);
                    }
                }

            } catch (Exception ex) {
                // Any failure in this path is only logged, and no message is shown to the user.
                Log.d(TAG,ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

}
