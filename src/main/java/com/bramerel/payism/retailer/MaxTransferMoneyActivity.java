/*
 * Shows a saved beneficiary's details with an amount field and runs a two-step transfer through
 * WebServices. Intent extras fill the fields in onCreate, and the transfer button checks the
 * amount and the network before ShowConfirmation requests the confirmation details on a background
 * thread. A JSON reply with a non-zero status opens MaxMoneyTransConfirmActivity for a result
 * under REQUEST_CODE. When that screen returns RESULT_OK, onActivityResult hands its extras to
 * TransferMoney, whose reply is written to the local Sql app log and shown in a
 * MaxTransactionStatus dialog fragment. Both requests share loadingDialog, and known text replies
 * such as "Invalid TPin" end in a snackbar instead.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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

public class MaxTransferMoneyActivity extends AppCompatActivity {

    /**
     * Tags the launch of the confirmation screen in GetDatafromJSON, and onActivityResult starts a
     * transfer only when the returning request carries this code.
     */
    int REQUEST_CODE = 101;

    private TextView name, mobile, account, bank, channel;
    private ScrollView mainLayout;
    private EditText amount;
    private Button transferButton;
    private Toolbar myToolbar;
    private AppManager appManager;
    private ArrayAdapter<String> adapter;
    private Sql sql;
    private LoadingDialog loadingDialog;
    private Snackbar snackbar;

    /**
     * Name through RecipientId hold the intent extras read in onCreate; they feed the confirmation
     * request and are copied again into the intent for the confirmation screen.
     */
    private String TAG = getClass().getSimpleName(), Name, Mobile, Account, Bank, CustomerMobile, RecipientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        // Must run before any view is touched below, because it binds every view field and creates
        // loadingDialog.
        inItTools();

        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(MaxTransferMoneyActivity.this);

        sql = new Sql(getApplicationContext());

        // The "Name" extra decides whether the screen can run at all: without it the activity
        // logs, finishes and returns, so the title and field setup below never run with an unset
        // Name.
        if (getIntent().getStringExtra("Name") != null) {
            Name = getIntent().getStringExtra("Name");
            Mobile = getIntent().getStringExtra("Mobile");
            Account = getIntent().getStringExtra("Account");
            Bank = getIntent().getStringExtra("Bank");
            CustomerMobile = getIntent().getStringExtra("CustomerMobile");
            RecipientId = getIntent().getStringExtra("RecipientId");

            // The amount and channel extras prefill their fields only when non-empty, so an empty
            // string leaves the layout's own text in place.
            if (getIntent().getStringExtra("amount") != null) {
                if (getIntent().getStringExtra("amount").length() > 0) {
                    amount.setText(getIntent().getStringExtra("amount"));
                }
            }
            if (getIntent().getStringExtra("channel") != null) {
                if (getIntent().getStringExtra("channel").length() > 0) {
                    channel.setText(getIntent().getStringExtra("channel"));
                }
            }

        } else {
            Log.e(TAG, "Extras not found");
            finish();
            return;
        }
        getSupportActionBar().setTitle(Name);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(MaxTransferMoneyActivity.this);

        sql = new Sql(getApplicationContext());

        name.setText(Name);
        mobile.setText(Mobile);
        account.setText(Account);
        bank.setText(Bank);
        adapter = new ArrayAdapter<String>(MaxTransferMoneyActivity.this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                int size = super.getCount();
                return size;
            }
        };


        // credit card payments only go over NEFT
        if (Bank.toLowerCase().contains("credit card")) {
            // Runs after the extras are applied, so it replaces any "channel" extra; the match
            // ignores case, e.g. a Bank of "ABC Credit Card" lowercases to contain "credit card"
            // and the channel becomes NEFT.
            channel.setText("NEFT");
        }


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is rejected here; any other amount text is passed on exactly as
                // typed.
                if (amount.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_amount));
                    return;
                }

                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                hideSoftKeyBoard();
                // The user key and TPin are read from appManager at the moment of the click,
                // together with the current amount and channel text.
                ShowConfirmation(appManager.getUserKey(), appManager.getTPin(),
                        CustomerMobile, RecipientId, Mobile, amount.getText().toString()
                        , Name, Bank, Account, channel.getText().toString());
            }
        });
    }

    private void inItTools() {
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes this screen after hiding the keyboard, so no keyboard is
        // left open over the previous screen.
        if (menuItem.getItemId() == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void ShowConfirmation(final String UKey, final String TPin, final String CustMob, final String RecID, final String RecMob,
                                  final String Amount, final String Name, final String BankName, final String AccNo, final String Channel) {
        // The service reply is kept in the task's own result field instead of being returned, so
        // doInBackground returns null and onPostExecute ignores its argument and reads result.
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Log.e(TAG, " Channel " + Channel);
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).ShowConfirmation(UKey, TPin,
                            CustMob, RecID, RecMob, Amount, Name, BankName, AccNo, Channel);
                } catch (Exception e) {
                    // A thrown exception becomes its toString text, e.g. "java.io.IOException:
                    // ..."; this does not match any check in onPostExecute, so it goes to
                    // GetDatafromJSON, whose parse fails and is only logged.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Dismissed before any check, so the loading dialog closes on every reply path.
                loadingDialog.dismiss();
                Log.e(TAG, "Result from ShowConfirmation : " + result);
                // A reply starting with "Error" ends here with a snackbar, as do the other known
                // replies.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    return;
                }
                // Exact text replies are tested before the "COMMERROR" prefix; anything else is
                // treated as a JSON confirmation and passed on with the recipient id and mobile.
                if ((result.equals("Invalid TPin"))) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    GetDatafromJSON(result, RecID, RecMob);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void TransferMoney(final String CustMob, final String RecID, final String RecMob,
                               final String Amount, final String Account, final String Channel, final String MultiPart) {
        // Called only from onActivityResult with the values the confirmation screen sends back;
        // the user key and TPin are read from appManager on the background thread.
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).TransferMoney(appManager.getUserKey(), appManager.getTPin(),
                            CustMob, RecID, RecMob, Amount, Account, Channel);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from TransferMoney No : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if ((result.equals("Invalid TPin"))) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    // Only replies that are not one of the known message texts reach this point,
                    // and each one is logged locally with the current time before its status is
                    // decided.
                    sql.InsertInAppLog(RecMob, "Money Transfer", Channel, "Topup", Amount, result, AppManager.getCurrentMilli());
                    String RechargeStatus = "failure";
                    // The status is "success" only when the reply begins with "100"; any other
                    // reply that reaches here is shown as "failure".
                    if (result.startsWith("100")) {
                        RechargeStatus = "success";
                    }
                    Bundle b = new Bundle();
                    b.putString("RechargeStatus", RechargeStatus);
                    b.putString("ResponseResult", result);
                    b.putString("Mobile", CustMob);
                    b.putString("Amount", Amount);
                    MaxTransactionStatus successFailureLayout = new MaxTransactionStatus();
                    // The status fragment cannot be cancelled, so the user has to leave it through
                    // its own controls; commitAllowingStateLoss lets it be added even if the
                    // activity state was saved while the request ran.
                    successFailureLayout.setCancelable(false);
                    successFailureLayout.setArguments(b);
                    getSupportFragmentManager().beginTransaction().add(successFailureLayout, "Transaction").commitAllowingStateLoss();
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    private void ShowSnackBar(String msg) {
        // Each call builds a new snackbar on mainLayout and replaces the stored one, recolouring
        // its text to the primary colour.
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Expects a JSON array and reads only its first object. A "status" of "0" shows the reply's
     * message; otherwise every required key must be present, because getString throws on a missing
     * key, and the catch below then only logs, so no confirmation screen opens.
     */
    private void GetDatafromJSON(String result, String RecID, String RecMob) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String Status, Message, RecName, RecMobile, BankName, AccNo, Amount, ServiceCharge, Deduction, Channel, ChannelMessage, MultiPart, MultipartMessage, MultiPartAmounts;
            Status = jsonObject.getString("status");
            Message = jsonObject.getString("message");
            if (Status.equals("0")) {
                ShowSnackBar(Message);
            } else {
                RecName = jsonObject.getString("BeneficiaryName");
                RecMobile = jsonObject.getString("BeneficiaryMobile");
                BankName = jsonObject.getString("BankName");
                AccNo = jsonObject.getString("AccountNumber");
                Amount = jsonObject.getString("Amount");
                ServiceCharge = jsonObject.getString("ServiceCharge");
                Deduction = jsonObject.getString("Deduction");
                Channel = jsonObject.getString("Channel");
                ChannelMessage = jsonObject.getString("ChannelMessage");


                // MultiPart, MultipartMessage and MultiPartAmounts are optional keys; when missing
                // they default to "No", "" and "".
                if (jsonObject.has("MultiPart")) {
                    MultiPart = jsonObject.getString("MultiPart");
                } else {
                    MultiPart = "No";
                }


                if (jsonObject.has("MultipartMessage")) {
                    MultipartMessage = jsonObject.getString("MultipartMessage");
                } else {
                    MultipartMessage = "";
                }

                if (jsonObject.has("MultiPartAmounts")) {
                    MultiPartAmounts = jsonObject.getString("MultiPartAmounts");
                } else {
                    MultiPartAmounts = "";
                }

                String multi = "No";

                // Normalised without regard to case, e.g. "YES" or "yes" gives "Yes", while any
                // other value, such as "true", gives "No".
                if (MultiPart.toLowerCase().equals("yes")) {
                    multi = "Yes";
                    Log.e(TAG, "MultiPart : " + multi);
                } else {
                    Log.e(TAG, "MultiPart : " + multi);
                }

                // The amount comes from the on-screen field and Name, Account and Bank from this
                // activity's extras, while service charge, deduction and channel come from the
                // reply.
                Intent intent = new Intent(MaxTransferMoneyActivity.this, MaxMoneyTransConfirmActivity.class);
                intent.putExtra("Name", Name);
                intent.putExtra("Account", Account);
                intent.putExtra("Bank", Bank);
                intent.putExtra("recMobile", RecMob);
                intent.putExtra("recId", RecID);
                intent.putExtra("custMobile", CustomerMobile);
                intent.putExtra("amount", amount.getText().toString());
                intent.putExtra("service", ServiceCharge);
                intent.putExtra("deduction", Deduction);
                intent.putExtra("channel", Channel);
                intent.putExtra("multiPart", multi);
                intent.putExtra("multiPartMessage", MultipartMessage);
                intent.putExtra("multiPartAmounts", MultiPartAmounts);
                // The confirmation screen's answer comes back to onActivityResult under
                // REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (Exception e) {
            Log.e(TAG, " error while GetDatafromJSON : " + e.toString());
        }
    }

    private void broadcastMainActivity() {
        // Broadcasts a request to refresh balance and charts, then brings up RetailerMainActivity
        // with FLAG_ACTIVITY_CLEAR_TOP so the activities above it in the task are removed, and
        // closes this one.
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
        Intent i = new Intent(MaxTransferMoneyActivity.this, RetailerMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A transfer starts only for RESULT_OK, the matching request code and non-null extras; any
        // exception while reading them is logged and nothing is sent.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == REQUEST_CODE) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        TransferMoney(extras.getString("CustMobile"), extras.getString("RecID"), extras.getString("RecMobile"),
                                extras.getString("Amount"), extras.getString("Account"), extras.getString("Channel"), extras.getString("MultiPart"));
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }


}
