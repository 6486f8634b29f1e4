/*
 * Runs a two-stage loan repayment screen. The search button checks the customer ID and mobile
 * number, then asks the server whether the customer exists. A reply starting with "100" carries a
 * JSON array, which is shown in the response panel; its amount is kept in the Amount field. The
 * confirm button checks the entered TPIN against the stored one and sends the repayment using the
 * customer ID, mobile and amount from that reply. It writes an in-app log entry and shows the
 * outcome in a ConfirmStatus dialog whose callbacks close the activity.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaysoLoanRePayActivity extends AppCompatActivity
        implements View.OnClickListener, ConfirmStatus.MakeDialogListener {

    public static String BroadCastAction = "com.bramerel.payism.retailer.PaysoLoanRePayActivity";
    /**
     * Log tag taken from the runtime class name, used when logging raw server replies.
     */
    private String TAG = getClass().getSimpleName();
    Context mContext;
    private AppManager appManager;
    private Sql sql;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;

    Button searchLoan,confirmPayment;
    EditText mobileNumber,customerId,confirmTpin;

    LinearLayout searchLoanLayout,paySoLoanResponse;
    TextView payCustId,payCustMobile,payAmount;
    /**
     * Repayment amount as the server's search reply returned it; stays null until a search
     * succeeds, and PaysoConfirmRepayment sends it as is.
     */
    String Amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payso_loan);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);

        searchLoan = (Button) findViewById(R.id.search);
        confirmPayment = (Button) findViewById(R.id.confirm_payment);
        mobileNumber = (EditText) findViewById(R.id.mobile_number);

        searchLoanLayout = (LinearLayout) findViewById(R.id.search_loan_layout);
        paySoLoanResponse = (LinearLayout) findViewById(R.id.pay_so_loan_response);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        customerId = (EditText) findViewById(R.id.custmerId);
        confirmTpin = (EditText) findViewById(R.id.confirm_tpin);

        payCustId = (TextView) findViewById(R.id.pay_cust_id);
        payCustMobile = (TextView) findViewById(R.id.pay_cust_mobile);
        payAmount = (TextView) findViewById(R.id.pay_amount);

        // Setting Toolbar properties
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The application context is handed to WebServices inside the background tasks, so they do
        // not hold this activity.
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        searchLoan.setOnClickListener(this);
        confirmPayment.setOnClickListener(this);

        // The response panel stays hidden until GetJSONFromPaySoLoan fills it from a successful
        // search.
        paySoLoanResponse.setVisibility(View.GONE);

        confirmTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on every edit, so the keyboard is hidden each time the
                // field holds exactly four characters, including after deleting down to four.
                if (confirmTpin.getText().toString().length()== 4) {
                    appManager.hideSoftKeyBoard(PaysoLoanRePayActivity.this);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        try {
            // Each branch runs its checks in order and returns at the first failure, so only one
            // snackbar message appears per tap.
            switch (v.getId()) {
                case R.id.search:
                    appManager.hideSoftKeyBoard(PaysoLoanRePayActivity.this);
                    if (!appManager.isNetworkAvailable()) {
                        ShowSnackBar(getString(R.string.activity_no_internet));
                        return;
                    }
                    // An empty check only: whitespace-only input passes and goes to the server.
                    if(customerId.getText().toString().equals("")){
                        ShowSnackBar(getString(R.string.enter_customer_id));
                        return;
                    }
                    if(mobileNumber.getText().toString().equals("")){
                        ShowSnackBar(getString(R.string.Please_enter_mobile_number));
                        return;
                    }
                    if(!appManager.MobileValidate(mobileNumber.getText().toString())){
                        ShowSnackBar(getString(R.string.Invalid_mobile_number));
                        return;
                    }
                    SearchPaySo(mobileNumber.getText().toString(),customerId.getText().toString());
                    break;
                case R.id.confirm_payment:
                    appManager.hideSoftKeyBoard(PaysoLoanRePayActivity.this);
                    if (!appManager.isNetworkAvailable()) {
                        ShowSnackBar(getString(R.string.activity_no_internet));
                        return;
                    }
                    if(confirmTpin.getText().toString().equals("")){
                        ShowSnackBar(getString(R.string.enter_t_pin));
                        return;
                    }
                    // The TPIN is matched against the locally stored value before any network
                    // call; a mismatch never reaches the server.
                    if(!appManager.getTPin().equals(confirmTpin.getText().toString())){
                        ShowSnackBar(getString(R.string.wrong_tpin));
                        return;
                    }
                    // Sends the mobile and customer ID shown in the response panel, which came
                    // from the search reply rather than from the edit fields. Amount must already
                    // have been set by a successful search.
                    PaysoConfirmRepayment(payCustMobile.getText().toString(),payCustId.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog, calls PaysoCheckCustExists in the background with the stored user
     * key and TPIN, then sorts the reply on the UI thread.
     */
    private void SearchPaySo(final String mobile, final String custID) {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            // doInBackground returns null, so the reply travels to onPostExecute through this
            // field instead of the parameter s.
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).PaysoCheckCustExists(
                            appManager.getUserKey(),appManager.getTPin(),mobile,custID

                    );
                } catch (Exception e) {
                    // The exception text becomes the reply and goes through the same checks below;
                    // unless it matches one of them, it is shown as the failure message.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from PaysoCheckCustExists : " + result);
                // The checks run in a fixed order: null or "Error" prefix, "COMMERROR" prefix, the
                // two exact-match messages, then the "100" success prefix. Anything else is shown
                // verbatim.
                if (result == null || result.startsWith("Error")) {
                    // server error
                    ShowSnackBar("Unable to complete search Customer.");
                    return;
                }

                if (result.startsWith("COMMERROR")) {
                    ShowSnackBar("Unable to complete search Customer.");
                    return;
                }

                if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                    return;
                }

                if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                    return;
                }

                // The first three characters are a status code. For example, "100[{...}]" becomes
                // "[{...}]" after substring(3) and is then parsed.
                if (result.startsWith("100")) {
                    // success

                    result = result.substring(3);
                    GetJSONFromPaySoLoan(result);

                } else {
                    // failure
                    ShowSnackBar(result);

                }
                super.onPostExecute(s);
            }
        };

        task.execute();

    }

    /**
     * Reads only the first object of the array. For example,
     * [{"custID":"C1","custMobile":"9000000000","Amount":"500"}] shows C1, 9000000000 and 500, and
     * sets Amount to "500". On a JSONException the layouts stay unchanged and no message is shown.
     */
    private void  GetJSONFromPaySoLoan(String result){
        try
        {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String customerId = jsonObject.getString("custID");
            String mobiile = jsonObject.getString("custMobile");
            Amount = jsonObject.getString("Amount");

            // The search form is hidden and the response panel revealed only after all three keys
            // have parsed.
            searchLoanLayout.setVisibility(View.GONE);
            paySoLoanResponse.setVisibility(View.VISIBLE);

            payCustId.setText(customerId);
            payAmount.setText(Amount);
            payCustMobile.setText(mobiile);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the repayment with the stored user key and TPIN, logs the attempt locally, and
     * presents the outcome in a non-cancelable ConfirmStatus dialog.
     */
    private void PaysoConfirmRepayment(final String mobile, final String custID) {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            String result;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).PaysoConfirmRepayment(
                            appManager.getUserKey(),appManager.getTPin(),custID,mobile,Amount

                    );
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from PaysoConfirmRepayment : " + result);

                // The log entry is written before any checks, so it records the raw reply, null or
                // exception text included, with the amount as displayed.
                sql.InsertInAppLog(
                        payCustMobile.getText().toString(),
                        "Pay PaySo Load",
                        custID,
                        "Payso Loan RePayment",
                        String.valueOf(payAmount.getText().toString()),
                        result,
                        AppManager.getCurrentMilli()
                );

                // The rewritten text begins with "100". The check below therefore takes the
                // success branch, sends the main-activity broadcast and shows the text after the
                // prefix.
                if (result == null || result.startsWith("Error")) {
                    // server error
                    result = "100Unable to complete. <br/> " +
                            "Please verify in Transaction Log";
                }

                // This replacement does not return; the message still passes through the "100"
                // check below.
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }

                Bundle bundle = new Bundle();
                // Only the success branch strips the three-character code. A failure reply reaches
                // the dialog with its prefix intact.
                if (result.startsWith("100")) {
                    // success
                    appManager.broadcastMainActivity(PaysoLoanRePayActivity.this);
                    result = result.substring(3);
                    bundle.putString("RechargeStatus", "success");
                } else {
                    // failure
                    bundle.putString("RechargeStatus", "failed");
                }

                // The dialog receives two arguments: "RechargeStatus" set to success or failed,
                // and "ResponseResult" holding the message.
                bundle.putString("ResponseResult", result);
                ConfirmStatus model = new ConfirmStatus();
                model.setArguments(bundle);
                model.setCancelable(false);
                // commitAllowingStateLoss lets the dialog be added even when the task finishes
                // after the activity's state was saved, instead of throwing; in that case the
                // dialog may be lost on restore.
                getSupportFragmentManager().beginTransaction().add(model, "confirmStatus").commitAllowingStateLoss();

                super.onPostExecute(s);
            }
        };
        task.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow hides the keyboard and closes the screen rather than navigating to
        // a parent activity.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(PaysoLoanRePayActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchors the snackbar to mainLayout and recolours its text view with the accent colour before
     * showing it.
     */
    private void ShowSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Both dialog outcomes end the activity, so a new repayment always starts from a fresh screen.
     */
    @Override
    public void OnSuccessListener() {
        finish();
    }

    @Override
    public void OnFailureListener() {
        finish();
    }
}
