/*
 * Collects a gas bill number, an operator and an amount, confirms them against the stored TPIN in
 * a dialog, then sends the payment to the web service on a background task and shows the outcome
 * in a second dialog. On start it opens OperatorActivity and waits for a broadcast on
 * BroadCastAction that carries the chosen operator name and product key. The product key is kept
 * in a field and sent with the payment. The recharge button runs validation, which opens the
 * confirm dialog. A correct TPIN there calls MakeTransaction, which logs the result through Sql,
 * broadcasts a balance refresh on success and opens the status dialog. Both dialogs are inner
 * fragments that read this activity's views directly and are shown through static subclasses.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class GasBillActivity extends AppCompatActivity{

    private Toolbar myToolbar;
    private EditText operator, amount, gasBillNumber;
    private Button recharge;
    private RadioGroup simType;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    /**
     * Log tag used by this screen, both dialogs and the receiver.
     */
    private String TAG = "GasBillActivity ";
    /**
     * Action string that the receiver registered in onCreate filters on; intents with any other
     * action are ignored.
     */
    static public String BroadCastAction = "com.bramerel.payism.retailer.GasBillActivity";
    /**
     * Only the receiver fills these fields, so prodKey stays null until an operator broadcast
     * arrives. The payment request identifies the product by prodKey, not by the displayed
     * operator name.
     */
    private String operatorName, prodKey;

    /* Class object declaration */
    private Sql sql; private LoadingDialog loadingDialog; private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill);

        /* Initialize toolbar */
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* View binding */
        operator = findViewById(R.id.operator);
        amount = findViewById(R.id.amount);
        gasBillNumber = findViewById(R.id.gasBillNumber);
        recharge = findViewById(R.id.button_dthRecharge);
        simType = findViewById(R.id.simType);
        mainLayout = findViewById(R.id.activity_gas_bill);

        /* Object Initialization */
        appManager = new AppManager(getApplicationContext());
        /* Disable the device auto fill for this activity */
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        // Shown for as long as the web call in MakeTransaction runs.
        loadingDialog = new LoadingDialog(GasBillActivity.this, R.style.ThemeDialogCustom);

        /* Operator onClick method,here call the new activity to select operator */
        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GasBillActivity.this, OperatorActivity.class);
                intent.putExtra("Activity", "GasBill");
                intent.putExtra("Paid", "GasBill");
                startActivity(intent);
            }
        });

        // Every change to the operator text, including the one the receiver makes after a
        // selection, swaps the left drawable for that operator's image. It keeps the top, right
        // and bottom drawables, which are indices 1 to 3 of getCompoundDrawables.
        operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                Drawable[] drawables = operator.getCompoundDrawables();
                operator.setCompoundDrawablesWithIntrinsicBounds
                        (
                                new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage
                                (operator.getText().toString())
                                , drawables[1], drawables[2], drawables[3]
                        );
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeRecharge();
            }
        });

        /* Open the operator selection directly */
        Intent intent1 = new Intent(GasBillActivity.this, OperatorActivity.class);
        intent1.putExtra("Activity", "GasBill");
        intent1.putExtra("Paid", "GasBill");
        // The Direct=Yes extra is the only difference from the tap listener's intent and marks the
        // automatic launch made each time the screen is created.
        intent1.putExtra("Direct", "Yes");
        startActivity(intent1);
        // Registered here and unregistered in onDestroy, so the selection broadcast is handled for
        // the whole life of the screen. RECEIVER_NOT_EXPORTED keeps other apps from delivering to
        // it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar up arrow hides any open keyboard before finishing; other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) { hideSoftKeyBoard(); finish(); return true; }
        return super.onOptionsItemSelected(item);
    }
    /* Its used to verify every user input data */
    private void MakeRecharge() {
        // The checks run in this order and stop at the first failure, showing one snackbar. For
        // example, with the bill number and operator filled but the amount empty, only the amount
        // hint appears. The network check runs last, and the confirm dialog opens only when all
        // checks pass.
        if (gasBillNumber.getText().toString().equals("")) { ShowSnackBar(getString(R.string.hint_gas_bill)); }
        else if (operator.getText().toString().length() < 1) { ShowSnackBar(getString(R.string.hint_operator)); }
        else if (amount.getText().toString().length() < 1){ ShowSnackBar(getString(R.string.hint_amount)); }
        else if(!appManager.isNetworkAvailable()) { ShowSnackBar(getString(R.string.No_any_internet_connection_found)); }
        else { FragmentTransaction transaction = getFragmentManager().beginTransaction(); transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); new ConfirmMessage(this).show(transaction,"Payism"); }
    }
    /* Confirmation dialog shown before the transaction */
    public class ShowConfirmMessage extends DialogFragment {
        /**
         * Frameless style with the app's dialog theme; setStyle has to run here, before the dialog
         * is built.
         */
        @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setStyle(DialogFragment.STYLE_NO_FRAME,R.style.DialogTheme); }
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Any failure while building the view is logged, and the method falls through to the
            // default onCreateView instead of crashing the screen.
            try{
                /* Initialization and layout inflate */
                View view = inflater.inflate(R.layout.recharge_confirm_layout, container, false);

                /* View binding */
                LinearLayout cancel = view.findViewById(R.id.cancel);
                TextView mobile = view.findViewById(R.id.dialog_mobile);
                TextView amount = view.findViewById(R.id.dialog_amount);
                TextView operatorName = view.findViewById(R.id.dialog_operator);
                ImageView operatorImage = view.findViewById(R.id.operator_image);
                final EditText dialog_tpin = view.findViewById(R.id.dialog_tpin);
                ImageView dialog_close = view.findViewById(R.id.dialog_close);
                ImageView dialog_typeImage = view.findViewById(R.id.dialog_typeImage);
                TextView dialog_type = view.findViewById(R.id.dialog_type);

                /* Set images and type Name */
                dialog_typeImage.setImageResource(R.drawable.gas);
                dialog_type.setText(getString(R.string.hint_gas_bill));

                /* Here transfer all data */
                mobile.setText(gasBillNumber.getText().toString());
                // The dialog's local amount TextView shadows the activity field, so the typed
                // amount has to be reached through GasBillActivity.this.
                amount.setText(getString(R.string.rs)+" "+ GasBillActivity.this.amount.getText().toString());
                operatorName.setText(operator.getText().toString());

                /* Call method when tPin verification entered */
                dialog_tpin.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    /* On text changed method: 1.If entered tpin length 4 means hide a keyboard */
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { if (dialog_tpin.getText().toString().length() == 4) { InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(dialog_tpin.getWindowToken(),0); } }
                    @Override public void afterTextChanged(Editable s) { }
                });

                /* Confirm Button onClick */
                LinearLayout confirm = view.findViewById(R.id.confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       /* 1.TPIN number is empty means show toast
                         * 2.Check the internet connection
                         * 3.Match the two tpin number means dismiss the dialog and move to the next step
                         * 4.Otherwise show a wrong tpin toast */
                        if(dialog_tpin.getText().toString().equals("")) { Toast.makeText(getApplicationContext(),getString(R.string.please_enter_tpin_to_confirmation),Toast.LENGTH_SHORT).show(); }
                        else if(!appManager.isNetworkAvailable()){ Toast.makeText(getApplicationContext(),getString(R.string.No_any_internet_connection_found),Toast.LENGTH_SHORT).show(); }
                        else if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                            /* Getting the radio button status */
                            dismiss(); RadioButton simType = findViewById(GasBillActivity.this.simType.getCheckedRadioButtonId());
                            // The fragment has no findViewById of its own, so the call above
                            // resolves to the activity's and finds the checked SIM type button.
                            // Its label is passed as prePost, and the literal GasBill as
                            // topSpecial.
                            MakeTransaction(gasBillNumber.getText().toString(), GasBillActivity.this.amount.getText().toString(), simType.getText().toString(), "GasBill", operator.getText().toString());
                        }
                        else { Toast.makeText(getApplicationContext(),getString(R.string.wrong_tpin),Toast.LENGTH_SHORT).show(); }
                    }
                });

                /* Set operator images */
                operatorImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(operator.getText().toString()));

                /* Cancel button and close icon onClick */
                cancel.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dismiss(); hideSoftKeyBoard(); } });
                // Cancel and the close icon behave the same way: the dialog goes away, the typed
                // TPIN is discarded and no transaction starts.
                dialog_close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dismiss(); hideSoftKeyBoard(); } });

                return view;
            }catch(Exception e){ Log.e(TAG, " ShowConfirmMessage Dialog Box : " + e.toString()); }
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
    /* Runs the bill payment in the background and shows its status */
    private void MakeTransaction(final String customerMobNo, final String amount, final String prePost, final String topSpecial, final String operator) {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread. The outcome travels in the result field rather than in the return value, which
        // is null.
        new AsyncTask<String, Integer, String>() {
            String result = "";
            @Override protected void onPreExecute() { super.onPreExecute(); loadingDialog.show(); }
            @Override protected String doInBackground(String... strings) {
                // The TPIN is read again from AppManager rather than from the dialog, which has
                // already checked that the two match; prodKey comes from the last operator
                // broadcast. An exception turns result into its toString, for example
                // java.io.IOException followed by its message. That text starts with none of the
                // error forms below, so it is logged and shown as a failure.
                try { WebServices webServices = new WebServices(getApplicationContext()); result = webServices.MakeTransaction(appManager.getUserKey(), appManager.getTPin(), customerMobNo, amount, prodKey); }
                catch (Exception e) { result = e.toString(); } return null;
            }
            @Override protected void onPostExecute(String s) {
                // The loading dialog is dismissed before any branch, so it never stays up after
                // the call.
                loadingDialog.dismiss(); Log.e(TAG, "Result from MakeTransaction : " + result); String status = "";
                /* 1.If any error means show snackbar error message
                 * 2.If any message found means show snackbar message
                 * 3.Otherwise log the transaction, and when status is success broadcast to main activity
                 * 4.Finally show after recharge status dialog box */
                if(result.startsWith("Error")) { ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment)); }
                else if (result.equals("Invalid TPin")) { ShowSnackBar(getString(R.string.Invalid_TPin)); }
                else if (result.equals("Invalid Input")) { ShowSnackBar(getString(R.string.Invalid_Input)); }
                else if (result.startsWith("COMMERROR")) { ShowSnackBar(getString(R.string.Unable_to_communicate_with_server)); }
                else {
                    // Only responses outside the four error forms reach the local log. For
                    // example, 100Recharge successful is stored, and its 100 prefix then marks
                    // success and triggers the balance refresh broadcast. Any other text is stored
                    // and shown as a failure.
                    sql.InsertInAppLog(customerMobNo, prePost, operator, topSpecial, amount, result, AppManager.getCurrentMilli());
                    if (result.startsWith("100")) { broadcastMainActivity(); status = "success"; } else status = "failure";
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    RechargeStatus rechargeStatus = new StatusMessage(GasBillActivity.this, status, result, customerMobNo, amount);
                    // Non-cancelable, so only the dialog's own buttons close it.
                    // commitAllowingStateLoss lets the commit go through even if the activity's
                    // state was already saved while the request ran.
                    rechargeStatus.setCancelable(false); transaction.add(rechargeStatus, "transactnow").commitAllowingStateLoss();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }
    /* This class used as show a after recharge status dialog box */
    public class RechargeStatus extends DialogFragment {
        /**
         * DTH holds the bill number that the dialog shows.
         */
        private String RechargeStatus, ResponseResult, DTH, Amount;
        public RechargeStatus(String RechargeStatus,String ResponseResult, String DTH, String Amount) {
            this.RechargeStatus = RechargeStatus; this.ResponseResult = ResponseResult; this.DTH = DTH; this.Amount = Amount;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setStyle(DialogFragment.STYLE_NO_FRAME,R.style.DialogTheme); }
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try{
                /* Initialization and layout inflate */
                View view = inflater.inflate(R.layout.recharge_status_layout, container, false);
                /* Object Declaration */
                LinearLayout success = view.findViewById(R.id.recharge_success);
                LinearLayout failure = view.findViewById(R.id.recharge_failure);
                ImageView close = view.findViewById(R.id.dialog_close);

                /* This status as if status equals means success other wise failure */
                if(RechargeStatus.equals("success")) {
                    success.setVisibility(View.VISIBLE);
                    failure.setVisibility(View.GONE);

                    /* View binding */
                    TextView mobile = view.findViewById(R.id.dialog_mobile);
                    TextView amount = view.findViewById(R.id.dialog_amount);
                    TextView messages = view.findViewById(R.id.dialog_messages);
                    Button done = view.findViewById(R.id.done);
                    ImageView dialog_typeImage = view.findViewById(R.id.dialog_typeImage);
                    TextView dialog_type = view.findViewById(R.id.dialog_type);

                    /* Set images and type Name */
                    dialog_typeImage.setImageResource(R.drawable.gas);
                    dialog_type.setText(getString(R.string.hint_gas_bill));

                    // Done closes the whole screen, ending the payment flow, not just the dialog.
                    done.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); dismiss(); } });
                    mobile.setText(DTH);
                    amount.setText(getString(R.string.rs)+" "+Amount);
                    // Strips the status code from the shown text, so 100Recharge successful
                    // becomes Recharge successful. A 100 response in any other shape is shown
                    // unchanged.
                    if(ResponseResult.startsWith("100")) ResponseResult = ResponseResult.replace("100Recharge","Recharge");
                    messages.setText(ResponseResult);
                } else {
                    failure.setVisibility(View.VISIBLE);
                    success.setVisibility(View.GONE);
                    /* View binding */
                    TextView messages = view.findViewById(R.id.dialog_message);
                    Button ok = view.findViewById(R.id.ok);
                    messages.setText(ResponseResult);
                    // Ok also finishes the screen, so both outcomes end this screen once
                    // acknowledged.
                    ok.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dismiss(); finish(); } });
                }

                /* Close button onclick method */
                close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { hideSoftKeyBoard(); dismiss(); } });
                return view;
            }catch(Exception e){ Log.e(TAG, " RechargeStatus Dialog Box : " + e.toString()); }
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
    /**
     * The framework adds only public static fragment classes (targetSdk above 25): these show the
     * two inner dialogs above, bound to this screen.
     */
    public static class ConfirmMessage extends ShowConfirmMessage { public ConfirmMessage(GasBillActivity host) { host.super(); } }
    /**
     * host.super(...) is a qualified superclass constructor call. It binds the inner dialog to the
     * given activity instance, so the dialog's views, fields and methods are those of that screen.
     */
    public static class StatusMessage extends RechargeStatus { public StatusMessage(GasBillActivity host, String status, String result, String number, String amount) { host.super(status, result, number, amount); } }

    /**
     * The dialogs above are bound to this screen, so the framework cannot re-create them from saved
     * state: none is saved, and a screen re-created after a rotation or a restart opens without them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.remove("android:fragments");
    }
    private void ShowSnackBar(String msg){
        /* This method used to show a snackbar message and change a snackbar view textcolor */
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        // Looks up the snackbar's own text view by the library id so it can be recoloured before
        // showing.
        View sbView = snackbar.getView(); TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent)); snackbar.show();
    }
    private void broadcastMainActivity(){
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        // Asks the main retailer screen, through its action, to refresh balance and charts;
        // MakeTransaction sends this only after a 100 response.
        intent.putExtra("flag", "refreshBalanceAndCharts"); sendBroadcast(intent);
    }
    /* Receives the selected operator and destroy requests */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The destroy flag calls finish. The rest of the method runs for every matching intent
            // and copies both extras into the fields. Focus then goes to the bill number while it
            // is empty, otherwise to the amount, so the next field to fill is ready.
            if(intent.getAction().equals(BroadCastAction)){
                if (intent.getStringExtra("flag") != null){ if(intent.getStringExtra("flag").equals("destroy")) finish(); }
                operatorName = intent.getStringExtra("operatorName");  prodKey = intent.getStringExtra("prodKey");
                operator.setText(operatorName); if(gasBillNumber.getText().toString().length()==0) gasBillNumber.requestFocus(); else amount.requestFocus();
                Log.i(TAG, " broadcast operatorName : " + operatorName); Log.i(TAG, " broadcast prodKey : " + prodKey);
            }
        }
    };
    /**
     * Pairs with the registration in onCreate.
     */
    @Override protected void onDestroy() { unregisterReceiver(broadcastReceiver); super.onDestroy(); }
    private void hideSoftKeyBoard(){
        // There is nothing to hide when no view has focus; otherwise the keyboard is closed
        // through the focused view's window token.
        View focusedView = getCurrentFocus();
        if (focusedView != null) { InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }
}
