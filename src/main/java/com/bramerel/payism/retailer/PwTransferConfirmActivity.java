/*
 * Confirmation screen for a transfer: it shows the beneficiary, account, amount, service charge,
 * deduction and channel passed in as intent extras and asks for the TPIN. When the entered TPIN
 * equals the one held by AppManager and a network is available, the transfer fields are added back
 * onto the launching intent. That intent is returned with RESULT_OK, so the calling activity,
 * which starts this one for a result, performs the actual transfer. No server call is made here.
 * Leaving through the Up arrow returns without a result.
 */
package com.bramerel.payism.retailer;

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

public class PwTransferConfirmActivity extends AppCompatActivity {

    TextView name, accountType, ifsc, account, amount, service, deduction, channel;
    EditText tpin;
    Button confirm_bt;
    /**
     * Filled from camelCase extras in onCreate; on confirmation they are returned under
     * capitalised keys such as "BenefCode" and "Amount".
     */
    String BenefCode, BeneficiaryName, AccountNumber, AccountType, IfscCode, Amount, ServiceCharge, Deduction, Channel, CustomerMobile;

    Snackbar snackbar;

    LoadingDialog loadingDialog;

    AppManager appManager;
    Sql sql;
    Context mContext;
    LinearLayout mainLayout;

    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_transfer_confirm_layout);

        Bundle bundle = getIntent().getExtras();

        try {
            // finish() does not stop onCreate, so with no extras the views below are still bound,
            // showing null values.
            if (bundle != null) {
                BeneficiaryName = bundle.getString("beneficiaryName");
                BenefCode = bundle.getString("benefCode");
                AccountNumber = bundle.getString("accountNumber");
                AccountType = bundle.getString("accountType");
                CustomerMobile = bundle.getString("customerMobile");
                IfscCode = bundle.getString("ifscCode");
                Amount = bundle.getString("amount");
                ServiceCharge = bundle.getString("serviceCharge");
                Deduction = bundle.getString("deduction");
                Channel = bundle.getString("channel");
            } else {
                finish();
            }
        } catch (Exception e) {

            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        name = findViewById(R.id.confirm_name);
        accountType = findViewById(R.id.confirm_account_type);
        ifsc = findViewById(R.id.confirm_ifsc);
        mainLayout = findViewById(R.id.mainLayout);
        account = findViewById(R.id.confirm_account);
        amount = findViewById(R.id.confirm_amount);
        service = findViewById(R.id.confirm_serviceCharge);
        deduction = findViewById(R.id.confirm_deduction);
        channel = findViewById(R.id.confirm_channel);
        confirm_bt = findViewById(R.id.confirm);
        tpin = findViewById(R.id.confirm_tpin);


        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mContext = getApplicationContext();
        appManager = new AppManager(mContext);
        sql = new Sql(mContext);


        name.setText(BeneficiaryName);
        accountType.setText(AccountType);
        ifsc.setText(IfscCode);
        account.setText(AccountNumber);
        amount.setText(Amount);
        // A missing charge or the marker "N" is shown as "--"; for example "N" gives "--" and "10"
        // gives "10". Deduction below follows the same rule.
        if (ServiceCharge != null && !ServiceCharge.equals("N"))
            service.setText(ServiceCharge);
        else service.setText("--");

        if (Deduction != null && !Deduction.equals("N"))
            deduction.setText(Deduction);
        else deduction.setText("--");

        channel.setText(Channel);


        tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole field is measured, not the size of the edit, so typing or pasting up
                // to four characters both hide the keyboard once the length is exactly 4.
                if (tpin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(PwTransferConfirmActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        confirm_bt.setOnClickListener(view -> {
            // Blank input is caught first so it gets a prompt instead of the wrong-TPIN message.
            if (tpin.getText().toString().equals("")) {

                ShowSnackBar(getString(R.string.please_enter_tpin_to_confirmation));
                return;
            }

            // The entered text must match the TPIN stored through AppManager exactly; the network
            // check runs only after a match.
            if (tpin.getText().toString().equals(appManager.getTPin())) {

                if (!appManager.isNetworkAvailable()) {

                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                try {
                    // This reuses the intent that started the screen, so the original camelCase
                    // extras travel back alongside the capitalised ones the caller reads.
                    Intent intent = getIntent();
                    intent.putExtra("BenefCode", BenefCode);
                    intent.putExtra("BeneficiaryName", BeneficiaryName);
                    intent.putExtra("AccountNumber", AccountNumber);
                    intent.putExtra("AccountType", AccountType);
                    intent.putExtra("IfscCode", IfscCode);
                    intent.putExtra("Channel", Channel);
                    intent.putExtra("CustomerMobile", CustomerMobile);
                    intent.putExtra("Amount", Amount);


                    // This is the only path that sets a result; any other exit leaves the caller
                    // with RESULT_CANCELED and no transfer.
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (Exception e) {

                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }

            } else {

                ShowSnackBar(getString(R.string.wrong_tpin));
            }
        });
    }

    /**
     * Shows a long snackbar anchored to mainLayout, with its message text recoloured to
     * colorPrimary.
     */
    private void ShowSnackBar(String Msg) {

        snackbar = Snackbar.make(mainLayout, Msg, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow hides the keyboard and closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(PwTransferConfirmActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
