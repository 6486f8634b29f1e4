/*
 * Collects an insurance operator, policy number, date of birth and amount, and pays the bill
 * through a background web call. OperatorActivity picks the operator; it is launched at once from
 * onCreate and again whenever the field is tapped. The choice comes back as a broadcast on
 * BroadCastAction with the operator name and prodKey, and the receiver stores these for the
 * payment. MakeRecharge validates the fields and opens OperatorConfirmDialog, whose
 * OnMakeTransListener callback runs PayInsurance. PayInsurance classifies the result string, logs
 * it to Sql, shows OperatorRechargeStatus, and on success broadcasts a balance refresh to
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.Calendar;
import java.util.Objects;

public class InsuranceActivity extends AppCompatActivity implements
        OperatorConfirmDialog.MakeTransListener,
        DialogInterface.OnDismissListener {

    /**
     * This action is the one the receiver below filters on. The operator picker's reply, and a
     * "destroy" flag that closes this screen, must both be sent with it.
     */
    public static String BroadCastAction = "com.bramerel.payism.InsuranceActivity";
    private String TAG = "InsuranceActivity ";

    private EditText operator;
    private EditText amount;

    private EditText policyNumber;
    private EditText editDob;

    private AppManager appManager;
    private LinearLayout mainLayout;

    private Sql sql;

    /**
     * Holds the last picked date, formatted by makeDate as day/month/year with two-digit day and
     * month.
     */
    private String DobString = "";
    /**
     * Set only by the broadcast receiver and passed to MakeTransaction. It stays null until an
     * operator broadcast arrives.
     */
    private String prodKey;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = (LinearLayout) findViewById(R.id.activity_insurance);
        operator = (EditText) findViewById(R.id.operator);
        amount = (EditText) findViewById(R.id.amount);

        policyNumber = (EditText) findViewById(R.id.policyNumber);
        editDob = (EditText) findViewById(R.id.dob);
        Button rechargeBtn = (Button) findViewById(R.id.button_dthRecharge);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);


        // The picker first opens on today. After each pick it reopens on the picked date, because
        // the listener updates dialogYear, dialogMonth and dialogDay.
        final Calendar calendar = Calendar.getInstance();
        dialogYear = calendar.get(Calendar.YEAR);
        dialogMonth = calendar.get(Calendar.MONTH);
        dialogDay = calendar.get(Calendar.DAY_OF_MONTH);

        editDob.setOnClickListener(v -> {
            try {
                DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
                    // monthOfYear is zero-based, following Calendar, so makeDate adds 1. For
                    // example, picking 3 March 1990 gives (3, 2, 1990), which becomes
                    // "03/03/1990".
                    DobString = makeDate(dayOfMonth, monthOfYear, year);

                    dialogYear = year;
                    dialogMonth = monthOfYear;
                    dialogDay = dayOfMonth;
                    editDob.setText(DobString);
                }, dialogYear, dialogMonth, dialogDay);

                // Capping at the current date keeps future birth dates out of the picker.
                dialog.setMaxDate(Calendar.getInstance());
                dialog.autoDismiss(true);
                dialog.show(getSupportFragmentManager(), "tag");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Tapping the field reopens the picker without the "Direct" extra that the launch from
        // onCreate sends.
        operator.setOnClickListener(v -> {
            Intent intent = new Intent(InsuranceActivity.this, OperatorActivity.class);
            intent.putExtra("Activity", "Insurance");
            intent.putExtra("Paid", "Insurance");
            startActivity(intent);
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

                // show the selected operator's image at the start of the field
                Drawable[] drawableArray = operator.getCompoundDrawables();
                // Only the start (left) drawable is replaced with the image looked up from the
                // operator text. The top, right and bottom drawables are passed back unchanged.
                operator.setCompoundDrawablesWithIntrinsicBounds(new OperatorImageSwitcher(getApplicationContext())
                                .GetOperatorImage(operator.getText().toString()), drawableArray[1],
                        drawableArray[2], drawableArray[3]);
            }
        });


        rechargeBtn.setOnClickListener(v -> {
            MakeRecharge();
        });

        // The picker starts as soon as this screen is created. Its choice returns through the
        // broadcast registered next, not through an activity result.
        Intent intent = new Intent(InsuranceActivity.this, OperatorActivity.class);
        intent.putExtra("Activity", "Insurance");
        intent.putExtra("Paid", "Insurance");
        intent.putExtra("Direct", "Yes");
        startActivity(intent);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app. onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The first failing check shows its hint in a snackbar and returns. Operator, policy number
     * and date are trimmed before the length check, but amount is not, so an amount of "  "
     * passes.
     */
    private void MakeRecharge() {
        if (operator.getText().toString().trim().length() < 1) {
            ShowSnackBar(getString(R.string.hint_operator));
            return;
        }
        if (policyNumber.getText().toString().trim().length() < 1) {
            ShowSnackBar(getString(R.string.hint_policy_number));
            return;
        }
        if (editDob.getText().toString().trim().length() < 1) {
            ShowSnackBar(getString(R.string.date_of_birth));
            return;
        }
        if (amount.getText().length() < 1) {
            ShowSnackBar(getString(R.string.bill_amount));
            return;
        }
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        // OperatorConfirmDialog reads these keys, and the policy number travels under
        // "operatorNumber". Confirming in the dialog calls OnMakeTransListener below.
        Bundle bundle = new Bundle();
        bundle.putString("operatorName", operator.getText().toString());
        bundle.putString("operatorNumber", policyNumber.getText().toString());
        bundle.putString("title", "Insurance");
        bundle.putString("amount", amount.getText().toString());
        OperatorConfirmDialog dialog = new OperatorConfirmDialog();
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "ConfirmDialog");

    }

    /**
     * msg is not read. The payment uses whatever the fields hold at the moment of confirmation.
     */
    @Override
    public void OnMakeTransListener(String msg) {
        PayInsurance(policyNumber.getText().toString(),
                amount.getText().toString(), operator.getText().toString());
    }

    /**
     * The date the picker opens on. It starts as today and is updated on each pick.
     */
    int dialogYear;
    int dialogMonth;
    int dialogDay;


    /**
     * The parameters shadow the fields of the same names, so inside the task policyNumber, amount
     * and operator are plain strings captured at call time.
     */
    private void PayInsurance(final String policyNumber, final String amount, final String operator) {
        @SuppressLint("StaticFieldLeak")

        AsyncTask<String, Integer, String> myTask = new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The response is kept in the task's result field, and doInBackground returns
                    // null, so onPostExecute reads the field rather than its argument. An
                    // exception is stored as its toString text.
                    result = new WebServices(getApplicationContext()).MakeTransaction(appManager.getUserKey(), appManager.getTPin(), policyNumber, amount, prodKey);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }


            @SuppressLint("SetTextI18n")
            @Override
            protected void onPostExecute(String st) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from MakeTransaction : " + result);

                // Results are classified in this order: null or an "Error" prefix, then exactly
                // "Invalid TPin", then exactly "Invalid Input", then a "COMMERROR" prefix. Each of
                // these shows a message and returns before the log write and the status dialog.
                if ((result == null) || (result.startsWith("Error"))) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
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
                }


                // save app log
                sql.InsertInAppLog(policyNumber, "Insurance", operator,
                        "Insurance", amount, result, AppManager.getCurrentMilli());

                // Only a result starting with "100" counts as success and triggers the balance
                // refresh. Every other result that reaches here has already been logged and is
                // reported as a failure.
                String status = "failure";
                if (result.startsWith("100")) {
                    status = "success";
                    broadcastMainActivity();
                }
                // show dialog with message and retailer can't cancel
                // only ok button for complete this activity
                Bundle bundle = new Bundle();
                bundle.putString("rechargeStatus", status);
                bundle.putString("responseResult", result);
                bundle.putString("operatorNumber", policyNumber);
                bundle.putString("title", "Insurance");
                bundle.putString("amount", amount);
                OperatorRechargeStatus dialog = new OperatorRechargeStatus();
                dialog.setCancelable(false);
                dialog.setArguments(bundle);
                // commitAllowingStateLoss lets the non-cancelable status dialog be added even if
                // the activity saved its state while the task ran.
                getSupportFragmentManager().beginTransaction().add(dialog, "transactnow").commitAllowingStateLoss();


                super.onPostExecute(st);
            }
        };

        myTask.execute();
    }

    /**
     * Worked example: (5, 0, 1990) gives "05/01/1990". The %02d on the year only pads years below
     * 10.
     */
    private String makeDate(int day, int month, int year) {

        StringBuilder dateString = new StringBuilder();

        dateString.append(String.format("%02d", day));
        dateString.append("/");
        dateString.append(String.format("%02d", month + 1));
        dateString.append("/");
        dateString.append(String.format("%02d", year));

        return dateString.toString();
    }

    /**
     * Sent on RetailerMainActivity's action with the flag "refreshBalanceAndCharts".
     */
    private void broadcastMainActivity() {
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
    }

    private void ShowSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * On a "destroy" flag finish() is called, but it does not return, so the operator fields are
     * still set from the same intent. Focus moves to the policy number if it is empty, otherwise
     * to the amount.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(BroadCastAction)) {

                if (intent.getStringExtra("flag") != null &&
                        Objects.equals(intent.getStringExtra("flag"), "destroy")
                )
                    finish();

                String operatorName = intent.getStringExtra("operatorName");
                prodKey = intent.getStringExtra("prodKey");

                operator.setText(operatorName);

                if (policyNumber.getText().toString().length() == 0)
                    policyNumber.requestFocus();
                else amount.requestFocus();

                Log.i(TAG, " broadcast operatorName : " + operatorName);
                Log.i(TAG, " broadcast prodKey : " + prodKey);

            }
        }
    };

    @Override
    protected void onDestroy() {
        // This undoes the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
