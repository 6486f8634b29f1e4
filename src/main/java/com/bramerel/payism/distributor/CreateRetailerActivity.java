/*
 * Collects a new retailer's details, checks the required ones, hands them to a confirmation screen
 * and, once that screen returns success, submits them to the server. The screen also loads the
 * distributor's available kit count when it opens and again after each successful creation.
 * Required fields are checked in a fixed order, and the first empty one stops the flow with a
 * snackbar. Server replies are plain strings sorted by prefix or exact value: error texts go to a
 * snackbar, and any other reply opens a status dialog that reports success only when the text is
 * exactly "1".
 */
package com.bramerel.payism.distributor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.Calendar;

public class CreateRetailerActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "CreateRetailerActivity ";
    private Toolbar myToolbar;
    private LinearLayout mainLayout;
    private AppManager appManager;
    private EditText  firstName,lastName,companyName,panCard,aadhaar,voterId,email,editDob,mobileNumber;
    private Button createButton;
    private Snackbar snackbar;
    private Sql sql;
    private TextView kitsAvailable;
    private LoadingDialog loadingDialog;
    /**
     * Formatted date of birth set by the picker and cleared by resetForm.
     */
    private String DobString = "";
    /**
     * Ties the confirmation screen's result back to onActivityResult.
     */
    int REQUEST_CODE = 1414;
    /**
     * Date the picker opens on; it starts as today and then follows the last date chosen, so
     * reopening the picker shows the previous choice.
     */
    int dialogYear, dialogMonth, dialogDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_retailer);
        myToolbar =  findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = findViewById(R.id.activity_create_retailer);
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(CreateRetailerActivity.this,R.style.ThemeDialogCustom);
        editDob = findViewById(R.id.dateOfBirth);
        kitsAvailable = findViewById(R.id.kitsAvailable);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        companyName = findViewById(R.id.companyName);
        mobileNumber = findViewById(R.id.customerMobileNumber);
        panCard = findViewById(R.id.panCard);
        aadhaar = findViewById(R.id.aadhaarCard);
        voterId = findViewById(R.id.voterId);
        email = findViewById(R.id.emailID);
        createButton = findViewById(R.id.button_createRetailer);

        final Calendar c = Calendar.getInstance();
        dialogYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which makeDate corrects when it formats the text.
        dialogMonth = c.get(Calendar.MONTH);
        dialogDay = c.get(Calendar.DAY_OF_MONTH);

        editDob.setOnClickListener(this);

        // The kit count is requested once at start, and resetForm requests it again.
        AvailableKits();

        createButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(CreateRetailerActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void AvailableKits(){
        // When offline, a snackbar is shown and no request is made, so the kit label is left
        // unchanged.
        if(!appManager.isNetworkAvailable()){
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        try{
            @SuppressLint("StaticFieldLeak")
            AsyncTask<String,Integer,String> AvailableKits = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // This placeholder stays on an error reply, because only the final branch
                    // below overwrites the label.
                    kitsAvailable.setText("Loading...");
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        result = new WebServices(getApplicationContext()).DistributorShowKits(appManager.getUserKey(), appManager.getTPin() );
                    }catch (Exception e){
                        // The exception's string form is then handled below like any server reply.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    Log.e(TAG,"Result from AvailableKits : "+result);
                    if(result.startsWith("Error")){
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }
                    else if(result.equals("Invalid TPin")){
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }
                    else if(result.equals("Invalid Input")){
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }
                    else if(result.startsWith("COMMERROR")){
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else  {
                        // Anything not matched above, including an empty reply, is shown as the
                        // kit count exactly as received.
                        kitsAvailable.setText(result);
                    }

                    super.onPostExecute(s);
                }
            };
            AvailableKits.execute();
        }catch (Exception e){
            Log.e(TAG,"error from AvailableKits : "+e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Both the date field and the create button register this one listener, so the switch
        // routes by view id.
        switch (v.getId()){
            case R.id.dateOfBirth:
                try{
                    final Calendar c = Calendar.getInstance();
                    final int year = c.get(Calendar.YEAR);
                    final int month = c.get(Calendar.MONTH);
                    final int day = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog dialog, int year, int month, int dayOfMonth) {
                            // The chosen date becomes the next starting point and its text goes
                            // into the field; for example 9 March 2001 arrives as month 2 and
                            // shows as "09/03/2001".
                            DobString  = makeDate(dayOfMonth,month,year);
                            dialogYear = year;
                            dialogMonth = month;
                            dialogDay = dayOfMonth;
                            editDob.setText(DobString);
                        }
                    },dialogYear, dialogMonth, dialogDay);
                    // Today is the latest date allowed, so a future birth date cannot be picked.
                    datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                    datePickerFragmentDialog.autoDismiss(true);
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.button_createRetailer:
                confirmRetailer();
        }
    }

    private void confirmRetailer(){

        // After hiding the keyboard, the checks require first name, last name, company name,
        // mobile number and date of birth, in that order. PAN, Aadhaar, voter ID and email may be
        // left empty, and the network is checked only after every field passes.
        appManager.hideSoftKeyBoard(CreateRetailerActivity.this);

        if(firstName.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.Please_enter_first_name) );
            return;
        }
        if(lastName.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.Please_enter_last_name) );
            return;
        }         if(companyName.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.Please_enter_company_name) );
            return;
        }
        if(mobileNumber.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.Please_enter_mobile_number) );
            return;
        }
        if(editDob.getText().toString().equals("")){
            ShowSnackBar(getString(R.string.Choose_Date_of_Birth) );
            return;
        }
        if(!appManager.isNetworkAvailable()){
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }

        // All fields, empty or not, are passed by name to the confirmation screen; on return only
        // the result code is used, not any extras.
        Intent intent = new Intent(CreateRetailerActivity.this, RetailerConfirmActivity.class);
        intent.putExtra("firstName",firstName.getText().toString());
        intent.putExtra("lastName",lastName.getText().toString());
        intent.putExtra("companyName",companyName.getText().toString());
        intent.putExtra("mobileNumber",mobileNumber.getText().toString());
        intent.putExtra("panCard",panCard.getText().toString());
        intent.putExtra("aadhaar",aadhaar.getText().toString());
        intent.putExtra("voterId",voterId.getText().toString());
        intent.putExtra("editDob",editDob.getText().toString());
        intent.putExtra("email",email.getText().toString());

        startActivityForResult(intent, REQUEST_CODE );
    }

    /**
     * Clears every input and the stored date, then reloads the kit count from the server.
     */
    private void resetForm(){
        firstName.getText().clear();
        lastName.getText().clear();
        companyName.getText().clear();
        mobileNumber.getText().clear();
        panCard.getText().clear();
        aadhaar.getText().clear();
        voterId.getText().clear();
        email.getText().clear();
        editDob.getText().clear();
        DobString = "";
        AvailableKits();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this screen's own request code starts the submission; a cancelled
        // confirmation leaves the form as it is.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == REQUEST_CODE) {
            // The fields are read again at return time. The date comes from the field text, the
            // value last set by the picker.
            CreateRetailer(firstName.getText().toString(), lastName.getText().toString(),companyName.getText().toString(),panCard.getText().toString(),aadhaar.getText().toString(),
                    voterId.getText().toString(),editDob.getText().toString(),email.getText().toString(),mobileNumber.getText().toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends the values with the stored user key and TPin on a background thread, and keeps the
     * loading dialog up until the reply is handled.
     */
    private void CreateRetailer(String FirstName, String LastName, String CompanyName, String PanCard, String Aadhaar, String VoterID, String DobString, String EmailId, String Mobile){
        try{
            @SuppressLint("StaticFieldLeak")
            AsyncTask<String,Integer,String> Money= new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                }

                @Override
                protected  String  doInBackground(String... strings) {
                    try {
                        result = new WebServices(getApplicationContext()).DistributorAddNewRetailer(appManager.getUserKey(), appManager.getTPin(), FirstName,LastName,CompanyName,
                               PanCard, Aadhaar,VoterID, DobString, EmailId,Mobile);
                        Log.e(" mob no------------    ", result);
                        Log.e(" DOB------------    ", result);
                    }catch (Exception e){
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG,"Result from CreateRetailer : "+result);
                    // Branches are tried in order and the first match wins. "Invalid Input" and
                    // replies starting with "COMMERROR" also close this screen through
                    // onBackPressed, while "Error" and "Invalid TPin" leave the form filled for
                    // another try.
                    if(result.startsWith("Error")){
                        ShowSnackBar(getString(R.string.Unable_to_add_new_retailer));
                    }
                    else if(result.equals("Invalid TPin")){
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }
                    else if(result.equals("Invalid Input")){
                        ShowSnackBar(getString(R.string.Invalid_Input));
                        onBackPressed();
                    }
                    else if(result.startsWith("COMMERROR")){
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        onBackPressed();
                    }else{
                        Bundle bundle = new Bundle();
                        // A reply of exactly "1" gives the dialog a success status and resets the
                        // form; any other text is passed on unchanged as the failure message.
                        if(result.equals("1")){
                            bundle.putString("RechargeStatus","success");
                            bundle.putString("ResponseResult","New Retailer added successful!");
                            resetForm();
                        }
                        else {
                            bundle.putString("RechargeStatus","failed");
                            bundle.putString("ResponseResult",result);
                        }
                        bundle.putString("Mobile", Mobile);
                        bundle.putString("Name", FirstName+" "+LastName);

                        FragmentManager ft = getSupportFragmentManager();
                        RetailerConfirmStatus dialogFragment = new RetailerConfirmStatus();
                        dialogFragment.setArguments(bundle);
                        // commitAllowingStateLoss lets the dialog be added even if the activity
                        // has already saved its state by the time the reply arrives.
                        ft.beginTransaction().add(dialogFragment, "confirmStatus").commitAllowingStateLoss();
                    }
                    super.onPostExecute(s);
                }
            };
            Money.execute();
        }catch (Exception e){
            Log.e(TAG,"error from CreateRetailer : "+e.toString());
        }
    }

    /**
     * Builds day/month/year from a zero-based month, padding day and month to two digits; for
     * example day 5, month 0, year 1990 gives "05/01/1990".
     */
    private String makeDate(int day, int month, int year) {
        return String.format("%02d",day) +"/" +
                String.format("%02d",(month+1)) +"/" +
                String.format("%02d",year) ;
    }

    private void ShowSnackBar(String message){
        // A long snackbar on the root layout, with its message view recolored to the primary
        // color.
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView txtv = snackbar.getView().findViewById(R.id.snackbar_text);
        txtv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    private void hideSoftKeyBoard(){
        // Hides the keyboard from whichever view has focus, and logs whether such a view was
        // found.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.e(TAG, " HidesoftKeyBoard called");
        }
        else Log.e(TAG, " HidesoftKeyBoard view null");
    }

}
