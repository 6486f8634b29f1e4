/*
 * Collects a referral's full name, email and mobile number for a city chosen on the previous
 * screen, and sends them to the web service on a background task. The submit handler checks the
 * fields in a fixed order and stops at the first failure with a snackbar message. Only a
 * ten-character number that passes the mobile check starts the request. The task maps the city
 * name to a numeric city ID, sends it with the user key and TPin from AppManager, and sorts the
 * reply by its prefix or exact text. A reply starting with "100" is parsed as JSON for the lead
 * ID, and the RechargeStatus dialog shows the ID and the reply text.
 */
package com.bramerel.payism.retailer;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class PerLoanRefferalActivity extends AppCompatActivity {

    private static final String TAG = "PerLoanRefferalActivity";
    private Toolbar myToolbar;
    Context mContext;

    private LinearLayout mainLayout;
    AppManager appManager;
    private Sql sql;
    private Snackbar snackbar;
    LinearLayout btnSubmit;
    EditText firstName, emailID, mobileNumber;
    String FirstName, EmailId, MobileNo, cityName;
    TextView city;
    ProgressBar mProgress;
    FragmentManager fm;
    private LoadingDialog loadingDialog;
    /**
     * Starts empty and is written only when the city name matches one of the listed names; an
     * unmatched name leaves it unchanged.
     */
    String cityID = "";
    private Button searchButton;
    private EditText editTextLead_id;
    /**
     * Set by getInsertReferStageDetails from the success reply and read straight afterwards for
     * the dialog's "leadId" argument.
     */
    String lead_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_loan_refferal);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());

        appManager.disableAutoFill(PerLoanRefferalActivity.this);
        sql = new Sql(getApplicationContext());
        fm = this.getFragmentManager();
        mProgress = (ProgressBar) findViewById(R.id.movie_progress);
        loadingDialog = new LoadingDialog(PerLoanRefferalActivity.this, R.style.ThemeDialogCustom);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        appManager = new AppManager(mContext);
        appManager.disableAutoFill(PerLoanRefferalActivity.this);
        mainLayout = findViewById(R.id.mainLayout);

        firstName = findViewById(R.id.firstName);
        emailID = findViewById(R.id.emailID);
        mobileNumber = findViewById(R.id.customerMobileNumber);
        city = findViewById(R.id.city);

        // PersonalLoanActivity fills the "cityName" extra with the spinner's selected text, so
        // this is a display name such as "Pune", not an ID.
        cityName = getIntent().getStringExtra("cityName");
        city.setText(cityName);
        Log.i("Cityname-----------", cityName);

        btnSubmit = findViewById(R.id.btnSubmit);

        // Each check runs only if the ones before it passed, so the user sees one message per tap:
        // name, then email empty, email format, mobile empty, mobile check, then length.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mobile_Number", mobileNumber.getText().toString());

                appManager.hideSoftKeyBoard(PerLoanRefferalActivity.this);

                FirstName = firstName.getText().toString();
                if (firstName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_fullName));
                } else {
                    EmailId = emailID.getText().toString();
                    // The empty test comes before EmailValidate so a blank field gets its own hint
                    // rather than the invalid-email one.
                    if (emailID.getText().toString().equals("")) {
                        ShowSnackBar(getString(R.string.hint_email));
                    } else if (!appManager.EmailValidate(EmailId)) {
                        ShowSnackBar(getString(R.string.hint_validemail));
                    } else {
                        MobileNo = mobileNumber.getText().toString();
                        if (mobileNumber.getText().toString().equals("")) {
                            ShowSnackBar(getString(R.string.hint_mobile_number));
                        } else if (!appManager.MobileValidate(mobileNumber.getText().toString())) {
                            ShowSnackBar(getString(R.string.number_begin_with));
                        } else if (mobileNumber.getText().toString().length() == 10) {
                            InsertReferStageDetails();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs one AsyncTask: the loading dialog opens on the UI thread, the web call runs in the
     * background, and the reply is handled back on the UI thread. The reply travels in the task's
     * result field, not the return value, so onPostExecute reads that field.
     */
    private void InsertReferStageDetails() {
        try {
            new AsyncTask<String, Integer, String>() {
                // Holds either the web service's reply or, if the call throws, the exception's
                // text.
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {

                    // The view values are read again here, so the request carries what the fields
                    // hold at send time rather than what was validated.
                    FirstName = firstName.getText().toString();
                    EmailId = emailID.getText().toString();
                    MobileNo = mobileNumber.getText().toString();
                    // Appending "" turns the view's CharSequence into a String.
                    cityName = city.getText() + "";

                    // The name is matched case-insensitively against six fixed names, each mapped
                    // to a fixed ID string; for example "pune" and "Pune" both select the Pune ID.
                    if (cityName.equalsIgnoreCase("Bangalore")) {
                        cityID = "10000580";
                    } else if (cityName.equalsIgnoreCase("Delhi")) {
                        cityID = "10000337";
                    } else if (cityName.equalsIgnoreCase("Mumbai")) {
                        cityID = "10000894";
                    } else if (cityName.equalsIgnoreCase("Pune")) {
                        cityID = "10000926";
                    } else if (cityName.equalsIgnoreCase("Hyderabad")) {
                        cityID = "10001359";
                    } else if (cityName.equalsIgnoreCase("Kolkata")) {
                        cityID = "10001587";
                    } else {
                        ShowSnackBar("City not found");
                    }

                    try {
                        // Sends name, mobile, email and city ID, with the user key and TPin taken
                        // from AppManager. Any exception is caught and its text put in result, so
                        // onPostExecute still has a string to sort.
                        result = new WebServices(PerLoanRefferalActivity.this.getApplicationContext()).InsertReferStageDetails(FirstName, MobileNo, EmailId, cityID, appManager.getUserKey(), appManager.getTPin());
                        Log.e(" result------------    ", result);
                    } catch (Exception e) {
                        result = e.toString();
                        Log.e(TAG, "error from doInBackground : " + e.toString());
                    }
                    // The task's return value is not used; onPostExecute reads the result field.
                    return null;
                }

                @Override
                protected void onPostExecute(String results) {
                    // The loading dialog is dismissed first, so it is gone before any message or
                    // result dialog appears.
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from InsertReferStageDetails : " + result);
                    // Branches are tried in order: the "Error" prefix, exact "Invalid TPin" and
                    // "Invalid Input", the "COMMERROR" prefix, then the "100" success prefix. Any
                    // other reply shows the already-exists message.
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Booking not found.");
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // Drops the three-character "100" code; a reply of "100" followed by a
                        // JSON object leaves just the JSON text, which is both parsed for the lead
                        // ID and shown as the dialog message.
                        result = result.substring(3);
                        // Runs before the dialog is made so lead_id is already set for its
                        // arguments.
                        getInsertReferStageDetails(result);
                        Bundle args = new Bundle();
                        args.putString("ResponseResult", "Success");
                        args.putString("responseMessage", result);
                        args.putString("leadId", lead_id);
                        RechargeStatus dialog = new RechargeStatus();
                        dialog.setArguments(args);
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, where a plain commit would throw.
                        fm.beginTransaction().add(dialog, "Payism").commitAllowingStateLoss();
                    } else {
                        ShowSnackBar(getString(R.string.Customer_Already_Exists));
                    }
                    super.onPostExecute(results);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from InsertReferStageDetails : " + e.toString());
        }
    }

    /**
     * Parses the text as a JSON object and reads its "leadId" string. If the text is not JSON or
     * has no such key, the JSONException is printed and lead_id keeps its earlier value, null on
     * the first run.
     */
    private void getInsertReferStageDetails(String refer) {
        try {
            JSONObject jsonObject = new JSONObject(refer);
            lead_id = jsonObject.getString("leadId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result dialog, from its arguments: ResponseResult selects the success or failure layout,
     * responseMessage is shown in either one, and leadId in the success one. A public static class,
     * as the framework needs to recreate a fragment.
     */
    public static class RechargeStatus extends DialogFragment {
        String ResponseResult;
        String responseMessage;
        String lead_id;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set in onCreate, before onCreateView, so the frameless style and DialogTheme apply
            // when the view is built.
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
            // getArguments must not be null here; InsertReferStageDetails always sets all three
            // keys before adding the dialog.
            ResponseResult = getArguments().getString("ResponseResult");
            responseMessage = getArguments().getString("responseMessage");
            lead_id = getArguments().getString("leadId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                View rootView = inflater.inflate(R.layout.confirm_refferal_status, container, false);
                LinearLayout rechargeSuccess = (LinearLayout) rootView.findViewById(R.id.recharge_success);
                LinearLayout rechargeFailure = (LinearLayout) rootView.findViewById(R.id.recharge_failure);
                final ImageView dialog_close = (ImageView) rootView.findViewById(R.id.dialog_close);

                // Any value containing "Success" selects the success layout; the activity passes
                // exactly "Success".
                if (ResponseResult.contains("Success")) {
                    rechargeSuccess.setVisibility(View.VISIBLE);
                    rechargeFailure.setVisibility(View.GONE);

                    TextView dialog_leadid = (TextView) rootView.findViewById(R.id.dialog_id);
                    TextView dialog_message = (TextView) rootView.findViewById(R.id.dialog_messages);
                    Button done = (Button) rootView.findViewById(R.id.done);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                            // Done closes the dialog and opens RetailerMainActivity.
                            startActivity(new Intent(getActivity(), RetailerMainActivity.class));
                        }
                    });
                    dialog_leadid.setText(lead_id);
                    dialog_message.setText(responseMessage);

                } else {
                    rechargeFailure.setVisibility(View.VISIBLE);
                    rechargeSuccess.setVisibility(View.GONE);

                    // The failure layout's message view is dialog_message, while the success
                    // layout uses dialog_messages.
                    TextView dialog_message = (TextView) rootView.findViewById(R.id.dialog_message);
                    dialog_message.setText(responseMessage);

                    Button ok = (Button) rootView.findViewById(R.id.ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                }

                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard through the close icon's window token before the
                        // dialog goes away.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(dialog_close.getWindowToken(), 0);
                        dismiss();
                    }
                });
                return rootView;
            } catch (Exception e) {
                // If inflating or binding the layout fails, the error is logged and the base
                // class's view is used instead.
                Log.e(this.getClass().getSimpleName(), " RechargeStatus Dialog Box : " + e.toString());
                return super.onCreateView(inflater, container, savedInstanceState);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // The toolbar's up arrow hides the keyboard and then behaves like the back button.
        if (itemID == android.R.id.home) {
            appManager.hideSoftKeyBoard(PerLoanRefferalActivity.this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Anchors a long snackbar to mainLayout and colours its text view, found by the material
     * snackbar_text ID, with colorAccent; every validation and reply message goes through here.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

}
