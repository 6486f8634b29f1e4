/*
 * Runs a DTH recharge: the user picks an operator, enters the customer id and the amount, and
 * confirms, and the request is then sent on a background task. onCreate opens OperatorActivity at
 * once; it reports the chosen operator and its prodKey back through broadcastReceiver.
 * MakeRecharge validates the fields and opens OperatorConfirmDialog, whose OnMakeTransListener
 * callback starts MakeTransaction. Non-error responses are logged in Sql and shown in an
 * OperatorRechargeStatus dialog, and a result starting with "100" also asks RetailerMainActivity
 * to refresh.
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
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

public class DthRechargeActivity extends AppCompatActivity implements OperatorConfirmDialog.MakeTransListener, DialogInterface.OnDismissListener {

    private String TAG = "DthRechargeActivity ";

    EditText operator,amount,dthNumber;
    LinearLayout mainLayout;
    Button dthRechargeButton;

    private AppManager appManager;
    private Sql sql;

    private LoadingDialog loadingDialog;

    /**
     * Set by the operator broadcast and sent to the server as the product. It stays null until a
     * broadcast arrives.
     */
    private String prodKey;

    /**
     * The only action broadcastReceiver accepts.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.DthRechargeActivity";

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //Handle destroy flag and operator selection
            if ((action != null) && action.equals(BroadCastAction)) {

                // A "destroy" flag finishes the activity, yet the operator fields below are still
                // updated from the same intent.
                if((intent.getStringExtra("flag") !=null)) {
                    if (intent.getStringExtra("flag").equals("destroy")) {
                        finish();
                    }
                }
                String operatorName = intent.getStringExtra("operatorName");
                // The latest broadcast wins, so picking a different operator replaces the key that
                // will be sent.
                prodKey=intent.getStringExtra("prodKey");


                operator.setText(operatorName);

                // Focus goes to the customer id while it is blank, otherwise to the amount.
                if (dthNumber.getText().toString().length() == 0) {
                    dthNumber.requestFocus();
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
        setContentView(R.layout.activity_dth_recharge);

        setSupportActionBar(findViewById(R.id.my_toolbar));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        assert getSupportActionBar() != null; //null check
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        operator = (EditText) findViewById(R.id.operator);
        amount = (EditText)findViewById(R.id.amount);
        dthNumber = (EditText)findViewById(R.id.dthNumber);
        dthRechargeButton = (Button)findViewById(R.id.button_dthRecharge);
        mainLayout = (LinearLayout) findViewById(R.id.activity_dth_recharge);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        sql = new Sql(getApplicationContext());

        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);

        // Tapping the operator field reopens the picker so the operator can be changed. The result
        // returns by broadcast.
        operator.setOnClickListener(v -> {
            Intent t=new Intent(this,OperatorActivity.class);
            t.putExtra("Activity","DTH");
            t.putExtra("Paid","DTH");
            startActivity(t);
        });

        operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                // Keeps the top, right and bottom drawables and swaps only the left icon, choosing
                // it from the current operator text.
                Drawable[] drawables = operator.getCompoundDrawables();
                operator.setCompoundDrawablesWithIntrinsicBounds(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(operator.getText().toString()), drawables[1], drawables[2], drawables[3]);

            }
        });

        dthRechargeButton.setOnClickListener(view -> MakeRecharge());

        // Launched as soon as the screen is created, with Direct set to Yes, so the operator is
        // chosen before the other fields. The selection returns through the receiver registered on
        // the next statement.
        Intent v=new Intent(this,OperatorActivity.class);
        v.putExtra("Activity","DTH");
        v.putExtra("Paid","DTH");
        v.putExtra("Direct","Yes");
        startActivity(v);

        // Not exported, so only this app can reach it. onDestroy unregisters it.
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
    public void onDismiss(DialogInterface dialog) { finish(); }

    private void MakeRecharge(){

        // Validation stops at the first empty field, checking the customer id, then the operator,
        // then the amount, and only then the network. Each failure shows its own snackbar.
        if(dthNumber.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.enter_customer_id));
        }else if(operator.getText().toString().length() < 1){
            ShowSnackBar(getString(R.string.hint_operator));
        }else if(amount.getText().toString().length() < 1){
            ShowSnackBar(getString(R.string.Please_enter_amount));
        }else if(!appManager.isNetworkAvailable()){
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }else{

            Bundle args = new Bundle();
            args.putString("operatorName",operator.getText().toString());
            args.putString("operatorNumber",dthNumber.getText().toString());
            args.putString("title","DTH");
            args.putString("amount",amount.getText().toString());

            OperatorConfirmDialog fragment = new OperatorConfirmDialog();
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "ConfirmDialog");

        }

    }

    @Override
    public void OnMakeTransListener(String tpin) {
        // The fixed values "DTH" for prePost and "dth" for topSpecial are used only in the local
        // log. The server receives the TPin stored in appManager.
        MakeTransaction(
                dthNumber.getText().toString(),
                amount.getText().toString(),
                "DTH",
                "dth",
                operator.getText().toString());
    }


    private void MakeTransaction(final String customerMobNo,final String amount,final String prePost,final String topSpecial,final String operator){

        @SuppressLint("StaticFieldLeak") AsyncTask<String,Integer,String> task = new AsyncTask<String, Integer, String>() {
            // Has no initial value, but both paths through doInBackground assign it before
            // onPostExecute reads it.
            String result;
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
                    // The exception text becomes the result. It starts with the exception class
                    // name, so it falls through to the logging branch as a failure.
                    result= e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();

                Log.e(TAG,"Result from MakeTransaction : "+result);

                // The prefix "Error", the exact texts "Invalid TPin" and "Invalid Input", and the
                // prefix "COMMERROR" each only show a snackbar; nothing is logged and no status
                // dialog opens.
                if(result.startsWith("Error")){
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_bill_payment));
                }else if(result.equals("Invalid TPin")){
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }else if(result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }else if(result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }else{

                    // All remaining responses are logged, successes and failures alike, with the
                    // current time in milliseconds.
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

                    // For example, a response starting with "100" sets the status to success and
                    // sends the refresh broadcast; any other text keeps the status at failure.
                    if(result.startsWith("100")){
                        broadcastMainActivity();
                        rechargeStatus="success";
                    }

                    Bundle mArgs = new Bundle();
                    mArgs.putString("rechargeStatus",rechargeStatus);
                    mArgs.putString("responseResult",result);
                    mArgs.putString("operatorNumber", customerMobNo);
                    mArgs.putString("title", "DTH");
                    mArgs.putString("amount", amount);

                    OperatorRechargeStatus mFragment = new OperatorRechargeStatus();
                    // Not cancelable, so it can only be closed from inside.
                    // commitAllowingStateLoss avoids an exception when the task finishes after the
                    // activity state was saved.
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
        // Addressed by RetailerMainActivity's action with the flag refreshBalanceAndCharts, so
        // that screen updates after a successful recharge.
        Intent i = new Intent(RetailerMainActivity.BroadCastAction);
        i.putExtra("flag","refreshBalanceAndCharts");
        sendBroadcast(i);
    }


    private void ShowSnackBar(String msg){

        // Shown on mainLayout with its text recoloured to colorAccent.
        Snackbar snackbar = Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG);
        // Changing message text color
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();

    }

    //unregister receiver when this activity is destroyed
    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the activity is torn down.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
