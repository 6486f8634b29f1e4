/*
 * Lets a retailer look up a remittance transaction by date, account number and amount, view its
 * details, and submit a refund confirmed by an OTP. onCreate reads the "TransactionResult" extra
 * and picks a mode: the exact string "ULTIMA" opens the search form, and any other value is parsed
 * at once as a transaction list. A search reply of the form "100" plus JSON is fed into
 * ExtractDataFromJSON. That method fills the detail view and stores the transaction code, amount,
 * remittance type, beneficiary code and remitter code in fields. It also registers the submit and
 * resend listeners, so the OTP and refund requests that read those fields can only start after it
 * has run. Each server call runs in an AsyncTask that shows the loading dialog and reports the
 * reply through a snackbar or the response line.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the confirm button, the date field, the submit button and the
 * resend link, dispatching on view id in onClick.
 */
public class UltimaRefundProcess extends AppCompatActivity implements View.OnClickListener {

    /**
     * The date the picker opens on; seeded with today in onCreate and overwritten after each pick,
     * so reopening the picker shows the last chosen date. The month is zero-based, as with
     * Calendar.MONTH.
     */
    int dialogYear;
    int dialogMonth;
    int dialogDay;
    Context mContext;
    LinearLayout refundView, account_details_layout;
    EditText dialog_date, dialog_account, dialog_amount;
    /**
     * Last date text produced by makeDate, in day/month/year form.
     */
    String dateString;

    private String TAG = "UltimaRefundProcess ";
    private EditText otp;
    private Button submitButton;
    private TextView resendOtp;
    private LinearLayout resendLayout;
    private TextView responseText;
    private TextView custNo, transID, time, recharge, servCharge, status, balance;
    private LinearLayout mainLayout, statusLayout;
    private ImageView operatorImage;
    private LayoutInflater inflater;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    private Toolbar myToolbar;
    private String result;
    /**
     * Copied from the parsed transaction by ExtractDataFromJSON and sent with the OTP and refund
     * requests; they stay null until a transaction has been parsed.
     */
    private String TransCode;
    private String Amount;
    private String benefCode;
    private String remitType;
    /**
     * Holds the transaction's RemitterCode value, not a separately entered number.
     */
    private String SenderMob;
    private String OrderID;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultima_refund_process);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        refundView = findViewById(R.id.refundView);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Application context, used for toasts and for constructing WebServices in the search
        // task.
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(UltimaRefundProcess.this);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        account_details_layout = findViewById(R.id.account_details_layout);

        time = (TextView) findViewById(R.id.translog_time);
        transID = (TextView) findViewById(R.id.translog_transID);
        custNo = (TextView) findViewById(R.id.translog_custNo);
        recharge = (TextView) findViewById(R.id.translog_recharge);
        servCharge = (TextView) findViewById(R.id.translog_serviceCharge);
        operatorImage = (ImageView) findViewById(R.id.translog_operator_image);
        statusLayout = findViewById(R.id.translog_statusLayout);
        status = (TextView) findViewById(R.id.translog_status);
        balance = (TextView) findViewById(R.id.translog_balance);
        submitButton = (Button) findViewById(R.id.submitButton);
        resendOtp = (TextView) findViewById(R.id.resendOtp);
        resendLayout = (LinearLayout) findViewById(R.id.resendLayout);
        responseText = (TextView) findViewById(R.id.response);
        otp = findViewById(R.id.otp);
        dialog_date = findViewById(R.id.dialog_date);
        dialog_account = findViewById(R.id.dialog_account);
        dialog_amount = findViewById(R.id.dialog_amount);

        // Seeds the picker with the current day so the first opening shows today.
        Calendar calendar = Calendar.getInstance();
        dialogYear = calendar.get(Calendar.YEAR);
        dialogMonth = calendar.get(Calendar.MONTH);
        dialogDay = calendar.get(Calendar.DAY_OF_MONTH);

        dialog_date.setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        // Both the search form and the response line start hidden; the extra checked below decides
        // which view becomes visible.
        account_details_layout.setVisibility(View.GONE);
        responseText.setVisibility(View.GONE);

        // Without the extra there is nothing to show, so the activity logs and closes itself.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("TransactionResult") != null) {
            result = getIntent().getExtras().getString("TransactionResult");
            if (result.equals("ULTIMA")) {
                account_details_layout.setVisibility(View.VISIBLE);
            } else {
                // Any value other than "ULTIMA" is treated as a JSON array of transactions and
                // shown directly, skipping the search form.
                ExtractDataFromJSON(result);
            }
        } else {
            Log.e(TAG, " Extra data not found");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // Fields are checked in order, and only the first empty one is reported. The
                // search starts only when all three are non-empty and a network is available; the
                // date is sent as the text makeDate wrote into the field.
                if (dialog_date.getText().toString().equals("")) {
                    Toast.makeText(mContext, "Please choose date", Toast.LENGTH_SHORT).show();
                } else if (dialog_account.getText().toString().equals("")) {
                    Toast.makeText(mContext, "Please enter account number", Toast.LENGTH_SHORT).show();
                } else if (dialog_amount.getText().toString().equals("")) {
                    Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show();
                } else if (appManager.isNetworkAvailable()) {
                    UltimaSearchTransaction(dialog_date.getText().toString(), dialog_account.getText().toString(), dialog_amount.getText().toString());
                } else {
                    Toast.makeText(mContext, "No any internet connection found!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dialog_date:
                try {
                    // The picker opens on the stored dialog date, and setMaxDate with the current
                    // Calendar blocks choosing a future day.
                    DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                            dateString = makeDate(dayOfMonth, monthOfYear, year);
                            dialogYear = year;
                            dialogMonth = monthOfYear;
                            dialogDay = dayOfMonth;
                            dialog_date.setText(dateString);
                        }
                    }, dialogYear, dialogMonth, dialogDay);
                    datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                    datePickerFragmentDialog.autoDismiss(true);
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.submitButton:
                appManager.hideSoftKeyBoard(this);
                // The OTP must be non-empty and at least 4 characters long: "123" is rejected and
                // "1234" is sent. No upper length limit is checked.
                if (otp.getText().toString().equals("")) {
                    ShowSnackBar("Enter OTP");
                } else if (otp.getText().length() < 4) {
                    ShowSnackBar("Enter Valid OTP");
                } else if (appManager.isNetworkAvailable()) {
                    // Sends the values stored by ExtractDataFromJSON together with the entered
                    // OTP.
                    UltimaProcessRefund(TransCode, Amount, remitType, benefCode, SenderMob, otp.getText().toString());
                } else {
                    ShowSnackBar("No any internet connection found!");
                }
                break;
            case R.id.resendOtp:
                if (appManager.isNetworkAvailable()) {
                    // Requests a new OTP for the same stored transaction; no OTP text is needed.
                    UltimaRefundOTP(TransCode, Amount, remitType, benefCode, SenderMob);
                } else {
                    ShowSnackBar("No any internet connection found!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds 1 to the month because the picker reports months from zero. For example, day 5 and
     * month 0 give "05/01/" followed by the year. %02d pads the year only when it is below 10.
     */
    private static String makeDate(int dayOfMonth, int month, int year) {
        return String.format("%02d", dayOfMonth) + "/" + String.format("%02d",(month+1)) + "/" + String.format("%02d", year);
    }

    /**
     * Switches from the search form to the refund view and registers the submit and resend
     * listeners before any parsing. If parsing throws, the buttons are therefore still active.
     * Only the first element of the array is read. A missing key throws JSONException, which is
     * caught and logged; the stored transaction fields are assigned last, so on failure they keep
     * their previous values.
     */
    private void ExtractDataFromJSON(String jsonObject) {
        try {
            account_details_layout.setVisibility(View.GONE);
            refundView.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(this);
            resendOtp.setOnClickListener(this);
            JSONArray jsonArray = new JSONArray(jsonObject);
            JSONObject jObject = jsonArray.getJSONObject(0);
            TransactionDetails transactionDetails = new TransactionDetails();
            transactionDetails.setTimeStamp(jObject.getString("TimeStamp"));
            transactionDetails.setTransID(jObject.getString("TransID"));
            transactionDetails.setAmount(jObject.getString("Amount"));
            transactionDetails.setStatus(jObject.getString("CurrentStatus"));
            transactionDetails.setTransCode(jObject.getString("TransCode"));
            transactionDetails.setRechargeAmount(jObject.getString("RechargeAmount"));
            transactionDetails.setRemittanceType(jObject.getString("RemittanceType"));
            transactionDetails.setBeneficiaryCode(jObject.getString("BeneficiaryCode"));
            transactionDetails.setRemitterCode(jObject.getString("RemitterCode"));

            time.setText(transactionDetails.getTimeStamp());
            transID.setText(transactionDetails.getTransID());
            custNo.setText(transactionDetails.getRemitterCode());
            // The amount is shown after the currency string resource, separated by a space.
            recharge.setText(String.format("%s %s", getString(R.string.rs), transactionDetails.getAmount()));
            servCharge.setText("--");
            servCharge.setVisibility(View.GONE);
            OperatorImageSwitcher operatorImage_switcher = new OperatorImageSwitcher(getApplicationContext());
            // The operator image is always looked up with the fixed key "IMPS", whatever the
            // transaction data says.
            operatorImage.setImageDrawable(operatorImage_switcher.GetOperatorImage("IMPS"));

            // Compares the upper-cased status, so "success" and "Success" both turn the row green.
            // Any other value, such as "Pending", falls through to orange; a null status throws
            // and ends in the catch below.
            if (transactionDetails.getStatus().toUpperCase().equals("SUCCESS")) {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                status.setText(transactionDetails.getStatus());
            } else if (transactionDetails.getStatus().toUpperCase().equals("FAILURE")) {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                status.setText(transactionDetails.getStatus());
            } else {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                status.setText(transactionDetails.getStatus());
            }

            balance.setVisibility(View.GONE);
            // These fields feed UltimaRefundOTP and UltimaProcessRefund; SenderMob is taken from
            // RemitterCode.
            TransCode = transactionDetails.getTransCode();
            SenderMob = transactionDetails.getRemitterCode();
            Amount = transactionDetails.getAmount();
            remitType = transactionDetails.getRemittanceType();
            benefCode = transactionDetails.getBeneficiaryCode();
            transactionDetails.getTransID();
        } catch (Exception e) {
            Log.e(TAG, " Error from ExtractDataFromJSON : " + e.toString());
        }
    }


    /**
     * Runs the search off the main thread. doInBackground stores the reply in the task's own
     * result field and returns null; an exception is turned into its toString text. onPostExecute
     * then reads that field.
     */
    public void UltimaSearchTransaction(String Date, String Account, String Amount) {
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
                    WebServices webServices = new WebServices(mContext);
                    result = webServices.UltimaSearchTransaction(appManager.getUserKey(), appManager.getTPin(), Date, Account, Amount);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from UltimaSearchTransaction : " + result);
                // Replies are matched in order. Texts starting with "Error" or "COMMERROR" become
                // a communication message, known strings get fixed messages, "100[]" means an
                // empty list, and "100" followed by JSON, e.g. "100[{...}]", loses its
                // three-character prefix before parsing. Anything else, such as an exception text
                // like "java.net.UnknownHostException: ...", is shown as it is.
                if (result.startsWith("Error"))
                    ShowSnackBar("Unable to communicate with server");
                else if (result.startsWith("COMMERROR"))
                    ShowSnackBar("Unable to communicate with server");
                else if (result.equals("Invalid Input"))
                    ShowSnackBar("Invalid Input");
                else if (result.equals("Invalid TPin"))
                    ShowSnackBar("Invalid TPin");
                else if (result.equals("NOTRANSACTION") || result.contains("No Transactions Found")) {
                    ShowSnackBar("No any transaction available!");
                } else {
                    if (result.equals("100[]")) {
                        ShowSnackBar("No data available!");
                        return;
                    } else if (result.startsWith("100")) {
                        result = result.substring(3);
                        ExtractDataFromJSON(result);
                    } else
                        ShowSnackBar(result);
                    super.onPostExecute(s);
                }
            }
        };
        task.execute();
    }


    /**
     * Sends the refund with the entered OTP. A reply of exactly "1" counts as success, and the
     * four known error forms are shown in a snackbar.
     */
    private void UltimaProcessRefund(String transCode, String amount, String remitType, String benefCode, String senderMob, String Otp) {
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
                    WebServices webServices = new WebServices(getApplicationContext());
                    // User key and TPin come from AppManager; the remaining values are the
                    // transaction details stored by ExtractDataFromJSON plus the OTP.
                    result = webServices.UltimaProcessRefund(appManager.getUserKey(), appManager.getTPin(), TransCode, Amount, remitType, benefCode, SenderMob, Otp);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from ITZProcessRefund : " + result);
                // "Error…" and "Invalid Input" are reported to the user in a snackbar.
                if (result.startsWith("Error"))
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                else if (result.equals("Invalid Input"))
                    ShowSnackBar("Invalid Input");
                else if (result.startsWith("COMMERROR"))
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                else if (result.equals("Invalid TPin"))
                    ShowSnackBar("Invalid TPin");
                else {
                    // The response line is shown for every reply that reaches this branch. Any
                    // reply other than exactly "1" is shown as the message text.
                    responseText.setVisibility(View.VISIBLE);
                    // Resend is hidden only after success.
                    if (result.equals("1")) {
                        responseText.setText("Message : Refund process successfully done.");
                        resendLayout.setVisibility(View.GONE);
                    } else
                        responseText.setText("Message : " + result);
                    super.onPostExecute(s);
                }
            }
        };
        task.execute();
    }

    /**
     * Holder for one transaction object from the JSON reply. ExtractDataFromJSON sets nine of its
     * fields, mapping the "CurrentStatus" key to Status. BeneficiaryName, ITZTransactionID,
     * OrderID, SenderMob and SenderName are never set there, so their getters return null.
     */
    private class TransactionDetails {
        String TransCode;
        String Amount;
        String Status;
        String BeneficiaryName;
        String ITZTransactionID;
        String OrderID;
        String SenderMob;
        String SenderName;
        String TimeStamp;
        String transID;
        private String rechargeAmount;
        private String remittanceType;
        private String beneficiaryCode;
        private String remitterCode;

        public String getRemitterCode() {
            return remitterCode;
        }

        public String getBeneficiaryCode() {
            return beneficiaryCode;
        }

        public String getRemittanceType() {
            return remittanceType;
        }

        public String getRechargeAmount() {
            return rechargeAmount;
        }

        public String getTransID() {
            return transID;
        }

        public String getTransCode() {
            return TransCode;
        }

        public String getAmount() {
            return Amount;
        }

        public String getBeneficiaryName() {
            return BeneficiaryName;
        }

        public String getITZTransactionID() {
            return ITZTransactionID;
        }

        public String getOrderID() {
            return OrderID;
        }

        public String getSenderMob() {
            return SenderMob;
        }

        public String getSenderName() {
            return SenderName;
        }

        public String getStatus() {
            return Status;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public void setTransCode(String transCode) {
            TransCode = transCode;
        }

        public void setAmount(String amount) {
            Amount = amount;
        }

        public void setBeneficiaryName(String beneficiaryName) {
            BeneficiaryName = beneficiaryName;
        }

        public void setITZTransactionID(String ITZTransactionID) {
            this.ITZTransactionID = ITZTransactionID;
        }

        public void setOrderID(String orderID) {
            OrderID = orderID;
        }

        public void setSenderMob(String senderMob) {
            SenderMob = senderMob;
        }

        public void setSenderName(String senderName) {
            SenderName = senderName;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        public void setTransID(String transID) {
            this.transID = transID;
        }

        public void setRechargeAmount(String rechargeAmount) {
            this.rechargeAmount = rechargeAmount;
        }

        public void setRemittanceType(String remittanceType) {
            this.remittanceType = remittanceType;
        }

        public void setBeneficiaryCode(String beneficiaryCode) {
            this.beneficiaryCode = beneficiaryCode;
        }

        public void setRemitterCode(String remitterCode) {
            this.remitterCode = remitterCode;
        }
    }

    /**
     * Asks the server to send a new OTP for the stored transaction. The replies starting with
     * "Error" or "COMMERROR" and the exact strings "Invalid Input" and "Invalid TPin" end silently
     * after the dialog is dismissed. Any other reply shows "OTP Sent successfully".
     */
    private void UltimaRefundOTP(String transCode, String amount, String remitType, String benefCode, String senderMob) {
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
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.UltimaRefundOTP(appManager.getUserKey(), appManager.getTPin(), TransCode, Amount, remitType, benefCode, SenderMob);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from UltimaRefundOTP : " + result);
                if (result.startsWith("Error"))
                    return;
                else if (result.equals("Invalid Input"))
                    return;
                else if (result.startsWith("COMMERROR"))
                    return;
                else if (result.equals("Invalid TPin"))
                    return;
                else
                    ShowSnackBar("OTP Sent successfully");
                super.onPostExecute(s);
            }
        };
        task.execute();
    }


    /**
     * Builds a long snackbar anchored to mainLayout and recolours its text view with the primary
     * colour before showing it. Each call replaces the stored snackbar with a new one.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Hides the keyboard for the currently focused view, using that view's window token; it does
     * nothing when no view has focus.
     */
    private void hideSoftKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
