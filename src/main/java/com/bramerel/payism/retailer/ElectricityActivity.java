/*
 * Collects electricity bill details and pays the bill in the background. On opening, it
 * immediately launches `OperatorActivity` for picking an operator; the chosen name and product key
 * come back through a broadcast on `BroadCastAction`. Check Bill validates the form and opens
 * `ElectricConfirmDialog`, whose confirmation calls `PayBill`. `PayBill` sends the request with
 * the stored user key and PIN plus the `prodKey` from the broadcast. It then shows an error
 * snackbar, or logs the attempt locally and shows an `OperatorRechargeStatus` dialog. A success
 * result also broadcasts a balance refresh to `RetailerMainActivity`.
 */
package com.bramerel.payism.retailer;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implementing `ElectricConfirmListener` is what lets the dialog's cast in `onAttach` succeed when
 * it is shown from here.
 */
public class ElectricityActivity extends AppCompatActivity implements ElectricConfirmDialog.ElectricConfirmListener, DialogInterface.OnDismissListener {
    private String TAG = "ElectricityActivity ";
    private EditText operator, caNumber, billingUnit, cycleNumber, amount;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    private LinearLayout mainLayout;
    /**
     * The receiver below acts only on intents with this action. It is registered as not exported,
     * so broadcasts from other apps do not reach it.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.ElectricityActivity";
    /**
     * This is set only by the operator broadcast and stays null until one arrives. It is then
     * passed unchanged to `PayElectricityBill`.
     */
    private String prodKey;
    private Sql sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        sql = new Sql(getApplicationContext());

        mainLayout = findViewById(R.id.activity_electricity);
        operator = findViewById(R.id.operator);
        caNumber = findViewById(R.id.caNumber);
        billingUnit = findViewById(R.id.billingUnit);
        cycleNumber = findViewById(R.id.cycleNumber);
        Button checkBill = findViewById(R.id.button_checkBill);
        amount = findViewById(R.id.amount);

        loadingDialog = new LoadingDialog(ElectricityActivity.this, R.style.ThemeDialogCustom);

        // The checks run in order operator, CA number, amount, so only the first missing field is
        // reported. Billing unit and cycle number are optional here.
        checkBill.setOnClickListener(view -> {
            appManager.hideSoftKeyBoard(ElectricityActivity.this);
            if (operator.getText().length() < 1) {
                ShowSnackBar(getString(R.string.hint_operator));
            } else if (caNumber.getText().length() < 1) {
                ShowSnackBar(getString(R.string.enter_customer_id));
            } else if (amount.getText().length() < 1) {
                ShowSnackBar(getString(R.string.Please_enter_amount));
            } else {
                // These keys must match the ones `ElectricConfirmDialog.onCreate` reads.
                Bundle bundle = new Bundle();
                bundle.putString("CaNumber", caNumber.getText().toString());
                bundle.putString("BillingUnit", billingUnit.getText().toString());
                bundle.putString("CycleNumber", cycleNumber.getText().toString());
                bundle.putString("BillAmount", amount.getText().toString());
                bundle.putString("Operator", operator.getText().toString());
                ElectricConfirmDialog dialog = new ElectricConfirmDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "Electric");
            }
        });

        operator.setOnClickListener(view -> {
            // Tapping the operator field reopens the picker. This launch lacks the "Direct" extra
            // that the automatic launch in `onCreate` adds.
            Intent electric = new Intent(ElectricityActivity.this, OperatorActivity.class);
            electric.putExtra("Activity", "Utility");
            electric.putExtra("Paid", "Utility");
            electric.putExtra("ListType", "List");
            startActivity(electric);
        });

        operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Compound drawables come as left, top, right, bottom. Only the left one is
                // replaced with the operator logo; the other three are passed back as they were.
                Drawable[] drawables = operator.getCompoundDrawables();//getting drawables from EditText

                OperatorImageSwitcher imageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                Drawable Operator_Image = imageSwitcher.GetOperatorImage(operator.getText().toString());
                //setting left imageView
                operator.setCompoundDrawablesWithIntrinsicBounds(Operator_Image, drawables[1], drawables[2],
                        drawables[3]);
            }
        });

        // The picker opens as soon as this screen is created, so the user selects an operator
        // before filling the rest of the form.
        Intent operatorIntent = new Intent(ElectricityActivity.this, OperatorActivity.class);
        operatorIntent.putExtra("Activity", "Utility");
        operatorIntent.putExtra("Paid", "Utility");
        operatorIntent.putExtra("ListType", "List");
        operatorIntent.putExtra("Direct", "Yes");
        startActivity(operatorIntent);

        // This is paired with `unregisterReceiver` in `onDestroy`. Registering in `onCreate` keeps
        // the receiver active while the picker activity is in front.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(ElectricityActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnElectricConfirmListener(String CaNumber, String BillAmount, String BillingUnit, String CycleNumber) {
        // The dialog has already compared the typed PIN with the stored one before calling here.
        // The request itself sends the stored PIN.
        PayBill(CaNumber, BillAmount, BillingUnit, CycleNumber);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog dismissal that reports to this activity closes the whole screen.
        finish();
    }


    private void PayBill(String CaNumber, String BillAmount, String BillingUnit, String CycleNumber) {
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
                    WebServices webServices = new WebServices(getApplicationContext());
                    // This runs off the main thread. Any exception is turned into its text and
                    // stored in `result`, so `onPostExecute` always has a string to inspect when
                    // the call throws.
                    result = webServices
                            .PayElectricityBill(appManager.getUserKey(), appManager.getTPin(),
                                    CaNumber, BillAmount, prodKey, BillingUnit, CycleNumber);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                // The value is kept in the `result` field rather than returned. `onPostExecute`
                // therefore reads `result` and ignores its own parameter `s`.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from payBill : " + result);
                // The checks run in this order: prefix "Error", exact "Invalid TPin", exact
                // "Invalid Input", prefix "COMMERROR". Exception text from `ex.toString()` begins
                // with the exception class name, so it matches none of them and goes on to the
                // logging branch as a failure.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {


                    // Every result that is not one of the handled errors is recorded in the local
                    // app log, together with the operator name and the current time in
                    // milliseconds.
                    sql.InsertInAppLog(CaNumber, "Electricity", operator.getText().toString(), "Electricity", BillAmount, result, AppManager.getCurrentMilli());

                    String status;
                    // Only a result beginning with "100" counts as success and triggers the
                    // balance refresh. Any other text is reported as failure in the status dialog.
                    if (result.startsWith("100")) {
                        status = "success";
                        broadcastMainActivity();
                    } else {
                        status = "failure";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("rechargeStatus", status);
                    bundle.putString("responseResult", result);
                    bundle.putString("operatorNumber", CaNumber);
                    bundle.putString("title", "Electric");
                    bundle.putString("amount", BillAmount);
                    OperatorRechargeStatus rechargeStatus = new OperatorRechargeStatus();
                    rechargeStatus.setCancelable(false);
                    rechargeStatus.setArguments(bundle);
                    // `commitAllowingStateLoss` lets the status dialog be added even when the
                    // activity state was saved while the request ran, for example after the app
                    // went to the background. In that case the commit is not kept across restore.
                    getSupportFragmentManager().beginTransaction().add(rechargeStatus, "transactnow").commitAllowingStateLoss();

                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BroadCastAction)) {
                String flag;
                // A "destroy" flag starts finishing the activity, but `finish` does not return
                // early. The rest of this handler still runs and updates the fields.
                if (intent.getStringExtra("flag") != null) {
                    flag = intent.getStringExtra("flag");
                    if (flag.equals("destroy"))
                        ElectricityActivity.this.finish();
                }
                String operatorName = intent.getStringExtra("operatorName");
                prodKey = intent.getStringExtra("prodKey");

                operator.setText(operatorName);
                // Focus goes to the first field that still needs input: the CA number when it is
                // empty, otherwise the amount.
                if (caNumber.getText().toString().length() == 0)
                    caNumber.requestFocus();
                else amount.requestFocus();

                Log.i(TAG, " broadcast operatorName : " + operatorName);
                Log.i(TAG, " broadcast prodKey : " + prodKey);
            }
        }
    };

    private void broadcastMainActivity() {

        // This asks `RetailerMainActivity`, through its own action string, to refresh the balance
        // and charts after a successful payment.
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Without this, the receiver registered in `onCreate` would outlive the activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void ShowSnackBar(String Text) {
        Snackbar snack;
        snack = Snackbar.make(mainLayout, Text, Snackbar.LENGTH_SHORT);
        View view = snack.getView();
        // `snackbar_text` is the Material Snackbar's own message view. Its colour is switched to
        // the accent colour.
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snack.show();
    }

}
