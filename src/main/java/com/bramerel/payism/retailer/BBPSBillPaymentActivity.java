/*
 * Runs a two-step bill lookup screen. At start it downloads every biller and fills a category
 * spinner with the distinct categories. Each category choice refills a searchable spinner with
 * that category's biller names, and choosing a name sets billerInfo. The search button fetches
 * that biller's input parameters, hides the first step and inflates one text row per parameter.
 * Proceeding checks the mobile number, the optional email and those rows, joins parameter names
 * and values into comma-separated strings, fetches the bill and hands the reply, the inputs and
 * billerInfo to BBPSBillFetchInfoActivity. Every network call runs in an AsyncTask whose reply
 * string goes through the same chain of prefix checks.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is itself the click listener for the search, proceed and view-details buttons, and
 * the selection listener for the biller name spinner. The category spinner uses its own anonymous
 * listener.
 */
public class BBPSBillPaymentActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private String TAG = getClass().getSimpleName();
    private final int PICK_CONTACT = 101;
    private EditText mobile, emailID;
    /**
     * The category adapter created in onCreate is replaced by a new one once the biller list has
     * been parsed. The names adapter is created once, and its contents are swapped on each
     * category change.
     */
    ArrayAdapter<String> billerCategoryAdapter, billerNamesAdapter;
    AppCompatSpinner billerCategorySpinner;
    SearchableSpinner billerNameSpinner;
    /**
     * In both lists, index 0 holds a prompt string, so spinner position 0 never maps to a real
     * category or biller.
     */
    List<String> billerCategories, billerNamesList;
    /**
     * Set only in onItemSelected, when the chosen name matches a biller in the chosen category.
     * The search and fetch tasks read its id and name in onPreExecute.
     */
    BillerInfo billerInfo;
    /**
     * Holds every biller from the download in server order, including several per category. It is
     * the source for both the name list and the billerInfo lookup.
     */
    List<BillerInfo> billerInfoList;
    private LinearLayout mainLayout, step1, step2;
    ApiUtils apiUtils;
    Context mContext;
    Button proceedPayment, searchBiller;
    private LoadingDialog loadingDialog;
    String billerCategory;
    TextView billerCategoryView;
    LinearLayout addBillDetailsLayout;
    /**
     * One inflated row per parameter, added in the same loop and order as paramInfoList. This is
     * why billerIsValid can pair row i with paramInfoList.get(i).
     */
    List<View> InflaterViews;
    /**
     * Parallel lists that billerIsValid rebuilds on each call. Index j of the names list belongs
     * to index j of the values list.
     */
    List<String> paramNameArrayList, paramValArrayList;
    /**
     * Comma-joined forms of the parallel lists. They are built just before the fetch task starts,
     * sent by it, and read again in its onPostExecute for the intent extras.
     */
    StringBuilder paramNameList;
    StringBuilder paramValList;
    TextView viewBillDetails;
    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbps_bill_payment_activity);
        // InIt must run first because every listener and adapter set up below uses the views and
        // the AppManager it assigns.
        InIt();

        mobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so focus moves to the email field each time the length
                // becomes exactly 10, including after deleting a digit and typing it again.
                if (mobile.getText().toString().length() == 10) {
                    emailID.requestFocus();
                }
            }
        });
        billerCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The name list is rebuilt from the prompt on every category change. Picking the
                // category prompt (position 0) leaves only the name prompt in the name spinner.
                billerNamesList = new ArrayList<>();
                billerNamesList.add("Select Biller Name");
                if (billerCategorySpinner.getSelectedItemPosition() == 0) {


                } else {


                    // Stored in a field because onItemSelected filters by the same category when
                    // it resolves the chosen name.
                    billerCategory = billerCategorySpinner.getSelectedItem().toString();

                    for (int j = 0; j < billerInfoList.size(); j++) {
                        // Matching is by equality after trimming and lowercasing, so a biller is
                        // listed only under its own category.
                        if (billerCategory.trim().toLowerCase().equals(billerInfoList.get(j).getBillerCategory().trim().toLowerCase())) {
                            billerNamesList.add(billerInfoList.get(j).getBillerName());
                        }
                    }
                }

                // The existing names adapter is emptied and refilled, then set on the spinner
                // again so the dropdown shows the new list.
                billerNamesAdapter.clear();
                billerNamesAdapter.addAll(billerNamesList);
                billerNameSpinner.setAdapter(billerNamesAdapter);
                billerNamesAdapter.notifyDataSetChanged();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        billerCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                return v;

            }


            public int getCount() {

                int count = super.getCount();

                return count;

            }

        };
        // At this point the category adapter is not attached to the spinner. The spinner only gets
        // an adapter inside getBillerInformation.
        billerCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        billerCategories = new ArrayList<>();


        billerNamesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                return v;

            }


            public int getCount() {

                int count = super.getCount();

                return count;

            }

        };
        billerNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        billerNamesList = new ArrayList<>();
        billerNameSpinner.setTitle("Select Biller Name");

        // Name selections go to this activity's onItemSelected, which resolves the chosen name
        // into billerInfo.
        billerNameSpinner.setOnItemSelectedListener(this);


        // The biller list is requested only if a network is available at creation. Without one,
        // the category spinner has no adapter and shows nothing.
        if (appManager.isNetworkAvailable()) {


            GetBillerInfo();
        }
        else {

            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }

    }

    /**
     * Binds the views, creates AppManager and the loading dialog, and registers this activity as
     * click listener. mContext holds the application context, which getBillerInfoByID later uses
     * to get a LayoutInflater.
     */
    private void InIt() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // requireNonNull throws if setting the toolbar did not produce an action bar. Otherwise
        // the up arrow is shown and the title hidden.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        mContext = getApplicationContext();
        mainLayout = (LinearLayout) findViewById(R.id.activity_bbps_bill_payment);
        step1 = (LinearLayout) findViewById(R.id.search_bill_layout);
        step2 = (LinearLayout) findViewById(R.id.bill_details_layout);
        addBillDetailsLayout = (LinearLayout) findViewById(R.id.add_bill_details_layout);

        mobile = (EditText) findViewById(R.id.mobile_number);
        emailID = (EditText) findViewById(R.id.emailID);
        billerCategorySpinner = (AppCompatSpinner) findViewById(R.id.biller_category_spinner);
        billerNameSpinner = (SearchableSpinner) findViewById(R.id.biller_name_spinner);
        billerCategoryView = (TextView) findViewById(R.id.biller_category);
        viewBillDetails = (TextView) findViewById(R.id.view_bill_details);
        proceedPayment = (Button) findViewById(R.id.proceed_payment);
        apiUtils = new ApiUtils();

        searchBiller = (Button) findViewById(R.id.search);


        loadingDialog = new LoadingDialog(BBPSBillPaymentActivity.this, R.style.ThemeDialogCustom);


        searchBiller.setOnClickListener(this);
        proceedPayment.setOnClickListener(this);
        viewBillDetails.setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow hides the keyboard and closes the screen, so no earlier screen
            // is rebuilt.
            case android.R.id.home:
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the full biller list in the background while the loading dialog is shown, then
     * sorts the reply string on the main thread.
     */
    private void GetBillerInfo() {


        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            // Starts as "Error" and is overwritten by the reply or by an exception's toString.
            // onPostExecute therefore always has a non-null string to test.
            String result = "Error";


            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {

                    result = new WebServices(getApplicationContext()).BBPSGetBillerInfo(appManager.getUserKey(), appManager.getTPin());

                } catch (Exception e) {
                    // Throwable.toString starts with the exception class name, for example
                    // "java.io.IOException: ...". Such a string matches none of the named prefixes
                    // and is shown as-is by the final else branch.
                    result = e.toString();
                }
                // The reply travels through the result field, not through this return value;
                // onPostExecute reads the field.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from BBPSGetBillerInfo : " + result);
                // Checks run in order: prefix "Error", exact "Invalid TPin", exact "Invalid
                // Input", prefix "COMMERROR", then prefix "100". Only a reply starting with "100"
                // is parsed, after its first three characters are dropped, so "100[{...}]" becomes
                // "[{...}]". Any other reply text is shown verbatim in the snackbar.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    if (result.startsWith("100"))
                        getBillerInformation(result.substring(3));
                    else
                        ShowSnackBar(result);
                }

                super.onPostExecute(s);
            }
        };

        asyncTask.execute();
    }

    /**
     * Expects a JSON array of biller objects, each with all nine keys read by getString. A missing
     * key throws JSONException, which stops parsing part way: billerInfoList keeps the billers
     * read so far and the category spinner is not updated.
     */
    private void getBillerInformation(String result) {

        try {
            JSONArray billerInfo = new JSONArray(result);
            billerInfoList = new ArrayList<>();
            // The category list restarts with its prompt, so position 0 stays the "Select Biller
            // Category" entry.
            billerCategories = new ArrayList<>();
            billerCategories.add("Select Biller Category");
            for (int i = 0; i < billerInfo.length(); i++) {
                JSONObject billerInformation = billerInfo.getJSONObject(i);
                BillerInfo billerDetailedInfo = new BillerInfo();
                billerDetailedInfo.setBillerId(billerInformation.getString("billerId"));
                billerDetailedInfo.setBillerName(billerInformation.getString("billerName"));
                billerDetailedInfo.setBillerAdhoc(billerInformation.getString("billerAdhoc"));

                billerDetailedInfo.setBillerCoverage(billerInformation.getString("billerCoverage"));
                billerDetailedInfo.setBillerFetchRequiremet(billerInformation.getString("billerFetchRequiremet"));
                billerDetailedInfo.setBillerPaymentExactness(billerInformation.getString("billerPaymentExactness"));
                billerDetailedInfo.setBillerAmountOptions(billerInformation.getString("billerAmountOptions"));
                billerDetailedInfo.setBillerPaymentModes(billerInformation.getString("billerPaymentModes"));
                String billerCategory = billerInformation.getString("billerCategory");
                billerDetailedInfo.setBillerCategory(billerCategory);
                billerInfoList.add(billerDetailedInfo);
                // NotAvailableCategory returns true when the category is already listed, so each
                // category is added once, in the spelling first seen. For example, "Electricity"
                // followed by " electricity " gives one entry, "Electricity".
                if (!NotAvailableCategory(billerCategory)) {
                    billerCategories.add(billerCategory);
                }
            }

            // A fresh adapter over the filled list replaces the empty one from onCreate. Selecting
            // position 0 leaves the prompt showing until the user picks a category.
            billerCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, billerCategories);

            billerCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            billerCategorySpinner.setAdapter(billerCategoryAdapter);
            billerCategorySpinner.setSelection(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the name is already in billerCategories, comparing trimmed, lowercased
     * text. This makes a linear scan for each biller added.
     */
    private boolean NotAvailableCategory(String name) {
        for (int i = 0; i < billerCategories.size(); i++) {
            if (name.trim().toLowerCase().equals(billerCategories.get(i).trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches from the search step to the bill-details step. getBillerInfoByID calls it before
     * parsing the parameters, so step 2 is already visible if that parsing then fails.
     */
    private void ShowBillerScreen() {
        appManager.hideSoftKeyBoard(this);
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.VISIBLE);


    }

    /**
     * Anchors the snackbar on the root layout and recolors its text view. It is the only way this
     * screen reports errors and validation failures to the user.
     */
    private void ShowSnackBar(String msg) {
        Snackbar snackbar
                = Snackbar
                .make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));

        snackbar.show();
    }

    @Override
    public void onClick(View v) {

        // The network check comes before the button switch, so all three buttons are blocked
        // offline, including view-details, which sends no request from this screen.
        if (!appManager.isNetworkAvailable()) {

            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
        else {

            switch (v.getId()) {
                case R.id.search:
                    searchBillDetails();
                    break;
                case R.id.proceed_payment:
                    proceedBillPayment();
                    break;
                case R.id.view_bill_details:
                    startActivity(new Intent(BBPSBillPaymentActivity.this, BBPSBillDetailsActivity.class));
                    break;
            }

        }

    }

    /**
     * Validation runs in a fixed order and stops at the first failure: empty mobile number, then
     * the email only if it is not empty, then the mobile format, then the parameter rows through
     * billerIsValid. The fetch starts only after all of them pass.
     */
    private void proceedBillPayment() {


        String msn = mobile.getText().toString().trim();

        if (msn.equals("")) {
            ShowSnackBar(getString(R.string.enter_mobile_number));

            return;
        }

        if (!emailID.getText().toString().equals("")) {
            if (!appManager.EmailValidate(emailID.getText().toString())) {

                ShowSnackBar(getString(R.string.hint_validemail));
                return;
            }
        }

        if (!appManager.MobileValidate(mobile.getText().toString())) {


            ShowSnackBar(getString(R.string.number_begin_with));
        }
        else if (billerIsValid(InflaterViews)) {

            paramNameList = new StringBuilder();
            paramValList = new StringBuilder();


            // Joins the parallel lists with commas and no trailing comma. For example, names
            // ["Consumer No", "Group"] and values ["123", "A"] become "Consumer No,Group" and
            // "123,A".
            if (paramNameArrayList != null && paramNameArrayList.size() > 0) {


                for (int j = 0; j < paramNameArrayList.size(); j++) {

                    paramNameList.append(paramNameArrayList.get(j));
                    paramValList.append(paramValArrayList.get(j));
                    if (j != paramNameArrayList.size() - 1) {
                        paramNameList.append(",");
                        paramValList.append(",");
                    }
                }
            }


            // The keyboard is hidden before the loading dialog shows so it does not cover the
            // result.
            appManager.hideSoftKeyBoard(this);


            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String result = "Error";
                String billerId;
                String billerName;
                String contactNumber;
                String emailId;


                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    // Biller and contact values are captured on the main thread before
                    // doInBackground runs off it. billerInfo must already be set by a name
                    // selection at this point.
                    billerId = billerInfo.getBillerId();
                    billerName = billerInfo.getBillerName();
                    contactNumber = mobile.getText().toString();
                    emailId = emailID.getText().toString();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {

                        // Sends both comma-joined strings, the contact details and the user key
                        // and TPin from AppManager in one request.
                        result = new WebServices(getApplicationContext()).BBPSBillFetchInfo(billerId, billerName, paramNameList.toString(), paramValList.toString(), contactNumber, emailId, appManager.getUserKey(), appManager.getTPin());

                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from BBPSBillFetchInfo : " + result);
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else {
                        // A "100" reply is passed on only if the rest parses as a JSON object or
                        // array. Otherwise the whole raw reply, prefix included, is shown.
                        if (result.startsWith("100")) {
                            if (isJSONValid(result.substring(3))) {
                                // billerInfo travels as a Parcelable extra. Its field order in
                                // writeToParcel and the Parcel constructor decides what the next
                                // screen reads back.
                                startActivity(new Intent(BBPSBillPaymentActivity.this, BBPSBillFetchInfoActivity.class)
                                        .putExtra("billFetchInfo", result.substring(3))
                                        .putExtra("paramNameList", paramNameList.toString())
                                        .putExtra("paramValList", paramValList.toString())
                                        .putExtra("billerInfo", billerInfo)
                                        .putExtra("email", emailId)
                                        .putExtra("mobileNumber", contactNumber)
                                );
                            } else {
                                ShowSnackBar(result);
                            }
                        } else {
                            ShowSnackBar(result);
                        }


                    }

                    super.onPostExecute(s);
                }
            };

            asyncTask.execute();
        }
    }

    /**
     * Walks each inflated parameter row down to its RelativeLayout and the EditText with id
     * biller_id, and rebuilds the parallel name and value lists from scratch on every call. It
     * returns false at the first empty required field or the first filled field shorter than minLength, after
     * focusing that field. Rows are checked in display order, so the first failing one is the one
     * reported. Any exception also yields false, such as a non-numeric minLength, or views still
     * being null because no biller was searched.
     */
    private boolean billerIsValid(List<View> views) {

        try {
            paramNameArrayList = new ArrayList<>();
            paramValArrayList = new ArrayList<>();

            // Each row is expected to have the shape: row root, then a RelativeLayout child, then
            // EditText children. Only the EditText with id biller_id is checked and collected.
            for (int i = 0; i < views.size(); i++) {
                View viewGroup = views.get(i);


                if (viewGroup instanceof ViewGroup) {
                    ViewGroup viewGroup1 = (ViewGroup) viewGroup;


                    for (int j = 0; j < viewGroup1.getChildCount(); j++) {
                        Log.d(TAG, String.valueOf(viewGroup1.getChildCount()));

                        View nestedChild = viewGroup1.getChildAt(j);

                        if (nestedChild instanceof RelativeLayout) {

                            ViewGroup viewGroup2 = (ViewGroup) nestedChild;
                            Log.d(TAG, String.valueOf(viewGroup2.getChildCount()));
                            for (int d = 0; d < viewGroup2.getChildCount(); d++) {
                                View deeperChild = viewGroup2.getChildAt(d);
                                // Row index i is used to look up the parameter, so the rows and
                                // paramInfoList must be in the same order.
                                ParamInfo paramInfo = paramInfoList.get(i);
                                if (deeperChild instanceof EditText) {
                                    EditText editText = (EditText) deeperChild;
                                    Log.d(TAG + "person", editText.getText().toString());

                                    if (deeperChild.getId() == R.id.biller_id) {

                                        // A field counts as required only when isOptional, trimmed
                                        // and lowercased, equals "false". Any other value, such as
                                        // "true" or "", makes it optional.
                                        if (editText.getText().toString().trim().equals("") && paramInfo.getIsOptional().trim().toLowerCase().equals("false")) {
                                            ShowSnackBar("Please Enter " + paramInfo.getParamName());
                                            editText.requestFocus();
                                            editText.setCursorVisible(true);
                                            return false;
                                        } else if (!editText.getText().toString().trim().equals("") && paramInfo.getMinLength() != null && editText.getText().toString().length() < Integer.valueOf(paramInfo.getMinLength())) {
                                            ShowSnackBar("Please Enter Valid " + paramInfo.getParamName());
                                            editText.requestFocus();
                                            editText.setCursorVisible(true);
                                            return false;
                                        } else {
                                            paramNameArrayList.add(paramInfo.getParamName());
                                            paramValArrayList.add(editText.getText().toString());
                                        }
                                    }
                                }


                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }


    }

    /**
     * Both spinners must be off their prompt (position 0) before the parameter lookup for the
     * chosen biller is sent.
     */
    private void searchBillDetails() {
        if (billerCategorySpinner.getSelectedItemPosition() == 0) {
            ShowSnackBar(getString(R.string.text_biller_category));
        } else if (billerNameSpinner.getSelectedItemPosition() == 0) {
            ShowSnackBar(getString(R.string.text_biller_name));
        } else {

            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String result = "Error";
                String billerId;

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    // The biller id is read on the main thread from billerInfo, which
                    // onItemSelected set when the name was picked.
                    billerId = billerInfo.getBillerId();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {


                    try {

                        result = new WebServices(getApplicationContext()).BBPSGetBillerInfoByBillerId(billerId, appManager.getUserKey(), appManager.getTPin());

                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from BBPSGetBillerInfoByBillerId : " + result);
                    // Uses the same reply classification as the other tasks. A "100" reply goes,
                    // minus the prefix, to getBillerInfoByID.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else {
                        if (result.startsWith("100"))
                            getBillerInfoByID(result.substring(3));
                        else
                            ShowSnackBar(result);
                    }

                    super.onPostExecute(s);
                }
            };

            asyncTask.execute();
        }

    }

    /**
     * Drills down billerInfoResponse, then biller, then billerInputParams. Each level is read with
     * getString and parsed again, so a level can be either a nested object or a string containing
     * one.
     */
    private void getBillerInfoByID(String result) {

        JSONObject jsonObject;
        JSONObject billerInfoResponse;
        JSONObject biller;
        JSONObject billerInputParams;


        try {
            jsonObject = new JSONObject(result);

            billerInfoResponse = new JSONObject(jsonObject.getString("billerInfoResponse"));
            biller = new JSONObject(billerInfoResponse.getString("biller"));
            billerInputParams = new JSONObject(biller.getString("billerInputParams"));
            ShowBillerScreen();
            // length() counts keys. With no keys, no rows are inflated and InflaterViews is empty,
            // so billerIsValid passes at once and the fetch sends empty parameter strings.
            if (billerInputParams.length() > 0) {

                // paramInfoList is replaced on every search, so billerIsValid always pairs rows
                // with the latest biller's parameters.
                paramInfoList = new ArrayList<>();

                // "paramInfo" is a single object for one parameter, an array otherwise
                if (isJOSNObject(billerInputParams.getString("paramInfo"))) {

                    JSONObject jsonObject1 = new JSONObject(billerInputParams.getString("paramInfo"));
                    ParamInfo paramInfo = new ParamInfo();
                    paramInfo.setParamName(jsonObject1.getString("paramName"));
                    paramInfo.setDataType(jsonObject1.getString("dataType"));
                    paramInfo.setIsOptional(jsonObject1.getString("isOptional"));
                    paramInfo.setMaxLength(jsonObject1.getString("maxLength"));
                    paramInfo.setMinLength(jsonObject1.getString("minLength"));
                    paramInfoList.add(paramInfo);


                } else {

                    JSONArray paramInfo = new JSONArray(billerInputParams.getString("paramInfo"));

                    for (int i = 0; i < paramInfo.length(); i++) {
                        JSONObject jsonObject1 = paramInfo.getJSONObject(i);
                        ParamInfo paramInfo1 = new ParamInfo();
                        paramInfo1.setParamName(jsonObject1.getString("paramName"));
                        paramInfo1.setDataType(jsonObject1.getString("dataType"));
                        paramInfo1.setIsOptional(jsonObject1.getString("isOptional"));
                        paramInfo1.setMaxLength(jsonObject1.getString("maxLength"));
                        paramInfo1.setMinLength(jsonObject1.getString("minLength"));
                        paramInfoList.add(paramInfo1);


                    }
                }


                InflaterViews = new ArrayList<>();

                for (int i = 0; i < paramInfoList.size(); i++) {
                    // The inflater comes from the application context. Each row is inflated
                    // without a parent and added to addBillDetailsLayout below.
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ParamInfo paramInfo2 = paramInfoList.get(i);

                    if (inflater != null) {
                        View addView = inflater.inflate(R.layout.bbps_biller_input_param_layout, null);
                        EditText paramValue = (EditText) addView.findViewById(R.id.biller_id);


                        String paramTitle = "Enter " + paramInfo2.getParamName();
                        // Required parameters get a trailing asterisk in their hint. For example,
                        // a required "Consumer Number" shows "Enter Consumer Number*".
                        if (paramInfo2.getIsOptional().trim().toLowerCase().equals("false")) {
                            paramTitle = paramTitle + "*";
                        }
                        paramValue.setHint(paramTitle);

                        // dataType must equal "NUMERIC" exactly, case included, to get the number
                        // keyboard. Rows at odd indices (the 2nd, 4th, and so on) also get a
                        // leading icon.
                        if (paramInfo2.getDataType().equals("NUMERIC")) {

                            paramValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                            if (i % 2 != 0) {

                                paramValue.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_cycle_number), null, null, null);

                            }

                        }
                        // A numeric maxLength caps typing through a LengthFilter. A non-numeric
                        // value is logged and leaves the field without a length limit.
                        if (paramInfo2.getMaxLength() != null) {

                            try {
                                paramValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(paramInfo2.getMaxLength()))});
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        addBillDetailsLayout.setId(i);
                        addBillDetailsLayout.addView(addView);
                        InflaterViews.add(addView);
                    }
                }
                // The label shows the chosen biller's name, and is set only when the biller has
                // input parameters.
                billerCategoryView.setText(billerInfo.getBillerName());
            } else {
                InflaterViews = new ArrayList<>();
            }


        } catch (JSONException e) {
            // A parse failure is logged and reported, but step 2 stays visible because
            // ShowBillerScreen already ran.
            e.printStackTrace();
            ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
        }


    }


    /**
     * The time of the last accepted name selection, from elapsedRealtime (milliseconds since
     * boot). Starting at 0 lets the first selection through.
     */
    private long mLastClickTime = 0;


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


        // ignore selections repeated within a second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            Log.d(TAG, "Already Done");
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();


        // Position 0 is the prompt, and choosing it leaves billerInfo unchanged.
        if (billerNameSpinner.getSelectedItemPosition() == 0) {


        } else {

            String currentBiller = billerNameSpinner.getSelectedItem().toString();


            // Applies the same equality rule as the category listener, to both category and name.
            // The last matching biller in billerInfoList wins, and if none matches, billerInfo
            // keeps whatever an earlier selection set.
            for (int j = 0; j < billerInfoList.size(); j++) {
                if (billerCategory.trim().toLowerCase().equals(billerInfoList.get(j).getBillerCategory().trim().toLowerCase())) {
                    if (currentBiller.trim().toLowerCase().equals(billerInfoList.get(j).getBillerName().trim().toLowerCase())) {
                        billerInfo = billerInfoList.get(j);
                    }


                }
            }

        }


    }

    /**
     * Returns true only when the first JSON value is an object. Arrays, bare values and unparsable
     * text give false, and getBillerInfoByID then tries to read them as an array.
     */
    private boolean isJOSNObject(String input) {
        try {
            Object json = new JSONTokener(input).nextValue();
            if (json instanceof JSONObject) {
                return true;
            } else if (json instanceof JSONArray) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Accepts text that parses as a JSON object or as a JSON array. For example, "{}" and "[1]"
     * give true, while "abc" gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parcelable holder for one biller, so it can be passed to the fetch-info screen as an intent
     * extra. Its nine strings are written and read in the same fixed order, and adding a field
     * means changing both writeToParcel and the Parcel constructor.
     */
    public static class BillerInfo implements Parcelable {

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(billerId);
            dest.writeString(billerName);
            dest.writeString(billerCategory);
            dest.writeString(billerAdhoc);
            dest.writeString(billerCoverage);
            dest.writeString(billerFetchRequiremet);
            dest.writeString(billerPaymentExactness);
            dest.writeString(billerAmountOptions);
            dest.writeString(billerPaymentModes);

        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them. Swapping two lines would
         * quietly swap their values.
         */
        BillerInfo(Parcel in) {
            billerId = in.readString();
            billerName = in.readString();
            billerCategory = in.readString();
            billerAdhoc = in.readString();
            billerCoverage = in.readString();
            billerFetchRequiremet = in.readString();
            billerPaymentExactness = in.readString();
            billerAmountOptions = in.readString();
            billerPaymentModes = in.readString();
        }

        /**
         * Used by getBillerInformation, which fills each field through the setters.
         */
        BillerInfo() {


        }

        /**
         * Android uses CREATOR to rebuild a BillerInfo from a Parcel, for example when the
         * receiving activity reads the extra.
         */
        public static final Parcelable.Creator<BillerInfo> CREATOR = new Parcelable.Creator<BillerInfo>() {
            public BillerInfo createFromParcel(Parcel in) {
                return new BillerInfo(in);
            }

            public BillerInfo[] newArray(int size) {
                return new BillerInfo[size];
            }
        };

        String getBillerId() {
            return billerId;
        }

        void setBillerId(String billerId) {
            this.billerId = billerId;
        }

        String billerId;

        String getBillerName() {
            return billerName;
        }

        void setBillerName(String billerName) {
            this.billerName = billerName;
        }

        String billerName;

        String getBillerCategory() {
            return billerCategory;
        }

        void setBillerCategory(String billerCategory) {
            this.billerCategory = billerCategory;
        }

        String billerCategory;

        public String getBillerAdhoc() {
            return billerAdhoc;
        }

        void setBillerAdhoc(String billerAdhoc) {
            this.billerAdhoc = billerAdhoc;
        }

        String billerAdhoc;

        String getBillerCoverage() {
            return billerCoverage;
        }

        void setBillerCoverage(String billerCoverage) {
            this.billerCoverage = billerCoverage;
        }

        String billerCoverage;

        public String getBillerFetchRequiremet() {
            return billerFetchRequiremet;
        }

        void setBillerFetchRequiremet(String billerFetchRequiremet) {
            this.billerFetchRequiremet = billerFetchRequiremet;
        }

        String billerFetchRequiremet;

        public String getBillerPaymentExactness() {
            return billerPaymentExactness;
        }

        void setBillerPaymentExactness(String billerPaymentExactness) {
            this.billerPaymentExactness = billerPaymentExactness;
        }

        String billerPaymentExactness;

        public String getBillerAmountOptions() {
            return billerAmountOptions;
        }

        void setBillerAmountOptions(String billerAmountOptions) {
            this.billerAmountOptions = billerAmountOptions;
        }

        String billerAmountOptions;

        public String getBillerPaymentModes() {
            return billerPaymentModes;
        }

        void setBillerPaymentModes(String billerPaymentModes) {
            this.billerPaymentModes = billerPaymentModes;
        }

        String billerPaymentModes;


    }

    /**
     * Starts empty and is replaced on each successful search. billerIsValid reads it by row index.
     */
    List<ParamInfo> paramInfoList = new ArrayList<>();

    /**
     * One biller input parameter, with every field kept as the server's string. minLength and
     * maxLength are parsed to numbers only where they are used, and isOptional is compared as
     * text.
     */
    public class ParamInfo {
        String getParamName() {
            return paramName;
        }

        void setParamName(String paramName) {
            this.paramName = paramName;
        }

        String paramName;

        String getDataType() {
            return dataType;
        }

        void setDataType(String dataType) {
            this.dataType = dataType;
        }

        String dataType;

        String getIsOptional() {
            return isOptional;
        }

        void setIsOptional(String isOptional) {
            this.isOptional = isOptional;
        }

        String isOptional;

        String getMinLength() {
            return minLength;
        }

        void setMinLength(String minLength) {
            this.minLength = minLength;
        }

        String minLength;

        public String getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(String maxLength) {
            this.maxLength = maxLength;
        }

        String maxLength;
    }

}
