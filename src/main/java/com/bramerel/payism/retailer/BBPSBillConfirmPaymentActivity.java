/*
 * Shows a bill payment confirmation screen built from extras passed in by the launching screen,
 * and submits the payment once the user types a matching four-digit PIN. onCreate binds views
 * through InIt, then CreateBillerDetails parses the fetched bill JSON into detail rows and totals
 * the bill amount, retailer charges and retailer GST. A correct PIN reveals the proceed button,
 * whose click runs PayBillPayment; that method calls the web service on a background task, logs
 * the outcome to the local database, and then opens a status screen or shows a ConfirmStatus
 * dialog. Both dialog callbacks return the user to the retailer main screen.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the ConfirmStatus listener so that the result dialog added in PayBillPayment can
 * report back through OnSuccessListener and OnFailureListener.
 */
public class BBPSBillConfirmPaymentActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener{

    /**
     * The log tag comes from the runtime class name, so every Log call here is tagged with this
     * activity's simple name.
     */
    private String TAG = getClass().getSimpleName();
    private LinearLayout mainLayout;

    Sql sql;
    Activity activity;
    LoadingDialog loadingDialog;
    ApiUtils apiUtils;
    Context mContext;
    private AppManager appManager;
    /**
     * The background task sets this on its first run, so if doInBackground runs again on this
     * activity it skips the web service call and keeps the default "Error" result.
     */
    boolean isCalled = false;
    LinearLayout addConsumerDetails;
    TextView billerName,mobileView,custConFee,custGstAmount,billAmountView,totalAmountView;
    Button proceedButton;
    LinearLayout tPinLayout;
    EditText dialogTpin;

    /**
     * billFetchInfo holds the raw JSON extra; requestId, retailerCharges and retailerGST are
     * filled from its markupInfo block and are later sent to or shown by this screen.
     */
    String billFetchInfo,requestId,retailerCharges,retailerGST;
    BBPSBillPaymentActivity.BillerInfo billerInfo;
    String mobileNumber,billAmount,paramNameList,paramValList,billDate,billNumber,billPeriod,customerName,dueDate,email;
    String additionalinfoNamesList,additionalinfoValuesList,amountoptionNamesList,amountoptionValuesList;
    /**
     * Both are read from markupInfo, but the fee and GST rows and the total use retailerCharges
     * and retailerGST instead.
     */
    String convenienceFee,gstAmount;
    /**
     * Holds the total rounded to two decimals; it stays null if parsing in showTotalBillAmount
     * fails.
     */
    Double totalPayAmount;
    List<BillInputParams> billInputParamsList = new ArrayList<>();
    List<AdditionalInfo> additionalInfoList = new ArrayList<>();

    /**
     * Stores the elapsedRealtime of the last accepted click; starting at 0 lets the first click
     * pass the one-second check.
     */
    private long mLastClickTime = 0;
    /**
     * Counter checked by PayBillPayment, which returns early once it is nonzero, so each activity
     * instance starts at most one payment task.
     */
    Integer isChecked=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbps_bill_confirm_activity);
        InIt();

        // The button stays hidden and disabled until the PIN watcher below sees a matching PIN.
        proceedButton.setVisibility(View.GONE);
        proceedButton.setEnabled(false);

        // Must run after InIt, because it writes the parsed values into the views that InIt binds.
        CreateBillerDetails(getIntent().getExtras());
        dialogTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The PIN is checked only when the field holds exactly four characters. A mismatch
                // shows a snackbar and leaves the PIN layout visible, so the user can edit the
                // field and the check runs again.
                if (editable.length() == 4) {
                    appManager.hideSoftKeyBoard(activity);
                    // On a match the PIN layout is hidden, which prevents further edits. The
                    // network check here only warns the user; the click handler checks the network
                    // again before paying.
                    if (editable.toString().equals(appManager.getTPin())) {
                        proceedButton.setVisibility(View.VISIBLE);
                        proceedButton.setEnabled(true);
                        tPinLayout.setVisibility(View.GONE);
                        if (!appManager.isNetworkAvailable()) {
                            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                        }
                    } else {
                        ShowSnackBar(getString(R.string.wrong_tpin));
                    }
                }
            }
        });
        // Debounce example: a click accepted at 5000 ms stores 5000, so a second click at 5600 ms
        // gives a gap of 600 and is ignored, while a click at 6100 ms passes.
        proceedButton.setOnClickListener((view) -> {
            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                Log.d(TAG,"Already Done");
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // Start a transaction
            if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            // The button is disabled before the task starts. The screen is then left either
            // through the status activity or through the dialog callbacks.
            proceedButton.setEnabled(false);
            PayBillPayment();
        });
    }

    /**
     * Reads every extra, and finishes the activity if a required value is missing or the JSON is
     * not usable. A null bundle causes an exception on the first getString, which the outer catch
     * turns into finish().
     */
    private void CreateBillerDetails(Bundle bundle){
        try {
            //Get Values
            billFetchInfo = bundle.getString("billFetchInfo");
            billerInfo = bundle.getParcelable("billerInfo");
            billAmount = bundle.getString("billAmount");
            paramNameList = bundle.getString("paramNameList");
            paramValList = bundle.getString("paramValList");
            email = bundle.getString("email");
            amountoptionNamesList = bundle.getString("amountoptionNamesList");
            amountoptionValuesList = bundle.getString("amountoptionValuesList");
            additionalinfoNamesList = bundle.getString("additionalinfoNamesList");
            additionalinfoValuesList = bundle.getString("additionalinfoValuesList");

            // isJSONValid also accepts array text, but an array then fails at new JSONObject
            // below, so the JSONException branch finishes the activity.
            if (billAmount == null || billerInfo == null || billFetchInfo == null || !isJSONValid(billFetchInfo)) {
                Log.d(TAG,"Invalid response format:" + billFetchInfo);
                finish();
                return;
            }

            billerName.setText(billerInfo.getBillerName());
            mobileNumber = bundle.getString("mobileNumber");
            mobileView.setText(mobileNumber);

            try {
                JSONObject jsonObject = new JSONObject(billFetchInfo);
                // The inner billFetchInfo value is read with getString and parsed again, which
                // accepts it whether it is stored as embedded JSON text or as a nested object,
                // since org.json's getString coerces an object to its JSON text.
                JSONObject billFetchinfoObject = new JSONObject(jsonObject.getString("billFetchInfo"));
                JSONObject billFetchResponseObject = billFetchinfoObject.getJSONObject("billFetchResponse");
                JSONObject inputParamsJsonObject = billFetchResponseObject.getJSONObject("inputParams");

                billInputParamsList = new ArrayList<>();

                // The "input" entry may be a single object or an array of objects, and
                // isJOSNObject picks the branch. Any other shape falls to getJSONArray, which
                // throws and finishes the activity.
                if(isJOSNObject(inputParamsJsonObject.getString("input"))){
                    JSONObject inputBillParamsObject = inputParamsJsonObject.getJSONObject("input");
                    BillInputParams billInputParams = new BillInputParams();
                    billInputParams.setParamName(inputBillParamsObject.getString("paramName"));
                    billInputParams.setParamValue(inputBillParamsObject.getString("paramValue"));
                    billInputParamsList.add(billInputParams);
                }else{
                    JSONArray inputBillParamsArray = inputParamsJsonObject.getJSONArray("input");
                    for (int i = 0; i < inputBillParamsArray.length(); i++) {
                        JSONObject inputBillParamsObject = inputBillParamsArray.getJSONObject(i);
                        BillInputParams billInputParams = new BillInputParams();
                        billInputParams.setParamName(inputBillParamsObject.getString("paramName"));
                        billInputParams.setParamValue(inputBillParamsObject.getString("paramValue"));
                        billInputParamsList.add(billInputParams);
                    }
                }

                // billerResponse is required; if it is missing, getJSONObject throws and the
                // activity finishes before any rows are added.
                JSONObject billerResponseObject = billFetchResponseObject.getJSONObject("billerResponse");

                // additionalInfo is optional. Like "input", its "info" entry may be either a
                // single object or an array.
                if (billFetchResponseObject.has("additionalInfo")) {
                    JSONObject additionalInfoObject = billFetchResponseObject.getJSONObject("additionalInfo");

                    additionalInfoList = new ArrayList<>();

                    if(isJOSNObject(additionalInfoObject.getString("info"))){
                        JSONObject infoObject = additionalInfoObject.getJSONObject("info");
                        AdditionalInfo additionalInfo = new AdditionalInfo();
                        additionalInfo.setInfoName(infoObject.getString("infoName"));
                        additionalInfo.setInfoValue(infoObject.getString("infoValue"));
                        additionalInfoList.add(additionalInfo);
                    }else{
                        JSONArray infoArray = additionalInfoObject.getJSONArray("info");
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject infoObject = infoArray.getJSONObject(i);
                            AdditionalInfo additionalInfo = new AdditionalInfo();
                            additionalInfo.setInfoName(infoObject.getString("infoName"));
                            additionalInfo.setInfoValue(infoObject.getString("infoValue"));
                            additionalInfoList.add(additionalInfo);
                        }
                    }
                }

                // Rows are added in a fixed order: input params first, then additional info, then
                // the optional biller fields below.
                if (billInputParamsList.size() > 0) {
                    for (int i = 0; i < billInputParamsList.size(); i++) {
                        BillInputParams billInputParams = billInputParamsList.get(i);
                        addTextView(billInputParams.getParamName(), billInputParams.getParamValue());
                    }
                }

                if (additionalInfoList.size() > 0) {
                    for (int i = 0; i < additionalInfoList.size(); i++) {
                        AdditionalInfo infoObject = additionalInfoList.get(i);
                        addTextView(infoObject.getInfoName(), infoObject.getInfoValue());
                    }
                }

                // Each biller field is optional. An absent field stays null and is passed as null
                // to the payment call and to the status screen.
                if (billerResponseObject.has("customerName")) {
                    customerName = billerResponseObject.getString("customerName");
                    addTextView("Customer Name", customerName);
                }

                if (billerResponseObject.has("billDate")) {
                    billDate = billerResponseObject.getString("billDate");
                    addTextView("Bill Date", billDate);
                }

                if (billerResponseObject.has("billNumber")) {
                    billNumber = billerResponseObject.getString("billNumber");
                    addTextView("Bill Number", billNumber);
                }

                if (billerResponseObject.has("billPeriod")) {
                    billPeriod = billerResponseObject.getString("billPeriod");
                    addTextView("Bill Period", billPeriod);
                }

                if (billerResponseObject.has("dueDate")) {
                    dueDate = billerResponseObject.getString("dueDate");
                    addTextView("Bill Due Date", dueDate);
                }

                //get Convenience Fee & GST
                JSONObject cfgstObject = new JSONObject(jsonObject.getString("markupInfo"));
                convenienceFee = cfgstObject.getString("convenienceFee");
                gstAmount = cfgstObject.getString("gstAmount");
                retailerCharges = cfgstObject.getString("retailerCharges");
                retailerGST = cfgstObject.getString("retailerGST");
                requestId = cfgstObject.getString("requestId");

                // The screen shows the retailer charge and retailer GST, and showTotalBillAmount
                // adds these same two values to the total.
                custConFee.setText(String.format("%s %s", getString(R.string.rs), retailerCharges));
                custGstAmount.setText(String.format("%s %s", getString(R.string.rs), retailerGST));

                showTotalBillAmount();
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
                Log.d(TAG, "Invalid response format:" + billFetchInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Invalid response format:" + e.getMessage());
            finish();
        }
    }

    /**
     * Example: billAmount "100.5", retailerCharges "5" and retailerGST "0.9" sum to about 106.4 in
     * floating point. Rounding to 10640 cents and dividing gives 106.4, which String.valueOf
     * displays as "106.4" rather than "106.40". If a value is not numeric, the total view is left
     * unchanged, but the bill amount row has already been set.
     */
    private void showTotalBillAmount() {
        try{
            billAmountView.setText(String.format("%s %s", getString(R.string.rs), String.valueOf(billAmount)));

            totalPayAmount = Double.parseDouble(billAmount) + Double.parseDouble(retailerCharges) + Double.parseDouble(retailerGST);
            long cents = Math.round(totalPayAmount * 100);
            totalPayAmount = cents / 100.0;

            totalAmountView.setText(String.format("%s %s", getString(R.string.rs), String.valueOf(totalPayAmount)));
        }catch (NumberFormatException e){
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Inflates one title/value row and appends it to addConsumerDetails. Because no parent is
     * given, layout attributes on the row's root are not applied, and addView uses default layout
     * params.
     */
    private void addTextView(String title, String message) {

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the row is skipped without any message.
        if(vi == null){
            return;
        }

        View v = vi.inflate(R.layout.bbps_customer_text_info_view, null);

        TextView tvMessage = v.findViewById(R.id.text_message);
        tvMessage.setText(message);
        TextView tvTitle = v.findViewById(R.id.title);
        tvTitle.setText(title);
        addConsumerDetails.addView(v);
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void InIt() {

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        mainLayout = findViewById(R.id.activity_bbps_bill_payment);

        addConsumerDetails = findViewById(R.id.add_consumer_details);
        billerName = findViewById(R.id.biller_name);
        mobileView = findViewById(R.id.mobile_number);
        custConFee = findViewById(R.id.cust_con_fee);
        custGstAmount = findViewById(R.id.cust_gst_amount);
        totalAmountView = findViewById(R.id.total_amount);
        billAmountView = findViewById(R.id.bill_amount_view);

        dialogTpin = findViewById(R.id.dialog_tpin);
        proceedButton = findViewById(R.id.proceed_payment);
        tPinLayout = findViewById(R.id.t_pin_layout);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // appManager supplies the stored PIN, the user key, the keyboard and network helpers, and
        // the main-activity broadcast used later.
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(BBPSBillConfirmPaymentActivity.this);

        // The application context is used by addTextView to obtain the inflater, while activity
        // holds this instance for intents and the keyboard helper.
        mContext = getApplicationContext();
        activity = this;
        apiUtils = new ApiUtils();
        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);
        sql = new Sql(getApplicationContext());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up arrow hides the keyboard and simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchors the snackbar to mainLayout and recolors its text view with the primary color.
     */
    private void ShowSnackBar(String message) {

        Snackbar snackbar = Snackbar
                .make(mainLayout, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView  = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Returns true only when the text parses as a JSONObject. An array, a primitive, or
     * unparseable text all return false, and a parse error is printed but not rethrown.
     */
    private boolean isJOSNObject(String json){
        try {
            Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {
                //it's an object
                return true;
            } else if (object instanceof JSONArray) {
                return false;
                //it's an array
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array, and returns false only
     * when both attempts fail.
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
     * Guarded by isChecked, so a second call on the same instance returns before creating another
     * task.
     */
    private void PayBillPayment() {

        if(isChecked != 0){
            return;
        }
        isChecked++;

        // Local AsyncTask whose outcome is kept in the result field, because doInBackground
        // returns null and onPostExecute reads the field instead.
        class BBPSBillPay extends AsyncTask<String, Integer, String> {
            /**
             * The "Error" default remains if the service call is skipped, and onPostExecute then
             * maps it to the 504 message.
             */
            String result = "Error";

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                if(!isCalled){
                    isCalled = true;
                    try {
                        // Sends the biller, parameter, bill and amount-option fields together with
                        // the user key and stored PIN. Any exception becomes its toString text,
                        // such as an exception class name with its message, which matches none of
                        // the prefixes below and is shown as a failure.
                        result = new WebServices(getApplicationContext()).BBPSBillPay(
                                billerInfo.getBillerId(),billerInfo.getBillerName(),
                                paramNameList,paramValList,
                                billAmount,billDate,
                                billNumber,billPeriod,
                                customerName,dueDate,
                                mobileNumber,email,
                                requestId,amountoptionNamesList,
                                amountoptionValuesList,additionalinfoNamesList,
                                additionalinfoValuesList,appManager.getUserKey(),appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                } else {
                    Log.d(TAG, "Payment: Already Called");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                //Closing Progress Dialog
                loadingDialog.dismiss();
                // Every outcome is logged to the local database using the raw result, before it is
                // remapped below.
                sql.InsertInAppLog(mobileNumber,billerInfo.getBillerCategory(),billerInfo.getBillerName(),
                        billerInfo.getBillerCoverage(),billAmount,result,AppManager.getCurrentMilli());
                Log.e(TAG, "Result from BBPSBillPay : " + result);

                // The order of checks matters: an "Error" result is rewritten to text starting
                // with "504", so it never reaches the COMMERROR check and is shown through the 504
                // branch.
                if (result.startsWith("Error")) {
                    result = "504Unable to complete. <br/> Please verify Bill Payment in Transaction Log";
                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }

                // The main activity is notified before branching, so the broadcast happens for
                // every outcome.
                appManager.broadcastMainActivity(activity);
                // A "100" prefix opens the status screen with the rest of the text; for example,
                // "100abc" passes "abc".
                if(result.startsWith("100")){
                    startActivity(result.substring(3));
                    return;
                }
                Bundle args = new Bundle();
                // A "504" prefix is shown with RechargeStatus "success" and the three-character
                // prefix removed. Every other result, including the COMMERROR string, is shown in
                // full as "failed".
                if (result.startsWith("504")) {
                    args.putString("RechargeStatus","success");
                    args.putString("ResponseResult", result.substring(3));
                }else{
                    args.putString("RechargeStatus", "failed");
                    args.putString("ResponseResult", result);
                }
                ConfirmStatus newFragment = new ConfirmStatus();
                newFragment.setArguments(args);
                // Non-cancelable, so the dialog can only be closed through its callbacks, which
                // both lead to closeBBPSBillPayment.
                newFragment.setCancelable(false);
                // commitAllowingStateLoss lets the dialog be added even if the result arrives
                // after the activity state has been saved, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().add(newFragment, "confirmStatus").commitAllowingStateLoss();
                super.onPostExecute(s);
            }
        }
        BBPSBillPay rp = new BBPSBillPay();
        rp.execute();

    }

    /**
     * Success and failure are handled the same way: both leave this screen for the main screen.
     */
    @Override
    public void OnSuccessListener() {
        closeBBPSBillPayment();
    }

    @Override
    public void OnFailureListener() {
        closeBBPSBillPayment();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing RetailerMainActivity in the task is brought
     * forward and the activities above it are cleared; this screen then finishes itself as well.
     */
    public void closeBBPSBillPayment(){
        Intent intent = new Intent(activity, RetailerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * This overload takes a String, which keeps it separate from Activity.startActivity(Intent);
     * the call inside it resolves to the framework method. It forwards the response with the bill
     * number and parameter lists, then finishes.
     */
    private void startActivity(String response) {
        Intent intent = new Intent(activity, BBPSBillPaymentStatusActivity.class);
        intent.putExtra("result",response);
        intent.putExtra("billNumber",billNumber);
        intent.putExtra("paramNameList", paramNameList);
        intent.putExtra("paramValList", paramValList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Holds one name/value pair from the bill's input params. As a non-static inner class, each
     * instance keeps a reference to the enclosing activity.
     */
    public class BillInputParams{

        String paramName;
        String paramValue;

        String getParamName() {
            return paramName;
        }

        void setParamName(String paramName) {
            this.paramName = paramName;
        }

        String getParamValue() {
            return paramValue;
        }

        void setParamValue(String paramValue) {
            this.paramValue = paramValue;
        }

    }

    /**
     * Holds one name/value pair from the optional additionalInfo block, which is shown as a detail
     * row after the input params.
     */
    public class AdditionalInfo{

        String infoName;
        String infoValue;

        String getInfoName() {
            return infoName;
        }

        void setInfoName(String infoName) {
            this.infoName = infoName;
        }

        String getInfoValue() {
            return infoValue;
        }

        void setInfoValue(String infoValue) {
            this.infoValue = infoValue;
        }
    }

}
