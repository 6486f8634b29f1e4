/*
 * Shows a read-only summary of a new distributor's details and payment, received as sixteen string
 * extras, and asks for a TPIN before confirming. onCreate must run inItViews first, because that
 * method finds every view and sets mContext, which the AppManager created afterwards depends on.
 * Pressing confirm checks the TPIN against AppManager.getTPin(). On a match the activity finishes
 * with RESULT_OK and no result data. The home button finishes without setting a result, so the
 * caller sees the Activity default of RESULT_CANCELED.
 */
package com.bramerel.payism.superdist;

import android.content.Context;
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
import com.google.android.material.snackbar.Snackbar;

public class CreateDistConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = getClass().getSimpleName();
    Context mContext;
    LinearLayout mainLayout;

    TextView dialog_amount, dialog_secuAmount, dialog_mode, dialog_ref, dialog_date,
            dialog_bank, dialog_name, dialog_company, dialog_mobile, dialog_panCard,
            dialog_aadhaar, dialog_voterId, dialog_dob, dialog_email, dialog_remarks;
    EditText dialog_tpin;
    Button confirm_bt;
    LoadingDialog loadingDialog;
    AppManager appManager;
    String distResult = "";

    /**
     * Filled from the intent extras in onCreate. Each field stays null if its key is absent.
     */
    String FirstName, LastName, PaymentAmount, SecurityAmount, CompanyName;
    String MobileNumber, PANCardNumber, AadharNumber, VoterCard, DateofBirth;
    String EmailID, PaymentRefNo, PaymentDate, ModeOfPayment, PaymentBank;
    String PaymentRemarks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_distributor_confirm_layout);
        inItViews();

        // A missing extras bundle throws on the first read and is caught here, leaving all sixteen
        // fields null. The plain setText calls below then show empty text, while the String.format
        // lines print the word null; for example, the name shows as "null null".
        try {
            Bundle extras = getIntent().getExtras();
            FirstName = extras.getString("editFirstName");
            LastName = extras.getString("editLastName");
            PaymentAmount = extras.getString("payAmount");
            SecurityAmount = extras.getString("securityAmount");
            CompanyName = extras.getString("companyName");
            MobileNumber = extras.getString("mobileNumber");
            PANCardNumber = extras.getString("panCard");
            AadharNumber = extras.getString("aadhaar");
            VoterCard = extras.getString("voterId");
            DateofBirth = extras.getString("dob");
            EmailID = extras.getString("email");
            PaymentRefNo = extras.getString("referenceNumber");
            PaymentDate = extras.getString("paymentDate");
            ModeOfPayment = extras.getString("payMode");
            PaymentBank = extras.getString("bank");
            PaymentRemarks = extras.getString("remarks");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception: ", e.getMessage());
        }

        dialog_amount.setText(String.format("%s %s", getString(R.string.rs), PaymentAmount));
        dialog_secuAmount.setText(String.format("%s %s", getString(R.string.rs), SecurityAmount));
        dialog_mode.setText(ModeOfPayment);
        dialog_ref.setText(PaymentRefNo);
        dialog_date.setText(PaymentDate);
        dialog_bank.setText(PaymentBank);
        dialog_name.setText(String.format("%s %s", FirstName, LastName));
        dialog_company.setText(CompanyName);
        dialog_mobile.setText(MobileNumber);
        dialog_panCard.setText(PANCardNumber);
        dialog_aadhaar.setText(AadharNumber);
        dialog_voterId.setText(VoterCard);
        dialog_dob.setText(DateofBirth);
        dialog_email.setText(EmailID);
        dialog_remarks.setText(PaymentRemarks);

        // Must come after inItViews, which assigns mContext; constructed earlier, AppManager would
        // receive a null context.
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(this);

        dialog_tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s. The keypad is hidden only when the length is
                // exactly 4, so typing a fifth digit does not hide it again, and deleting back to
                // four digits hides it once more.
                if (dialog_tpin.getText().toString().length() == 4) {
                    appManager.hideKeyPad(mContext, dialog_tpin);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // Checks run in order: empty TPIN, then connectivity, then the match. A correct TPIN
            // entered offline therefore still gets the no-internet message. The comparison is
            // exact string equality with the stored TPIN; if getTPin returns null, equals is false
            // and the wrong-TPIN message shows.
            if (dialog_tpin.getText().toString().equals("")){
                ShowSnackBar(getString(R.string.please_enter_tpin_to_confirmation));
            } else if (!appManager.isNetworkAvailable()){
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else if (dialog_tpin.getText().toString().equals(appManager.getTPin())){
                // No Intent data is attached, so nothing shown or typed on this screen is sent
                // back to the caller; only the result code is.
                setResult(RESULT_OK);
                finish();
            } else {
                ShowSnackBar(getString(R.string.wrong_tpin));
            }
        }
    }

    private void inItViews() {
        Toolbar my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);

        // This application context, not the Activity, is what AppManager, hideKeyPad and
        // ShowSnackBar's colour lookup receive later.
        mContext = getApplicationContext();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        loadingDialog = new LoadingDialog(CreateDistConfirmActivity.this,
                R.style.ThemeDialogCustom);

        mainLayout = (LinearLayout) findViewById(R.id.create_dist_confirm_layout);
        dialog_name = (TextView) findViewById(R.id.dialog_name);
        dialog_company = (TextView) findViewById(R.id.dialog_companyName);
        dialog_mobile = (TextView) findViewById(R.id.dialog_mobile);
        dialog_panCard = (TextView) findViewById(R.id.dialog_panCard);
        dialog_aadhaar = (TextView) findViewById(R.id.dialog_aadhaarCard);
        dialog_voterId = (TextView) findViewById(R.id.dialog_voterId);
        dialog_dob = (TextView) findViewById(R.id.dialog_dob);
        dialog_email = (TextView) findViewById(R.id.dialog_email);
        dialog_tpin = (EditText) findViewById(R.id.dialog_tpin);

        dialog_amount = (TextView) findViewById(R.id.dialog_amount);
        dialog_secuAmount = (TextView) findViewById(R.id.dialog_secuAmount);
        dialog_mode = (TextView) findViewById(R.id.dialog_paymentMode);
        dialog_ref = (TextView) findViewById(R.id.dialog_referenceNumber);
        dialog_date = (TextView) findViewById(R.id.dialog_paymentDate);
        dialog_bank = (TextView) findViewById(R.id.dialog_bank);
        dialog_remarks = (TextView) findViewById(R.id.dialog_remarks);

        confirm_bt = (Button) findViewById(R.id.confirm);
        confirm_bt.setOnClickListener(this);
        // Focus starts in the TPIN field, the only input on the screen, so the user can type
        // straight away.
        dialog_tpin.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in inItViews lands here and closes the screen without confirming.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Anchors the snackbar on the root layout and recolours its message view with colorPrimary.
     * The view is found by the Material library's snackbar_text id.
     */
    private void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }
}
