/*
 * Registers a new remitter for a mobile number handed in by the launching screen, then moves on to
 * the money-transfer screen. onCreate reads the "SenderMobile", "service", "amount" and "channel"
 * extras and fills the gender spinner. The add button's handler validates the name fields and
 * calls AddNewRemitter. Its AsyncTask copies the form on the UI thread, calls WebServices in the
 * background and turns the reply string into a message. A reply starting with "1" forwards the
 * mobile number and the three transaction extras to UltimaMoneyTransferActivity and closes this
 * screen.
 */
package com.bramerel.payism.retailer;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

public class UltimaCheckRemitterExistActivity extends AppCompatActivity {

    /**
     * Holds the runtime class's simple name and is used as the tag for every log line here.
     */
    private String TAG = getClass().getSimpleName();

    Context mContext;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private EditText newRemitterMobileNumber;
    private EditText newRemitterName;
    private EditText newRemitterLastName;
    private LinearLayout mainLayout;
    Spinner selectGender;

    /**
     * These three values are copied from the incoming intent and passed unchanged to the
     * money-transfer screen in OpenMoneyTransferActivity.
     */
    private String transService;
    private String transAmount;
    private String transChannel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultima_check_remitter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled (true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The application context is kept only to look up the snackbar text colour in
        // ShowSnackBar.
        mContext = getApplicationContext();
        mainLayout = (LinearLayout) findViewById(R.id.activity_check_remitter);
        newRemitterMobileNumber = findViewById(R.id.newRemitterMobileNumber);
        newRemitterName = findViewById(R.id.firstName);
        newRemitterLastName = findViewById(R.id.lastName);
        Button addRemitter = findViewById(R.id.addRemitter);
        selectGender = findViewById(R.id.select_gender);
        loadingDialog = new LoadingDialog(UltimaCheckRemitterExistActivity.this, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());

        appManager.disableAutoFill(this);

        // The transaction fields are read only when SenderMobile is present. Without it the
        // activity calls finish(), and those fields stay null.
        if(getIntent().getStringExtra("SenderMobile") != null) {
            newRemitterMobileNumber.setText(getIntent().getStringExtra("SenderMobile"));
            transService = getIntent().getStringExtra("service");
            transAmount = getIntent().getStringExtra("amount");
            transChannel = getIntent().getStringExtra("channel");
        }
        else
        {
            Log.e(TAG, "Extras not found");
            finish();
        }

        ApiUtils apiUtils = new ApiUtils();

        // Both overrides simply delegate to ArrayAdapter. The adapter starts empty and is filled
        // from apiUtils.select_gender below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        adapter.setDropDownViewResource( android.R.layout .simple_spinner_dropdown_item);
        selectGender.setAdapter(adapter);

        // The text of whichever entry is selected here is what gets sent as the gender in
        // AddNewRemitter.
        adapter.addAll(apiUtils.select_gender);
        adapter.notifyDataSetChanged();

        // The checks run in order and only the first failure is shown. For example, a first name
        // of "Al" with an empty last name reports the missing last name, not the short first name.
        addRemitter.setOnClickListener(v -> {

            // Blank checks use trimmed text and come first. The length checks below also count the
            // trimmed text, so surrounding spaces do not count toward the minimum of 3.
            if(newRemitterName.getText().toString().trim().equals(""))
            {
                ShowSnackBar("Enter Remitter First name");
            }
            else if(newRemitterLastName.getText().toString().trim().equals(""))
            {
                ShowSnackBar("Enter Remitter Last name");
            }
            else if(newRemitterName.getText().toString().trim().length() < 3)
            {
                ShowSnackBar("Invalid Remitter First name");
            }
            else if(newRemitterLastName.getText().toString().trim().length() < 3)
            {
                ShowSnackBar("Invalid Remitter Last Name");
            }
            else if(!appManager.isNetworkAvailable())
            {
                ShowSnackBar("No any internet connection found!");
            }
            else {
                // AddNewRemitter repeats the network check itself, so it can also be called
                // without going through this handler.
                AddNewRemitter();
            }
        });

    }

    /**
     * The toolbar's up arrow (android.R.id.home) hides the keyboard and closes the screen. Any
     * other item is passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The outcome reaches the UI only through onPostExecute, which either shows a snackbar or
     * opens the transfer screen.
     */
    private void AddNewRemitter() {
        if(!appManager.isNetworkAvailable())
        {
            ShowSnackBar("No any internet connection found!");
        }
        else {
            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                private String result;
                private String mobileString;
                private String firstName;
                private String lastName;
                private String gender;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                    // The views are read in onPreExecute because it runs on the UI thread, while
                    // doInBackground does not. The values are sent as typed, without the trim used
                    // during validation.
                    mobileString = newRemitterMobileNumber.getText().toString();
                    firstName = newRemitterName.getText().toString();
                    lastName = newRemitterLastName.getText().toString();
                    gender = selectGender.getSelectedItem().toString();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        result = webServices.UltimaAddNewRemitter(appManager.getUserKey(), appManager.getTPin(),
                                mobileString,firstName, lastName, gender);
                    } catch (Exception e) {
                        // A thrown exception becomes its toString text, such as
                        // "java.io.IOException: ...". That text matches none of the known replies
                        // below, so it is shown as-is in the snackbar.
                        result = e.toString();
                    }
                    // The return value is not used. The reply travels to onPostExecute through the
                    // result field, and the parameter s is ignored.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from Add Beneficiary : " + result);
                    // Prefix matches are used for "Error", "COMMERROR" and the success marker "1".
                    // The two "Invalid" replies must match exactly. For example, "1" or "1 added"
                    // counts as success, while "Invalid TPin " with a trailing space falls through
                    // to the raw snackbar.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_create_add_beneficiary));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("1")) {
                        Toast.makeText(UltimaCheckRemitterExistActivity.this, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_SHORT).show();
                        OpenMoneyTransferActivity();
                    } else {
                        ShowSnackBar(result);
                        super.onPostExecute(s);
                    }
                }
            };
            asyncTask.execute();
        }

    }

    /**
     * The mobile number is read again from the field, and moneyLimit is sent as an empty string.
     * Calling finish() removes this screen, so going back from the transfer screen skips it.
     */
    private void OpenMoneyTransferActivity() {
        Intent moneyTransfer_intent = new Intent(this, UltimaMoneyTransferActivity.class);
        moneyTransfer_intent.putExtra("SenderMobile", newRemitterMobileNumber.getText().toString());
        moneyTransfer_intent.putExtra("moneyLimit", "");
        moneyTransfer_intent.putExtra("service", transService);
        moneyTransfer_intent.putExtra("amount", transAmount);
        moneyTransfer_intent.putExtra("channel", transChannel);
        startActivity(moneyTransfer_intent);
        finish();
    }

    /**
     * The snackbar is anchored to the root layout. Its text view is found by the Material
     * snackbar_text id and recoloured with colorAccent before being shown.
     */
    private void ShowSnackBar(String msg){
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_SHORT);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Hides the keyboard only when a view has focus and the input method service is available;
     * otherwise it does nothing.
     */
    private void hideSoftKeyBoard() {

        View view = getCurrentFocus();

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if(imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);

        }

    }
}
