/*
 * Lets a retailer pay a landline bill: on creation it opens OperatorActivity at once, and a local
 * broadcast brings the chosen operator name and prodKey back through broadcastReceiver. Text
 * watchers move focus from STD code to number to account number, and show the operator's image
 * beside its name. The recharge button runs MakeRecharge, which checks the fields and opens
 * OperatorConfirmDialog. The dialog's callback starts PayLandLineBill. Its background call's
 * answer either shows a snackbar or opens OperatorRechargeStatus, and the activity closes when
 * that dialog is dismissed.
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
import android.view.inputmethod.InputMethodManager;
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
 * The two listener interfaces split the flow: OnMakeTransListener starts the payment after
 * confirmation, and onDismiss closes the screen after the status dialog.
 */
public class LandlineActivity extends AppCompatActivity implements OperatorConfirmDialog.MakeTransListener, DialogInterface.OnDismissListener{

    private EditText operator, amount, accountNumber, stdCode, landlineNumber;
    private LinearLayout mainLayout;
    private Toolbar myToolbar;
    private AppManager appManager;
    private Snackbar snackbar;
    private LoadingDialog loadingDialog;
    /**
     * Only broadcastReceiver sets these. The prodKey field, not the parameter of
     * OnMakeTransListener, is what PayLandLineBill sends to the server.
     */
    private String operatorName, prodKey;
    private String TAG = "LandlineActivity ";
    private Button recharge;
    private Sql sql;
    /**
     * The same string is used for the IntentFilter in onCreate and by senders. Anything
     * broadcasting the operator choice must use exactly this action.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.LandlineActivity";

    /**
     * Broadcast Receiver will receive the operator chosen in the Operator Activity
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose action is BroadCastAction are handled; the filter registered in
            // onCreate lets no other action in.
            if(intent.getAction().equals(BroadCastAction)){
                // A "destroy" flag closes this screen, e.g. when the picker is left without a
                // choice.
                if(intent.getStringExtra("flag") != null){
                    if(intent.getStringExtra("flag").equals("destroy")){
                        finish();
                    }
                }
                operatorName = intent.getStringExtra("operatorName");
                prodKey = intent.getStringExtra("prodKey");
                operator.setText(operatorName);
                // Focus goes to the first field still needed: the STD code if it is empty,
                // otherwise the amount.
                if(stdCode.getText().toString().length()==0){
                    stdCode.requestFocus();
                }else{
                    amount.requestFocus();
                }
                Log.i(TAG, " broadcast operatorName : " + operatorName);
                Log.i(TAG, " broadcast prodKey : " + prodKey);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        operator = (EditText)findViewById(R.id.operator);
        amount = (EditText)findViewById(R.id.amount);
        accountNumber = (EditText)findViewById(R.id.accountNumber);
        stdCode = (EditText)findViewById(R.id.stdCode);
        landlineNumber = (EditText)findViewById(R.id.landLine);
        recharge = (Button)findViewById(R.id.button_dthRecharge);

        mainLayout = (LinearLayout)findViewById(R.id.activity_landline);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(LandlineActivity.this);

        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(LandlineActivity.this, R.style.ThemeDialogCustom);

        stdCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This tests the whole length, not the change, so typing the fourth character of
                // "1234" moves focus, while pasting five characters at once (length 5) leaves it
                // in place.
                if(stdCode.getText().toString().length()==4){
                    landlineNumber.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        landlineNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the STD code: focus moves on to the account number only when the
                // text is exactly 8 characters long.
                if(landlineNumber.getText().toString().length()==8){
                    accountNumber.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual re-pick sends the same extras as the automatic one in onCreate but
                // without "Direct".
                Intent operatorActivity = new Intent(LandlineActivity.this, OperatorActivity.class);
                operatorActivity.putExtra("Activity", "Landline");
                operatorActivity.putExtra("Paid","Landline");
                startActivity(operatorActivity);
            }
        });

        operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // getCompoundDrawables returns left, top, right and bottom in that order. Only the
                // left image is replaced, chosen from the current operator text, and the other
                // three are kept.
                final Drawable[] drawables = operator.getCompoundDrawables();
                OperatorImageSwitcher operatorImageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                operator.setCompoundDrawablesWithIntrinsicBounds(operatorImageSwitcher.GetOperatorImage(operator.getText().toString()), drawables[1],drawables[2],drawables[3]);

            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeRecharge();
            }
        });

        // The operator picker opens as soon as this screen is created, marked with "Direct" =
        // "Yes", so a fresh screen starts with operator selection.
        Intent operatorActivity = new Intent(LandlineActivity.this, OperatorActivity.class);
        operatorActivity.putExtra("Activity", "Landline");
        operatorActivity.putExtra("Paid","Landline");
        operatorActivity.putExtra("Direct","Yes");
        startActivity(operatorActivity);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The registration
        // lasts until onDestroy unregisters it.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // The keyboard is hidden while a focused view still exists, before finish() takes
                // the window away.
                hideSoftKeyBoard();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * this function will check whether all the data is filled or not
     * if all the data is filled then open the Confirmation Dialog of the Operator with some data
     */
    private void MakeRecharge(){
        // Checks run in order, and only the first failing one shows its message. For example, with
        // both the STD code and the amount empty, only the STD code hint appears.
        if(stdCode.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.hint_stdcode));
        }else if(landlineNumber.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.hint_landlinenumber));
        }else if(operator.getText().toString().length()<1){
            ShowSnackBar(getString(R.string.Please_Data_Card_operator));
        }else if(amount.getText().toString().length()<1){
            ShowSnackBar(getString(R.string.Please_enter_amount));
        }else if(!appManager.isNetworkAvailable()){
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("operatorName", operator.getText().toString());
            // The STD code and number are joined with a space, e.g. "1234" and "12345678" give
            // "1234 12345678". PayLandLineBill uses the same form for the app log and the status
            // dialog.
            bundle.putString("operatorNumber", stdCode.getText().toString()+" "+landlineNumber.getText().toString());
            bundle.putString("title", "Landline");
            bundle.putString("amount", amount.getText().toString());
            OperatorConfirmDialog operatorConfirmDialog = new OperatorConfirmDialog();
            operatorConfirmDialog.setArguments(bundle);
            operatorConfirmDialog.show(getSupportFragmentManager(),"ConfirmDialog");
        }
    }

    /**
     * this function is the call back from the Confirmation Dialog
     * @param prodKey string is not in use
     */
    @Override
    public void OnMakeTransListener(String prodKey) {
        // Field values are read again when the user confirms, so edits made while the dialog was
        // open are what get paid.
        PayLandLineBill(stdCode.getText().toString(), landlineNumber.getText().toString(), accountNumber.getText().toString(), amount.getText().toString());
    }

    /**
     * This function will be called after the Status Dialog of the Confirmation is dismissed
     * @param dialog a Dialog window
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * API to Pay the Landline Bill
     * @param stdCode stdCode of the Landline
     * @param number Landline Number
     * @param customerAccountNumber Customer Account Number
     * @param amount The amount to be recharged
     */
    private void PayLandLineBill(final String stdCode, final String number, final String customerAccountNumber, final String amount){
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            // The answer is passed through this field rather than the return value: doInBackground
            // returns null, and onPostExecute reads result on the UI thread.
            String result="";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread, so the loading dialog is up before the
                // request starts.
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {

                try{
                    WebServices services = new WebServices(getApplicationContext());
                    result = services.PayLandLineBill(appManager.getUserKey(),appManager.getTPin(),stdCode, number, customerAccountNumber, amount, prodKey);
                }catch (Exception e){
                    // An exception's text begins with its class name, e.g. "java.io.IOException:
                    // ...". It normally matches none of the checks in onPostExecute and ends in
                    // the else branch as a logged failure.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from LandLineBill : " +result);
                String status = "success";
                // These four answers show only a snackbar and return. Nothing is written to the
                // app log, and no status dialog opens, so the screen stays open for another try.
                if(result.startsWith("Error")){
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
                    return;
                }else if(result.equals("Invalid TPin")){
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }else if(result.equals("Invalid Input")){
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                }else if(result.startsWith("COMMERROR")){
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }else{
                    // Every other answer is written to the local app log before its status is
                    // decided, failures included.
                    sql.InsertInAppLog(stdCode+" "+number, "LandLine", operator.getText().toString(), "LandLine", amount, result, AppManager.getCurrentMilli());
                    // Only answers beginning with "100" count as success, and only then is
                    // RetailerMainActivity told to refresh.
                    if(!result.startsWith("100")){
                        status = "failure";
                    }else{
                        broadcastMainActivity();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("rechargeStatus", status);
                bundle.putString("responseResult", result);
                bundle.putString("operatorNumber", stdCode+" "+number);
                bundle.putString("title", "Landline");
                bundle.putString("amount", amount);
                OperatorRechargeStatus operatorRechargeStatus = new OperatorRechargeStatus();
                // The dialog cannot be cancelled, so it closes only through its own controls.
                // commitAllowingStateLoss lets the add go through even if the activity's state was
                // saved while the request ran.
                operatorRechargeStatus.setCancelable(false);
                operatorRechargeStatus.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(operatorRechargeStatus, "transactnow").commitAllowingStateLoss();
                super.onPostExecute(s);
            }
        };

        asyncTask.execute();
    }

    /**
     * function to send a broadcast to the RetailerMainActivity for the charge updation
     */
    private void broadcastMainActivity(){
        // The action comes from RetailerMainActivity.BroadCastAction. The
        // "refreshBalanceAndCharts" flag is what that receiver is expected to act on.
        final String BroadcastAction = RetailerMainActivity.BroadCastAction;
        Intent mainActivityIntent = new Intent(BroadcastAction);
        mainActivityIntent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(mainActivityIntent);
    }

    /**
     * Show a snack bar with a text message
     * @param value string to be displayed on the snackbar
     */
    private void ShowSnackBar(String value){
        // The snackbar is anchored to the root layout, with its text recoloured to colorAccent.
        snackbar = Snackbar.make(mainLayout,value,Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed so that it does not outlive the window. The unregister
        // call pairs with the registration in onCreate.
        loadingDialog.dismiss();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Hide the Keyboard
     */
    private void hideSoftKeyBoard() {
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
