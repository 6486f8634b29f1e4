/*
 * Shows a money transfer summary received through intent extras, asks for a four-digit TPIN typed
 * on this screen, and then sends the transfer to the web service once. onCreate copies the extras
 * into fields and text views, and hides the optional channel and multipart rows when they have
 * nothing to show. A TPIN that matches the stored one reveals the confirm button. Its click
 * handler blocks repeat taps, checks the network and calls TransferMoney. TransferMoney runs the
 * web call on a background thread, records the outcome in the local Sql log and opens a
 * PwTransferStatus dialog with the result.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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

public class BankItTransferConfirmActivity extends AppCompatActivity {

    AppManager appManager;
    Sql sql;
    String TAG=this.getClass().getSimpleName();
    Context mContext;
    LinearLayout mainLayout;

    /**
     * Filled from intent extras in onCreate. Any key missing from the extras leaves its field
     * null, so that value shows as empty text and is sent as null.
     */
    String BenefCode,BeneficiaryName,AccountNumber,CustomerMobile,IfscCode,Amount,ServiceCharge,Deduction,Channel,ChannelMesg,
            multiPart,multipartMesg,multiPartAmounts,bankName,transferRequestFrom,remitterMobile;

    /**
     * Elapsed-realtime time of the last confirm tap that was accepted. A tap within 1000 ms of it
     * is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Counts calls to TransferMoney. Only a call made while it is still 0 starts the background
     * request.
     */
    Integer isChecked=0;

    LinearLayout tPinLayout;

    LoadingDialog loadingDialog;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_it_transfer_confirm_layout);
        Bundle extra = getIntent().getExtras();
        // finish() only schedules the close. The rest of onCreate still runs, with every extra
        // field left null.
        if (extra != null) {
            BenefCode = extra.getString("benefCode");
            BeneficiaryName = extra.getString("beneficiaryName");
            AccountNumber = extra.getString("accountNumber");
            CustomerMobile = extra.getString("customerMobile");
            IfscCode = extra.getString("ifscCode");
            Amount = extra.getString("amount");
            ServiceCharge = extra.getString("serviceCharge");
            Deduction = extra.getString("deduction");
            Channel = extra.getString("channel");
            ChannelMesg = extra.getString("ChannelMessage");
            multiPart = extra.getString("multiPart");
            multipartMesg = extra.getString("multipartMesg");
            multiPartAmounts = extra.getString("multiPartAmounts");
            remitterMobile = extra.getString("remitterMobile");
            transferRequestFrom = extra.getString("transferRequestFrom");
            bankName = extra.getString("bankName");
        } else {
            finish();
        }

        Toolbar toolbar =findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loadingDialog =new LoadingDialog(this, R.style.ThemeDialogCustom);

        mContext=BankItTransferConfirmActivity.this.getApplicationContext();
        appManager=new AppManager(mContext);
        appManager.disableAutoFill(BankItTransferConfirmActivity.this);
        sql=new Sql(mContext);

        TextView confirmName=findViewById(R.id.confirm_name);
        mainLayout=findViewById(R.id.mainLayout);
        TextView confirmIfsc=findViewById(R.id.confirm_ifsc);
        LinearLayout ChannelMesgLayout=findViewById(R.id.Channel_messageLayout);
        LinearLayout multiPart1Layout=findViewById(R.id.multiPart1Layout);
        LinearLayout multiPart2Layout=findViewById(R.id.multiPart2Layout);
        TextView channelMesg=findViewById(R.id.channel_message);
        TextView confirmAccount=findViewById(R.id.confirm_account);
        TextView benf_bankName=findViewById(R.id.benef_bank_name);
        TextView confirmAmount=findViewById(R.id.confirm_amount);
        TextView confirmMultiPartMessage=findViewById(R.id.confirm_multiPartMessage);
        TextView confirmMultiPartAmounts=findViewById(R.id.confirm_multiPartAmounts);
        TextView confirmServiceCharge=findViewById(R.id.confirm_serviceCharge);
        TextView confirmDeduction=findViewById(R.id.confirm_deduction);
        TextView resendOtp=findViewById(R.id.resendOtp);
        TextView confirmChannel=findViewById(R.id.confirm_channel);
        final EditText confirmTpin=findViewById(R.id.confirm_tpin);
        tPinLayout=findViewById(R.id.t_pin_layout);

        resendOtp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        final Button confirm_bt=findViewById(R.id.confirm);
        // The button starts hidden and disabled. Only a matching TPIN in the watcher below turns
        // it on.
        confirm_bt.setVisibility(View.GONE);
        confirm_bt.setEnabled(false);

        confirmName.setText(BeneficiaryName);
        confirmIfsc.setText(IfscCode);
        confirmAccount.setText(AccountNumber);
        confirmAmount.setText(Amount);
        confirmServiceCharge.setText(ServiceCharge);
        confirmDeduction.setText(Deduction);
        confirmChannel.setText(Channel);
        benf_bankName.setText(bankName);

        // The channel message row stays visible only when the message is non-null and non-empty.
        if (ChannelMesg != null && ChannelMesg.length() > 0) {
            channelMesg.setText(ChannelMesg);
        } else {
            ChannelMesgLayout.setVisibility(View.GONE);
        }

        // multiPart must equal "Yes" exactly, with that case. When it does, each multipart row is
        // hidden on its own if its text is null or empty. Any other value, null included, hides
        // both rows.
        if (multiPart != null && multiPart.equals("Yes")){
            if (multiPartAmounts != null && multiPartAmounts.length() > 0) {
                confirmMultiPartAmounts.setText(multiPartAmounts);
            } else {
                multiPart2Layout.setVisibility(View.GONE);
            }
            if (multipartMesg != null && multipartMesg.length() > 0) {
                confirmMultiPartMessage.setText(multipartMesg);
            } else {
                multiPart1Layout.setVisibility(View.GONE);
            }
        }else{
            multiPart1Layout.setVisibility(View.GONE);
            multiPart2Layout.setVisibility(View.GONE);
        }

        confirmTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The check runs only when the text is exactly four characters long. For example,
                // typing "1234" compares it with the TPIN stored in AppManager. A match hides the
                // TPIN row and shows the button. A wrong four-digit entry only shows a snackbar,
                // and the check runs again on the next edit that leaves four characters.
                if (s.length() == 4) {
                    appManager.hideSoftKeyBoard(BankItTransferConfirmActivity.this);
                    if (s.toString().equals(appManager.getTPin())){
                        confirm_bt.setVisibility(View.VISIBLE);
                        confirm_bt.setEnabled(true);
                        tPinLayout.setVisibility(View.GONE);
                        // A missing network here is only a warning, and the button stays enabled.
                        // The click handler checks the network again before sending.
                        if (!appManager.isNetworkAvailable()) {
                            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                        }
                    }else{
                        ShowSnackBar(getString(R.string.wrong_tpin));
                    }
                }
            }
        });

        confirm_bt.setOnClickListener(v -> {
            // Ignores quick repeat taps. For example, a tap accepted at 5000 ms makes a tap at
            // 5600 ms log and return, while a tap at 6100 ms goes through.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                Log.d(TAG, "Already Done");
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            // Disabling the button before the request starts means a second tap cannot reach
            // TransferMoney while the first request is running.
            confirm_bt.setEnabled(false);
            TransferMoney(BenefCode,BeneficiaryName,AccountNumber,Channel,CustomerMobile,Amount);
        });
    }
    /**
     * Set inside doInBackground on the worker thread. It is a second check that lets the web
     * request be issued only once per activity.
     */
    boolean isCalled = false;

    private void TransferMoney(final String benefCode, final String beneficiaryName, final String accountNumber, final String channel, final String customerMobile, final String amount) {
        // isChecked and isCalled guard against submitting the same transfer twice
        if (isChecked == 0) {
            isChecked = isChecked + 1;
            new AsyncTask<String, Integer, String>() {
                // The background call hands its reply to onPostExecute through this field, because
                // doInBackground always returns null.
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                }

                @Override
                protected String doInBackground(String... strings) {
                    if (!isCalled) {
                        isCalled = true;
                        try {
                            // Sends the stored user key and TPIN from AppManager. remitterMobile,
                            // BeneficiaryName, IfscCode, transferRequestFrom and bankName come
                            // straight from the activity fields rather than from the method
                            // parameters.
                            result = new WebServices(mContext).BankItTransferMoneyNEW(appManager.getUserKey(), appManager.getTPin(), remitterMobile,
                                    channel, accountNumber, amount, benefCode, BeneficiaryName, IfscCode, transferRequestFrom, bankName, customerMobile);
                        } catch (Exception e) {
                            // An exception becomes its toString text. That text then goes through
                            // the same prefix checks in onPostExecute as a server reply.
                            result = e.toString();
                        }
                    } else {
                        Log.d(TAG, "Already Transaction is Called");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();

                    // A reply starting with "Error" is replaced by a text that begins with "100".
                    // The status check below therefore marks it "success", and the dialog tells
                    // the user to check the transaction log.
                    if (result.startsWith("Error")) {
                        result = "100" + "Unable to complete. <br/> Please verify in Transaction Log";;
                    }
                    // A communication failure is replaced by the localized message before it is
                    // logged and shown.
                    if (result.startsWith("COMMERROR")) {
                        result = getString(R.string.Unable_to_communicate_with_server);
                    }

                    // The outcome is written to the local app log with the final, possibly
                    // rewritten, result and the current time in milliseconds. This happens before
                    // the status dialog opens.
                    sql.InsertInAppLog(beneficiaryName, "Money Transfer BankIt", channel, "Money Transfer BankIt", amount, result, AppManager.getCurrentMilli());
                    String rechargestatus;

                    // The status depends only on the "100" prefix. For example, "100Done" counts
                    // as success and "200Failed" counts as failure.
                    if (result.startsWith("100")) {
                        rechargestatus = "success";
                    } else {
                        rechargestatus = "failure";
                    }

                    Bundle bundle=new Bundle();
                    bundle.putString("RechargeStatus",rechargestatus);
                    bundle.putString("ResponseResult",result);
                    bundle.putString("AccountNumber",accountNumber );
                    bundle.putString("Amount",amount);

                    // The dialog cannot be cancelled, so the user has to act inside it.
                    // commitAllowingStateLoss lets it be added even if the activity saved its
                    // state while the request was running.
                    PwTransferStatus DF=new PwTransferStatus();
                    DF.setCancelable(false);
                    DF.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(DF, "Transaction").commitAllowingStateLoss();
                }
            }.execute();
        }else{
            Log.d(TAG, isChecked+"Times isChecked transaction");
        }
    }

    public void ShowSnackBar(String message)
    {
        // The long snackbar is anchored on mainLayout. Its text view, found through Material's
        // snackbar_text id, is recoloured with colorPrimary.
        Snackbar snackbar= Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView =snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // The Up arrow hides the keyboard and closes this screen without sending a transfer.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(BankItTransferConfirmActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
