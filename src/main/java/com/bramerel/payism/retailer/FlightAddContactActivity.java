/*
 * Collects a contact's email, mobile number, city and address, and hands them back to the
 * passenger details flow. onCreate binds the views through InIt and, when the launching intent
 * carries an "emailID" extra, fills all four fields from extras. Tapping the add button runs
 * AddContactDetails, which validates the fields in a fixed order and reports the first problem in
 * a snackbar. When every check passes, it broadcasts the four values under the same keys onCreate
 * reads and then closes the screen.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.google.android.material.snackbar.Snackbar;

public class FlightAddContactActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Anchor view for every snackbar shown by ShowSnackBar.
     */
    LinearLayout mainLayout;
    EditText emailID,mobileNumber,city,confirm_address;
    AppManager appManager;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_pass_contact_details);
        InIt();
        // Prefill only runs when "emailID" is present, and the other three keys are then read
        // without their own checks; these are the same keys AddContactDetails writes into its
        // broadcast.
        Bundle iBundle=getIntent().getExtras();
        if(iBundle!=null)
            if(iBundle.containsKey("emailID")){
                this.emailID.setText(iBundle.getString("emailID"));
                this.mobileNumber.setText(iBundle.getString("mobileNumber"));
                this.city.setText(iBundle.getString("city"));
                this.confirm_address.setText(iBundle.getString("address"));

            }
    }

    /**
     * Has to run after setContentView, because it looks up views in that layout; it also sets the
     * toolbar up with a back arrow and no title.
     */
    private void InIt() {

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        mainLayout=findViewById(R.id.mainLayout);
        emailID=findViewById(R.id.emailID);
        mobileNumber=findViewById(R.id.mobileNumber);
        city=findViewById(R.id.city);
        confirm_address=findViewById(R.id.confirm_address);
        Button add_contact_details=findViewById(R.id.add_contact_details);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shared helper for hiding the keyboard and for the email and mobile checks used in
        // AddContactDetails.
        appManager=new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        activity=this;

        // The button is wired with this lambda, so presses go straight to AddContactDetails rather
        // than through onClick.
        add_contact_details.setOnClickListener((view -> {
            AddContactDetails();
        }));

    }

    /**
     * Each check returns at the first failure, so only one message shows per press. For example,
     * an address of "12 Road" (7 characters) passes the emptiness check but fails the 10-character
     * minimum. That length counts the raw text, including surrounding spaces.
     */
    private void AddContactDetails() {
        appManager.hideSoftKeyBoard(this);
        if(emailID.getText().toString().trim().equals("")){
            ShowSnackBar(getString(R.string.hint_emailId));
            return;
        }
        // Emptiness is tested on trimmed text, but EmailValidate receives the text as typed.
        if(!appManager.EmailValidate(emailID.getText().toString())){
            ShowSnackBar(getString(R.string.hint_validemail));
            return;
        }
        if(mobileNumber.getText().toString().trim().equals("")){
            ShowSnackBar(getString(R.string.enter_mobile_number));
            return;
        }

        if(!appManager.MobileValidate(mobileNumber.getText().toString())){
            ShowSnackBar(getString(R.string.number_begin_with));
            return;
        }
        if(city.getText().toString().trim().equals("")){
            ShowSnackBar("Please enter city name");
            return;
        }

        if(confirm_address.getText().toString().trim().equals("")){
            ShowSnackBar("Please enter address");
            return;
        }
        if(confirm_address.getText().toString().length()<10){
            ShowSnackBar("Please enter valid Address");
            return;
        }

        // Values are sent untrimmed.
        Bundle bundle=new Bundle();
        bundle.putString("emailID",emailID.getText().toString());
        bundle.putString("mobileNumber",mobileNumber.getText().toString());
        bundle.putString("city",city.getText().toString());
        bundle.putString("address",confirm_address.getText().toString());

        Intent broadCastInfo = new Intent(FlightPassengerDetailsActivity.BroadCastAction);
        // Restricting the intent to this app's package keeps the broadcast within this
        // application.
        broadCastInfo.setPackage(getPackageName());
        broadCastInfo.putExtras(bundle);
        sendBroadcast(broadCastInfo);

        // The data leaves only through the broadcast; no result is set on the activity.
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow hides the keyboard first, then behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.add_contact_details:

                break;
        }

    }

    /**
     * Builds a long-duration snackbar on mainLayout with the text recolored to colorPrimary, and
     * raises its elevation on Lollipop and later.
     */
    private void ShowSnackBar(String message) {

        Snackbar mSnackBar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View mView = mSnackBar.getView();
        TextView snackbar_text = mView.findViewById(R.id.snackbar_text);
        snackbar_text.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mView.setElevation(30);
        }
        mSnackBar.show();
    }

}
