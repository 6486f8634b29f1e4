/*
 * Collects a personal loan application for one city and submits it, then shows the offers
 * returned. onCreate resolves the city code from the city name in the intent, then fills each
 * spinner from an ApiUtils label array whose position 0 is a prompt. The submit click checks the
 * text fields, then every spinner in order, and stops at the first problem. On success,
 * InsertApplicationFillStageDetails maps each spinner position to the matching code array. It then
 * posts everything on an AsyncTask and routes the reply to a message or to
 * PerLoanAvailableBankListActivity.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.Locale;

/**
 * Personal loan application form for the city chosen in PersonalLoanActivity: the applicant's
 * name, email and mobile plus one spinner per ApiUtils selected_* list. The chosen codes are
 * submitted, and the offers in the reply open PerLoanAvailableBankListActivity.
 */
public class PerLoanApplicationFillActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e line that records every service reply.
     */
    private static final String TAG = "PerLoanApplicationFill";
    private Toolbar myToolbar;
    Context mContext;

    private LinearLayout mainLayout;
    AppManager appManager;
    private Snackbar snackbar;
    private LoadingDialog loadingDialog;
    private ApiUtils helper;
    LinearLayout btnSubmit;
    EditText firstName, emailID, mobileNumber;
    TextView city;
    /**
     * Filled by the submit click and read later by the AsyncTask, so they hold the values from the
     * last click.
     */
    String FirstName, EmailId, MobileNo, cityName;
    /**
     * Stays "" when the city name is not found or matches the prompt at index 0, and is then sent
     * as is.
     */
    String cityID = "";

    Spinner residentialCity, officeCity, gender, maritalStatus, nationality, highestQualification,
            typeOfCompany, typeOfAccommodation, typeOfEmployment, professionType, modeOfSalary,
            salaryAccountType, requiredTenure, chequeBounce, iciciRelationship, existingLoanWithBank,
            existingLoanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_loan_application_fill);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        mContext = getApplicationContext();
        // A new AppManager over the application context supplies validation, keyboard hiding and
        // the stored user key and TPin.
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(PerLoanApplicationFillActivity.this);
        // Shown before the service call and dismissed when its reply arrives.
        loadingDialog = new LoadingDialog(PerLoanApplicationFillActivity.this, R.style.ThemeDialogCustom);

        // setSupportActionBar was called just above, so the action bar exists here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = findViewById(R.id.mainLayout);
        firstName = findViewById(R.id.firstName);
        emailID = findViewById(R.id.emailID);
        mobileNumber = findViewById(R.id.customerMobileNumber);
        city = findViewById(R.id.city);

        helper = new ApiUtils();
        // The hub sends the spinner's display text; its index in Available_CitiesName gives the
        // city code.
        cityName = getIntent().getStringExtra("cityName");
        city.setText(cityName);
        // indexOf returns -1 for an unknown name, and index 0 is the prompt; the > 0 test skips
        // both. Available_CitiesName and selected_city_value must line up by index, so if the name
        // sits at index 3, cityID is selected_city_value[3].
        int cityIndex = Arrays.asList(helper.Available_CitiesName).indexOf(cityName);
        if (cityIndex > 0) {
            cityID = helper.selected_city_value[cityIndex];
        }

        // Each labels array here must line up by index with the code array used in
        // InsertApplicationFillStageDetails. Residential_City and office_city are both looked up
        // in selected_city_value, so they must share its order.
        residentialCity = setUpSpinner(R.id.residentialCity, helper.Residential_City);
        officeCity = setUpSpinner(R.id.officeCity, helper.office_city);
        gender = setUpSpinner(R.id.gender, helper.selected_Gender);
        maritalStatus = setUpSpinner(R.id.maritalStatus, helper.selected_marital_status);
        nationality = setUpSpinner(R.id.nationality, helper.selected_nationality);
        highestQualification = setUpSpinner(R.id.highestQualification, helper.selected_hightestQuali);
        typeOfCompany = setUpSpinner(R.id.typeOfCompany, helper.selected_Type_Of_Company);
        typeOfAccommodation = setUpSpinner(R.id.typeOfAccommodation, helper.selected_Type_Of_Accommodation);
        typeOfEmployment = setUpSpinner(R.id.typeOfEmployment, helper.selected_Type_OfEmployment);
        professionType = setUpSpinner(R.id.professionType, helper.selected_Proffession_Type);
        modeOfSalary = setUpSpinner(R.id.modeOfSalary, helper.selected_Mode_Of_Salary);
        salaryAccountType = setUpSpinner(R.id.salaryAccountType, helper.selected_Salary_Account_Type);
        requiredTenure = setUpSpinner(R.id.requiredTenure, helper.selected_RequiredTenureMonths);
        chequeBounce = setUpSpinner(R.id.chequeBounce, helper.selected_Any_cheque_bounce);
        iciciRelationship = setUpSpinner(R.id.iciciRelationship, helper.selected_Any_ICICI_Relationship);
        existingLoanWithBank = setUpSpinner(R.id.existingLoanWithBank, helper.selected_Any_Existing_Loan_With_Bank);
        existingLoanType = setUpSpinner(R.id.existingLoanType, helper.selected_Existing_Loan_Type);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the keyboard so the snackbar below is not hidden behind it.
                appManager.hideSoftKeyBoard(PerLoanApplicationFillActivity.this);
                FirstName = firstName.getText().toString().trim();
                EmailId = emailID.getText().toString().trim();
                MobileNo = mobileNumber.getText().toString().trim();
                // Same checks and order as the referral form: name, email, mobile; then each
                // spinner, where position 0 is the prompt.
                if (FirstName.equals("")) {
                    // Only the first failing check shows a message, because the branches are
                    // exclusive and the && chain short-circuits. A form with a blank name and no
                    // gender therefore reports the name only.
                    ShowSnackBar(getString(R.string.hint_fullName));
                } else if (EmailId.equals("")) {
                    ShowSnackBar(getString(R.string.hint_email));
                } else if (!appManager.EmailValidate(EmailId)) {
                    ShowSnackBar(getString(R.string.hint_validemail));
                } else if (MobileNo.equals("")) {
                    ShowSnackBar(getString(R.string.hint_mobile_number));
                } else if (!appManager.MobileValidate(MobileNo)) {
                    // The check passes only when AppManager.MobileValidate accepts the number.
                    ShowSnackBar(getString(R.string.number_begin_with));
                } else if (isChosen(residentialCity, helper.Residential_City)
                        && isChosen(officeCity, helper.office_city)
                        && isChosen(gender, helper.selected_Gender)
                        && isChosen(maritalStatus, helper.selected_marital_status)
                        && isChosen(nationality, helper.selected_nationality)
                        && isChosen(highestQualification, helper.selected_hightestQuali)
                        && isChosen(typeOfCompany, helper.selected_Type_Of_Company)
                        && isChosen(typeOfAccommodation, helper.selected_Type_Of_Accommodation)
                        && isChosen(typeOfEmployment, helper.selected_Type_OfEmployment)
                        && isChosen(professionType, helper.selected_Proffession_Type)
                        && isChosen(modeOfSalary, helper.selected_Mode_Of_Salary)
                        && isChosen(salaryAccountType, helper.selected_Salary_Account_Type)
                        && isChosen(requiredTenure, helper.selected_RequiredTenureMonths)
                        && isChosen(chequeBounce, helper.selected_Any_cheque_bounce)
                        && isChosen(iciciRelationship, helper.selected_Any_ICICI_Relationship)
                        && isChosen(existingLoanWithBank, helper.selected_Any_Existing_Loan_With_Bank)
                        // The loan type is asked for only when there is an existing loan (YES).
                        && (!hasExistingLoan() || isChosen(existingLoanType, helper.selected_Existing_Loan_Type))) {
                    // Reached only when every check passes, including the loan type when the
                    // existing-loan answer is YES.
                    InsertApplicationFillStageDetails();
                }
            }
        });
    }

    private Spinner setUpSpinner(int spinnerId, String[] labels) {
        Spinner spinner = findViewById(spinnerId);
        // Uses the platform's simple spinner layouts, so each entry shows just its label text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * False, with a message built from the prompt ("Select Gender" gives "Please select gender"),
     * while the spinner is still on its prompt.
     */
    private boolean isChosen(Spinner spinner, String[] labels) {
        // A position of -1 (nothing selected) is treated like the prompt at 0.
        if (spinner.getSelectedItemPosition() <= 0) {
            // Lowercasing uses the device locale, so the message wording can vary with it.
            ShowSnackBar("Please " + labels[0].trim().toLowerCase(Locale.getDefault()));
            return false;
        }
        return true;
    }

    /** The code paired with the spinner's position in a prompted code array. */
    private String code(Spinner spinner, String[] codes) {
        // The position indexes straight into codes, so codes must be at least as long as the
        // spinner's label list. Position 0, the prompt, maps to codes[0].
        return codes[spinner.getSelectedItemPosition()];
    }

    private boolean hasExistingLoan() {
        // The test is a case-sensitive match on the displayed label, so "Yes" would count as no
        // existing loan.
        return existingLoanWithBank.getSelectedItem().toString().equals("YES");
    }

    private String existingLoanTypeCode() {
        // "0" (not chosen) without an existing loan, as for every other prompt.
        return hasExistingLoan() ? code(existingLoanType, helper.selected_Existing_Loan_Type_Value) : "0";
    }

    /**
     * Sends the form with the user key and TPin. A "100" reply carries the JSON array of offers,
     * which is handed to PerLoanAvailableBankListActivity as is.
     */
    private void InsertApplicationFillStageDetails() {
        // All codes are read here on the UI thread and captured as finals, so the background
        // thread never touches the spinners.
        final String ResidentialCity = code(residentialCity, helper.selected_city_value);
        final String OfficeCity = code(officeCity, helper.selected_city_value);
        final String Gender = code(gender, helper.selected_Gender_Value);
        final String MaritalStatus = code(maritalStatus, helper.selected_marital_value);
        final String Nationality = code(nationality, helper.selected_nationality_Value);
        final String HighestQualification = code(highestQualification, helper.selected_hightestQuali_Value);
        final String TypeOfCompany = code(typeOfCompany, helper.selected_Type_Of_Company_Value);
        final String TypeOfAccommodation = code(typeOfAccommodation, helper.selected_Type_Of_Accommodation_Value);
        final String TypeOfEmployment = code(typeOfEmployment, helper.selected_Type_OfEmployment_Value);
        final String ProfessionType = code(professionType, helper.selected_Proffession_Type_Value);
        final String ModeOfSalary = code(modeOfSalary, helper.selected_Mode_Of_Salary_Value);
        final String SalaryAccountType = code(salaryAccountType, helper.selected_Salary_Account_Type_Value);
        final String RequiredTenure = code(requiredTenure, helper.selected_RequiredTenureMonths_Value);
        final String ChequeBounce = code(chequeBounce, helper.selected_chequebounce_Value);
        final String ICICIRelationship = code(iciciRelationship, helper.selected_Any_ICICI_Relationship_Value);
        final String ExistingLoanWithBank = code(existingLoanWithBank, helper.selected_Any_Existing_Loan_With_Bank_Value);
        final String ExistingLoanType = existingLoanTypeCode();

        // The reply is kept in the result field, and doInBackground returns null. onPostExecute
        // therefore reads the field, not its parameter.
        new AsyncTask<String, Integer, String>() {
            String result = "";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // A fresh WebServices is built per submit; cityID may be "" if the city was
                    // not resolved.
                    result = new WebServices(getApplicationContext()).InsertApplicationFillStageDetails(FirstName, MobileNo, EmailId, cityID,
                            ResidentialCity, OfficeCity, Gender, MaritalStatus, Nationality, HighestQualification, TypeOfCompany,
                            TypeOfAccommodation, TypeOfEmployment, ProfessionType, ModeOfSalary, SalaryAccountType, RequiredTenure,
                            ChequeBounce, ICICIRelationship, ExistingLoanWithBank, ExistingLoanType,
                            appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    // An exception's text, such as "java.io.IOException: ...", matches none of the
                    // known replies and is shown verbatim by the final else.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String results) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from InsertApplicationFillStageDetails : " + result);
                // Order matters: the "Error" and "COMMERROR" prefixes and the two exact messages
                // are tested before "100". Anything else falls through to the raw display.
                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to submit the application.");
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.startsWith("100")) {
                    Intent intent = new Intent(PerLoanApplicationFillActivity.this, PerLoanAvailableBankListActivity.class);
                    // The three-character status is stripped, so a reply of "100[{...}]" passes
                    // "[{...}]" to the offers screen.
                    intent.putExtra("AvailableBank", result.substring(3));
                    startActivity(intent);
                } else {
                    // Unknown replies are shown to the user exactly as received.
                    ShowSnackBar(result);
                }
                super.onPostExecute(results);
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, with the keyboard closed first.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(PerLoanApplicationFillActivity.this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowSnackBar(String message) {
        // Each call makes a new snackbar; showing it replaces one that is still visible.
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // The snackbar text is recolored with the app's accent color.
        snackbarText.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
