/*
 * Runs a water-bill payment screen. On creation it opens OperatorActivity at once, and the chosen
 * operator's name and product key come back through a broadcast that broadcastReceiver reads into
 * the operator field and prodKey. The pay button checks the form and opens a confirmation dialog
 * that asks for the TPin. A matching TPin starts MakeTransaction, which calls WebServices off the
 * main thread and then either shows an error snackbar or logs the payment to Sql and opens a
 * status dialog. A result starting with "100" counts as success and also tells
 * RetailerMainActivity to refresh its balance and charts.
 */
package com.bramerel.payism.retailer;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class WaterBillActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    /**
     * Intent action that the receiver below filters on; the operator picker must send exactly this
     * string for its choice to reach this screen.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.WaterBillActivity";
    private LoadingDialog loadingDialog;
    private String TAG = "WaterBillActivity ";
    private EditText operator, amount, dateOfBirth,policyNumber;
    private Sql sql;
    /**
     * Set only by broadcastReceiver; prodKey is what MakeTransaction sends to the server, so a
     * payment made before any operator broadcast arrives sends whatever value prodKey holds then.
     */
    private String operatorName, prodKey;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    private Button recharge;
    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_bill);
        myToolbar =  findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        operator = findViewById(R.id.operator);
        amount = findViewById(R.id.amount);
        dateOfBirth = findViewById(R.id.dob);
        recharge = findViewById(R.id.button_dthRecharge);
        policyNumber = findViewById(R.id.policyNumber);
        mainLayout =  findViewById(R.id.activity_water_bill);
        appManager = new AppManager(getApplicationContext());
        // The helper is built with the application context, but autofill is turned off on this
        // activity, so it is given the activity itself.
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        // Tapping the operator field reopens the picker with the same extras as the automatic
        // launch below, except that it leaves out the "Direct" flag.
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WaterBillActivity.this, OperatorActivity.class);
                intent.putExtra("Activity", "WaterBill");
                intent.putExtra("Paid", "WaterBill");
                startActivity(intent);
            }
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
                // Only the left compound drawable is replaced with the operator's logo; indices 1
                // to 3 (top, right, bottom) are passed back unchanged, so any other icons on the
                // field survive each text change.
                Drawable[] drawables = operator.getCompoundDrawables();
                operator.setCompoundDrawablesWithIntrinsicBounds(new OperatorImageSwitcher(getApplicationContext()).
                        GetOperatorImage(operator.getText().toString()), drawables[1], drawables[2], drawables[3]);
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MakeRecharge();
            }
        });

        // The picker opens as soon as the screen is created, marked "Direct" = "Yes", so the user
        // chooses an operator before filling in the form.
        Intent op = new Intent(this,OperatorActivity.class);
        op.putExtra("Activity", "WaterBill");
        op.putExtra("Paid", "WaterBill");
        op.putExtra("Direct", "Yes");
        startActivity(op);

        // Registered in onCreate, before the picker can answer, because startActivity only queues
        // the launch; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                appManager.hideSoftKeyBoard(this);
                finish();
               return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks run in a fixed order and the first empty field shows its own message and stops; for
     * example, if both the policy number and the amount are empty, only the policy-number prompt
     * appears, and the network is checked only once every field is filled.
     */
    private void MakeRecharge(){
        if(policyNumber.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.Enter_Policy_Number));
            return;
        }
        if(dateOfBirth.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.Choose_Date_of_Birth));
            return;
        }
        if(operator.getText().toString().length() < 1){
            ShowSnackBar(getString(R.string.Please_Data_Card_operator));
            return;
        }
        if(amount.getText().toString().length() < 1){
            ShowSnackBar(getString(R.string.Please_amount));
            return;
        }
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The public static ConfirmMessage subclass is shown rather than ShowConfirmMessage
        // itself, so the framework accepts the fragment.
        DialogFragment newFragment = new ConfirmMessage(this);
        newFragment.show(ft, "Payism");
    }

    /**
     * Confirmation dialog that repeats the policy number, amount and operator from the form and
     * asks for the TPin before any request is sent.
     */
    public class ShowConfirmMessage extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                View rootView = inflater.inflate(R.layout.recharge_confirm_layout, container, false);
                LinearLayout cancel = rootView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        appManager.hideSoftKeyBoard(WaterBillActivity.this);
                    }
                });

                final TextView mobile = rootView.findViewById(R.id.dialog_mobile);
                TextView dialog_amount = rootView.findViewById(R.id.dialog_amount);
                TextView dialog_operator = rootView.findViewById(R.id.dialog_operator);
                ImageView operator_image = rootView.findViewById(R.id.operator_image);
                final EditText dialog_tpin = rootView.findViewById(R.id.dialog_tpin);
                ImageView dialog_close = rootView.findViewById(R.id.dialog_close);

                ImageView imageView = rootView.findViewById(R.id.dialog_typeImage);
                TextView textView = rootView.findViewById(R.id.dialog_type);

                imageView.setImageResource(R.drawable.water);
                // The shared confirmation layout is relabelled with the water icon and the
                // policy-number hint, so its mobile-number slot holds the policy number.
                textView.setText(getString(R.string.hint_policy_number));

                mobile.setText(policyNumber.getText().toString());
                dialog_amount.setText(getString(R.string.rs) + " " + amount.getText().toString());
                dialog_operator.setText(operator.getText().toString());

                dialog_tpin.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Hide the keyboard once the full 4-digit TPin is entered
                        if (dialog_tpin.getText().toString().length() == 4){
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(dialog_tpin.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                LinearLayout confirm = rootView.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty TPin and a missing network are both rejected with a toast
                        // before the entered value is compared with the stored TPin.
                        if (dialog_tpin.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "Please enter Tpin to confirmation", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!appManager.isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The dialog is dismissed before the request starts; the policy number is
                        // passed as the customer number, and "WaterBill" and "WaterBll" are only
                        // used as labels in the local log written after the call.
                        if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                            dismiss();
                            MakeTransaction(policyNumber.getText().toString(),
                                    amount.getText().toString(),
                                    "WaterBill",
                                    "WaterBll", operator.getText().toString());
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Tpin", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The dialog's logo comes from the operator field's current text, using the same
                // lookup that the field's watcher uses.
                OperatorImageSwitcher operatorImageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                operator_image.setImageDrawable(operatorImageSwitcher.GetOperatorImage(operator.getText().toString()));

                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        appManager.hideSoftKeyBoard(WaterBillActivity.this);
                    }
                });

                return rootView;
            } catch (Exception e) {
                Log.e(TAG, " ShowConfirmMessage Dialog Box : " + e.toString());
                return super.onCreateView(inflater, container, savedInstanceState);
            }
        }
    }


    /**
     * The AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker thread, so the loading dialog and all UI changes stay on the main thread while only
     * the web call runs in the background.
     */
    private void MakeTransaction(final String customerMobNo, final String amount, final String prePost, final String topSpecial, final String operator) {
        new AsyncTask<String,Integer,String>() {
            // The reply is kept in this field instead of being returned, so the parameter s in
            // onPostExecute is always null and result is read directly.
            String result = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Sends the stored user key and TPin together with the policy number, amount
                    // and prodKey; an exception is caught and its text becomes the result.
                    result = new WebServices(getApplicationContext()).MakeTransaction(appManager.getUserKey(), appManager.getTPin(), customerMobNo, amount, prodKey);
                }catch (Exception e){
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from MakeTransaction : " + result);
                // Replies are matched in order: an "Error" prefix, then exact "Invalid TPin" and
                // "Invalid Input", then a "COMMERROR" prefix, each ending with only a snackbar.
                // Anything else, including an exception's text from doInBackground, is logged and
                // shown in the status dialog.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    // Every reply that reaches this branch is written to the local log with the
                    // current time in milliseconds, whether it succeeds or fails.
                    sql.InsertInAppLog(customerMobNo, prePost, operator, topSpecial, amount, result, AppManager.getCurrentMilli());
                    String msg = "failure";
                    // Only a reply starting with "100" counts as success; for example,
                    // "100Recharge done" gives "success" and a refresh broadcast, and any other
                    // text gives "failure".
                    if(result.startsWith("100")){
                        msg = "success";
                        broadcastMainActivity();
                    }
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // The dialog cannot be closed by back or an outside tap.
                    // commitAllowingStateLoss keeps the commit from throwing if the activity saved
                    // its state while the request was running.
                    RechargeStatus rechargeStatus = new StatusMessage(WaterBillActivity.this, msg, result, customerMobNo, amount);
                    rechargeStatus.setCancelable(false);
                    ft.add(rechargeStatus, "transactnow").commitAllowingStateLoss();
                }
                super.onPostExecute(s);
            }
        }.execute();

    }

    private void broadcastMainActivity(){
        // Asks RetailerMainActivity, through its own action string and the
        // "refreshBalanceAndCharts" flag, to reload after a successful payment.
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag","refreshBalanceAndCharts");
        sendBroadcast(intent);
    }

    public class RechargeStatus extends DialogFragment {
        /**
         * DTH holds the policy number passed from MakeTransaction, and RechargeStatus holds the
         * "success" or "failure" label chosen there.
         */
        private String DTH, RechargeStatus, ResponseResult, Amount;

        public RechargeStatus(String rechargeStatus, String responseResult, String DTH, String Amount) {
            this.RechargeStatus = rechargeStatus;
            this.ResponseResult = responseResult;
            this.DTH = DTH;
            this.Amount = Amount;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                View rootView = inflater.inflate(R.layout.recharge_status_layout, container, false);
                LinearLayout success = rootView.findViewById(R.id.recharge_success);
                LinearLayout failure = rootView.findViewById(R.id.recharge_failure);

                ImageView dialog_close = rootView.findViewById(R.id.dialog_close);
                // Exactly one of the two panels is shown, chosen by the label string; any value
                // other than "success" shows the failure panel with the raw reply.
                if (RechargeStatus.equals("success")) {
                    success.setVisibility(View.VISIBLE);
                    failure.setVisibility(View.GONE);
                    final TextView mobile = rootView.findViewById(R.id.dialog_mobile);
                    final TextView dialog_amount = rootView.findViewById(R.id.dialog_amount);
                    final TextView dialog_messages = rootView.findViewById(R.id.dialog_messages);
                    Button done = rootView.findViewById(R.id.done);
                    ImageView imageView = rootView.findViewById(R.id.dialog_typeImage);
                    TextView textView = rootView.findViewById(R.id.dialog_type);
                    imageView.setImageResource(R.drawable.water);
                    textView.setText(getString(R.string.hint_policy_number));

                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both Done and OK close the whole screen as well as the dialog, while
                            // the close icon below only dismisses the dialog and leaves the form
                            // open.
                            finish();
                            dismiss();
                        }
                    });
                    mobile.setText(DTH);
                    dialog_amount.setText(getString(R.string.rs) + " " + Amount);
                    // Removes the status code from the message; for example, "100Recharge
                    // successful" becomes "Recharge successful". A "100" reply without "Recharge"
                    // right after the code is shown unchanged.
                    if(ResponseResult.startsWith("100")){
                        ResponseResult = ResponseResult.replace("100Recharge","Recharge");
                    }
                    dialog_messages.setText(ResponseResult);
                } else {
                    failure.setVisibility(View.VISIBLE);
                    success.setVisibility(View.GONE);
                    TextView message = rootView.findViewById(R.id.dialog_message);
                    message.setText(ResponseResult);
                    Button ok = rootView.findViewById(R.id.ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                            finish();
                        }
                    });
                }

                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appManager.hideSoftKeyBoard(WaterBillActivity.this);
                        dismiss();
                    }
                });
                return rootView;
            } catch (Exception e) {
                Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString());
                return super.onCreateView(inflater, container, savedInstanceState);
            }
        }
    }

    /**
     * The framework adds only public static fragment classes (targetSdk above 25): these show the
     * two inner dialogs above, bound to this screen.
     */
    public static class ConfirmMessage extends ShowConfirmMessage {
        public ConfirmMessage(WaterBillActivity host) {
            host.super();
        }
    }

    public static class StatusMessage extends RechargeStatus {
        public StatusMessage(WaterBillActivity host, String status, String result, String number, String amount) {
            host.super(status, result, number, amount);
        }
    }

    /**
     * The dialogs above are bound to this screen, so the framework cannot re-create them from saved
     * state: none is saved, and a screen re-created after a rotation or a restart opens without them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.remove("android:fragments");
    }

    private void ShowSnackBar(String message){
        // The snackbar is anchored to the root layout and its text is recoloured with the accent
        // colour; the latest instance is kept in the field.
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView =  sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "destroy" flag finishes the activity, but finish() does not return, so the rest of
            // the handler still runs and reads the operator extras.
            if (intent.getAction().equals(BroadCastAction)) {
                if(intent.getStringExtra("flag") != null && intent.getStringExtra("flag").equals("destroy")){
                    finish();
                }
                operatorName = intent.getStringExtra("operatorName");
                prodKey = intent.getStringExtra("prodKey");
                // Setting the text also fires the field's watcher, which swaps in the matching
                // operator logo.
                operator.setText(operatorName);

                // Focus goes to the first field still to fill: the policy number if it is empty,
                // otherwise the amount.
                if(policyNumber.getText().toString().length() == 0) {
                    policyNumber.requestFocus();
                }else{
                    amount.requestFocus();
                }
                Log.i(TAG, " broadcast operatorName : " + operatorName);
                Log.i(TAG, " broadcast prodKey : " + prodKey);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would stay registered to
        // the destroyed activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void hideSoftKeyBoard(){
        // The window token comes from the focused view, so nothing is done when no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
