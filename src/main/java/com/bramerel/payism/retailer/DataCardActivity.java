/*
 * Collects a data-card number, an operator and an amount, confirms them, sends the recharge to the
 * server and shows the result. The number is typed in a first step and, once it has 10 characters,
 * copied to the second-step field. The operator comes back from OperatorActivity through a
 * broadcast that also sets prodKey. MakeRecharge validates the fields and opens
 * OperatorConfirmDialog, whose OnMakeTransListener callback runs MakeTransaction on a background
 * task. A non-error response is logged in Sql and shown in an OperatorRechargeStatus dialog; a
 * result starting with "100" also triggers a balance refresh broadcast.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

public class DataCardActivity extends AppCompatActivity implements OperatorConfirmDialog.MakeTransListener, DialogInterface.OnDismissListener {

    private String TAG = "DataCardActivity ";

    EditText operator,amount,dataCardNumber,dataCardNumber1;
    RadioGroup simType;
    LinearLayout mainLayout,step1,step2;
    Button dthRechargeButton;

    private AppManager appManager;
    private Sql sql;

    private LoadingDialog loadingDialog;



    /**
     * Product key that arrives with the operator broadcast; this key, not the operator name, is
     * what MakeTransaction sends to the server. It stays null until an operator broadcast arrives.
     */
    private String prodKey;

    /**
     * An intent carrying this action reaches broadcastReceiver, which filters on it alone.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.DataCardActivity";


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //Handle destroy flag and operator selection
            if ((action != null) && action.equals(BroadCastAction)) {

                // A "destroy" flag finishes the activity, but the rest of this handler still runs
                // on the same intent.
                if((intent.getStringExtra("flag") !=null)) {
                    if (intent.getStringExtra("flag").equals("destroy")) {
                        finish();
                    }
                }
                String operatorName = intent.getStringExtra("operatorName");
                // Overwritten by every matching broadcast, so the most recent operator selection
                // decides the product that is sent.
                prodKey=intent.getStringExtra("prodKey");


                operator.setText(operatorName);

                // Moves focus to the first empty input: the number if it is still blank, otherwise
                // the amount.
                if (dataCardNumber.getText().toString().length() == 0) {
                    dataCardNumber.requestFocus();
                } else {
                    amount.requestFocus();
                }

                Log.i(TAG," broadcast operatorName : "+operatorName);
                Log.i(TAG," broadcast prodKey : "+prodKey);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_card);


        setSupportActionBar(findViewById(R.id.my_toolbar));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        assert getSupportActionBar() != null; //null check
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        operator = (EditText) findViewById(R.id.operator);
        amount = (EditText)findViewById(R.id.amount);
        dataCardNumber = (EditText)findViewById(R.id.dataCard);
        dataCardNumber1 = (EditText)findViewById(R.id.dataCard1);
        dthRechargeButton = (Button)findViewById(R.id.button_dthRecharge);
        simType = (RadioGroup) findViewById(R.id.simType);
        mainLayout = (LinearLayout) findViewById(R.id.activity_data_card);
        step1=(LinearLayout)findViewById(R.id.layout_step1);
        step2=(LinearLayout)findViewById(R.id.layout_step2);


        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        sql = new Sql(getApplicationContext());

        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);


        dataCardNumber1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit. When the first-step field holds exactly 10 characters, its
                // text is copied to the second-step field and the screen switches. For example,
                // typing the tenth digit moves to step 2, while pasting 11 characters at once does
                // not.
                if(dataCardNumber1.length() == 10){
                    dataCardNumber.setText(dataCardNumber1.getText());
                    ShowEditScreen();
                }

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });


        // Opens the operator picker tagged as DataCard. The choice comes back through
        // broadcastReceiver, not as an activity result.
        operator.setOnClickListener(v -> {
            Intent r=new Intent(this,OperatorActivity.class);
            r.putExtra("Activity","DataCard");
            r.putExtra("Paid","DataCard");
            startActivity(r);
        });

        operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                // getCompoundDrawables returns the left, top, right and bottom drawables. Only the
                // left icon is replaced, with the one OperatorImageSwitcher picks for the operator
                // text; the other three are kept.
                Drawable[] drawables = operator.getCompoundDrawables();
                operator.setCompoundDrawablesWithIntrinsicBounds(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(operator.getText().toString()), drawables[1], drawables[2], drawables[3]);

            }
        });

        dthRechargeButton.setOnClickListener(view -> MakeRecharge());

        // Registered as not exported, so other apps cannot deliver to it. This registration is
        // paired with unregisterReceiver in onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the whole screen whenever a dialog reports its dismissal to this activity.
        finish();
    }

    private void ShowEditScreen() {
        // Hides the keyboard, then replaces the first-step layout with the second-step form.
        appManager.hideSoftKeyBoard(this);

        step1.setVisibility(View.GONE);
        step2.setVisibility(View.VISIBLE);
    }

    private void MakeRecharge(){

        // The checks run in order and stop at the first failure, each showing its own snackbar.
        // The amount is checked only for being non-empty, and the network is checked only after
        // all fields pass.
        if(dataCardNumber.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.hint_data_card));
        }else if(operator.getText().toString().length() < 1){
            ShowSnackBar(getString(R.string.Please_Data_Card_operator));
        }else if(amount.getText().toString().length() < 1){
            ShowSnackBar(getString(R.string.hint_amount));
        }else if(!appManager.isNetworkAvailable()){
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }else{

                Bundle args = new Bundle();
                args.putString("operatorName",operator.getText().toString());
                // The step-2 number, the one validated and sent.
                args.putString("operatorNumber",dataCardNumber.getText().toString());
                args.putString("title","Data Card");
                args.putString("amount",amount.getText().toString());

                // Confirmation continues in OnMakeTransListener, which this activity implements
                // for OperatorConfirmDialog.
                OperatorConfirmDialog fragment = new OperatorConfirmDialog();
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "ConfirmDialog");




        }

    }

    @Override
    public void OnMakeTransListener(String tpin) {
        // The label of the checked radio button becomes the prePost value that is stored in the
        // log. The TPin sent to the server is the stored one from appManager, not the tpin
        // argument.
        RadioButton radioSexButton = (RadioButton) findViewById(simType.getCheckedRadioButtonId());

        MakeTransaction(dataCardNumber.getText().toString(),
                amount.getText().toString(),
                radioSexButton.getText().toString(),
                "DataCard",
                operator.getText().toString());
    }


    /**
     * Runs the request off the main thread. The operator name and prePost go only to the local
     * log; the server receives the user key, the TPin, the number, the amount and prodKey.
     */
    private void MakeTransaction(final String customerMobNo,final String amount,final String prePost,final String topSpecial,final String operator){

        @SuppressLint("StaticFieldLeak") AsyncTask<String,Integer,String> task = new AsyncTask<String, Integer, String>() {
            // Carries the response across threads: doInBackground fills this field and returns
            // null, and onPostExecute reads the field rather than its argument.
            String result="";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try{
                    result = new WebServices(getApplicationContext()).MakeTransaction(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            customerMobNo,
                            amount,
                            prodKey
                    );
                } catch (Exception e) {
                    // A thrown exception's toString text, which starts with the exception class
                    // name, becomes the result. It matches none of the checks below, so it is
                    // logged and shown as a failure.
                    result= e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();

                Log.e(TAG,"Result from MakeTransaction : "+result);

                // The checks are ordered: the "Error" prefix first, then the exact strings
                // "Invalid TPin" and "Invalid Input", then the "COMMERROR" prefix. Each of these
                // only shows a snackbar and keeps the screen open.
                if(result.startsWith("Error")){
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
                }else if(result.equals("Invalid TPin")){
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }else if(result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }else if(result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }else{

                    // Every other response is stored, failures included, together with the current
                    // time from AppManager.getCurrentMilli.
                    sql.InsertInAppLog(
                            customerMobNo,
                            prePost,
                            operator,
                            topSpecial,
                            amount,
                            result,
                            AppManager.getCurrentMilli()
                    );

                    String rechargeStatus="failure";

                    // Only the "100" prefix counts as success, and only then is
                    // RetailerMainActivity asked to refresh. Any other response, for example
                    // "200", is shown with the status failure.
                    if(result.startsWith("100")){
                        broadcastMainActivity();
                        rechargeStatus="success";
                    }

                    Bundle mArgs = new Bundle();
                    mArgs.putString("rechargeStatus",rechargeStatus);
                    mArgs.putString("responseResult",result);
                    mArgs.putString("operatorNumber", customerMobNo);
                    mArgs.putString("title", "Data Card");
                    mArgs.putString("amount", amount);

                    OperatorRechargeStatus mFragment = new OperatorRechargeStatus();
                    // The dialog is not cancelable, so the user has to leave through its own
                    // controls. commitAllowingStateLoss lets the add go through even if the
                    // activity state was saved while the request ran.
                    mFragment.setCancelable(false);
                    mFragment.setArguments(mArgs);
                    getSupportFragmentManager().beginTransaction().add(mFragment, "transactnow").commitAllowingStateLoss();
                }
                super.onPostExecute(s);
            }
        };

        task.execute();
    }

    //send broadcast to MainActivity
    private void broadcastMainActivity(){
        // Sends the flag refreshBalanceAndCharts on RetailerMainActivity's action, asking that
        // screen to reload its balance and charts.
        Intent i = new Intent(RetailerMainActivity.BroadCastAction);
        i.putExtra("flag","refreshBalanceAndCharts");
        sendBroadcast(i);
    }


    private void ShowSnackBar(String msg){

        // Anchored to mainLayout. The message text view is looked up inside the Snackbar view and
        // recoloured to colorAccent.
        Snackbar snackbar = Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG);
        // Changing message text color
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();

    }

    //unregister receiver when this activity is destroyed
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops acting on this activity's
        // views once it is destroyed.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
