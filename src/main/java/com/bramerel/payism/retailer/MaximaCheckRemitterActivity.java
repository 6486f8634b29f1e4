/*
 * Collects and verifies a remitter for the mobile number passed in by the launching screen, then
 * opens MaxMoneyTransferActivity with the same transaction details. onCreate reads the intent
 * extras, fills in the number and picks the starting step. The name step asks the web service to
 * send an OTP, and the OTP step verifies it or asks for a resend. Each server call runs in its own
 * AsyncTask: the fields are read on the UI thread, WebServices is called in the background, and
 * the reply text is turned into a snackbar or the next step.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

public class MaximaCheckRemitterActivity extends AppCompatActivity {
    
    private String TAG = getClass().getSimpleName();
    /**
     * mainLayout is the anchor for every snackbar. newRemitterLayout (name entry) and
     * confirmRemitterLayout (OTP entry) are the two steps; the code only ever hides the first and
     * shows the second, so the flow moves forward and never back.
     */
    private LinearLayout mainLayout,newRemitterLayout,confirmRemitterLayout;
    private EditText newRemitterMobileNumber,newRemitterName,remitterOtp;
    private TextView resend;
    private AppManager appManager;
    /**
     * Copied from the launching intent in onCreate and never changed here;
     * OpenMoneyTransferActivity passes them on as they are.
     */
    private String transService, transAmount, transChannel;
    /**
     * Shared by all three server calls: each task shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private LoadingDialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_remitter);
    
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    
        // Initializing Views
        mainLayout  = (LinearLayout) findViewById(R.id.activity_check_remitter);
        newRemitterMobileNumber = (EditText) findViewById(R.id.newRemitterMobileNumber);
        newRemitterName = (EditText) findViewById(R.id.newRemitterName);
        Button generateOtp = (Button) findViewById(R.id.button_getOtp);
        remitterOtp = (EditText) findViewById(R.id.remitterOtp);
        Button submitOtp = (Button) findViewById(R.id.button_submitOtp);
        resend = (TextView) findViewById(R.id.resendOtp);
        newRemitterLayout = (LinearLayout) findViewById(R.id.layout_newRemitter);
        confirmRemitterLayout = (LinearLayout) findViewById(R.id.layout_confirmRemitter);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        // Initializing class & objects
        appManager = new AppManager(getApplicationContext());
    
        // disable auto fill for this activity
        appManager.disableAutoFill(this);
    
        // The SenderMobile extra decides whether the screen can run. Its value pre-fills the
        // number field, and all three server calls read the number from that field, not from the
        // intent.
        if (getIntent().getStringExtra("SenderMobile") != null) {
            newRemitterMobileNumber.setText(getIntent().getStringExtra("SenderMobile"));
            transService = getIntent().getStringExtra("service");
            transAmount = getIntent().getStringExtra("amount");
            transChannel = getIntent().getStringExtra("channel");
        
            // A status of "-1" skips the name step and opens straight on OTP entry. Any other
            // value, such as "0", leaves the name step visible so an OTP must be generated first.
            if(getIntent().getStringExtra("remitterNumberStatus").equals("-1")){
                newRemitterLayout.setVisibility(View.GONE);
                confirmRemitterLayout.setVisibility(View.VISIBLE);
            }
        }else
        {
            // With no number to work on, the activity closes itself.
            Log.e(TAG, "Extras not found");
            finish();
        }
        // The name must be non-blank and at least 3 characters after trimming. For
        // example, "  a" fails because the trimmed "a" is only 1 character.
        generateOtp.setOnClickListener(view -> {
            if(newRemitterName.getText().toString().trim().equals("")){
                ShowSnackBar(getString(R.string.hint_remitter_name));
            }else if(newRemitterName.getText().toString().trim().length()<3){
                ShowSnackBar(getString(R.string.Invalid_Remitter_name));
            }else if(!appManager.isNetworkAvailable()){
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }else{
                GenerateOTPCustomer();
            }
        
        });
        // Only an exactly empty OTP is rejected here. The text is not trimmed, so a value of
        // spaces is sent to the server as typed.
        submitOtp.setOnClickListener(view -> {
            if(remitterOtp.getText().toString().equals("")){
                ShowSnackBar(getString(R.string.enter_otp));
            }else if(!appManager.isNetworkAvailable()){
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }else{
                VerifyOTPCustomer();
            }
        });
        // Nothing is checked at this point; the network check happens inside ResendOTPCustomer.
        resend.setOnClickListener(view -> {
            ResendOTPCustomer();
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow hides the keyboard before the activity closes, so it does not
        // stay on screen over the previous activity.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(MaximaCheckRemitterActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Get New Customer Otp for Verification
     */
    private void GenerateOTPCustomer() {
        
        // When offline, no task is created, so the loading dialog never appears.
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            // doInBackground returns null, so onPostExecute always receives null as s. The real
            // reply travels in the task's result field, which the background thread writes and
            // onPostExecute reads after the task ends.
            new AsyncTask<String, Integer, String>() {
                String result, mobileString, nameString;
                
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    // The inputs are read in onPreExecute because it runs on the UI thread;
                    // doInBackground only uses these copies.
                    mobileString = newRemitterMobileNumber.getText().toString();
                    nameString = newRemitterName.getText().toString();
                }
                
                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        // The name is sent untrimmed even though it was validated after trimming.
                        // For example, "  Ann " passes the three-character check and is sent with
                        // its spaces.
                        result = webServices.GenerateOTPCustomer(appManager.getUserKey(), appManager.getTPin(), mobileString, nameString);
                        
                    } catch (Exception e) {
                        // Exception text becomes the reply, so it reaches the final else branch
                        // and is shown to the user as it stands, unless it happens to start with
                        // "Error" or "COMMERROR".
                        result = e.toString();
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GenerateOTPCustomer : "+ result);
                    
                    // Prefix checks come before the exact matches, so "Error: timeout" gets the
                    // generic transaction message. "1" means the OTP was sent and switches to the
                    // OTP step; anything unlisted is shown as it stands.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }else if (result.equals("1")) {
                        newRemitterLayout.setVisibility(View.GONE);
                        confirmRemitterLayout.setVisibility(View.VISIBLE);
                    }else{
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        }
    
    }
    
    /**
     * Verify the OTP entered for the new customer
     */
    private void VerifyOTPCustomer() {
        
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            new AsyncTask<String, Integer, String>() {
                // Mirrors the generation task, but sends the typed OTP in place of the name;
                // neither value is trimmed.
                String result, mobileString, otp;
                
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    mobileString = newRemitterMobileNumber.getText().toString();
                    otp = remitterOtp.getText().toString();
                }
                
                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        result = webServices.VerifyOTPCustomer(appManager.getUserKey(), appManager.getTPin(), mobileString, otp);
                        
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from VerifyOTPCustomer : "+ result);
                    
                    // Same reply codes as generation. Here "1" means the OTP was accepted. Any
                    // unlisted reply, including exception text, is shown as it stands and keeps
                    // the user on this step.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }else if (result.equals("1")) {
                        // A Toast is used here because the activity finishes right away. A
                        // snackbar anchored to this layout would close with it, while a Toast on
                        // the application context stays visible over the next screen.
                        Toast.makeText(getApplicationContext(), R.string.hint_walletopen, Toast.LENGTH_LONG).show();
                        OpenMoneyTransferActivity();
                    }else{
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        }
    }
    
    /**
     * Resend the OTP to the new customer
     */
    private void ResendOTPCustomer() {
        
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            new AsyncTask<String, Integer, String>() {
                // tempText keeps the link's original label so it can be restored once the reply
                // arrives.
                String result, mobileString,tempText;
                
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    mobileString = newRemitterMobileNumber.getText().toString();
                    tempText = resend.getText().toString();
                    resend.setText("Sending..");
                    // Making the link unclickable while the request is pending stops repeated taps
                    // from starting parallel resend tasks.
                    resend.setClickable(false);
                }
                
                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        result = webServices.ResendOTPCustomer(appManager.getUserKey(), appManager.getTPin(), mobileString);
                        
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // The label and clickability are restored before the reply is examined, so the
                    // link is usable again after success and after every error branch.
                    resend.setText(tempText);
                    resend.setClickable(true);
                    Log.e(TAG, "Result from ResendOTPCustomer : "+ result);
                    
                    // Only "1" confirms a resend. Unlisted replies are logged and shown as they stand.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }else if (result.equals("1")) {
                        ShowSnackBar(getString(R.string.Resend_OTP_sent_successfully));
                    }else{
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        }
    }
    
    private void OpenMoneyTransferActivity() {
        // The number comes from the field's current text, which starts with the SenderMobile
        // extra. The other three extras are forwarded unchanged from the intent this activity
        // received.
        Intent intent = new Intent(MaximaCheckRemitterActivity.this, MaxMoneyTransferActivity.class);
        intent.putExtra("SenderMobile", newRemitterMobileNumber.getText().toString());
        intent.putExtra("service", transService);
        intent.putExtra("amount", transAmount);
        intent.putExtra("channel", transChannel);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the transfer
        // screen does not come back to OTP entry.
        finish();
    
    }
    
    /**
     * Showing a short SnackBar with the given message in the accent colour
     */
    private void ShowSnackBar(String message) {
        // The snackbar is anchored to the root layout, so it shows whichever step is visible. Its
        // text view is found through the material library's snackbar_text id and recoloured with
        // colorAccent before the snackbar is shown.
        Snackbar mSnackBar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        TextView mainTextView = (TextView) (mSnackBar.getView()).findViewById(R.id.snackbar_text);
        mainTextView.setTextColor(getResources().getColor(R.color.colorAccent));
        mSnackBar.show();
    }
}
