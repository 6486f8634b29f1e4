/*
 * Screen with two bank options that starts the AEPS library's AepsActivity for the chosen bank.
 * Each option calls openAepsAcivity with "ICICI" or "YES". That method refuses when there is no
 * stored user ID or no network; otherwise it sends the agent ID, developer credentials, theme
 * colours, a new client transaction ID and the bank type, with request code 300. onActivityResult
 * reads the returned JSON into a Bundle and shows AepsConfirmDialog with it. A cancelled result
 * with a non-empty message is shown as a toast.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.app.ApiUtils;
import com.aeps.aepslib.AepsActivity;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBankForBankitAeps extends AppCompatActivity {

    private Toolbar myToolbar;
    private String TAG = "ChooseChannelActivity ";
    //Main activity
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    private AppManager appManager;
    private LinearLayout iciciBankLayout;
    private LinearLayout yesBankLayout;
    /**
     * Source of the developer ID and password passed to the AEPS activity.
     */
    public ApiUtils apiUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_for_bankit_aeps);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        iciciBankLayout = findViewById(R.id.iciciBankLayout);
        yesBankLayout = findViewById(R.id.yesBankLayout);
        mainLayout = findViewById(R.id.mainLayout);

        apiUtils = new ApiUtils();
        appManager = new AppManager(this);

        iciciBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both options share one launch path and differ only in the bank type string.
                openAepsAcivity("ICICI");
            }
        });

        yesBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAepsAcivity("YES");
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * method used to show SnackBar
     * */
    private void showSnackBar(String message) {
        // The snackbar is anchored to mainLayout, and its text is recoloured with colorAccent.
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void openAepsAcivity(String bankVendorType) {
        // An empty stored user ID means there is no agent ID to send, so the user is asked to log
        // in again before the network is checked.
        if (appManager.getBankitUserID().equals("")) {
            showSnackBar("Please re-login.");
        } else if (!appManager.isNetworkAvailable()) {
            showSnackBar(getResources().getString(R.string.No_any_internet_connection_found));
        } else {
            Log.e(TAG, "openAepsAcivity: " + appManager.getBankitUserID());
            Intent intent = new Intent(ChooseBankForBankitAeps.this, AepsActivity.class);
            intent.putExtra("agent_id", appManager.getBankitUserID());
            intent.putExtra("developer_id", apiUtils.BANKIT_DEVELOPER_ID);
            intent.putExtra("password", apiUtils.BANKIT_PASSWORD);

            // Colour resource IDs are sent, not resolved colour values.
            intent.putExtra("primary_color", R.color.colorPrimary);
            intent.putExtra("accent_color", R.color.colorAccent);
            intent.putExtra("primary_dark_color", R.color.colorPrimaryDark);
            // A new transaction ID is made for every launch.
            intent.putExtra("clientTransactionId", createMultipleTransactionID());
            // FLAG_ACTIVITY_CLEAR_TOP makes the system finish any activities above an existing
            // AepsActivity in the task and bring that one forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("bankVendorType", bankVendorType); // possible two values - "YES" OR "ICICI"

            //start activity
            startActivityForResult(intent, 300);

        }
    }

    //Create a unique ID for each transaction
    @SuppressLint("SimpleDateFormat")
    public final String createMultipleTransactionID() {

        try {
            // The pattern gives twelve digits for the date and time plus milliseconds, and SS
            // prints at least two digits, so three when milliseconds are 100 or more.
            SimpleDateFormat transDate = new SimpleDateFormat("yyMMddHHmmssSS");
            String bankRefWithDigits = transDate.format(new Date());
            Random rnd = new Random();
            // nextInt(900000) returns 0 to 899999; adding 100000 gives a six-digit number from
            // 100000 to 999999. The whole ID is therefore 20 or 21 characters.
            int n = rnd.nextInt(1000000 - 100000) + 100000;
            return bankRefWithDigits + n;
        } catch (Throwable ignored) {
        }
        // Reached only if formatting throws, in which case the ID is an empty string.
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The library's "message" extra is read before checking the result code, so both the
        // success and the cancel branches can use it.
        String result = data == null ? null : data.getStringExtra("message");
        if (requestCode == 300 && resultCode == RESULT_OK) {
            try {
                // A successful result without a "data" extra is treated as the agent not being
                // registered for AEPS.
                if (data.getStringExtra("data") == null) {
                    Toast.makeText(this, "You are not registered for AEPS services.", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("data"));
                    // Each getString throws JSONException when its key is missing. The catch below
                    // then only prints it and no dialog appears.
                    String bankName = jsonObject.getString("bankName");
                    String bankrefrenceNo = jsonObject.getString("bankrefrenceNo");
                    String service = jsonObject.getString("service");
                    String stanNo = jsonObject.getString("stanNo");
                    String transactionAmount = jsonObject.getString("transactionAmount");
                    String transactionId = jsonObject.getString("transactionId");
                    String transactionNo = jsonObject.getString("transactionNO");
                    String uidNo = jsonObject.getString("uidNo");
                    // The Bundle uses the same key names as the JSON, plus "message", and becomes
                    // AepsConfirmDialog's arguments.
                    Bundle data2 = new Bundle();
                    data2.putString("message", result);
                    data2.putString("bankName", bankName);
                    data2.putString("bankrefrenceNo", bankrefrenceNo);
                    data2.putString("service", service);
                    data2.putString("stanNo", stanNo);
                    data2.putString("transactionAmount", transactionAmount);
                    data2.putString("transactionId", transactionId);
                    data2.putString("transactionNO", transactionNo);
                    data2.putString("uidNo", uidNo);
                    AepsConfirmDialog aepsConfirmDialog = new AepsConfirmDialog();
                    // setCancelable(false) keeps the dialog from being dismissed by Back or an
                    // outside tap.
                    aepsConfirmDialog.setCancelable(false);
                    aepsConfirmDialog.setArguments(data2);
                    aepsConfirmDialog.show(getSupportFragmentManager(), "payism");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (resultCode == 0 && result != null && !result.equalsIgnoreCase("")) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }

}
