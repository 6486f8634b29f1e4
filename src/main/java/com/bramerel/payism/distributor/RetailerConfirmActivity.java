/*
 * Shows the details of a retailer about to be created, read from the launching Intent's extras,
 * and asks for the user's TPin before the caller can go ahead. The entered PIN is compared on the
 * device with appManager.getTPin(). A match finishes with RESULT_OK and no data, while the up
 * button finishes without setting a result. If there are no extras at all, reading them throws and
 * the activity finishes.
 */
package com.bramerel.payism.distributor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.google.android.material.snackbar.Snackbar;

public class RetailerConfirmActivity extends AppCompatActivity {

    String TAG = this.getClass().getSimpleName();
    TextView dialog_name, dialog_company, dialog_mobile, dialog_panCard, dialog_aadhaar,
            dialog_voterId, dialog_dob, dialog_email;

    String firstName, lastName, companyName, panCard, aadhaar, voterId, editDob, email, mobileNumber;

    Toolbar myToolbar;
    AppManager appManager;
    Snackbar snackbar;
    LinearLayout mainLayout;
    LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_retailer_confirm_layout);
        mainLayout = findViewById(R.id.activity_create_retailer);

        dialog_name = findViewById(R.id.dialog_name);
        dialog_company = findViewById(R.id.dialog_companyName);
        dialog_mobile = findViewById(R.id.dialog_mobile);
        dialog_panCard = findViewById(R.id.dialog_panCard);
        dialog_aadhaar = findViewById(R.id.dialog_aadhaarCard);
        dialog_voterId = findViewById(R.id.dialog_voterId);
        dialog_dob = findViewById(R.id.dialog_dob);
        dialog_email = findViewById(R.id.dialog_email);
        EditText dialog_tpin = findViewById(R.id.dialog_tpin);
        dialog_tpin.requestFocus();

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        // Missing extras leave this null, so the first getString throws and the catch finishes the
        // activity; a single missing key only yields null.
        Bundle bundle = getIntent().getExtras();

        try {
            firstName = bundle.getString("firstName");
            lastName = bundle.getString("lastName");
            companyName = bundle.getString("companyName");
            companyName = bundle.getString("companyName");
            mobileNumber = bundle.getString("mobileNumber");
            panCard = bundle.getString("panCard");
            aadhaar = bundle.getString("aadhaar");
            voterId = bundle.getString("voterId");
            editDob = bundle.getString("editDob");
            email = bundle.getString("email");

            // A missing name part prints as the word "null" here, because %s formats a null value
            // that way.
            dialog_name.setText(String.format("%s %s", firstName, lastName));
            dialog_company.setText(companyName);
            dialog_mobile.setText(mobileNumber);
            dialog_panCard.setText(panCard);
            dialog_aadhaar.setText(aadhaar);
            dialog_voterId.setText(voterId);
            dialog_dob.setText(editDob);
            dialog_email.setText(email);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        dialog_tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hide the keyboard once four digits are entered
                if (dialog_tpin.getText().toString().length() == 4) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialog_tpin.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty PIN, then network, then the PIN match. A connection
                // is required even though the comparison itself happens on the device.
                if (dialog_tpin.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Tpin to confirmation", Toast.LENGTH_SHORT).show();
                } else if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                } else {
                    if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                        // The caller only learns that the PIN matched; neither the PIN nor the
                        // retailer details are returned.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A wrong PIN keeps the screen open for another try, and the typed PIN is
                        // left in the field.
                        ShowSnackBar("Wrong Tpin");
                    }
                }
            }
        });

    }

    private void ShowSnackBar(String content) {
        // Each call replaces the stored snackbar with a new one attached to the screen's root
        // layout.
        snackbar = Snackbar.make(mainLayout, content, Snackbar.LENGTH_LONG);
        TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // Hides the keyboard, then finishes without calling setResult, so the caller gets
            // RESULT_CANCELED.
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
