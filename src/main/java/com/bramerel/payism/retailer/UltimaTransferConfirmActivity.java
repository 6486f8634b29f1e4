/*
 * Shows a transfer summary passed in as intent extras, asks for the TPIN, and on a match hands the
 * transfer details back to the caller with RESULT_OK and closes. The caller in this program,
 * UltimaTransferMoneyActivity, starts it for a result and sends the transfer itself from the
 * returned extras. The extras are copied into fields once in onCreate, and the click handlers read
 * them later. The resend link runs a background web request and reports the outcome in a snackbar.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

public class UltimaTransferConfirmActivity extends AppCompatActivity {
    AppManager appManager;
    LoadingDialog loadingDialog;
    /**
     * Each field holds one extra, read with the key shown in onCreate. Any of them is null when
     * its key is missing, and the views show them exactly as received.
     */
    String BenefCode,BeneficiaryName,AccountNumber,CustomerMobile,IfscCode,Amount,ServiceCharge,Deduction,Channel,ChannelMesg,multiPart,multipartMesg,multiPartAmounts;
    Context mContext;
    LinearLayout mainLayout;
    Sql sql;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ultima_transfer_confirm_layout);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            BenefCode = bundle.getString("benefCode");
            BeneficiaryName = bundle.getString("beneficiaryName");
            AccountNumber = bundle.getString("accountNumber");
            CustomerMobile = bundle.getString("customerMobile");
            IfscCode = bundle.getString("ifscCode");
            Amount = bundle.getString("amount");
            ServiceCharge = bundle.getString("serviceCharge");
            Deduction = bundle.getString("deduction");
            Channel = bundle.getString("channel");
            ChannelMesg = bundle.getString("ChannelMessage");
            multiPart = bundle.getString("multiPart");
            multipartMesg = bundle.getString("multipartMesg");
            multiPartAmounts = bundle.getString("multiPartAmounts");

        }else{
            // finish() only asks for the screen to close, so the rest of onCreate still runs, with
            // every field left null.
            finish();
        }


        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        loadingDialog=new LoadingDialog(this,R.style.ThemeDialogCustom);
        // The application context is used for AppManager, Sql, the toast and the snackbar text
        // colour.
        mContext = getApplicationContext();
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(this);
        sql = new Sql(mContext);

        TextView confirm_name = findViewById(R.id.confirm_name);
        final EditText confirm_tpin = findViewById(R.id.confirm_tpin);
        mainLayout = findViewById(R.id.mainLayout);
        TextView confirm_ifsc = findViewById(R.id.confirm_ifsc);
        LinearLayout Channel_messageLayout = findViewById(R.id.Channel_messageLayout);
        LinearLayout multiPart1Layout = findViewById(R.id.multiPart1Layout);
        LinearLayout multiPart2Layout = findViewById(R.id.multiPart2Layout);
        TextView channel_message = findViewById(R.id.channel_message);
        TextView confirm_account = findViewById(R.id.confirm_account);
        TextView confirm_amount = findViewById(R.id.confirm_amount);
        TextView confirm_multiPartMessage = findViewById(R.id.confirm_multiPartMessage);
        TextView confirm_multiPartAmounts = findViewById(R.id.confirm_multiPartAmounts);
        TextView confirm_serviceCharge = findViewById(R.id.confirm_serviceCharge);
        TextView confirm_deduction = findViewById(R.id.confirm_deduction);
        TextView resendOtp = findViewById(R.id.resendOtp);
        TextView confirm_channel = findViewById(R.id.confirm_channel);
        final EditText remitterOtp = findViewById(R.id.remitterOtp);
        resendOtp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        ImageView dialog_close = findViewById(R.id.dialog_close);
        confirm_name.setText(BeneficiaryName);
        confirm_ifsc.setText(IfscCode);
        confirm_account.setText(AccountNumber);
        confirm_amount.setText(Amount);
        confirm_serviceCharge.setText(ServiceCharge);
        confirm_deduction.setText(Deduction);
        confirm_channel.setText(Channel);

        /***
         * Hide or show the Channel message layout
         */
        if (ChannelMesg != null && ChannelMesg.length() > 0) {
            channel_message.setText(ChannelMesg);
        }else{
            Channel_messageLayout.setVisibility(View.GONE);
        }


        /***
         * Hide or show the multiparts layout
         */
        if (multiPart != null && multiPart.equals("Yes")) {
            if (multiPartAmounts != null && multiPartAmounts.length() > 0) {
                confirm_multiPartAmounts.setText(multiPartAmounts);
            }else{
                multiPart2Layout.setVisibility(View.GONE);
            }
            if (multipartMesg != null && multipartMesg.length() > 0) {
                confirm_multiPartMessage.setText(multipartMesg);
            }else{
                multiPart1Layout.setVisibility(View.GONE);
            }
        }else{
            multiPart1Layout.setVisibility(View.GONE);
            multiPart2Layout.setVisibility(View.GONE);
        }


        resendOtp.setOnClickListener(v ->{
              // Resends for the beneficiary code that came in the extras. The mobile number is
              // taken from the CustomerMobile field inside the task.
              ResendOTPAddBEnef(BenefCode);
        });

        confirm_tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // onTextChanged fires on every edit, so the keyboard is hidden each time the text
                // reaches exactly 4 characters. Typing more is not blocked here.
                if (confirm_tpin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(UltimaTransferConfirmActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        remitterOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same as the TPIN watcher, but the keyboard is hidden at 6 characters.
                if (remitterOtp.getText().toString().length() == 6) {
                    appManager.hideSoftKeyBoard(UltimaTransferConfirmActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Button confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(v -> {

            // An empty TPIN gets a toast; every other failure on this screen uses the snackbar.
            if (confirm_tpin.getText().toString().equals("")) {
                Toast.makeText(mContext, "Please enter Tpin to confirmation", Toast.LENGTH_SHORT).show();
            } else {
                // The typed TPIN is compared with the value AppManager returns, here on the
                // device, with no server call.
                if (confirm_tpin.getText().toString().equals(appManager.getTPin())) {
                    // The network check comes only after a matching TPIN, so the result is
                    // returned only while a connection is available.
                    if (!appManager.isNetworkAvailable()) {
                        ShowSnackBar("No any internet connection found!");
                        return;
                    }

                    // Only seven of the extras go back, and
                    // UltimaTransferMoneyActivity.onActivityResult reads these same keys. Service
                    // charge, deduction and the channel and multipart messages are not returned.
                    Intent intent=new Intent();
                    intent.putExtra("benefCode",BenefCode);
                    intent.putExtra("beneficiaryName",BeneficiaryName);
                    intent.putExtra("accountNumber",AccountNumber);
                    intent.putExtra("customerMobile",CustomerMobile);
                    intent.putExtra("ifscCode",IfscCode);
                    intent.putExtra("amount",Amount);
                    intent.putExtra("channel",Channel);
                    setResult(RESULT_OK,intent);
                    finish();

                } else {
                    ShowSnackBar("Wrong Tpin");
                }
            }


        });


    }


    /**
     * Checks the network and then runs the resend request off the UI thread, with the loading
     * dialog shown until the reply arrives.
     */
    private void ResendOTPAddBEnef(String benefID) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
            return;
        }

        new AsyncTask<String, Integer, String>() {
            String result, mobile, benefCode;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // The mobile number and beneficiary code are copied into task fields on the UI
                // thread before doInBackground reads them.
                mobile = CustomerMobile;
                benefCode = benefID;
            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    WebServices webServices = new WebServices(UltimaTransferConfirmActivity.this.mContext);
                    result = webServices.UltimaResendBenefOTP(appManager.getUserKey(), appManager.getTPin(), mobile, benefCode);

                } catch (Exception e) {
                    // An exception becomes its toString text, so result still holds a string for
                    // onPostExecute to classify.
                    result = e.toString();
                }
                // The reply travels through the result field rather than the return value, so s in
                // onPostExecute is null.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();
                Log.e(getClass().getSimpleName(), "Result from ResendOTPCustomer : " + result);
                // Replies starting with "Error" or "COMMERROR" both show the same failure text.
                // "Invalid Input" and "Invalid TPin" must match exactly, and any other reply is
                // reported as a sent OTP.
                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to create OTP");
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar("Unable to create OTP");
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                } else {
                    ShowSnackBar("OTP Sent successfully");
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }



    /**
     * The snackbar is anchored on mainLayout, which must already be set, and its text view, found
     * by R.id.snackbar_text, is recoloured to colorPrimary.
     */
    public void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackbar_text;
        snackbar_text = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbar_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the Up button sets no result, so the caller gets RESULT_CANCELED and
        // does not start a transfer.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(UltimaTransferConfirmActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




}
