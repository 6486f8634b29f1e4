/*
 * Lets a retailer look up an earlier transfer by date, account number and amount, and then ask for
 * its refund with an OTP. The confirm button checks the three inputs and starts a background
 * search. A reply prefixed "100" carries a JSON array, and ExtractDataFromJSON shows its first
 * record and keeps that record's codes in fields. Only then are the submit and resend buttons
 * given a click listener, so the refund and OTP-resend calls send the codes kept from a search.
 * Each web call runs in its own AsyncTask behind the shared loading dialog, and problems are
 * reported through snackbars.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Clicks go through onClick, which switches on the view id. The date field and confirm button are
 * registered in onCreate; the submit and resend buttons are registered only when a transaction has
 * been shown.
 */
public class ItzRefundProcess extends AppCompatActivity implements View.OnClickListener{

    Context mContext;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private String TAG = "ItzRefundProcess ";
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    LinearLayout refundView;
    private TextView time,transID,custNo,recharge,product,servCharge,balance,
            status,operatorID,responseText,resendOtp;
    private ImageView operatorImage;
    private EditText otp;
    private LinearLayout statusLayout,resendLayout;
    private Button submitButton;
    LinearLayout account_details_layout;
    /**
     * Last picked date in makeDate's day_month_year form. The search reads the date field's text,
     * not this field.
     */
    String dateString;
    EditText dialogDate, dialog_account,dialog_amount;
    /**
     * Codes of the transaction last shown by ExtractDataFromJSON. They are null until a search
     * succeeds and are then sent by the refund and OTP-resend calls.
     */
    private String SenderMob,ItzTransID,TransCode,OrderID;
    /**
     * Date the picker opens on. It starts as today's date from onCreate and then follows each
     * pick. The month is zero-based, as Calendar gives it.
     */
    int dialogDay, dialogYear, dialogMonth;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itz_refund_process);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        refundView=findViewById(R.id.refundView);

        setSupportActionBar(myToolbar);
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        mainLayout = findViewById(R.id.mainLayout);
        account_details_layout = findViewById(R.id.account_details_layout);
        time = findViewById(R.id.translog_time);
        transID = findViewById(R.id.translog_transID);
        custNo = findViewById(R.id.translog_custNo);
        recharge = findViewById(R.id.translog_recharge);
        product = findViewById(R.id.translog_product);
        servCharge = findViewById(R.id.translog_serviceCharge);
        operatorImage = findViewById(R.id.translog_operator_image);
        statusLayout = findViewById(R.id.translog_statusLayout);
        status = findViewById(R.id.translog_status);
        balance = findViewById(R.id.translog_balance);
        operatorID = findViewById(R.id.translog_operatorID);
        submitButton = findViewById(R.id.submitButton);
        resendOtp=findViewById(R.id.resendOtp);
        resendLayout = findViewById(R.id.resendLayout);
        responseText=findViewById(R.id.response);
        otp=findViewById(R.id.otp);

        /*Date Picker*/
        dialogDate = findViewById(R.id.dialog_date);
        dialog_account = findViewById(R.id.dialog_account);
        dialog_amount= findViewById(R.id.dialog_amount);
        Button confirm = findViewById(R.id.confirm);
        // At first only the date field and the confirm button listen. Submit and resend get this
        // listener in ExtractDataFromJSON.
        dialogDate.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // Seeds the picker with today's year, zero-based month and day.
        Calendar calendar = Calendar.getInstance();
        dialogYear = calendar.get(Calendar.YEAR);
        dialogMonth = calendar.get(Calendar.MONTH);
        dialogDay = calendar.get(Calendar.DAY_OF_MONTH);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_date:
                try {
                    // The callback stores the pick both as field text and as the picker's next
                    // starting date, so reopening the picker shows the last choice.
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance(
                            (view12, year, monthOfYear, dayOfMonth) -> {
                                String day = (makeDate(dayOfMonth,monthOfYear,year));
                                dateString = day;

                                dialogYear = year;
                                dialogMonth = monthOfYear;
                                dialogDay = dayOfMonth;
                                dialogDate.setText(day);
                            }, dialogYear, dialogMonth, dialogDay);
                    // Dates after today cannot be chosen.
                    dialog.setMaxDate(Calendar.getInstance());
                    dialog.autoDismiss(true);
                    dialog.show(getSupportFragmentManager(),"tag");


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.confirm:
                // The checks run in the order date, account, amount. The first empty one is
                // reported in a toast and no search starts.
                if (dialogDate.getText().toString().equals("")){
                    Toast.makeText(mContext, getString(R.string.choose_date), Toast.LENGTH_SHORT).show();
                }else if (dialog_account.getText().toString().equals("")){
                    Toast.makeText(mContext, getString(R.string.enter_account_number), Toast.LENGTH_SHORT).show();
                }else if (dialog_amount.getText().toString().equals("")){
                    Toast.makeText(mContext, getString(R.string.hint_amount), Toast.LENGTH_SHORT).show();
                }else {
                    // Account and amount are sent as typed; this code checks only that they are
                    // not empty.
                    if (appManager.isNetworkAvailable()){
                        ITZSearchTransForRefund(dialogDate.getText().toString(),dialog_account.getText().toString(),dialog_amount.getText().toString());

                    } else {
                        Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Resends the OTP for the OrderID kept from the shown transaction.
            case R.id.resendOtp:
                if (appManager.isNetworkAvailable()){
                    ITZResendOTP(OrderID);
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                break;
            case R.id.submitButton:
                hideSoftKeyBoard();
                // An empty OTP and one shorter than 4 characters get different messages. An OTP of
                // 4 or more characters is passed to the refund call together with the stored
                // codes.
                if (otp.getText().toString().equals("")){
                    ShowSnackBar(getString(R.string.enter_otp));
                }else if (otp.getText().length() < 4){
                    ShowSnackBar(getString(R.string.hint_Valid_OTP));
                }else {
                    if (appManager.isNetworkAvailable()){
                        ITZProcessRefund(ItzTransID,TransCode,SenderMob,otp.getText().toString());
                    } else {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    }
                }
                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {

            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts the picker's zero-based month and pads day and month to two digits. For example,
     * day 5 and month 0 give "05_01_" followed by the year. %02d only pads to a minimum width, so
     * a four-digit year stays unchanged.
     */
    private static String makeDate(int dayOfMonth, int month, int year) {
        String dayOfMonthString;
        String monthString;
        month = month + 1;
        dayOfMonthString = String.format("%02d", dayOfMonth);
        monthString = String.format("%02d", month);
        String yearString = String.format("%02d",year);

        return dayOfMonthString + "_" + monthString + "_" + yearString;
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void ExtractDataFromJSON(String activationResult) {
        try {
            // Parses what follows the "100" prefix as a JSON array and uses only its first object.
            // An empty array or any missing key throws and is handled by the catch below.
            JSONArray jsonArray = new JSONArray(activationResult);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            TransactionDetails transactionDetails = new TransactionDetails();
            transactionDetails.setTimeStamp(jsonObject.getString("TimeStamp"));
            transactionDetails.setBeneficiaryName(jsonObject.getString("BeneficiaryName"));
            transactionDetails.setSenderName(jsonObject.getString("SenderName"));
            transactionDetails.setAmount(jsonObject.getString("Amount"));
            transactionDetails.setStatus(jsonObject.getString("Status"));
            transactionDetails.setTransCode(jsonObject.getString("TransCode"));
            transactionDetails.setOrderID(jsonObject.getString("OrderID"));
            transactionDetails.setSenderMob(jsonObject.getString("SenderMob"));
            transactionDetails.setITZTransactionID(jsonObject.getString("ITZTransactionID"));

            // The refund section is revealed and its buttons wired only after all nine keys have
            // been read. A record missing a key therefore never makes submit or resend usable.
            refundView.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(this);
            resendOtp.setOnClickListener(this);

            time.setText(transactionDetails.getTimeStamp());
            transID.setText(transactionDetails.getTransCode());
            custNo.setText(transactionDetails.getSenderMob());
            recharge.setText(String.format("%s %s", getString(R.string.rs), transactionDetails.getAmount()));
            product.setText(transactionDetails.getSenderName());
            servCharge.setText("--");
            servCharge.setVisibility(View.GONE);
            OperatorImageSwitcher operatorImageSwitcher = new OperatorImageSwitcher(getApplicationContext());
            // The operator icon uses the fixed "IMPS" key, not a value from the reply.
            operatorImage.setImageDrawable(operatorImageSwitcher.GetOperatorImage("IMPS"));

            // The status comparison ignores case. SUCCESS paints the status green and hides the
            // resend row, FAILED paints it red, and any other text paints it orange and leaves
            // resend visible.
            if (transactionDetails.getStatus().toUpperCase().equals("SUCCESS")) {
                resendLayout.setVisibility(View.GONE);
                statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                status.setText(transactionDetails.getStatus());
            } else if (transactionDetails.getStatus().toUpperCase().equals("FAILED")) {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                status.setText(transactionDetails.getStatus());
            } else {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                status.setText(transactionDetails.getStatus());
            }

            balance.setVisibility(View.GONE);
            // The operator-ID row shows the transaction's OrderID.
            operatorID.setText(transactionDetails.getOrderID());

            // Keeps the codes that the submit and resend handlers send later.
            TransCode = transactionDetails.getTransCode();
            OrderID = transactionDetails.getOrderID();
            SenderMob = transactionDetails.getSenderMob();
            ItzTransID=transactionDetails.getITZTransactionID();

        }catch (Exception e){
            // On any failure the search form is shown again so another search can be made, and a
            // no-data message appears.
            Log.e(TAG," Error from ExtractDataFromJSON : "+ e.toString());
            account_details_layout.setVisibility(View.VISIBLE);
            ShowSnackBar(getString(R.string.No_data_available));
        }
    }

    /**
     * Plain holder for one parsed record. Its fields are filled from the JSON keys of the same
     * names.
     */
    private class TransactionDetails{
        String TimeStamp, BeneficiaryName, SenderName, Amount, Status, TransCode, OrderID,
                ITZTransactionID, SenderMob;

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

        @SuppressWarnings("SameParameterValue")
        public void setTransCode(String transCode) {
            TransCode = transCode;
        }

        public void setAmount(String amount) {
            Amount = amount;
        }

        public void setBeneficiaryName(String beneficiaryName) {
            BeneficiaryName = beneficiaryName;
        }

        @SuppressWarnings("SameParameterValue")
        public void setITZTransactionID(String ITZTransactionID) {
            this.ITZTransactionID = ITZTransactionID;
        }

        @SuppressWarnings("SameParameterValue")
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
    }

    @SuppressLint("StaticFieldLeak")
    private void ITZSearchTransForRefund(String Date, String Account, String Amount){
        // doInBackground runs off the main thread, while onPreExecute and onPostExecute run on the
        // UI thread. The dialog and views are therefore touched only in those two methods.
        new AsyncTask<String, Integer, String>() {
            // Carries the reply or exception text from doInBackground to onPostExecute.
            // doInBackground returns null, so onPostExecute reads this field and not its s
            // argument.
            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext)
                            .ITZSearchTransForRefund(appManager.getUserKey(), appManager.getTPin(),Date,Account,Amount);

                }catch (Exception e){
                    // An exception becomes its toString text, which then goes through the same
                    // reply checks as a normal reply.
                    result = e.toString();
                }
                return null;
            }

            @SuppressWarnings("IfCanBeSwitch")
            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG,"Result from ITZSearchTransForRefund : "+result);

                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to Refund ITZSearchTransfer");
                }else if (result.startsWith("COMMERROR")){
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }else if (result.equals("Invalid Input")){
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }else if (result.equals("Invalid TPin")){
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }else if (result.equals("NOTRANSACTION")||result.contains("No Transactions Found")){
                    ShowSnackBar(getString(R.string.No_any_transaction_available));
                }else if (result.equals("100[]")) {
                    ShowSnackBar(getString(R.string.No_data_available));
                }else {
                    // A reply that matches none of the checks above and does not start with "100"
                    // leaves the screen as it was.
                    if (result.startsWith("100")) {
                        // Hides the search form; ExtractDataFromJSON shows it again if parsing
                        // fails.
                        account_details_layout.setVisibility(View.GONE);
                        // Drops the three-character status prefix. For example, "100[{...}]"
                        // becomes "[{...}]" for ExtractDataFromJSON.
                        result = result.substring(3);
                        ExtractDataFromJSON(result);
                    }




                }


                super.onPostExecute(s);
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void ITZProcessRefund(String ITZTransID, String TransCode, String SenderMobile, String OTP){
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Sends the stored transaction codes and the typed OTP, along with the user
                    // key and TPIN from AppManager.
                    result = new WebServices(getApplicationContext())
                            .ITZProcessRefund(appManager.getUserKey(), appManager.getTPin(),ITZTransID,TransCode,SenderMobile,OTP);

                }catch (Exception e){
                    result = e.toString();
                }
                return null;
            }

            @SuppressWarnings("IfCanBeSwitch")
            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG,"Result from ITZProcessRefund : "+result);

                // Known error replies show a snackbar. Any other text is taken as the service's
                // answer: it is shown on the response line and the resend row is hidden.
                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to process refund");
                }else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }else {

                   responseText.setVisibility(View.VISIBLE);
                    responseText.setText(String.format("Message : %s", result));

                    resendLayout.setVisibility(View.GONE);


                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void ITZResendOTP(String OrderID){
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Asks the service to resend the refund OTP for the given order, with the same
                    // user key and TPIN as the other calls.
                    result = new WebServices(getApplicationContext())
                            .ITZResendOTP(appManager.getUserKey(), appManager.getTPin(),OrderID);

                }catch (Exception e){
                    result = e.toString();
                }
                return null;
            }

            @SuppressWarnings("IfCanBeSwitch")
            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG,"Result from EkoResendRefundOTP : "+result);

                // A reply that matches none of the four error forms is reported as a sent OTP.
                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to resend OTP");
                }else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                }else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                }else {

                    ShowSnackBar("OTP Sent successfully");
                }
                super.onPostExecute(s);
            }
        }.execute();
    }
    /**
     * Builds a long snackbar on mainLayout and recolours its message through the library's
     * snackbar_text view.
     */
    private void ShowSnackBar(String msg){
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void hideSoftKeyBoard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //noinspection ConstantConditions
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
