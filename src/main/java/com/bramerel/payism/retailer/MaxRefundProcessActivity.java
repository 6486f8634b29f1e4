/*
 * Loads one transaction record from the server, shows it, and lets the retailer ask for a refund
 * of it by entering an OTP. onCreate needs launch extras that name the transaction.
 * GetEkoTransactionByTransactionID fetches that record on a background task and passes the JSON
 * text to ExtractDataFromJSON, which fills the detail views, reveals the refund section and stores
 * the transaction code. The submit button then sends the stored transaction ID, that code and the
 * OTP through EkoRefundNow, and the resend link calls EkoResendRefundOTP with the same ID. The
 * fields EkoTransID and ourTransCode carry state between these steps, and ourTransCode is set only
 * after a lookup has parsed completely.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the confirm, submit and resend controls, so
 * onClick dispatches on the clicked view's id.
 */
public class MaxRefundProcessActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "MaxRefundProcessActivity ";
    Context mContext;
    LinearLayout refundView;
    LinearLayout transDetails;

    private TextView recharge, product, custNo, transID, status, servCharge, time, balance, operatorID;

    private AppManager appManager;
    /**
     * statusLayout's background is recoloured by transaction status, and resendLayout is hidden
     * once a refund reply arrives.
     */
    private LinearLayout statusLayout, resendLayout;
    private ImageView operatorImage;
    private TextView responseText;
    /**
     * EkoTransID starts as the launch extra and is then replaced by whichever ID last produced a
     * non-error lookup reply; ourTransCode stays null until ExtractDataFromJSON succeeds.
     */
    private String EkoTransID, ourTransCode;
    /**
     * A single loading dialog is shared by all three requests: each task shows it in onPreExecute
     * and dismisses it in onPostExecute.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    /**
     * dialog_transId holds a typed transaction ID for a manual lookup; otp holds the code that the
     * submit button reads.
     */
    private EditText dialog_transId, otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_process);

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        refundView = findViewById(R.id.refundView);
        transDetails = findViewById(R.id.trans_details);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // AppManager supplies the network check plus the user key and TPin that all three requests
        // send.
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        mContext = getApplicationContext();

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        mainLayout = findViewById(R.id.mainLayout);

        time = findViewById(R.id.translog_time);
        transID = findViewById(R.id.translog_transID);
        custNo = findViewById(R.id.translog_custNo);
        recharge = findViewById(R.id.translog_recharge);
        product = findViewById(R.id.translog_product);
        servCharge = findViewById(R.id.translog_serviceCharge);
        dialog_transId = findViewById(R.id.dialog_transId);
        operatorImage = findViewById(R.id.translog_operator_image);
        statusLayout = findViewById(R.id.translog_statusLayout);
        status = findViewById(R.id.translog_status);
        balance = findViewById(R.id.translog_balance);
        operatorID = findViewById(R.id.translog_operatorID);
        Button submitTransID = findViewById(R.id.submitButton);
        Button confirm = findViewById(R.id.confirm);
        TextView resendOtp = findViewById(R.id.resendOtp);
        resendLayout = findViewById(R.id.resendLayout);
        responseText = findViewById(R.id.response);

        // The refund section stays hidden until ExtractDataFromJSON has filled every detail field.
        refundView.setVisibility(View.GONE);
        otp = findViewById(R.id.otp);

        // All three controls are routed to this activity's onClick.
        confirm.setOnClickListener(this);
        submitTransID.setOnClickListener(this);
        resendOtp.setOnClickListener(this);

        try {
            // A launch is accepted only with a non-null TransactionResult extra, whose value is
            // not read further, and an Activity extra equal to "1". Any other launch logs the
            // problem and closes the screen.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("TransactionResult") != null) {

                String active = getIntent().getExtras().getString("Activity");

                if (active != null && active.equals("1")) {

                    // The lookup runs asynchronously, so transDetails is hidden here before any
                    // reply arrives; ExtractDataFromJSON hides it again on success.
                    EkoTransID = getIntent().getExtras().getString("TransactionID");
                    GetEkoTransactionByTransactionID(EkoTransID);
                    transDetails.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, " Extra data not found");
                    finish();
                }
            } else {
                Log.e(TAG, " Extra data not found");
                finish();
            }
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
        // The response line appears only after a refund reply that matches none of the error
        // texts.
        responseText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit button checks the OTP before sending: empty text gives one hint and fewer
            // than 4 characters another. For example, "123" is rejected and "1234" passes. A
            // network connection is also required.
            case R.id.submitButton:
                appManager.hideSoftKeyBoard(this);
                if (otp.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_otp));
                } else if (otp.getText().length() < 4) {
                    ShowSnackBar(getString(R.string.hint_Valid_OTP));
                } else {
                    if (appManager.isNetworkAvailable()) {
                        // This sends the ID and transaction code stored by the last successful
                        // lookup; ourTransCode is still null if no lookup has parsed.
                        EkoRefundNow(EkoTransID, ourTransCode, otp.getText().toString());
                    } else {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    }
                }
                break;
            // Confirm runs a manual lookup on the typed ID; the network check happens inside
            // GetEkoTransactionByTransactionID, not here.
            case R.id.confirm:
                appManager.hideSoftKeyBoard(this);
                if (dialog_transId.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_transactionID));
                } else {
                    GetEkoTransactionByTransactionID(dialog_transId.getText().toString());
                }
                break;
            // Resend does no OTP check; it needs only a network connection and the stored ID.
            case R.id.resendOtp:
                if (appManager.isNetworkAvailable()) {
                    EkoResendRefundOTP(EkoTransID);
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the lookup reply as a JSON array and reads only its first object. Every key is read
     * with getString, so a missing key, an empty array or non-array text throws and lands in the
     * catch. That leaves the refund section hidden and ourTransCode unchanged.
     */
    private void ExtractDataFromJSON(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // All values are kept as the strings sent by the server; none is parsed as a number.
            TransactionDetails details = new TransactionDetails();
            details.setSNo(jsonObject.getString("SNo"));
            details.setTransID(jsonObject.getString("TransID"));
            details.setTransCode(jsonObject.getString("TransCode"));
            details.setCustomerNumber(jsonObject.getString("CustomerNumber"));
            details.setRechargeAmount(jsonObject.getString("RechargeAmount"));
            details.setMarginKey(jsonObject.getString("MarginKey"));
            details.setMarginPercent(jsonObject.getString("MarginPercent"));
            details.setMarginAmount(jsonObject.getString("MarginAmount"));
            details.setAmountDeducted(jsonObject.getString("AmountDeducted"));
            details.setUserKey(jsonObject.getString("UserKey"));
            details.setUserMob(jsonObject.getString("UserMob"));
            details.setUserID(jsonObject.getString("UserID"));
            details.setUserBalBefore(jsonObject.getString("UserBalBefore"));
            details.setUserBalAfter(jsonObject.getString("UserBalAfter"));
            details.setProdKey(jsonObject.getString("ProdKey"));
            details.setOurProdCode(jsonObject.getString("OurProdCode"));
            details.setRechargeSource(jsonObject.getString("RechargeSource"));
            details.setProdCodeSend(jsonObject.getString("ProdCodeSend"));
            details.setAPIResponse(jsonObject.getString("APIResponse"));
            details.setOurResponse(jsonObject.getString("OurResponse"));
            details.setTimeStamp(jsonObject.getString("TimeStamp"));
            details.setStatus(jsonObject.getString("Status"));
            details.setComingFrom(jsonObject.getString("ComingFrom"));
            details.setSMSKey(jsonObject.getString("SMSKey"));
            details.setProdName(jsonObject.getString("ProdName"));
            details.setOperatorID(jsonObject.getString("OperatorID"));
            details.setNewStatus(jsonObject.getString("NewStatus"));

            time.setText(details.getTimeStamp());
            transID.setText(details.getTransCode());
            custNo.setText(details.getCustomerNumber());
            // Amounts are shown after the R.string.rs prefix exactly as received, with no numeric
            // formatting.
            recharge.setText(String.format("%s %s", getString(R.string.rs), details.getRechargeAmount()));
            product.setText(details.getProdName());

            // service charge is only shown for IMPS/NEFT
            String oper = details.getProdName().toUpperCase();
            // The match ignores case through toUpperCase, so a ProdName of "imps" also matches.
            // The charge displayed is MarginAmount.
            if (oper.equals("IMPS") || oper.equals("NEFT")) {
                servCharge.setText(String.format("Serv. %s %s", getString(R.string.rs), details.getMarginAmount()));
                servCharge.setVisibility(View.VISIBLE);
            } else {
                servCharge.setText("--");
                servCharge.setVisibility(View.GONE);
            }

            // OperatorImageSwitcher picks the operator icon from the product name.
            OperatorImageSwitcher switcher = new OperatorImageSwitcher(getApplicationContext());
            operatorImage.setImageDrawable(switcher.GetOperatorImage(details.getProdName()));

            //Status Background Handling
            if (details.getStatus().toUpperCase().equals("SUCCESS")) {
                // Status matching ignores case: SUCCESS gives green, FAILED gives red, and any
                // other text such as "Pending" gives orange. The status text itself is shown
                // unchanged.
                statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                status.setText(details.getStatus());
            } else if (details.getStatus().toUpperCase().equals("FAILED")) {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                status.setText(details.getStatus());
            } else {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                status.setText(details.getStatus());
            }

            balance.setText(String.format("Bal. %s %s", getString(R.string.rs), details.getUserBalAfter()));
            operatorID.setText(details.getOperatorID());

            // The refund section is revealed only once every field above has parsed.
            refundView.setVisibility(View.VISIBLE);
            transDetails.setVisibility(View.GONE);
            // Stored as the last step, so it is set only when every earlier step succeeded;
            // EkoRefundNow sends it.
            ourTransCode = details.getTransCode();
        } catch (Exception e) {
            Log.e(TAG, " Error from ExtractDataFromJSON : " + e.toString());
            ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
        }
    }

    /**
     * Sends the refund request on an AsyncTask with the given ID, transaction code and OTP, plus
     * the user key and TPin from AppManager. The loading dialog is shown while the request runs.
     */
    private void EkoRefundNow(String EkoTransID, String OurTransCode, String Otp) {
        new AsyncTask<String, Integer, String>() {
            // The reply travels through this field rather than the task's return value, which is
            // always null; onPostExecute reads the field.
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
                    result = webServices.EkoRefundNow(appManager.getUserKey(),
                            appManager.getTPin(), EkoTransID, OurTransCode, Otp);
                } catch (Exception e) {
                    // A thrown exception's text becomes the result and goes through the same
                    // checks in onPostExecute.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                // The reply is logged at error level whatever it contains. Checks run in this
                // order: prefix Error, exact Invalid Input, prefix COMMERROR, exact Invalid TPin.
                // Any other text is shown as "Message : " plus the reply, and the resend link is
                // hidden.
                Log.e(TAG, "Result from EkoRefundNow : " + result);

                // error results are shown in a snackbar
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    responseText.setVisibility(View.VISIBLE);
                    responseText.setText("Message : " + result);
                    resendLayout.setVisibility(View.GONE);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Asks the server to send a new refund OTP for the given transaction ID. Background work and
     * reply checks match EkoRefundNow, except that a reply matching no error text only shows a
     * success snackbar and changes no views.
     */
    private void EkoResendRefundOTP(String EkoTransID) {
        new AsyncTask<String, Integer, String>() {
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
                    result = webServices.EkoResendRefundOTP(appManager.getUserKey(),
                            appManager.getTPin(), EkoTransID);
                } catch (Exception e) {
                    // As in EkoRefundNow, an exception's text is fed through the reply checks
                    // below.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from EkoResendRefundOTP : " + result);

                // error results are shown in a snackbar
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else {
                    ShowSnackBar(getString(R.string.hint_otpsuccess));
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Looks up a transaction by ID. Without a network it shows a toast and returns before starting
     * the task, so no field or view changes.
     */
    private void GetEkoTransactionByTransactionID(final String TransactionId) {

        if (!appManager.isNetworkAvailable()) {
            Toast.makeText(mContext, R.string.No_any_internet_connection_found, Toast.LENGTH_SHORT).show();
            return;
        }

        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // WebServices is built from the application context held in mContext.
                    WebServices web = new WebServices(mContext);
                    result = web.GetEkoTransactionByTransactionID(appManager.getUserKey(),
                            appManager.getTPin(), TransactionId);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();
                // Besides the shared error replies, NOTRANSACTION gives the no-transaction
                // snackbar. The checks run in this order, and only text matching none of them is
                // treated as JSON.
                Log.e(TAG, "Result from GetEkoTransactionByTransactionID : " + result);

                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));

                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));

                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));

                } else if (result.equals("NOTRANSACTION")) {
                    ShowSnackBar(getString(R.string.No_Transaction_available));

                } else {
                    // The ID is adopted before parsing, so EkoTransID changes even when
                    // ExtractDataFromJSON then fails to parse the reply.
                    EkoTransID = TransactionId;
                    ExtractDataFromJSON(result);
                }
                super.onPostExecute(s);
            }
        }.execute();

    }

    /**
     * Plain holder for one transaction row, with every value kept as a string read from the JSON;
     * ExtractDataFromJSON reads back only some of the getters.
     */
    private class TransactionDetails {

        String SNo;
        String TransID;
        String TransCode;
        String CustomerNumber;
        String RechargeAmount;
        String MarginKey;
        String MarginPercent;
        String MarginAmount;
        String AmountDeducted;
        String UserKey;
        String UserMob;
        String UserID;
        String UserBalBefore;
        String UserBalAfter;
        String ProdKey;
        String OurProdCode;
        String RechargeSource;
        String ProdCodeSend;
        String APIResponse;
        String OurResponse;
        String TimeStamp;
        String Status;
        String ComingFrom;
        String SMSKey;
        String ProdName;
        String OperatorID;
        String NewStatus;

        public void setAmountDeducted(String amountDeducted) {
            AmountDeducted = amountDeducted;
        }

        public void setAPIResponse(String APIResponse) {
            this.APIResponse = APIResponse;
        }

        public void setComingFrom(String comingFrom) {
            ComingFrom = comingFrom;
        }

        public void setCustomerNumber(String customerNumber) {
            CustomerNumber = customerNumber;
        }

        public void setMarginAmount(String marginAmount) {
            MarginAmount = marginAmount;
        }

        public void setMarginKey(String marginKey) {
            MarginKey = marginKey;
        }

        public void setMarginPercent(String marginPercent) {
            MarginPercent = marginPercent;
        }

        public void setNewStatus(String newStatus) {
            NewStatus = newStatus;
        }

        public void setOperatorID(String operatorID) {
            OperatorID = operatorID;
        }

        public void setOurProdCode(String ourProdCode) {
            OurProdCode = ourProdCode;
        }

        public void setOurResponse(String ourResponse) {
            OurResponse = ourResponse;
        }

        public void setProdCodeSend(String prodCodeSend) {
            ProdCodeSend = prodCodeSend;
        }

        public void setProdKey(String prodKey) {
            ProdKey = prodKey;
        }

        public void setProdName(String prodName) {
            ProdName = prodName;
        }

        public void setRechargeAmount(String rechargeAmount) {
            RechargeAmount = rechargeAmount;
        }

        public void setRechargeSource(String rechargeSource) {
            RechargeSource = rechargeSource;
        }

        public void setSMSKey(String SMSKey) {
            this.SMSKey = SMSKey;
        }

        public void setSNo(String SNo) {
            this.SNo = SNo;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        public void setTransCode(String transCode) {
            TransCode = transCode;
        }

        public void setTransID(String transID) {
            TransID = transID;
        }

        public void setUserBalAfter(String userBalAfter) {
            UserBalAfter = userBalAfter;
        }

        public void setUserBalBefore(String userBalBefore) {
            UserBalBefore = userBalBefore;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserKey(String userKey) {
            UserKey = userKey;
        }

        public void setUserMob(String userMob) {
            UserMob = userMob;
        }

        public String getAmountDeducted() {
            return AmountDeducted;
        }

        public String getAPIResponse() {
            return APIResponse;
        }

        public String getCustomerNumber() {
            return CustomerNumber;
        }

        public String getMarginAmount() {
            return MarginAmount;
        }

        public String getComingFrom() {
            return ComingFrom;
        }

        public String getMarginKey() {
            return MarginKey;
        }

        public String getMarginPercent() {
            return MarginPercent;
        }

        public String getOurProdCode() {
            return OurProdCode;
        }

        public String getOurResponse() {
            return OurResponse;
        }

        public String getProdCodeSend() {
            return ProdCodeSend;
        }

        public String getProdKey() {
            return ProdKey;
        }

        public String getRechargeAmount() {
            return RechargeAmount;
        }

        public String getNewStatus() {
            return NewStatus;
        }

        public String getProdName() {
            return ProdName;
        }

        public String getRechargeSource() {
            return RechargeSource;
        }

        public String getSMSKey() {
            return SMSKey;
        }

        public String getOperatorID() {
            return OperatorID;
        }

        public String getSNo() {
            return SNo;
        }

        public String getStatus() {
            return Status;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public String getTransCode() {
            return TransCode;
        }

        public String getTransID() {
            return TransID;
        }

        public String getUserBalAfter() {
            return UserBalAfter;
        }

        public String getUserBalBefore() {
            return UserBalBefore;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserKey() {
            return UserKey;
        }

        public String getUserMob() {
            return UserMob;
        }
    }

    /**
     * Shows a long snackbar anchored to mainLayout, finds the snackbar's own text view and
     * recolours the message with colorPrimary.
     */
    private void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }
}
