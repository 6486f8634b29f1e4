/*
 * Collects a customer's details for a telemedicine plan and submits them with the chosen plan's
 * key to a web service. On creation it launches OperatorTelemedicineActivity and registers a
 * receiver for BroadCastAction; the plan that comes back through that broadcast fills the plan
 * card and sets ProdKey. The submit button checks the form fields in a fixed order and, once all
 * pass, InsertAppicationFill sends them on an AsyncTask. Its reply either shows a snackbar or
 * opens a ConfirmStatus dialog, and both ConfirmStatus callbacks close this activity.
 */
package com.bramerel.payism.retailer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.Calendar;

public class TelemedicineActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener {

    private String TAG = "TelemedicineActivity ";
    /**
     * Public and static, so other classes can address intents to this receiver; the same string is
     * the only action in the filter registered in onCreate.
     */
    public static String BroadCastAction = "com.bramerel.payism.InsuranceActivity";
    private ArrayAdapter<String> adapter;
    private Sql sql;
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    private ApiUtils apiUtils;
    private LinearLayout mainLayout, btnSubmit;
    private EditText firstName, emailID, mobileNumber, address, pinCode;
    private Spinner gender;
    private String DobString = "";
    private EditText editDob;
    /**
     * Start at today's date and are overwritten with each picked date, so reopening the picker
     * starts on the last choice.
     */
    private int dialogYear, dialogMonth, dialogDay;

    private View plans;
    private TextView mrp, earnings, planName, planDesc, validity, planType;
    /**
     * Stays "-1" until a plan broadcast sets it; whatever it holds when the form is submitted is
     * passed to the web service.
     */
    private String ProdKey = "-1";

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BroadCastAction)) {

                // finish() does not return early here, so the extras below are still read and
                // shown even for a "destroy" broadcast.
                if (intent.getStringExtra("flag") != null && intent.getStringExtra("flag").equals("destroy")) {
                    finish();
                }

                String operatorName = intent.getStringExtra("operatorName");
                // Replaced on every matching broadcast; getStringExtra yields null if the sender
                // left out "prodKey".
                ProdKey = intent.getStringExtra("prodKey");
                String earningsStr = intent.getStringExtra("Earnings");
                String mrpStr = intent.getStringExtra("PlanRate");
                String planDes = intent.getStringExtra("Desc");
                String planVali = intent.getStringExtra("Validity");
                String planTypeStr = intent.getStringExtra("PlanType");

                Log.i(TAG, " broadcast operatorName : " + operatorName);
                Log.i(TAG, " broadcast prodKey : " + ProdKey);
                planName.setText(operatorName);
                mrp.setText(getString(R.string.rs) + " " + mrpStr);
                earnings.setText("Earnings:" + getString(R.string.rs) + " " + earningsStr);
                planDesc.setText(planDes);
                // Html.fromHtml makes only the label bold, e.g. "<b>Validity</b> - 28 days" shows
                // "Validity" in bold followed by " - 28 days".
                validity.setText(Html.fromHtml("<b>Validity</b> - " + planVali));
                planType.setText(Html.fromHtml("<b>Plan Type</b> - " + planTypeStr));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telemedicine);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_telemedicine);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        apiUtils = new ApiUtils();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());

        mainLayout = findViewById(R.id.mainLayout);
        plans = findViewById(R.id.plans);
        mrp = findViewById(R.id.mrp);
        earnings = findViewById(R.id.earnings);
        planName = findViewById(R.id.planName);
        planDesc = findViewById(R.id.planDesc);
        validity = findViewById(R.id.validity);
        planType = findViewById(R.id.planType);

        firstName = (EditText) findViewById(R.id.firstName);
        emailID = (EditText) findViewById(R.id.emailID);
        mobileNumber = (EditText) findViewById(R.id.customerMobileNumber);
        gender = (Spinner) findViewById(R.id.Gender);
        address = (EditText) findViewById(R.id.address);
        pinCode = (EditText) findViewById(R.id.pinCode);
        editDob = (EditText) findViewById(R.id.dialog_date);
        btnSubmit = (LinearLayout) findViewById(R.id.btnSubmit);

        // Both overrides only call the superclass, so the adapter behaves like a plain
        // ArrayAdapter.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(adapter);
        // Entries come from apiUtils.selected_Gender; the submit check treats position 0 as no
        // choice.
        adapter.addAll(apiUtils.selected_Gender);
        adapter.notifyDataSetChanged();

        final Calendar c1 = Calendar.getInstance();
        dialogYear = c1.get(Calendar.YEAR);
        dialogMonth = c1.get(Calendar.MONTH);
        dialogDay = c1.get(Calendar.DAY_OF_MONTH);

        editDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // The EditText text, filled here from DobString, is what gets
                            // submitted. DobString is set only here.
                            DobString = makeDate(year, monthOfYear, dayOfMonth);
                            // Kept so the next newInstance call opens on this date instead of
                            // today.
                            dialogYear = year;
                            dialogMonth = monthOfYear;
                            dialogDay = dayOfMonth;
                            editDob.setText(DobString);
                        }
                    }, dialogYear, dialogMonth, dialogDay);
                    // Today is the latest selectable date, so a date of birth cannot be in the
                    // future.
                    dialog.setMaxDate(Calendar.getInstance());
                    dialog.autoDismiss(true);
                    dialog.show(getSupportFragmentManager(), "tag");
                    // Show when clicked

                } catch (Exception e) {
                    // A failure while building or showing the picker is only printed; the field
                    // stays as it was.
                    e.printStackTrace();
                }
            }
        });

        plans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the plan picker from the card; unlike the launch in onCreate, no
                // "Direct" extra is sent.
                Intent intent = new Intent(TelemedicineActivity.this, OperatorTelemedicineActivity.class);
                startActivity(intent);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appManager.hideSoftKeyBoard(TelemedicineActivity.this);

                // Checks run in order and each failure shows one snackbar and returns, so only the
                // first problem is reported; the network check comes before any field check.
                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.activity_no_internet));
                    firstName.requestFocus();
                    return;
                }
                if (firstName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_full_name));
                    firstName.requestFocus();
                    return;
                }
                if (editDob.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.Choose_Date_of_Birth));
                    editDob.requestFocus();
                    return;
                }
                // Email is tested twice: empty text first, then the format rule in
                // appManager.EmailValidate.
                String email = emailID.getText().toString();
                if (emailID.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_emailId));
                    emailID.requestFocus();
                    return;
                }
                if (!appManager.EmailValidate(email)) {
                    ShowSnackBar(getString(R.string.hint_validemail));
                    emailID.requestFocus();
                    return;
                }
                if (mobileNumber.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.Please_enter_mobile_number));
                    mobileNumber.requestFocus();
                    return;
                }

                // A non-empty number must also pass appManager.MobileValidate, whose failure
                // message is the number_begin_with string.
                if (!appManager.MobileValidate(mobileNumber.getText().toString())) {
                    ShowSnackBar(getString(R.string.number_begin_with));
                    mobileNumber.requestFocus();
                    return;
                }

                // No requestFocus here, unlike the EditText checks; the snackbar alone prompts for
                // a gender.
                if (gender.getSelectedItemPosition() == 0) {
                    ShowSnackBar(getString(R.string.hint_selectgender));
                    return;
                }

                if (address.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_currentaddress));
                    address.requestFocus();
                    return;
                }
                // The pin code is only checked for being non-empty.
                if (pinCode.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_residentialPincode));
                    pinCode.requestFocus();
                    return;
                }

                // Reached only when every check above has passed.
                InsertAppicationFill();

            }
        });

        // The plan picker opens right away with "Direct" set to "Yes". The chosen plan returns
        // through the broadcast registered below.
        Intent intent = new Intent(TelemedicineActivity.this, OperatorTelemedicineActivity.class);
        intent.putExtra("Direct", "Yes");
        startActivity(intent);

        // Registered in onCreate and removed in onDestroy; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps from reaching it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction);
        ContextCompat.registerReceiver(this, broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The field initialisers below read every view when the task object is built on the UI thread,
     * so doInBackground works only on those copied strings and on ProdKey.
     */
    private void InsertAppicationFill() {
        try {
            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String Name = firstName.getText().toString();
                String DOB = editDob.getText().toString();
                String Mobile = mobileNumber.getText().toString();
                String Email = emailID.getText().toString();
                String Address = address.getText().toString();
                String PinCode = pinCode.getText().toString();
                String Gender = gender.getSelectedItem().toString();

                // Overwritten by the service reply or by the exception text; doInBackground
                // returns null, so onPostExecute reads this field rather than its parameter.
                String result = "Just Testing";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        result = new WebServices(getApplicationContext()).TelemedicineSubmitCustomer(appManager.getUserKey(), appManager.getTPin(),
                                ProdKey, Name, DOB, Mobile, Email, Address, PinCode, Gender);

                    } catch (Exception e) {
                        // The exception text becomes the result, e.g. "java.io.IOException: ..."
                        // matches none of the prefixes below and is shown in ConfirmStatus as a
                        // failed status with that raw text.
                        result = e.toString();
                        Log.e(TAG, "error from doInBackground : " + e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from InsertAppicationFill : " + result);

                    // These two exact replies show only a snackbar; no status dialog opens and the
                    // activity stays open.
                    if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else {
                        String rechargeStatus = "failed";

                        // Prefix handling, e.g. "100Plan activated" loses its first three
                        // characters to become "Plan activated", is marked success and notifies
                        // the main activity; "COMMERROR..." or "Error..." is replaced by the
                        // generic server message and stays failed.
                        if (result.startsWith("COMMERROR"))
                            result = getString(R.string.Unable_to_communicate_with_server);
                        if (result.startsWith("Error"))
                            result = getString(R.string.Unable_to_communicate_with_server);
                        if (result.startsWith("100")) {
                            result = result.substring(3);
                            rechargeStatus = "success";
                            appManager.broadcastMainActivity(TelemedicineActivity.this);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("RechargeStatus", rechargeStatus);
                        bundle.putString("ResponseResult", result);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        ConfirmStatus confirmStatus = new ConfirmStatus();
                        confirmStatus.setArguments(bundle);
                        confirmStatus.setCancelable(false);
                        // commitAllowingStateLoss lets the dialog be added even if the activity's
                        // state was saved while the request ran; it is not cancelable, and either
                        // MakeDialogListener callback below finishes the activity.
                        fragmentManager.beginTransaction().add(confirmStatus, "confirmStatus").commitAllowingStateLoss();
                    }
                    super.onPostExecute(s);
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from Personal loan : " + e.toString());
        }
    }

    public void ShowSnackBar(String message) {
        // Anchored to mainLayout, with the message text recoloured to colorAccent.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private String makeDate(int year, int month, int day) {
        // Calendar months are zero-based, hence month + 1; e.g. (1990, 0, 5) gives "05/01/1990".
        // The %02d on the year has no effect on four-digit years.
        return (String.format("%02d", day)) + "/" + (String.format("%02d", month + 1)) + "/" + (String.format("%02d", year));
    }

    @Override
    protected void onDestroy() {
        // Matches the registration at the end of onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void OnSuccessListener() {
        finish();
    }

    @Override
    public void OnFailureListener() {
        finish();
    }

}
