/*
 * Collects a new distributor's personal and payment details, checks the required fields, and opens
 * CreateDistConfirmActivity with every value as an extra through startActivityForResult. When that
 * screen returns RESULT_OK, onActivityResult reads the fields again and CreateDistributor submits
 * them through WebServices on an AsyncTask while LoadingDialog is shown. Known error replies
 * become a snackbar; any other reply goes to a CreateDistStatus fragment marked success or failed,
 * and success also clears the form. The two date pickers reopen on the day last picked, and the
 * payment mode and bank strings are kept in the saved instance state.
 */
package com.bramerel.payism.superdist;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.Calendar;

public class CreateDistributorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Anchor view for every snackbar raised through ShowSnackBar.
     */
    private LinearLayout mainLayout;

    LoadingDialog loadingDialog;
    /**
     * Application context, used to build WebServices and to look up the snackbar text colour.
     */
    Context mContext;
    private AppManager appManager;
    ApiUtils apiUtils;

    private String TAG = "CreateDistributorActivity ";

    private EditText
            editfirstName,
            editLastName,
            editCompanyName,
            editMobileNumber,
            editRemarks;

    /**
     * A TextView rather than an EditText: its text is set only by the payment date picker that
     * opens when it is tapped.
     */
    private TextView editPaymentDate;

    private EditText editRefrenceNumber, editPanCard, editAadhaar, editVoterId, editEmail, editPaymentAmount, editSecurityAmount;
    /**
     * Filled only by the birth date picker opened from onClick.
     */
    private TextView  editDOB;
    /**
     * Last birth date formatted by makeDate; cleared again by resetForm.
     */
    private String DobString = "";
    /**
     * Sent as the "paymentDate" extra to the confirm screen, while CreateDistributor later reads
     * the text of editPaymentDate; the picker callback sets both to the same string.
     */
    public String paymentDateString = "";
    private Spinner spinnerPaymentMode, spinnerBank;
    public String BroadCastAction = this.getClass().getName();
    /**
     * Tags the confirm screen launch so onActivityResult acts only on that screen's result.
     */
    int REQUEST_CODE = 1414;
    /**
     * Date the birth picker opens on: today from onCreate, then each day picked; the month is
     * 0-based as in Calendar.
     */
    int dialogYear;
    int dialogMonth;
    int dialogDay;
    /**
     * Same role as the dialog fields above, for the payment date picker.
     */
    int paymentYear;
    int paymentMonth;
    int paymentDay;

    /**
     * Empty string when the matching spinner is left at position 0; restored from the saved bundle
     * in onCreate.
     */
    String paymentMode, paymentBank;

    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_destributor);
        // The bundle is null on first launch, so these keep their default null until
        // createDistributor sets them.
        if (savedInstanceState != null) {
            paymentMode = savedInstanceState.getString("paymentMode");
            paymentBank = savedInstanceState.getString("paymentBank");
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        mContext = getApplicationContext();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainLayout = findViewById(R.id.activity_create_retailer);

        // Built on the application context; it supplies the keyboard hiding, mobile validation,
        // network check, user key and TPin used later.
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(CreateDistributorActivity.this);
        fragmentManager = getFragmentManager();

        editDOB = (TextView) findViewById(R.id.dateOfBirth);
        editfirstName = findViewById(R.id.firstName);
        editLastName = findViewById(R.id.lastName);
        editCompanyName = findViewById(R.id.companyName);
        editMobileNumber = findViewById(R.id.customerMobileNumber);
        editRemarks = findViewById(R.id.remarks);
        editPanCard = findViewById(R.id.panCard);
        editAadhaar = findViewById(R.id.aadhaarCard);
        editVoterId = findViewById(R.id.voterId);
        editEmail = findViewById(R.id.emailID);
        editPaymentDate = (TextView) findViewById(R.id.paymentDate);

        editPaymentAmount = findViewById(R.id.amount);
        editSecurityAmount = findViewById(R.id.securityAmount);
        spinnerPaymentMode = findViewById(R.id.paymentMode);
        editRefrenceNumber = findViewById(R.id.referenceNumber);
        spinnerBank = findViewById(R.id.bank);

        Button buttonCreate = findViewById(R.id.button_createDistributor);

        editPaymentDate.setOnClickListener(this);
        editDOB.setOnClickListener(this);
        buttonCreate.setOnClickListener(this);

        // Both pickers start on today's date until the user picks one.
        final Calendar c = Calendar.getInstance();
        dialogYear = c.get(Calendar.YEAR);
        dialogMonth = c.get(Calendar.MONTH);
        dialogDay = c.get(Calendar.DAY_OF_MONTH);
        paymentYear = c.get(Calendar.YEAR);
        paymentMonth = c.get(Calendar.MONTH);
        paymentDay = c.get(Calendar.DAY_OF_MONTH);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        apiUtils = new ApiUtils();

        //adding data to spinners
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArrayAdapter2.addAll(apiUtils.create_dist_payment_mode);
        spinnerPaymentMode.setAdapter(spinnerArrayAdapter2);

        // Bank names come from create_dist_super_bank_name, the same array createDistributor
        // searches, so its order must line up with create_dist_super_bank_name_value.
        ArrayAdapter<String> spinnerArrayAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        spinnerArrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArrayAdapter3.addAll(apiUtils.create_dist_super_bank_name);
        spinnerBank.setAdapter(spinnerArrayAdapter3);

    }

    /**
     * Keeps the two spinner strings so onCreate can restore them after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("paymentMode", paymentMode);
        outState.putString("paymentBank", paymentBank);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen without submitting anything.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the create button and the two date fields register this listener in onCreate.
        switch (view.getId()) {
            case R.id.button_createDistributor:
                createDistributor();
                break;
            case R.id.dateOfBirth:
                try {
                    // Opens on the last chosen birth date; the callback stores the formatted text
                    // and its parts, then moves focus to the PAN field.
                    DatePickerFragmentDialog dpd = DatePickerFragmentDialog.newInstance(
                            (datePickerDialog, year, monthOfYear, dayOfMonth) -> {
                                DobString = makeDate(dayOfMonth, monthOfYear, year);
                                dialogYear = year;
                                dialogMonth = monthOfYear;
                                dialogDay = dayOfMonth;
                                editDOB.setText(DobString);
                                editPanCard.requestFocus();
                            },
                            dialogYear,
                            dialogMonth,
                            dialogDay);
                    // Today is the latest allowed day, so no future birth date can be picked.
                    dpd.setMaxDate(Calendar.getInstance());
                    dpd.autoDismiss(true);
                    dpd.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.paymentDate:
                try {

                    // Same flow as the birth date picker, for the payment date; after a pick,
                    // focus moves to the remarks field.
                    DatePickerFragmentDialog dpd2 = DatePickerFragmentDialog.newInstance(
                            (datePickerDialog, year, monthOfYear, dayOfMonth) -> {
                                paymentDateString = makeDate(dayOfMonth, monthOfYear, year);
                                paymentYear = year;
                                paymentMonth = monthOfYear;
                                paymentDay = dayOfMonth;
                                editPaymentDate.setText(paymentDateString);
                                editRemarks.requestFocus();
                            },
                            paymentYear,
                            paymentMonth,
                            paymentDay);
                    // No future payment date can be chosen.
                    dpd2.setMaxDate(Calendar.getInstance());
                    dpd2.autoDismiss(true);
                    dpd2.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Checks run in order and the first failure shows a snackbar and returns; only first name,
     * last name, company, mobile and birth date are required, the other fields go through as
     * typed, possibly empty.
     */
    private void createDistributor()
    {
        String mobile_Number = editMobileNumber.getText().toString();
        Log.d("mobile_Number", mobile_Number);

        appManager.hideSoftKeyBoard(CreateDistributorActivity.this);

        // An exact empty-string test, so text made only of spaces passes.
        if (editfirstName.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.Please_enter_first_name));
            return;
        }
        if (editLastName.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.Please_enter_last_name));
            return;
        }
        if (editCompanyName.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.Please_enter_company_name));
            return;
        }
        String mobileNumber = editMobileNumber.getText().toString();
        if (editMobileNumber.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.Please_enter_mobile_number));
            return;
        } else {
            // The format rule lives in AppManager.MobileValidate; a failure shows the
            // number_begin_with message.
            if (!appManager.MobileValidate(mobileNumber)) {
                ShowSnackBar(getString(R.string.number_begin_with));
                return;
            }
        }
        if (editDOB.getText().toString().equals("")) {
            ShowSnackBar("Please Choose DOB");
            return;
        }

        // Parallel arrays: the loop finds the index whose name equals the selected spinner item
        // and logs the value at that same index, e.g. a match on bankNames[2] logs
        // bankNamesValue[2].
        String[] bankNames = apiUtils.create_dist_super_bank_name;
        String[] bankNamesValue = apiUtils.create_dist_super_bank_name_value;

        //code to get selected spinner value
        String bankCode;
        for (int i = 0; i < bankNames.length; i++) {
            if (spinnerBank.getSelectedItem().toString().equals(bankNames[i])) {
                bankCode = bankNamesValue[i];
                Log.e(TAG, "Selected spinnerBank value " + bankCode);
                break;
            }
        }

        // Connectivity is checked only after the field checks, so an offline user still sees field
        // errors first.
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
            return;
        }

        // Position 0 means nothing was chosen and gives "", otherwise the item text; for example,
        // leaving the bank spinner on its first entry sends an empty "bank" extra.
        paymentMode = spinnerPaymentMode.getSelectedItemPosition() == 0 ? "" : spinnerPaymentMode.getSelectedItem().toString();
        paymentBank = spinnerBank.getSelectedItemPosition() == 0 ? "" : spinnerBank.getSelectedItem().toString();

        // Each value goes as a String extra; the payment date comes from paymentDateString, not
        // from the TextView.
        Intent intent = new Intent(CreateDistributorActivity.this, CreateDistConfirmActivity.class);
        intent.putExtra("editFirstName", editfirstName.getText().toString());
        intent.putExtra("editLastName", editLastName.getText().toString());
        intent.putExtra("payAmount", editPaymentAmount.getText().toString());
        intent.putExtra("securityAmount", editSecurityAmount.getText().toString());
        intent.putExtra("companyName", editCompanyName.getText().toString());
        intent.putExtra("mobileNumber", editMobileNumber.getText().toString());
        intent.putExtra("panCard", editPanCard.getText().toString());
        intent.putExtra("aadhaar", editAadhaar.getText().toString());
        intent.putExtra("voterId", editVoterId.getText().toString());
        intent.putExtra("dob", editDOB.getText().toString());
        intent.putExtra("email", editEmail.getText().toString());
        intent.putExtra("referenceNumber", editRefrenceNumber.getText().toString());
        intent.putExtra("paymentDate", paymentDateString);
        intent.putExtra("payMode", paymentMode);
        intent.putExtra("bank", paymentBank);
        intent.putExtra("remarks", editRemarks.getText().toString());

        // The confirm screen's answer arrives in onActivityResult with this request code.
        startActivityForResult(intent, REQUEST_CODE);

    }

    /**
     * Values are read again from the form widgets, not from the returned intent, so the form must
     * still hold what was confirmed; any result other than RESULT_OK does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        try {
            if (requestCode == REQUEST_CODE) {
                if (responseCode == RESULT_OK) {
                    CreateDistributor(
                            editfirstName.getText().toString(),
                            editLastName.getText().toString(),
                            editCompanyName.getText().toString(),
                            editPanCard.getText().toString(),
                            editAadhaar.getText().toString(),
                            editVoterId.getText().toString(),
                            editDOB.getText().toString(),
                            editEmail.getText().toString(),
                            editMobileNumber.getText().toString(),
                            editPaymentAmount.getText().toString(),
                            editSecurityAmount.getText().toString(),
                            editPaymentDate.getText().toString(),
                            paymentMode,
                            editRefrenceNumber.getText().toString(),
                            editRemarks.getText().toString(),
                            paymentBank);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameters are final so the anonymous AsyncTask below can capture them.
     */
    public void CreateDistributor(
            final String firstName,
            final String lastName,
            final String companyName,
            final String PANCardNumber,
            final String aadharNumber,
            final String voterCard,
            final String dateofBirth,
            final String emailID,
            final String mobileNumber,
            final String paymentAmount,
            final String securityAmount,
            final String paymentDate,
            final String modeOfPayment,
            final String paymentRefNo,
            final String paymentRemarks,
            final String paymentBank
    ) {
        try {
            // onPreExecute and onPostExecute run on the UI thread, while doInBackground does the
            // network call off it.
            AsyncTask<String, Integer, String> runner = new AsyncTask<String, Integer, String>() {

                // Carries the reply from doInBackground to onPostExecute, which reads this field
                // and not its parameter.
                String distResult = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(mContext);
                        // The user key and TPin from AppManager go first, then the form values;
                        // this argument order must match the WebServices method.
                        distResult = webServices.SuperDistAddNewDistributor(
                                appManager.getUserKey(),
                                appManager.getTPin(),
                                firstName,
                                lastName,
                                companyName,
                                PANCardNumber,
                                aadharNumber,
                                voterCard,
                                dateofBirth,
                                emailID,
                                mobileNumber,
                                paymentAmount,
                                securityAmount,
                                paymentDate,
                                modeOfPayment,
                                paymentRefNo,
                                paymentRemarks,
                                paymentBank
                        );
                    } catch (Exception weberror) {
                        // The exception text becomes the result, so onPostExecute handles it like
                        // a server reply; text beginning with a Java class name matches none of
                        // the checks below and is shown as a failure.
                        distResult = weberror.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from CreateDistributor : " + distResult);


                    // Each recognised error reply ends here with a snackbar: no status fragment is
                    // shown and the form is kept for another try.
                    if (distResult.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                        return;
                    } else if (distResult.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                        return;
                    } else if (distResult.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                        return;
                    } else if (distResult.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    }

                    Bundle args = new Bundle();
                    // Only the exact reply "1" counts as success and clears the form; any other
                    // text is passed on as the failure reason.
                    if (distResult != null && distResult.equals("1")) {
                        args.putString("RechargeStatus", "success");
                        args.putString("ResponseResult", "New distributor added successful!");
                        resetForm();
                    } else {
                        args.putString("RechargeStatus", "failed");
                        args.putString("ResponseResult", distResult);
                    }
                    // The mobile number and full name go to the status fragment in both the
                    // success and the failure case.
                    args.putString("Mobile", mobileNumber);
                    args.putString("Name", firstName + " " + lastName);

                    CreateDistStatus distPostTransactionStatus = new CreateDistStatus();
                    distPostTransactionStatus.setArguments(args);
                    // The task can finish after the activity has saved its state;
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                    // would throw then.
                    CreateDistributorActivity.this.getSupportFragmentManager().beginTransaction().add(distPostTransactionStatus, "DatePicker").commitAllowingStateLoss();

                    super.onPostExecute(s);
                }
            };
            runner.execute();
        } catch (Exception error) {
            Log.e(TAG, "error from CreateDistributor : " + error.toString());

        }
    }

    /**
     * Empties every input and both date strings and moves the spinners back to position 0, the
     * no-choice entry; the picker day fields are not reset, so the pickers still open on the last
     * picked day.
     */
    private void resetForm()
    {
        editfirstName.getText().clear();
        editLastName.getText().clear();
        editCompanyName.getText().clear();
        editMobileNumber.getText().clear();
        editPanCard.getText().clear();
        editAadhaar.getText().clear();
        editVoterId.getText().clear();
        editEmail.getText().clear();
        editDOB.setText("");
        editRefrenceNumber.getText().clear();
        editPaymentAmount.getText().clear();
        editSecurityAmount.getText().clear();
        editPaymentDate.setText("");
        editRemarks.getText().clear();
        spinnerPaymentMode.setSelection(0);
        spinnerBank.setSelection(0);
        DobString = "";
        paymentDateString = "";

    }

    /**
     * The picker month is 0-based, so 1 is added; day and month are padded to two digits, e.g.
     * dayOfMonth 5 and monthOfYear 0 give "05/01/" followed by the year, and a four-digit year is
     * left as is.
     */
    private String makeDate(int dayOfMonth, int monthOfYear, int year) {
        return String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", year);
    }

    /*
     * Shows SnackBar Message InSide The App
     * */

    private void ShowSnackBar(String Message) {
        // Long duration, with the message text coloured colorPrimary through the application
        // context's resources.
        Snackbar snackbar = Snackbar.make(mainLayout, Message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Hides the keyboard for whichever view has focus, and only logs when no view has focus.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.e(TAG, " HidesoftKeyBoard called");
        } else
            Log.e(TAG, " HidesoftKeyBoard view null");
    }

}
