/*
 * Collects an internet bill payment from an operator, customer number and amount, confirms it in
 * OperatorConfirmDialog, then pays through WebServices on a background task. The operator is
 * picked in OperatorActivity, opened straight away in onCreate and again whenever the operator
 * field is tapped. The picker's choice comes back as a broadcast with BroadCastAction, which fills
 * the operator field and stores prodKey for the later payment call. After the call, the response
 * text is either shown as a snackbar error or written to the Sql app log and shown in an
 * OperatorRechargeStatus dialog. A successful payment also broadcasts a balance refresh to
 * RetailerMainActivity.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

public class InternetActivity extends AppCompatActivity implements OperatorConfirmDialog.MakeTransListener, DialogInterface.OnDismissListener {
    /**
     * Action this activity's receiver listens for. The operator name, product key and "destroy"
     * flag all arrive under it.
     */
    public static String BroadCastAction = "com.bramerel.payism.InternetBillsActivity";
    private com.bramerel.payism.LoadingDialog LoadingDialog;
    private Sql sql;
    private String TAG = "InternetBillsActivity ";
    private AppManager appManager;
    private LinearLayout mainLayout;
    private EditText operator, amount, cusNumber;
    /**
     * Product key from the last operator broadcast. It stays null until one arrives and is sent
     * unchanged to PayInternetBill.
     */
    private String prodKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = findViewById(R.id.activity_internet);
        operator = findViewById(R.id.operator);
        amount = findViewById(R.id.amount);
        cusNumber = findViewById(R.id.cusNumber);

        Button btnIrecharge = findViewById(R.id.button_internetRecharge);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        LoadingDialog = new com.bramerel.payism.LoadingDialog(this, R.style.ThemeDialogCustom);

        // Reopens the picker with the same extras as onCreate, except that "Direct" is left out.
        operator.setOnClickListener(view -> {
            Intent i = new Intent(InternetActivity.this, OperatorActivity.class);
            i.putExtra("Activity", "Internet");
            i.putExtra("Paid", "Internet");
            startActivity(i);
        });

        operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only the left compound drawable is replaced by the operator's image. Drawables at
            // indices 1 to 3 (top, right, bottom) are passed back so those icons stay in place.
            @Override
            public void afterTextChanged(Editable s) {
                Drawable[] drawables;
                drawables = operator.getCompoundDrawables();
                OperatorImageSwitcher o = new OperatorImageSwitcher(getApplicationContext());
                operator.setCompoundDrawablesWithIntrinsicBounds(
                        o.GetOperatorImage(operator.getText().toString()),
                        drawables[1], drawables[2], drawables[3]);
            }
        });

        btnIrecharge.setOnClickListener(view -> MakeRecharge());

        // register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BroadCastAction);
        // Registered as not exported, so only broadcasts from this app reach it. onDestroy must
        // unregister it, so the two calls stay paired.
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Opens the operator picker as soon as the screen is created, marked with "Direct" set to
        // "Yes".
        Intent i = new Intent(InternetActivity.this, OperatorActivity.class);
        i.putExtra("Activity", "Internet");
        i.putExtra("Paid", "Internet");
        i.putExtra("Direct", "Yes");
        startActivity(i);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: operator, customer number, amount, then network. The first failure
     * shows its snackbar and returns, so the confirm dialog opens only when all of them pass.
     */
    private void MakeRecharge() {
        String cusNumberString = cusNumber.getText().toString();

        if (operator.getText().toString().trim().length() < 1) {
            ShowSnackBar(getString(R.string.hint_operator));
            return;
        }

        if (cusNumber.getText().toString().trim().length() < 1) {
            ShowSnackBar(getString(R.string.enter_customer_number));
            return;
        }

        if (cusNumberString.trim().length() < 1) {
            ShowSnackBar(getString(R.string.enter_customer_number));
            return;
        }

        // This check uses the raw length without trimming, so an amount of only spaces passes it.
        if (amount.getText().length() < 1) {
            ShowSnackBar(getString(R.string.Please_enter_amount));
            return;
        }

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }

        // Arguments shown in the confirm dialog. They are copied as text at this moment.
        Bundle bundle = new Bundle();
        bundle.putString("operatorName", operator.getText().toString());
        bundle.putString("operatorNumber", cusNumber.getText().toString());
        bundle.putString("title", "Internet");
        bundle.putString("amount", amount.getText().toString());

        OperatorConfirmDialog oCD = new OperatorConfirmDialog();
        oCD.setArguments(bundle);
        oCD.show(getSupportFragmentManager(), "ConfirmDialog");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * The payment values are read again from the fields at confirm time. The TPIN it sends comes
     * from AppManager.
     */
    @Override
    public void OnMakeTransListener(String TPIN) {
        PayInternet(cusNumber.getText().toString(), amount.getText().toString(), operator.getText().toString());
    }

    @SuppressLint("StaticFieldLeak")
    private void PayInternet(final String cnumber, final String amount, final String operator) {

        // doInBackground writes its response into the result field and returns null, so
        // onPostExecute reads the field rather than its parameter.
        AsyncTask<String, Integer, String> longRunningTask = new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LoadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    WebServices w = new WebServices(getApplicationContext());
                    result = w.PayInternetBill(appManager.getUserKey(),
                            appManager.getTPin(), cnumber, amount, prodKey);
                } catch (Exception e) {
                    // A thrown exception is turned into its toString text, so onPostExecute still
                    // gets a string for that path.
                    result = "" + e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(String param) {
                LoadingDialog.dismiss();

                Log.e(TAG, "Result from MakeTransaction : " + result);

                // The order of these checks matters. The "Error" prefix is tested first, then the
                // exact "Invalid TPin" and "Invalid Input" replies, then the "COMMERROR" prefix.
                // Only replies that pass all of them are logged and shown in the status dialog.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
                } else {
                    if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                        return;
                    }
                    if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                        return;
                    }
                    if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    }

                    // The log row stores the raw response text and the current time in
                    // milliseconds from AppManager.
                    sql.InsertInAppLog(cnumber, "Internet", operator,
                            "Internet", amount,
                            result, AppManager.getCurrentMilli());
                    String status;

                    // Only a response starting with "100" counts as success and triggers the
                    // balance refresh. For example, "100..." gives "success", while any other text
                    // gives "failure".
                    if (result.startsWith("100")) {
                        broadcastMainActivity();
                        status = "success";
                    } else
                        status = "failure";

                    Bundle bundle = new Bundle();
                    bundle.putString("rechargeStatus", status);
                    bundle.putString("responseResult", result);
                    bundle.putString("operatorNumber", cnumber);
                    bundle.putString("title", "Internet");
                    bundle.putString("amount", amount);

                    OperatorRechargeStatus o = new OperatorRechargeStatus();
                    // The status dialog can't be cancelled, so it closes only through its own
                    // controls.
                    o.setCancelable(false);
                    o.setArguments(bundle);
                    // commitAllowingStateLoss lets the dialog be added even if the activity has
                    // already saved its state by the time this callback runs.
                    getSupportFragmentManager().beginTransaction().add(o, "transactnow").commitAllowingStateLoss();
                }

                super.onPostExecute(param);
            }
        };
        longRunningTask.execute();
    }

    private void broadcastMainActivity() {
        // The "refreshBalanceAndCharts" flag tells RetailerMainActivity's receiver what to update.
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
    }

    private void ShowSnackBar(String message) {
        // The snackbar is anchored to the root layout, and its text is recoloured with the accent
        // colour.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Broadcast Receiver for receiving the operator name and product key
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null)
                return;
            // A "destroy" flag calls finish(). Other broadcasts carry operatorName and prodKey,
            // which set the field text and the key used at payment time.
            if (action.equals(BroadCastAction)) {
                if (intent.getStringExtra("flag") != null) {
                    if (intent.getStringExtra("flag").equals("destroy"))
                        finish();
                }
                String operatorName = intent.getStringExtra("operatorName");
                prodKey = intent.getStringExtra("prodKey");

                operator.setText(operatorName);
                // Focus moves to the next empty input: the customer number if it is blank,
                // otherwise the amount.
                if (cusNumber.getText().toString().length() == 0)
                    cusNumber.requestFocus();
                else
                    amount.requestFocus();

                Log.i(TAG, " broadcast operatorName : " + operatorName);
                Log.i(TAG, " broadcast prodKey : " + prodKey);

            }
        }
    };

    /**
     * Unregistering here matches the registration in onCreate and is done before
     * super.onDestroy().
     */
    @Override
    protected void onDestroy() {
        // unregister the broadcast receiver
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
