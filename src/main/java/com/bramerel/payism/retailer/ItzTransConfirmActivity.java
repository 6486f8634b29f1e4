/*
 * Shows the details of a pending transfer, passed in through the launching intent's extras, and
 * asks the user to confirm it with their TPIN. The TPIN is checked locally against the one
 * AppManager holds. If it matches and the network is up, the same intent is returned with
 * RESULT_OK, with capitalised copies of key values added, and the screen closes. No transfer
 * request is made here.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.google.android.material.snackbar.Snackbar;

public class ItzTransConfirmActivity extends AppCompatActivity {
    String TAG = getClass().getSimpleName();
    LinearLayout mainLayout;
    Toolbar myToolbar;
    Snackbar snackbar;
    LoadingDialog loadingDialog;
    Activity activity;
    AppManager appManager;
    /**
     * Copies of the intent extras, read once in onCreate. RecMobile and RecID come from the
     * "SenderMobile" and "SenderId" keys.
     */
    String Service,Channel,Bank,Amount,Name,RecMobile,Account,CustMobile,RecID,Deduction,
            MultiPart,MultiPartMessage,MultiPartAmounts;
    Context mContext;
    Sql sql;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_confirm_layout);
        // Without extras the screen closes at once, and the return skips all of the view setup
        // below.
        Bundle extras = getIntent().getExtras();
        try {
            if (extras != null) {
                Name = extras.getString("Name");
                Account = extras.getString("Account");
                Bank = extras.getString("Bank");
                RecMobile = extras.getString("SenderMobile");
                RecID = extras.getString("SenderId");
                CustMobile = extras.getString("CustMobile");
                Amount = extras.getString("amount");
                Service = extras.getString("service");
                Deduction = extras.getString("deduction");
                Channel = extras.getString("channel");
                MultiPart = extras.getString("multiPart");
                MultiPartMessage = extras.getString("multiPartMessage");
                MultiPartAmounts = extras.getString("multiPartAmounts");

            } else {
                Log.d(TAG, "Transaction Details not found");
                finish();
                return;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

        mainLayout = findViewById(R.id.mainLayout);
        myToolbar = findViewById(R.id.my_toolbar);
        TextView name = findViewById(R.id.confirm_name);
        TextView mobile_no = findViewById(R.id.confirm_mobile);
        TextView bank = findViewById(R.id.confirm_bank);
        TextView account = findViewById(R.id.confirm_account);
        TextView amount = findViewById(R.id.confirm_amount);
        TextView serviceCharge = findViewById(R.id.confirm_serviceCharge);
        TextView deduction = findViewById(R.id.confirm_deduction);
        TextView channel = findViewById(R.id.confirm_channel);
        EditText tpin = findViewById(R.id.confirm_tpin);
        View multiPart1View = findViewById(R.id.multiPart1View);
        View multiPart2View = findViewById(R.id.multiPart2View);
        LinearLayout multiPart1Layout = findViewById(R.id.multiPart1Layout);
        LinearLayout multiPart2Layout = findViewById(R.id.multiPart2Layout);
        TextView multiPartMessage= findViewById(R.id.confirm_multiPartMessage);
        TextView multiPartAmounts = findViewById(R.id.confirm_multiPartAmounts);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        setSupportActionBar(myToolbar);
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        activity = this;
        mContext = getApplicationContext();
        appManager = new AppManager(mContext);
        sql = new Sql(mContext);

        // "No" hides both multi-part rows and their dividers. Any other value shows the split
        // message and amounts as they were given.
        if (MultiPart.equals("No")){
            multiPart1View.setVisibility(View.GONE);
            multiPart2View.setVisibility(View.GONE);
            multiPart1Layout.setVisibility(View.GONE);
            multiPart2Layout.setVisibility(View.GONE);
        }else {
            multiPartMessage.setText(MultiPartMessage);
            multiPartAmounts.setText(MultiPartAmounts);
        }

        name.setText(Name);
        mobile_no.setText(RecMobile);
        bank.setText(Bank);
        account.setText(Account);
        amount.setText(Amount);
        serviceCharge.setText(Service);
        deduction.setText(Deduction);
        channel.setText(Channel);

        // Hides the keyboard as soon as the TPIN field holds exactly four characters; the other
        // two callbacks are empty.
        tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tpin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(activity);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(view -> {

            // The typed TPIN must equal AppManager's stored TPIN exactly. The check is local and
            // makes no network call.
            if (tpin.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.please_enter_tpin_to_confirmation));
            } else if (tpin.getText().toString().equals(appManager.getTPin())) {
                try {
                    // Without a network the screen stays open and the TPIN stays entered, so the
                    // user can try again.
                    if (appManager.isNetworkAvailable()) {
                        // Reuses the launching intent, so the caller gets the original lower-case
                        // extras back along with these capitalised keys. For example, "amount"
                        // comes in and "Amount" goes out with the same value.
                        Intent intent = getIntent();
                        intent.putExtra("Amount", Amount);
                        intent.putExtra("Account", Account);
                        intent.putExtra("Channel", Channel);
                        intent.putExtra("Service", Service);
                        intent.putExtra("Deduction", Deduction);
                        intent.putExtra("MultiPart", MultiPart);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }
            } else {
                ShowSnackBar(getString(R.string.wrong_tpin));
            }

        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Leaving through the up arrow sets no result, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(activity);
            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same snackbar styling as the other screens: long duration on mainLayout, with the message
     * text in the primary colour.
     */
    private void ShowSnackBar(String msg){
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }
}
