/*
 * Shows the details of a pending money transfer, taken from the launching intent's extras, and
 * asks the user for a TPIN before handing the transfer back to the caller. onCreate reads every
 * extra into fields, fills the read-only views, and hides the multi-part rows when MultiPart is
 * "No". The confirm button's listener later reads those same fields. When the entered TPIN equals
 * the one stored by AppManager and a network is available, it returns them through setResult and
 * closes the screen. Every problem is reported in a snackbar on mainLayout.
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

public class MaxMoneyTransConfirmActivity extends AppCompatActivity {

    String TAG=getClass().getSimpleName();
    /**
     * Filled once from the intent extras in onCreate and read again by the confirm listener, so
     * they carry the transfer from display to result. A MultiPart of exactly "No" hides the
     * multi-part section; any other value shows MultiPartMessage and MultiPartAmounts.
     */
    String Name,Account,Bank,RecMobile,RecID,CustMobile,Amount,Deduction,Service,Channel,MultiPart,MultiPartMessage,MultiPartAmounts;
    Activity activity;
    Context mContext;
    Snackbar snackbar;
    LinearLayout mainLayout;
    AppManager appManager;
    Sql sql;
    LoadingDialog loadingDialog;
    Toolbar myToolbar;
    int REQUEST_CODE=1414;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_confirm_layout);

        Bundle extras =getIntent().getExtras();

        // A missing extras bundle only logs and calls finish(). finish() just schedules the close,
        // so the rest of onCreate still runs with the fields unset.
        try {
            if (extras != null) {
                Name = extras.getString("Name");
                Account  = extras.getString("Account");
                Bank    = extras.getString("Bank");
                RecMobile = extras.getString("recMobile");
                RecID   = extras.getString("recId");
                CustMobile    = extras.getString("custMobile");
                Amount  = extras.getString("amount");
                Service  = extras.getString("service");
                Deduction  = extras.getString("deduction");
                Channel  = extras.getString("channel");
                MultiPart  = extras.getString("multiPart");
                MultiPartMessage  = extras.getString("multiPartMessage");
                MultiPartAmounts  = extras.getString("multiPartAmounts");
            }
            else
            {
                Log.d(TAG, "Transaction Details not found");
                finish();
            }
        }
        catch (Exception m) {
            Log.d(TAG, m.getMessage());
            m.printStackTrace();
        }

        mainLayout=(LinearLayout)findViewById(R.id.mainLayout);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        TextView confirm_name=(TextView)findViewById(R.id.confirm_name);
        TextView confirm_mobile=(TextView)findViewById(R.id.confirm_mobile);
        TextView confirm_bank=(TextView)findViewById(R.id.confirm_bank);
        TextView confirm_account=(TextView)findViewById(R.id.confirm_account);
        TextView confirm_amount=(TextView)findViewById(R.id.confirm_amount);
        TextView confirm_serviceCharge=(TextView)findViewById(R.id.confirm_serviceCharge);
        TextView confirm_deduction=(TextView)findViewById(R.id.confirm_deduction);
        TextView confirm_channel=(TextView)findViewById(R.id.confirm_channel);
        // Declared final because both the text watcher and the click lambda below read it.
        final EditText confirm_tpin=(EditText)findViewById(R.id.confirm_tpin);
        View multiPart1View,multiPart2View;
        LinearLayout multiPart1Layout,multiPart2Layout;
        multiPart1View=(View)findViewById(R.id.multiPart1View);
        multiPart2View=(View)findViewById(R.id.multiPart2View);
        multiPart1Layout=(LinearLayout)findViewById(R.id.multiPart1Layout);
        multiPart2Layout=(LinearLayout)findViewById(R.id.multiPart2Layout);
        TextView confirm_multiPartMessage=(TextView)findViewById(R.id.confirm_multiPartMessage);
        TextView confirm_multiPartAmounts=(TextView)findViewById(R.id.confirm_multiPartAmounts);
        Button confirm=(Button)findViewById(R.id.confirm);

        loadingDialog=new LoadingDialog(MaxMoneyTransConfirmActivity.this, R.style.ThemeDialogCustom);


        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Turns on the toolbar's up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        activity=MaxMoneyTransConfirmActivity.this;
        mContext=getApplicationContext();
        appManager=new AppManager(mContext);
        sql=new Sql(mContext);

        // The comparison is case-sensitive, so a value such as "no" or "Yes" leaves the multi-part
        // rows visible.
        if (MultiPart.equals("No"))
        {
            multiPart1View.setVisibility(View.GONE);
            multiPart2View.setVisibility(View.GONE);
            multiPart1Layout.setVisibility(View.GONE);
            multiPart2Layout.setVisibility(View.GONE);
        }
        else
        {
            confirm_multiPartMessage.setText(MultiPartMessage);
            confirm_multiPartAmounts.setText(MultiPartAmounts);
        }
        confirm_name.setText(Name);
        confirm_mobile.setText(RecMobile);
        confirm_bank.setText(Bank);
        confirm_account.setText(Account);
        confirm_amount.setText(Amount);
        confirm_serviceCharge.setText(Service);
        confirm_deduction.setText(Deduction);
        confirm_channel.setText(Channel);

        confirm_tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Runs after every edit and hides the keyboard once the field holds exactly four
                // characters. Typing the fourth digit triggers it; typing a fifth (length 5) or
                // deleting back to three does not.
                if (confirm_tpin.getText().toString().length()==4)
                {
                    appManager.hideSoftKeyBoard(activity);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Three outcomes: an empty field and a TPIN that doesn't match each show a message and
        // keep the screen open. Only a matching TPIN goes on to the network check.
        confirm.setOnClickListener(view -> {
            if (confirm_tpin.getText().toString().equals("")) {

                ShowSnackBar(getString(R.string.please_enter_tpin_to_confirmation));
            }
            else if (confirm_tpin.getText().toString().equals(appManager.getTPin()))
            {
                try {
                    if (appManager.isNetworkAvailable()) {

                        // The incoming intent is reused as the result, so the caller gets back the
                        // original extras (Name, Bank, amount and so on) as well as the
                        // capitalized keys added below.
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("CustMobile", CustMobile);
                        returnIntent.putExtra("RecID", RecID);
                        returnIntent.putExtra("RecMobile", RecMobile);
                        returnIntent.putExtra("Amount", Amount);
                        returnIntent.putExtra("Account", Account);
                        returnIntent.putExtra("Channel", Channel);
                        returnIntent.putExtra("MultiPart", MultiPart);
                        // This is the only place RESULT_OK is set. Leaving through the up arrow
                        // finishes without a result, and the caller then sees Android's default
                        // RESULT_CANCELED.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                    else
                    {
                        // Without a network nothing is returned and the screen stays open, so the
                        // user can retry after connecting.
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    }
                }
                catch (Exception m) {
                    Log.d(TAG, m.getMessage());
                    m.printStackTrace();
                }
            }
            else
            {
                ShowSnackBar("Wrong Tpin");
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Hides the keyboard before closing so it does not remain open over the previous
            // screen.
            case android.R.id.home:
                appManager.hideSoftKeyBoard(activity);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new long-duration snackbar on mainLayout for each message and replaces the one held
     * in the field. The message text is recoloured to colorPrimary by finding the material
     * snackbar_text view inside it.
     */
    private void ShowSnackBar(String msg)
    {
        snackbar= Snackbar.make(mainLayout,msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView=(TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

}
