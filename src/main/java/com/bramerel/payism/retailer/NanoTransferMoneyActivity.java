/*
 * Shows a transfer screen for one beneficiary whose details arrive as Intent extras, then runs a
 * two-step server exchange. A click on the transfer button checks the amount and network and asks
 * the server for a quote; the JSON reply fills a confirmation dialog. Entering the stored TPin
 * there sends the transfer, writes the reply to the local app log and opens a status dialog. Both
 * requests run on an AsyncTask that shows the shared loadingDialog, keeps the reply in a field and
 * maps known error strings to snackbar messages on the UI thread. The dialogs are inner classes
 * that read the activity's fields, and they are left out of saved state.
 */
package com.bramerel.payism.retailer;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class NanoTransferMoneyActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    private Sql sql;
    /**
     * Replaced in onCreate by the class's simple name, so log lines are tagged
     * "NanoTransferMoneyActivity".
     */
    private String TAG = "NanoTransferMoney";

    private ScrollView mainLayout;
    private TextView name, type, account, accountType, ifscCode;
    private EditText amount;
    private Button transferButton;
    private Snackbar snackbar;
    private Spinner channel;

    /**
     * Beneficiary details copied from the launching Intent in onCreate. Besides feeding the quote
     * request, Code, Name, Account, Ifsc and CustomerMobile are also read directly by the
     * confirmation dialog when the transfer is sent.
     */
    private String Name, Type, Code, Account, AccountType, CustomerMobile, Ifsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nano_transfer_money);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        sql = new Sql(getApplicationContext());

        TAG = getClass().getSimpleName();

        // Only the "Name" extra is checked; the other extras are read as they are, so any of them
        // can still be null and is then shown as empty text.
        if (getIntent().getStringExtra("Name") != null) {
            Name = getIntent().getStringExtra("Name");
            Type = getIntent().getStringExtra("Type");
            Code = getIntent().getStringExtra("Code");
            Account = getIntent().getStringExtra("AccountNumber");
            AccountType = getIntent().getStringExtra("AccountType");
            CustomerMobile = getIntent().getStringExtra("CustomerMobile");
            Ifsc = getIntent().getStringExtra("Ifsc");
        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }

        getSupportActionBar().setTitle(Name);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        mainLayout = (ScrollView) findViewById(R.id.mainLayout);
        name = (TextView) findViewById(R.id.name);
        type = (TextView) findViewById(R.id.beneficiaryType);
        account = (TextView) findViewById(R.id.account);
        accountType = (TextView) findViewById(R.id.accountType);
        ifscCode = (TextView) findViewById(R.id.ifscCode);
        amount = (EditText) findViewById(R.id.amount);
        channel = (Spinner) findViewById(R.id.channel);
        transferButton = (Button) findViewById(R.id.transferButton);

        name.setText(Name);
        type.setText(Type);
        account.setText(Account);
        accountType.setText(AccountType);
        ifscCode.setText(Ifsc);

        ApiUtils utils = new ApiUtils();

        // The two overrides only delegate to ArrayAdapter, so the spinner lists the entries of
        // utils.channel_type in their own order, with the first one selected by default.
        ArrayAdapter<String> Charge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        Charge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Charge.addAll(utils.channel_type);
        channel.setAdapter(Charge);


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failing one shows its message and stops:
                // empty text, then an amount below 10 (for example "9" is rejected and "10"
                // passes), then no network.
                if (amount.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_amount));
                } else if (Integer.parseInt(amount.getText().toString()) < 10) {
                    ShowSnackBar(getString(R.string.Invalid_amount));
                } else if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                } else {
                    hideSoftKeyBoard();
                    // The user key and TPin come from AppManager, and the channel is the text of
                    // the spinner entry selected at the time of the click.
                    ShowConfirmation(appManager.getUserKey(), appManager.getTPin(), Code, Name, Account, AccountType,
                            Ifsc, channel.getSelectedItem().toString(), CustomerMobile, amount.getText().toString());
                }
            }
        });
    }

    /**
     * Closes the screen from the toolbar's up arrow, first hiding the keyboard so it does not stay
     * open over the screen that was below.
     */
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

    /**
     * Sends the entered details for a quote. Replies that match the known error strings show a
     * message, and any other reply is parsed as JSON.
     */
    private void ShowConfirmation(final String UserKey, final String TPin, final String Code,
                                  final String Name, final String Account, final String AccountType,
                                  final String IFSC, final String channel, final String CustomerMobile,
                                  final String Amount) {
        // doInBackground returns null and stores the reply in the result field instead;
        // onPostExecute reads that field on the UI thread, so the field, not the parameter s,
        // carries the reply.
        AsyncTask<String, Integer, String> showConfirm = new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Log.e(TAG, " Channel "+channel);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.ShowConfirmationNano(UserKey, TPin, Code,
                            Name, Account, AccountType, IFSC, channel, CustomerMobile, Amount);
                } catch (Exception e) {
                    // Throwable.toString gives the exception's class name first, so this text
                    // matches none of the error prefixes below and ends up in GetDatafromJSON,
                    // where parsing fails and the generic unable-to-complete message is shown.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();

                Log.e(TAG, "Result from ShowConfirmation : " + result);

                // Error responses are shown to the user here
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    GetDatafromJSON(result);
                }
                super.onPostExecute(s);
            }
        };
        showConfirm.execute();
    }

    /**
     * Expects a JSON array and reads only its first object. A status of "0" shows the server
     * message; any other status opens the confirmation dialog. Every key read below must be
     * present, because getString throws when one is missing, and that exception is caught here,
     * logged and reported to the user.
     */
    private void GetDatafromJSON(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            // An empty array makes getJSONObject(0) throw, which lands in the catch below like any
            // missing key.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            String Status = jsonObject.getString("status");
            String Message = jsonObject.getString("message");
            // The status is compared as text: only "0" is treated as a refusal, and any other
            // value, such as "1", opens the confirmation dialog.
            if (Status.equals("0")) {
                ShowSnackBar(Message);
            } else {
                String BeneficiaryName = jsonObject.getString("BeneficiaryName");
                String AccountNumber = jsonObject.getString("AccountNumber");
                String AccountType = jsonObject.getString("AccountType");
                String IFSCCode = jsonObject.getString("IFSCCode");
                String Amount = jsonObject.getString("Amount");
                String ServiceCharge = jsonObject.getString("ServiceCharge");
                String Deduction = jsonObject.getString("Deduction");
                String Channel = jsonObject.getString("Channel");
                jsonObject.getString("ChannelMessage");

                FragmentManager mFragmentManager = getFragmentManager();

                // The activity is passed as host so the inner dialog can reach its fields.
                // CustomerMobile is the activity's own value, and every other argument comes from
                // the reply.
                ShowConfirmMessage
                        showConfirmMessage = new ShownConfirmMessage(this, BeneficiaryName, AccountNumber,
                        AccountType, CustomerMobile, IFSCCode, Amount, ServiceCharge, Deduction, Channel);
                // The tag "Transfer" names this fragment in the fragment manager; it is not read
                // again anywhere in this class.
                showConfirmMessage.show(mFragmentManager, "Transfer");
            }

        } catch (Exception e) {
            Log.e(TAG, " error while GetDatafromJSON : " + e.toString());
            ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
        }
    }

    /**
     * Sends the confirmed transfer. Unlike ShowConfirmation it re-reads the user key and TPin from
     * AppManager when the task runs, and it handles replies the same way before building a status
     * dialog.
     */
    private void TransferMoney(final String Code, final String Name, final String Account, final String AccountType,
                               final String IFSC, final String channel, final String Mobile, final String Amount) {
        AsyncTask<String, Integer, String> Transfer = new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.TransferMoneyNano(appManager.getUserKey(),
                            appManager.getTPin(), Code, Name, Account, AccountType, IFSC, channel, Mobile, Amount);
                } catch (Exception e) {
                    // As in ShowConfirmation, the exception text falls through to the last branch,
                    // so it is written to the app log and shown as a failure because it does not
                    // start with "1".
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();

                Log.e(TAG, "Result from TransferMoney : " + result);

                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    //Entry In Application Log
                    sql.InsertInAppLog(Name, "Money Transfer Nano", channel, "Money Transfer Nano",
                            Amount, result, AppManager.getCurrentMilli());

                    // Any reply that passes the error checks counts as a success only when it
                    // begins with "1"; for example "1" gives "success", and "0" or any message
                    // text gives "failure".
                    String Status = "failure";
                    if (result.startsWith("1")) {
                        Status = "success";
                    }

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    // The account number is passed into the Mobile slot of the status dialog,
                    // which is why that dialog labels the value as an account number.
                    RechargeStatus dialogFragment = new ShownRechargeStatus(NanoTransferMoneyActivity.this, Status, result, Account, Amount);
                    // Not cancelable, so the back key and touches outside do not close it; only
                    // the done, ok and close controls do.
                    dialogFragment.setCancelable(false);
                    // commitAllowingStateLoss lets the dialog be added even when the task finishes
                    // after the activity has saved its state, where a plain commit would throw
                    // IllegalStateException.
                    ft.add(dialogFragment, "bingo").commitAllowingStateLoss();
                }
                super.onPostExecute(s);
            }
        };
        Transfer.execute();
    }

    /**
     * The snackbar is anchored to the scroll view and its text is recoloured through the Material
     * snackbar_text view; the field keeps only the most recent snackbar.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // getCurrentFocus is null when no view has focus, and then there is no keyboard window
        // token to hide, so the call is skipped.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Non-static so it can read the activity's fields and call TransferMoney; in this class it is
     * created only through ShownConfirmMessage.
     */
    public class ShowConfirmMessage extends DialogFragment {
        /**
         * Values from the quote reply, except CustomerMobile, which the activity passes in from
         * its Intent extras.
         */
        String BeneficiaryName, AccountNumber, AccountType, IfscCode, Amount, ServiceCharge, Deduction, Channel, CustomerMobile;

        public ShowConfirmMessage(String BeneficiaryName, String AccountNumber, String AccountType,
                                  String CustomerMobile, String IfscCode, String Amount, String ServiceCharge,
                                  String Deduction, String Channel) {
            super();
            this.BeneficiaryName = BeneficiaryName;
            this.AccountNumber = AccountNumber;
            this.AccountType = AccountType;
            this.CustomerMobile = CustomerMobile;
            this.IfscCode = IfscCode;
            this.Amount = Amount;
            this.ServiceCharge = ServiceCharge;
            this.Deduction = Deduction;
            this.Channel = Channel;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // STYLE_NO_FRAME draws no dialog frame, so the inflated layout and DialogTheme provide
            // all of the dialog's look.
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                View v = inflater.inflate(R.layout.nano_transfer_confirm_layout, container, false);

                Button cancel = (Button) v.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                TextView name = (TextView) v.findViewById(R.id.confirm_name);
                TextView accountType = (TextView) v.findViewById(R.id.confirm_account_type);
                TextView ifsc = (TextView) v.findViewById(R.id.confirm_ifsc);
                TextView account = (TextView) v.findViewById(R.id.confirm_account);
                TextView amount = (TextView) v.findViewById(R.id.confirm_amount);
                TextView serviceCharge = (TextView) v.findViewById(R.id.confirm_serviceCharge);
                TextView deduction = (TextView) v.findViewById(R.id.confirm_deduction);
                TextView channel = (TextView) v.findViewById(R.id.confirm_channel);
                final EditText tpin = (EditText) v.findViewById(R.id.confirm_tpin);

                ImageView dialog_close = (ImageView) v.findViewById(R.id.dialog_close);

                // Name, Ifsc and Account have no field of the same name in this dialog, so they
                // resolve to the activity's fields from the Intent; AccountType, Amount,
                // ServiceCharge, Deduction and Channel are this dialog's values from the reply.
                name.setText(Name);
                accountType.setText(AccountType);
                ifsc.setText(Ifsc);
                account.setText(Account);
                amount.setText(Amount);
                serviceCharge.setText(ServiceCharge);
                deduction.setText(Deduction);
                channel.setText(Channel);

                tpin.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Hides the keyboard as soon as the fourth character is typed; this
                        // listener does not limit the length, so further input is still accepted.
                        if (tpin.getText().toString().length() == 4) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(tpin.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                Button confirm = (Button) v.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tpin.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.please_enter_tpin_to_confirmation), Toast.LENGTH_SHORT).show();
                        } else if (tpin.getText().toString().equals(appManager.getTPin())) {
                            if (!appManager.isNetworkAvailable()) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                            } else {
                                // Mixes sources: Code, Name, Account, Ifsc and CustomerMobile come
                                // from the activity, while AccountType, Channel and Amount are the
                                // values the server returned in the quote.
                                TransferMoney(Code, Name, Account, AccountType, Ifsc,
                                        Channel, CustomerMobile, Amount);
                                // Dismissing right after starting the task is allowed because the
                                // task uses the activity's loadingDialog and fragment manager, not
                                // this dialog.
                                dismiss();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.wrong_tpin), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyBoard();
                        dismiss();
                    }
                });

                return v;
            } catch (Exception e) {
                // After a failure here the dialog falls back to the default Fragment view instead
                // of the inflated layout.
                Log.e(TAG, " ShowConfirmMessage Dialog Box : " + e.toString());
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    /**
     * Shows the outcome of TransferMoney. Its status must be exactly "success" to show the success
     * panel; any other value shows the failure panel.
     */
    public class RechargeStatus extends DialogFragment {

        private String RechargeStatus, Amount, Mobile, ResponseResult;

        public RechargeStatus(String RechargeStatus, String ResponseResult,
                              String Mobile, String Amount) {
            this.RechargeStatus = RechargeStatus;
            this.ResponseResult = ResponseResult;
            this.Mobile = Mobile;
            this.Amount = Amount;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                View v = inflater.inflate(R.layout.recharge_status_layout, container, false);

                LinearLayout success = (LinearLayout) v.findViewById(R.id.recharge_success);
                LinearLayout failure = (LinearLayout) v.findViewById(R.id.recharge_failure);


                ImageView dialog_type = (ImageView) v.findViewById(R.id.dialog_typeImage);
                TextView dialog_typeName = (TextView) v.findViewById(R.id.dialog_type);

                // The icon and label are fixed for this screen, matching the account number that
                // TransferMoney passes in as Mobile.
                dialog_type.setImageResource(R.drawable.ic_account);
                dialog_typeName.setText("Account Number");

                ImageView dialog_close = (ImageView) v.findViewById(R.id.dialog_close);

                if (RechargeStatus.equals("success")) {
                    success.setVisibility(View.VISIBLE);
                    failure.setVisibility(View.GONE);

                    final TextView mobile = (TextView) v.findViewById(R.id.dialog_mobile);
                    final TextView amount = (TextView) v.findViewById(R.id.dialog_amount);
                    final TextView messages = (TextView) v.findViewById(R.id.dialog_messages);
                    Button done = (Button) v.findViewById(R.id.done);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity is finished and a broadcast is then sent; only the
                            // success path broadcasts, and the failure path below only finishes.
                            finish();
                            broadcastMainActivity();
                        }
                    });

                    mobile.setText(Mobile);
                    amount.setText(getString(R.string.rs) + " " + Amount);
                    // Only a reply starting with "1" is replaced by "Success!"; any other reply
                    // text is shown as received.
                    if (ResponseResult.startsWith("1")) {
                        ResponseResult = "Success!";
                    }
                    messages.setText(ResponseResult);
                } else {

                    failure.setVisibility(View.VISIBLE);
                    success.setVisibility(View.GONE);

                    final TextView message = (TextView) v.findViewById(R.id.dialog_message);

                    Button ok = (Button) v.findViewById(R.id.ok);

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    message.setText(ResponseResult);
                }

                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing only dismisses the dialog and leaves this screen open, unlike
                        // done and ok, which finish the activity.
                        hideSoftKeyBoard();
                        dismiss();
                    }
                });

                return v;
            } catch (Exception e) {
                Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    /**
     * Sends a broadcast on RetailerMainActivity.BroadCastAction with the flag
     * "refreshBalanceAndCharts" to any receiver registered for that action.
     */
    private void broadcastMainActivity() {
        Intent broadcastIntent = new Intent(RetailerMainActivity.BroadCastAction);
        broadcastIntent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(broadcastIntent);
    }

    /**
     * What is shown of ShowConfirmMessage and RechargeStatus: the fragment manager adds only public
     * static fragment classes (for an app targeting API 26 or later), so these static subclasses are
     * given the activity.
     */
    public static class ShownConfirmMessage extends ShowConfirmMessage {
        public ShownConfirmMessage(NanoTransferMoneyActivity host, String BeneficiaryName, String AccountNumber,
                                   String AccountType, String CustomerMobile, String IfscCode, String Amount,
                                   String ServiceCharge, String Deduction, String Channel) {
            // A qualified superclass constructor call: host becomes the enclosing instance of the
            // inner ShowConfirmMessage, which is what lets its code read the activity's fields.
            host.super(BeneficiaryName, AccountNumber, AccountType, CustomerMobile, IfscCode, Amount, ServiceCharge,
                    Deduction, Channel);
        }
    }

    public static class ShownRechargeStatus extends RechargeStatus {
        public ShownRechargeStatus(NanoTransferMoneyActivity host, String RechargeStatus, String ResponseResult,
                                   String Mobile, String Amount) {
            // Same pattern as ShownConfirmMessage, binding the inner RechargeStatus to the given
            // activity.
            host.super(RechargeStatus, ResponseResult, Mobile, Amount);
        }
    }

    /**
     * The dialogs above are bound to this screen, so the framework cannot re-create them from saved
     * state: none is saved, and a screen re-created after a rotation or a restart opens without them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The removal must come after super, because super is the call that writes the fragment
        // state under this key.
        outState.remove("android:fragments");
    }
}
