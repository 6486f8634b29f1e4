/*
 * Activity for refunding a bank transfer: the user enters a transaction date, an account number
 * and an amount, and the screen looks up the matching transaction, shows its details and then
 * sends a refund request confirmed by an OTP. A confirm click checks the inputs and starts
 * BankItSearchTransaction. A reply prefixed with "100" is stripped and handed to
 * ExtractDataFromJSON, which fills the detail views, shows the refund section and stores TransCode
 * and SenderMob. The submit and resend handlers send those two fields, and their click listeners
 * are attached only inside ExtractDataFromJSON. Each web call runs in its own AsyncTask behind the
 * shared loading dialog and turns the reply string into a snackbar or an on-screen message.
 */
package com.bramerel.payism.retailer;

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
 * Handles clicks itself: every clickable view registers this activity as its listener, and onClick
 * dispatches on the view id.
 */
public class BankItRefundProcess extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views of the transaction detail card, filled by ExtractDataFromJSON from the first
     * transaction in the search reply.
     */
    private TextView time, transID, custNo, recharge, servCharge, status, balance;
    /**
     * statusLayout gets a colour that depends on the transaction status; resendLayout becomes
     * visible after a search and is hidden again on a SUCCESS status or after a refund succeeds.
     */
    private LinearLayout statusLayout, resendLayout;
    private LinearLayout mainLayout;
    private ImageView operatorImage;
    private Button submitButton;
    /**
     * Hidden in onCreate and shown only when the refund call replies with exactly "1".
     */
    private TextView responseText;
    /**
     * TransCode and SenderMob are set by ExtractDataFromJSON and stay null until a search
     * succeeds; the refund and resend-OTP calls send them as they are.
     */
    private String OrderID, TransCode, SenderMob;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    private LayoutInflater inflater;
    private EditText otp;
    private TextView resendOtp;
    /**
     * Log tag taken from the runtime class's simple name.
     */
    private String TAG = getClass().getSimpleName();
    private String result;
    LinearLayout account_details_layout;
    EditText dialog_amount ;
    EditText dialog_date ;
    EditText dialog_account ;
    /**
     * Application context, passed to WebServices by the search call.
     */
    Context mContext ;
    String dateString;
    /**
     * Last date chosen in the picker, with the month zero-based as Calendar gives it; onCreate
     * starts these at today so the picker first opens on the current date.
     */
    int dialogYear, dialogMonth, dialogDay;
    String BankItTransID;
    LinearLayout refundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_refund_process);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // Section holding the OTP field and submit button; it stays hidden until a search result
        // is shown.
        refundView = findViewById(R.id.refundView);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The application context is used here and in the web calls, not the activity, so these
        // objects keep no reference to this screen.
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(BankItRefundProcess.this);

        // One dialog instance is shared by all three background calls, each of which shows it
        // before starting and dismisses it when done.
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.mainLayout);
        account_details_layout = findViewById(R.id.account_details_layout);
        time = findViewById(R.id.translog_time);
        transID = findViewById(R.id.translog_transID);
        custNo = findViewById(R.id.translog_custNo);
        recharge = findViewById(R.id.translog_recharge);
        dialog_amount = findViewById(R.id.dialog_amount);
        dialog_date = findViewById(R.id.dialog_date);

        servCharge = findViewById(R.id.translog_serviceCharge);
        operatorImage = findViewById(R.id.translog_operator_image);
        statusLayout = findViewById(R.id.translog_statusLayout);
        status = findViewById(R.id.translog_status);
        balance = findViewById(R.id.translog_balance);
        submitButton = findViewById(R.id.submitButton);
        resendOtp = findViewById(R.id.resendOtp);
        // The resend link starts hidden; its click listener is attached only after a search.
        resendOtp.setVisibility(View.GONE);
        resendLayout = findViewById(R.id.resendLayout);
        responseText = findViewById(R.id.response);
        otp = findViewById(R.id.otp);
        dialog_account = findViewById(R.id.dialog_account);
        Button confirm = findViewById(R.id.confirm);
        // Only the confirm button and the date field get listeners here; submitButton and
        // resendOtp get theirs in ExtractDataFromJSON.
        confirm.setOnClickListener(this);
        dialog_date.setOnClickListener(this);
        // The screen opens showing only the search form; the refund view and the response text
        // stay hidden until the matching calls succeed.
        refundView.setVisibility(View.GONE);
        responseText.setVisibility(View.GONE);
        // Seed the picker with today's year, month and day.
        Calendar c = Calendar.getInstance();
        dialogYear = c.get(Calendar.YEAR);
        dialogMonth = c.get(Calendar.MONTH);
        dialogDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View view) {
        // Each case checks its own inputs first, and any failed check shows a snackbar and returns
        // before a network call is made.
        switch (view.getId()) {
            case R.id.confirm:
                appManager.hideSoftKeyBoard(this);

                // The search inputs are checked in this order: date, account present, account
                // length, amount present, amount leading zero, then network. Only the first
                // failure is reported, and the offending field gets focus.
                if (dialog_date.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_transactiondate));
                    dialog_date.requestFocus();
                    return;
                }

                if (dialog_account.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_account_number));
                    dialog_account.requestFocus();
                    return;
                }

                // Accounts shorter than five characters are rejected; for example "1234" fails and
                // "12345" passes.
                if (dialog_account.getText().toString().length() < 5) {
                    ShowSnackBar(getString(R.string.Invalid_account_number));
                    dialog_account.requestFocus();
                    return;
                }

                if (dialog_amount.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.Please_enter_amount));
                    dialog_amount.requestFocus();
                    return;
                }

                // Any amount beginning with "0" is rejected, so "0", "050" and "0.5" all fail
                // while "500" passes.
                if (dialog_amount.getText().toString().startsWith("0")) {
                    ShowSnackBar(getString(R.string.Invalid_amount));
                    dialog_amount.requestFocus();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }
                // The date goes to the service as the text in the field, which the picker writes
                // in dd/MM/yyyy form.
                BankItSearchTransaction(dialog_account.getText().toString(), dialog_date.getText().toString(),
                        dialog_amount.getText().toString());
                break;

            // The picker reopens on the last chosen date and caps it at today, so future dates
            // cannot be picked; any exception while building or showing it is only printed.
            case R.id.dialog_date:
                try {
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog
                            .newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerFragmentDialog view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // Keep the picked values so the next opening of the picker
                                    // starts on this date, and show the formatted text in the
                                    // field.
                                    dateString = makeDate(dayOfMonth, monthOfYear, year);
                                    dialogYear = year;
                                    dialogMonth = monthOfYear;
                                    dialogDay = dayOfMonth;
                                    dialog_date.setText(dateString);

                                }
                            }, dialogYear, dialogMonth, dialogDay);
                    dialog.setMaxDate(Calendar.getInstance());
                    dialog.autoDismiss(true);
                    dialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.submitButton:
                // hide soft keyboard
                appManager.hideSoftKeyBoard(this);

                // The OTP must be present and at least four characters long; the refund uses
                // TransCode and SenderMob from the last successful search.
                if (otp.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_otp));

                    return;
                }

                if (otp.getText().length() < 4) {
                    ShowSnackBar(getString(R.string.hint_Valid_OTP));

                    return;
                }

                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }
                BankItProcessRefund(TransCode, SenderMob, otp.getText().toString());
                break;

            // Asks the service to send a new OTP for the transaction loaded by the last search.
            case R.id.resendOtp:
                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }
                BankItResendRefundOTP(TransCode);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dd/MM/yyyy string. monthOfYear is zero-based as the picker gives it, so 1 is added;
     * for example day 5 and monthOfYear 0 give "05/01/" followed by the year. %02d pads only
     * values below 10, so a four-digit year is written unchanged.
     */
    private static String makeDate(int dayOfMonth, int monthOfYear, int year) {
        StringBuilder mdate = new StringBuilder();
        mdate.append(String.format("%02d", dayOfMonth));
        mdate.append('/');
        mdate.append(String.format("%02d", monthOfYear + 1));
        mdate.append('/');
        mdate.append(String.format("%02d", year));

        return  mdate.toString();
    }

    /**
     * Receives the search reply with its "100" prefix already removed. The layout switches to the
     * refund view before parsing, so if a key is missing getString throws a JSONException, which
     * is caught and logged, and the fields set after that point, TransCode and SenderMob among
     * them, keep their earlier values.
     */
    private void ExtractDataFromJSON(String result) {
        try {
            account_details_layout.setVisibility(View.GONE);
            refundView.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.VISIBLE);
            // Attaching the listeners here is what limits submit and resend to after a transaction
            // has been loaded.
            submitButton.setOnClickListener(this);
            resendOtp.setOnClickListener(this);

            JSONArray jsonArray = new JSONArray(result);
            // Only the first transaction in the array is read; the empty "100[]" reply is handled
            // by the caller before this method runs.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            TransactionDetails TransactionDetails = new TransactionDetails();

            TransactionDetails.setTimeStamp(jsonObject.getString("TimeStamp"));
            TransactionDetails.setTransID(jsonObject.getString("TransID"));
            TransactionDetails.setStatus(jsonObject.getString("CurrentStatus"));
            TransactionDetails.setTransCode(jsonObject.getString("TransCode"));
            TransactionDetails.setRechargeAmount(jsonObject.getString("RechargeAmount"));
            TransactionDetails.setSenderMob(jsonObject.getString("RemitterMobile"));
            TransactionDetails.setRemittanceType(jsonObject.getString("RemittanceType"));
            TransactionDetails.setBeneficiaryCode(jsonObject.getString("BeneficiaryCode"));

            time.setText(TransactionDetails.getTimeStamp());
            transID.setText(TransactionDetails.getTransID());
            custNo.setText(TransactionDetails.getSenderMob());

            // The amount is shown after the rs currency string, separated by a space.
            recharge.setText(String.format("%s %s", getString(R.string.rs), TransactionDetails.getRechargeAmount()));
            servCharge.setText("--");
            servCharge.setVisibility(View.GONE);

            // The operator image is always looked up with the "IMPS" key, whatever the
            // transaction's remittance type.
            operatorImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext())
                    .GetOperatorImage("IMPS"));

            // The status is compared after upper-casing, so "success" also matches: SUCCESS gives
            // green and hides the OTP and resend section, FAILURE gives red, and any other status
            // gives orange, with the raw status text shown in every case.
            if (TransactionDetails.getStatus().toUpperCase().equals("SUCCESS")) {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                status.setText(TransactionDetails.getStatus());
                resendLayout.setVisibility(View.GONE);
            } else if (TransactionDetails.getStatus().toUpperCase().equals("FAILURE")) {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                status.setText(TransactionDetails.getStatus());
            } else {
                statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                status.setText(TransactionDetails.getStatus());
            }
            balance.setVisibility(View.GONE);
            // Saved for the submit and resend handlers, which send these values to the service.
            TransCode = TransactionDetails.getTransCode();
            SenderMob = TransactionDetails.getSenderMob();

        } catch (Exception e) {
            Log.e(TAG, " Error from ExtractDataFromJSON : " + e.toString());
        }
    }

    /**
     * The web reply is kept in the task's own result field, and doInBackground returns null, so
     * onPostExecute reads that field and not its parameter s. An exception becomes its toString
     * text, which usually begins with the exception class name, matches none of the known replies
     * and is shown as is in the final branch.
     */
    public  void  BankItSearchTransaction(String AccNumber,String Date,String Amount){
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext)
                            .BankItSearchTransaction(appManager.getUserKey(), appManager.getTPin(),
                                    AccNumber,Date,Amount);

                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();

                Log.e(TAG, "Result from UltimaSearchTransaction : " + result);

                // The order of the checks matters: the exact "100[]" reply is matched before the
                // general "100" prefix, so an empty list shows the no-data message instead of
                // being parsed. A reply such as "100[{...}]" loses its first three characters and
                // becomes "[{...}]" for ExtractDataFromJSON.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_Search_Ultima_Transaction));
                    return;
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));

                } else if(result.equals("NOTRANSACTION") || result.contains("No Transactions Found")){
                    ShowSnackBar(getString(R.string.No_any_transaction_available));

                }else if(result.equals("100[]")){
                    ShowSnackBar(getString(R.string.No_data_available));

                }else {
                    if (result.startsWith("100")) {
                        result = result.substring(3);
                        ExtractDataFromJSON(result);

                    } else {
                        // Replies that match none of the known forms, including exception text,
                        // are shown to the user word for word.
                        ShowSnackBar(result);

                    }
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Sends the refund request with the stored transaction code, the remitter mobile and the typed
     * OTP, using the same background pattern as the search, with the reply held in the task's
     * result field.
     */
    private void BankItProcessRefund(String transCode, String senderMob, String Otp) {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext())
                            .BankItProcessRefund(appManager.getUserKey(), appManager.getTPin(),
                                    transCode, senderMob, Otp);

                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();

                Log.e(TAG, "Result from ITZProcessRefund : " + result);

                // An "Error" prefix or "Invalid Input" ends here after a message is shown.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));

                } else {
                    // Only the exact reply "1" counts as success: it shows the fixed confirmation
                    // text and hides the resend section, and any other reply is shown raw in a
                    // snackbar.
                    if (result.equals("1")) {
                        responseText.setVisibility(View.VISIBLE);
                        responseText.setText("Message : Refund process successfully done.");

                        resendLayout.setVisibility(View.GONE);
                    } else {
                        ShowSnackBar(result);
                    }
                }

                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Requests a fresh OTP for the given transaction code, with the same show, call and dismiss
     * pattern as the other two calls.
     */
    private void BankItResendRefundOTP(String transCode) {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext())
                            .BankItResendRefundOTP(appManager.getUserKey(), appManager.getTPin(),
                                    transCode);

                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();

                Log.e(TAG, "Result from UltimaRefundOTP : " + result);

                // error responses are ignored silently
                if (result.startsWith("Error")
                        || result.equals("Invalid Input")
                        || result.startsWith("COMMERROR")
                        || result.equals("Invalid TPin")) {
                    return;
                }

                // Any reply not caught by the check above, whatever its content, shows the
                // OTP-sent message.
                ShowSnackBar(getString(R.string.hint_otpsuccess));

                super.onPostExecute(s);
            }
        }.execute();
    }


    /**
     * Shows a long snackbar anchored to mainLayout, and recolours its text by finding the
     * snackbar's text view and applying colorPrimary.
     */
    private void ShowSnackBar(String message) {
        Snackbar snack = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snack.show();
    }

    /**
     * Hides the soft keyboard for the view that currently has focus, and does nothing when no view
     * has focus.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Holder for one parsed transaction. ExtractDataFromJSON sets eight of its fields through the
     * setters, and the remaining fields stay null. Being a non-static inner class, each instance
     * keeps a reference to the activity.
     */
    private class TransactionDetails {
        String SenderName;
        String Amount;
        String BeneficiaryName;
        String ITZTransactionID;
        String TransCode;
        String OrderID;
        String SenderMob;
        String Status;
        String TimeStamp;
        /**
         * Unlike most fields here, transID starts lower-case; its getter and setter use that same
         * spelling.
         */
        String transID;
        private String remitterCode;
        private String beneficiaryCode;
        private String remittanceType;
        private String rechargeAmount;

        public String getBeneficiaryCode() {
            return beneficiaryCode;
        }

        public String getRemitterCode() {
            return remitterCode;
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

        /**
         * Plain setters that store the given value unchanged, with no trimming or null checks.
         */
        public void setTransCode(String TransCode) {
            this.TransCode = TransCode;
        }

        public void setAmount(String Amount) {
            this.Amount = Amount;
        }

        public void setBeneficiaryName(String BeneficiaryName) {
            this.BeneficiaryName = BeneficiaryName;
        }

        public void setITZTransactionID(String ITZTransactionID) {
            this.ITZTransactionID = ITZTransactionID;
        }

        public void setOrderID(String OrderID) {
            this.OrderID = OrderID;
        }

        public void setSenderMob(String SenderMob) {
            this.SenderMob = SenderMob;
        }

        public void setSenderName(String SenderName) {
            this.SenderName = SenderName;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public void setTimeStamp(String TimeStamp) {
            this.TimeStamp = TimeStamp;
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


}
