/*
 * Money transfer form for one beneficiary. Beneficiary details arrive as intent extras, and the
 * user enters an amount. ShowConfirmation then asks the server through
 * WebServices.PWShowConfirmation for charges on a background AsyncTask. A reply starting with
 * "100" is parsed and opens PwTransferConfirmActivity for a result under REQUEST_CODE. When that
 * screen returns RESULT_OK, onActivityResult hands the returned fields to TransferMoney, which
 * calls WebServices.PWTransferMoney and writes the reply to the Sql app log. TransferMoney then
 * adds a PwTransferStatus fragment carrying a success or failure status. Both server steps show
 * loadingDialog while they run, and error replies are reported through ShowSnackBar.
 */
package com.bramerel.payism.retailer;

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

public class PwTransferMoneyActivity extends AppCompatActivity {

    private TextView name, type, account, accountType, ifscCode, remitTypeChannel;

    private EditText amount, confirmTpin;

    private ScrollView mainLayout;

    private Button transferButton;

    private Toolbar myToolbar;

    /**
     * Beneficiary details read from the starting intent; Code is what the server calls the
     * beneficiary code.
     */
    private String Name, Type, Code, Account, AccountType, Ifsc, CustomerMobile;

    /**
     * Tags the confirmation screen's result so onActivityResult can recognise it.
     */
    int REQUEST_CODE = 1414;

    private String TAG = getClass().getSimpleName();

    private Snackbar snackbar;

    private AppManager appManager;
    private Sql sql;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_transfer_money);

        // Views must be looked up before the extras are applied, because the amount and channel
        // fields may be pre-filled from them.
        inItTools();
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());

        try {
            // The Name extra decides whether the screen can run; without it the activity finishes,
            // while the other extras may still be null.
            if (getIntent().getStringExtra("Name") != null) {

                Name = getIntent().getStringExtra("Name");
                Type = getIntent().getStringExtra("Type");
                Code = getIntent().getStringExtra("Code");
                Account = getIntent().getStringExtra("AccountNumber");
                AccountType = getIntent().getStringExtra("AccountType");
                CustomerMobile = getIntent().getStringExtra("CustomerMobile");
                Ifsc = getIntent().getStringExtra("Ifsc");

                // Optional pre-fill, applied only when non-empty; for example an "amount" extra of
                // "500" puts 500 in the field, and a missing or "" extra leaves it blank.
                if (getIntent().getStringExtra("amount") != null && getIntent().getStringExtra("amount").length() > 0)
                    amount.setText(getIntent().getStringExtra("amount"));

                if (getIntent().getStringExtra("channel") != null && getIntent().getStringExtra("channel").length() > 0)
                    remitTypeChannel.setText(getIntent().getStringExtra("channel"));

            } else {

                Log.e(TAG, "Extras not found");
                finish();
            }

        } catch (Exception e) {

            Log.e(TAG, e.getMessage());
            finish();
            e.printStackTrace();
        }

        getSupportActionBar().setTitle(Name);
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());


        name.setText(Name);
        type.setText(Type);
        account.setText(Account);
        accountType.setText(AccountType);
        ifscCode.setText(Ifsc);


        // The TPIN field only drives keyboard hiding here; the TPIN sent to the server is the one
        // read from AppManager.
        confirmTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (confirmTpin.getText().toString().length() == 4) {
                    hideSoftKeyBoard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty amount is rejected locally; format and limits are left to the
                // server's reply.
                if (amount.getText().toString().equals("")) {

                    ShowSnackBar("Please enter amount!");
                    return;
                }

                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                hideSoftKeyBoard();
                // The channel is read from the channel text view at click time, so a pre-filled
                // channel extra is what gets sent.
                ShowConfirmation(appManager.getUserKey(), appManager.getTPin(), Code, Name, Account, AccountType, Ifsc, remitTypeChannel.getText().toString(), CustomerMobile, amount.getText().toString());
            }
        });
    }

    private void inItTools() {
        mainLayout = findViewById(R.id.mainLayout);
        name = findViewById(R.id.name);
        type = findViewById(R.id.beneficiaryType);
        account = findViewById(R.id.account);
        accountType = findViewById(R.id.accountType);
        ifscCode = findViewById(R.id.ifscCode);
        amount = findViewById(R.id.amount);
        confirmTpin = findViewById(R.id.confirm_tpin);
        remitTypeChannel = findViewById(R.id.channel);
        transferButton = findViewById(R.id.transferButton);

        loadingDialog = new LoadingDialog(PwTransferMoneyActivity.this, R.style.ThemeDialogCustom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground returns null and keeps the reply in the task's result field, which
     * onPostExecute then classifies. A thrown exception becomes its toString text, which normally
     * falls through to the last branch and is shown as is.
     */
    private void ShowConfirmation(final String userKey, final String tPin, final String beneficiaryCode, final String beneficiaryName, final String accountNumber
            , final String accountType, final String ifsc, final String channel, final String remitterNo, final String amount) {

        AsyncTask<String, Integer, String> aTask = new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loadingDialog.show();
                Log.e(TAG, " Channel " + channel);
            }

            @Override
            protected String doInBackground(String... strings) {

                try {

                    result = (new WebServices(getApplicationContext()).PWShowConfirmation(userKey, tPin, beneficiaryCode, beneficiaryName, accountNumber
                            , accountType, ifsc, channel, remitterNo, amount));

                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                // Checks run in order: "Error" prefix, exact "Invalid Input", "COMMERROR" prefix,
                // exact "Invalid TPin", then "100" prefix; any other reply is shown verbatim.
                Log.e(TAG, "Result from ShowConfirmation : " + result);

                // error results are reported in a snackbar
                if (result.startsWith("Error")) {

                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid Input")) {

                    ShowSnackBar("Invalid Input");
                } else if (result.startsWith("COMMERROR")) {

                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {

                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("100")) {

                    // Drops the three-character "100" status, so "100[{...}]" becomes "[{...}]",
                    // the JSON array parsed next.
                    result = result.substring(3);
                    GetDatafromJSON(result, accountType, ifsc);

                } else ShowSnackBar(result);

                super.onPostExecute(s);
            }
        };

        aTask.execute();
    }

    /**
     * Reads the first object of the reply's array; a missing key makes getString throw, which is
     * only logged, and the confirm screen then does not open. The name, code, mobile and amount
     * forwarded come from this screen, while the account number, service charge, deduction and
     * channel come from the server.
     */
    private void GetDatafromJSON(String result, String accountType, String ifsc) {

        try {

            JSONObject json = new JSONArray(result).getJSONObject(0);
            String BenefName = json.getString("BenefName");
            String AccountNumber = json.getString("AccountNumber");
            String Amount = json.getString("Amount");
            String ServiceCharge = json.getString("ServiceCharge");
            String Deduction = json.getString("Deduction");
            String Channel = json.getString("Channel");
            String ChannelMsg = json.getString("ChannelMessage");

            Intent intent = new Intent(PwTransferMoneyActivity.this, PwTransferConfirmActivity.class);
            intent.putExtra("beneficiaryName", Name);
            intent.putExtra("benefCode", Code);
            intent.putExtra("accountNumber", AccountNumber);
            intent.putExtra("accountType", accountType);
            intent.putExtra("customerMobile", CustomerMobile);
            intent.putExtra("ifscCode", ifsc);
            intent.putExtra("amount", amount.getText().toString());
            intent.putExtra("serviceCharge", ServiceCharge);
            intent.putExtra("deduction", Deduction);
            intent.putExtra("channel", Channel);

            // The confirm screen's answer arrives in onActivityResult, which starts the transfer.
            startActivityForResult(intent, REQUEST_CODE);

        } catch (Exception e) {

            Log.e(TAG, " error while GetDatafromJSON : " + e.toString());
        }
    }

    /**
     * Same AsyncTask pattern as ShowConfirmation, but the user key and TPIN are read from
     * AppManager on the background thread.
     */
    private void TransferMoney(final String beneficiaryCode, final String beneficiaryName, final String accountNumber
            , final String accountType, final String ifsc, final String channel, final String remitterNo, final String amount) {

        AsyncTask<String, Integer, String> aTask = new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {

                try {

                    result = (new WebServices(getApplicationContext()).PWTransferMoney(appManager.getUserKey(), appManager.getTPin(), beneficiaryCode, beneficiaryName, accountNumber
                            , accountType, ifsc, channel, remitterNo, amount));

                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from TransferMoney : " + result);

                // There is no "100" branch here: any reply that is not one of the four errors is
                // logged and handed to the status fragment.
                if (result.startsWith("Error")) {

                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid TPin")) {

                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {

                    ShowSnackBar("Invalid Input");
                } else if (result.startsWith("COMMERROR")) {

                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {

                    // Records the beneficiary, channel, amount, raw server reply and current time
                    // in the local app log.
                    sql.InsertInAppLog(beneficiaryName, "Money Transfer Prime", channel, "Money Transfer Prime", amount, result, AppManager.getCurrentMilli());

                    String status = "failure";
                    // Any reply starting with "100" or containing "Transaction Successful" counts
                    // as a success; for example "100 OK" is success and "Failed" stays failure.
                    if (result.startsWith("100") || result.contains("Transaction Successful")) {

                        status = "success";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("RechargeStatus", status);
                    bundle.putString("ResponseResult", result);
                    // Uses the account number from the starting intent, not the accountNumber
                    // argument returned by the confirm screen.
                    bundle.putString("AccountNumber", Account);
                    bundle.putString("Amount", amount);

                    PwTransferStatus recharge = new PwTransferStatus();
                    // Made non-cancelable so the back key cannot close it. commitAllowingStateLoss
                    // lets the add go through even if the activity state was saved while the
                    // request ran.
                    recharge.setCancelable(false);
                    recharge.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(recharge, "Transaction").commitAllowingStateLoss();
                }

                super.onPostExecute(s);
            }
        };

        aTask.execute();
    }

    private void ShowSnackBar(String Msg) {

        snackbar = Snackbar.make(mainLayout, Msg, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();

    }

    /**
     * Hides the keyboard only when some view has focus, since the window token comes from that
     * view.
     */
    private void hideSoftKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Broadcasts a "refreshBalanceAndCharts" request to RetailerMainActivity receivers, brings
     * that activity to the front with CLEAR_TOP and finishes this screen.
     */
    private void broadcastMainActivity() {


        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);


        Intent intent2 = new Intent(this, RetailerMainActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A transfer starts only for RESULT_OK under REQUEST_CODE. The keys read are the
        // capitalised ones that PwTransferConfirmActivity adds before returning.
        if (resultCode == RESULT_OK) {
            try {

                if (requestCode == REQUEST_CODE) {

                    Bundle bundle = data.getExtras();
                    if (bundle != null) {

                        TransferMoney(bundle.getString("BenefCode"), bundle.getString("BeneficiaryName"), bundle.getString("AccountNumber"),
                                bundle.getString("AccountType"), bundle.getString("IfscCode"), bundle.getString("Channel"), bundle.getString("CustomerMobile"), bundle.getString("Amount"));
                    }
                }

            } catch (Exception e) {

                Log.d(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
