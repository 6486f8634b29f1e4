/*
 * Shows the details of a fetched utility bill passed in through intent extras, lets the user pick
 * one of the biller's amount options, and forwards everything to BBPSBillConfirmPaymentActivity.
 * onCreate calls InIt first, because CreateBillerDetails relies on the views, mContext and
 * activity it sets. CreateBillerDetails parses the nested JSON, appends title/value rows to
 * addConsumerDetails, builds the option checkboxes and calls showTotalBillAmount. The shared field
 * billAmount holds the raw amount in hundredths until showTotalBillAmount rewrites it in currency
 * units, and the proceed button only continues once it is non-null. Any parse failure closes the
 * screen.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BBPSBillFetchInfoActivity extends AppCompatActivity {
    private String TAG = getClass().getSimpleName();
    TextView billerName,mobileTextView,custConFee,custGstAmount,totalAmountView,billAmountView;
    Button proceedPayment;
    Activity activity;
    Double totalPayAmount;
    Context mContext;
    ApiUtils apiUtils;
    private LinearLayout mainLayout;
    LinearLayout addConsumerDetails;
    private LoadingDialog loadingDialog;
    String mobileNumber,email,billFetchInfo,paramNameList,paramValList,billAmount,billNumber,billDate;
    String customerName,billPeriod,dueDate;
    String convenienceFee,gstAmount,retailerCharges,retailerGST,requestId;
    StringBuilder amountoptionNamesList,amountoptionValuesList,additionalinfoNamesList,additionalinfoValuesList;
    /**
     * The raw billAmount from the biller response, kept so that unchecking an amount option can
     * restore it.
     */
    String firstBillAmount;
    /**
     * Rebuilt from the "input" element on each parse; one row is shown per entry.
     */
    List<BillInputParams> billInputParamsList = new ArrayList<>();
    List<AmountOptions> amountOptionsList=new ArrayList<>();
    List<AdditionalInfo> additionalInfoList=new ArrayList<>();
    BBPSBillPaymentActivity.BillerInfo billerInfo;
    int REQUEST_CODE = 114;
    /**
     * One checkbox per amount option. The listener scans it to keep at most one box checked.
     */
    List<CheckBox> checkList;
    public static String BroadCastAction = "com.bramerel.payism.retailer.BBPSBillFetchInfoActivity";
    private Sql sql;
    private AppManager appManager;
    /**
     * Time of the last accepted proceed tap, on the elapsedRealtime clock, used to ignore repeated
     * taps.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbps_bill_fetch_info_activity);
        InIt();

        Bundle bundle = getIntent().getExtras();

        CreateBillerDetails(bundle);

        // Continues only when parsing produced a bill amount. The amount is a non-null string here
        // only if the parse got past the builder setup, so the four StringBuilders are non-null
        // when their toString is called.
        proceedPayment.setOnClickListener(view -> {

            // Taps within 1000 ms of the last accepted one are dropped. For example, a second tap
            // 400 ms later only logs.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                Log.d(TAG,"Already Done");
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // Disabled before navigating so a tap that slips past the time check can't start a
            // second confirm screen. The failure branch turns it back on.
            proceedPayment.setEnabled(false);

            if (billAmount!=null){
                startActivity(new Intent(this,BBPSBillConfirmPaymentActivity.class)
                .putExtra("billFetchInfo",billFetchInfo)
                .putExtra("billerInfo",billerInfo)
                .putExtra("mobileNumber",mobileNumber)
                .putExtra("billAmount",billAmount)
                        .putExtra("paramNameList",paramNameList)
                        .putExtra("paramValList",paramValList)
                        .putExtra("email",email)
                        .putExtra("amountoptionNamesList",amountoptionNamesList.toString())
                        .putExtra("amountoptionValuesList",amountoptionValuesList.toString())
                        .putExtra("additionalinfoNamesList",additionalinfoNamesList.toString())
                .putExtra("additionalinfoValuesList",additionalinfoValuesList.toString()));
                // The screen closes after handing off, so going back from the confirm screen skips
                // this one.
                finish();
            }else {
                Log.d(TAG,"Sorry, Bill amount Not found");
                proceedPayment.setEnabled(true);
                ShowSnackBar("Sorry, Bill amount Not found");
            }

        });
    }


    /**
     * Reads the extras and fills the screen, and on any failure calls finish. A null bundle throws
     * on the first getString and reaches the outer catch. A billFetchInfo that is a valid JSON
     * array passes isJSONValid, but new JSONObject then throws, so that also ends in finish.
     */
    private void CreateBillerDetails(Bundle bundle) {
        try {
            billFetchInfo = bundle.getString("billFetchInfo");
            billerInfo = bundle.getParcelable("billerInfo");
            if (billerInfo!=null && billFetchInfo!=null && isJSONValid(billFetchInfo)){
                // The builders are created only on this valid path. The proceed handler relies on
                // this, since billAmount can only be set after this point.
                amountoptionNamesList = new StringBuilder();
                amountoptionValuesList = new StringBuilder();
                additionalinfoNamesList = new StringBuilder();
                additionalinfoValuesList = new StringBuilder();
                billerName.setText(billerInfo.getBillerName());

                mobileNumber = bundle.getString("mobileNumber");
                email = bundle.getString("email");
                paramNameList = bundle.getString("paramNameList");
                paramValList = bundle.getString("paramValList");

                mobileTextView.setText(mobileNumber);

                try {
                    JSONObject jsonObject1 = new JSONObject(billFetchInfo);

                    // The "billFetchInfo" value is read as a string and parsed again as its own
                    // JSONObject.
                    String billFetchInfoStr = jsonObject1.getString("billFetchInfo");
                    JSONObject billFetchInfoObj = new JSONObject(billFetchInfoStr);

                    JSONObject billFetchResponseObj = billFetchInfoObj.getJSONObject("billFetchResponse");
                    JSONObject inputParamsObj = billFetchResponseObj.getJSONObject("inputParams");
                    // inputParams and its "input" key are required. A missing key throws
                    // JSONException and closes the screen.
                    billInputParamsList=new ArrayList<>();
                    // "input" may be a single object or an array of objects
                    if (isJOSNObject(inputParamsObj.getString("input"))){
                        JSONObject jsonObject=inputParamsObj.getJSONObject("input");
                        BillInputParams billInputParams = new BillInputParams();
                        billInputParams.setParamName(jsonObject.getString("paramName"));
                        billInputParams.setParamValue(jsonObject.getString("paramValue"));
                        billInputParamsList.add(billInputParams);
                    }else {
                        JSONArray jsonArray=inputParamsObj.getJSONArray("input");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            BillInputParams billInputParams = new BillInputParams();
                            billInputParams.setParamName(jsonObject.getString("paramName"));
                            billInputParams.setParamValue(jsonObject.getString("paramValue"));
                            billInputParamsList.add(billInputParams);
                        }
                    }

                    JSONObject billerResponse = billFetchResponseObj.getJSONObject("billerResponse");
                    amountOptionsList=new ArrayList<>();
                    // amountOptions is optional. Without it no checkboxes are built, and the
                    // fetched amount is the only one offered.
                    if (billerResponse.has("amountOptions")){
                        JSONObject amountOptions=billerResponse.getJSONObject("amountOptions");
                        if (isJOSNObject(amountOptions.getString("option"))){
                            JSONObject jsonObject=amountOptions.getJSONObject("option");
                            AmountOptions options = new AmountOptions();
                            options.setAmountName(jsonObject.getString("amountName"));
                            options.setAmountValue(jsonObject.getString("amountValue"));
                            amountOptionsList.add(options);
                        }else {
                            JSONArray jsonArray=amountOptions.getJSONArray("option");
                            for (int j=0;j<jsonArray.length();j++){
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                AmountOptions options = new AmountOptions();
                                options.setAmountName(jsonObject.getString("amountName"));
                                options.setAmountValue(jsonObject.getString("amountValue"));
                                amountOptionsList.add(options);
                            }

                        }
                    }

                    // additionalInfo is optional. Without it the list keeps its empty initial
                    // value and both info strings stay empty.
                    if (billFetchResponseObj.has("additionalInfo")){
                        JSONObject additionalInfo=billFetchResponseObj.getJSONObject("additionalInfo");
                        additionalInfoList=new ArrayList<>();
                        if (isJOSNObject(additionalInfo.getString("info"))){
                            JSONObject jsonObject=additionalInfo.getJSONObject("info");
                            AdditionalInfo options = new AdditionalInfo();
                            options.setInfoName(jsonObject.getString("infoName"));
                            options.setInfoValue(jsonObject.getString("infoValue"));
                            additionalInfoList.add(options);
                        }else {
                            JSONArray jsonArray=additionalInfo.getJSONArray("info");
                            for (int j=0;j<jsonArray.length();j++){
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                AdditionalInfo options = new AdditionalInfo();
                                options.setInfoName(jsonObject.getString("infoName"));
                                options.setInfoValue(jsonObject.getString("infoValue"));
                                additionalInfoList.add(options);
                            }

                        }
                    }

                    // Rows are added in a fixed order: input parameters, then additional info,
                    // then the customer and bill fields, then the option checkboxes.
                    if (billInputParamsList.size()>0){
                        for (int i=0;i<billInputParamsList.size();i++){
                            BillInputParams params = billInputParamsList.get(i);
                            addTextView(params.getParamName(), params.getParamValue());
                        }
                    }

                    if (additionalInfoList.size()>0){
                        for (int i=0;i<additionalInfoList.size();i++){
                            AdditionalInfo params = additionalInfoList.get(i);
                            addTextView(params.getInfoName(), params.getInfoValue());
                            // Names and values are joined with commas and no trailing separator.
                            // Two entries A and B give "A,B". Position i in the names string
                            // matches position i in the values string.
                            additionalinfoNamesList.append(params.getInfoName());
                            additionalinfoValuesList.append(params.getInfoValue());
                            if (i!=additionalInfoList.size()-1){
                                additionalinfoNamesList.append(",");
                                additionalinfoValuesList.append(",");
                            }

                        }
                    }

                    // Each of these biller fields is shown only when present, and its value is
                    // also kept in the matching field.
                    if (billerResponse.has("customerName")){
                        customerName = billerResponse.getString("customerName");
                        addTextView("Customer Name",customerName);
                    }

                    if (billerResponse.has("billDate")){
                        billDate = billerResponse.getString("billDate");
                        addTextView("Bill Date",billDate);
                    }
                    if (billerResponse.has("billNumber")){
                        billNumber = billerResponse.getString("billNumber");
                        addTextView("Bill Number",billNumber);
                    }
                    if (billerResponse.has("billPeriod")){
                        billPeriod = billerResponse.getString("billPeriod");
                        addTextView("Bill Period",billPeriod);
                    }
                    if (billerResponse.has("dueDate")){
                        dueDate = billerResponse.getString("dueDate");
                        addTextView("Bill Due Date",dueDate);
                    }

                    // If the response has no billAmount, the field stays null. showTotalBillAmount
                    // then fails quietly, and the proceed button reports that no amount was found.
                    if (billerResponse.has("billAmount")){
                        firstBillAmount = billerResponse.getString("billAmount");
                        billAmount = billerResponse.getString("billAmount");
                    }
                    // markupInfo is another JSON string inside the outer object. Its five keys are
                    // required, and a missing one closes the screen through the JSONException
                    // catch.
                    JSONObject markupInfo = new JSONObject(jsonObject1.getString("markupInfo"));

                    convenienceFee = markupInfo.getString("convenienceFee");
                    gstAmount = markupInfo.getString("gstAmount");
                    retailerCharges = markupInfo.getString("retailerCharges");
                    retailerGST = markupInfo.getString("retailerGST");
                    requestId = markupInfo.getString("requestId");

                    // The fees are shown exactly as received. Unlike the bill amount, they are not
                    // divided by 100.
                    custConFee.setText(String.format("%s %s",getString(R.string.rs),convenienceFee));
                    custGstAmount.setText(String.format("%s %s",getString(R.string.rs),gstAmount));

                    // Each option becomes a checkbox whose id is its index and whose tag is its
                    // raw amount value.
                    if (amountOptionsList.size()>0){
                        checkList = new ArrayList<>();
                        LinearLayout linearLayout = new LinearLayout(activity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.bottom_border_line));
                        for (int i = 0; i < amountOptionsList.size(); i++) {
                            AmountOptions options = amountOptionsList.get(i);
                            final CheckBox checkBox = new CheckBox(activity);
                            checkBox.setTag(options.getAmountValue());
                            checkBox.setText(options.getAmountName());
                            checkBox.setId(i);
                            ((CheckBox) checkBox).setTextAppearance(activity, android.R.style.Widget_DeviceDefault_CompoundButton_CheckBox);
                            checkBox.setTextColor(Color.BLACK);
                            // the checkboxes act as a single-choice group; unchecking restores the fetched amount
                            ((CheckBox) checkBox).setOnCheckedChangeListener((checkbox, isChecked) -> {
                                if (isChecked){
                                    for (int ii = 0; ii < checkList.size(); ii++) {
                                        CheckBox checkButton = checkList.get(ii);
                                        if (checkbox.getId() != checkButton.getId()) {
                                            checkButton.setChecked(false);
                                        }
                                    }
                                    billAmount =
                                            (String.valueOf(checkBox.getTag()));
                                }else {
                                    // Unchecking the only checked box falls back to the fetched
                                    // amount. Both paths pass a raw hundredths value, which is
                                    // what showTotalBillAmount expects.
                                    billAmount = firstBillAmount;
                                }
                                showTotalBillAmount(billAmount);
                            });

                            checkList.add(checkBox);
                            linearLayout.addView(checkBox);
                            amountoptionNamesList.append(options.getAmountName());
                            amountoptionValuesList.append(options.getAmountValue());
                            if (i!=amountOptionsList.size()-1){
                                amountoptionNamesList.append(",");
                                amountoptionValuesList.append(",");
                            }
                        }
                        addConsumerDetails.addView(linearLayout);
                    }
                    // Shows the initial totals from the fetched amount. After this call billAmount
                    // holds the converted currency value, not the raw one.
                    showTotalBillAmount(billAmount);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                    Log.d(TAG,"Invalid response format:"+billFetchInfo);
                }

            }else {
                Log.d(TAG,"Invalid response format:"+billFetchInfo);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"Invalid response format:"+e.getMessage());
            finish();
        }
    }

    /**
     * Converts a raw amount in hundredths to currency units, stores it back in billAmount, and
     * shows it with the total. The input must be an integer string: a decimal string or null
     * throws NumberFormatException, which is caught and only logged.
     */
    private void showTotalBillAmount(String totalBillAmount) {
        try {
            // the amount is given in hundredths of the currency unit
            double po = Integer.valueOf(Integer.parseInt(totalBillAmount));
            double po1 = po / 100;

            billAmount = String.valueOf(po1);
            billAmountView.setText(String.format("%s %s",getString(R.string.rs),String.valueOf(billAmount)));

            // The total adds the converted bill amount and the two fees as given. For example,
            // with bill "12345", fee "10" and GST "1.8", the sum is 123.45 + 10 + 1.8 = 135.25.
            // That times 100 rounds to 13525, and dividing by 100 gives 135.25.
            double v = Double.parseDouble(billAmount) + Double.parseDouble(convenienceFee) + Double.parseDouble(gstAmount);
            // round the total to two decimals
            long round = Math.round(v * 100);

            // If a fee fails to parse, the exception skips everything from the sum onward.
            // billAmount is already converted at that point, but totalPayAmount and its view keep
            // their earlier values.
            double p3 = round;
            Double.isNaN(p3);
            double pp4 = p3 / 100;

            totalPayAmount = pp4;
            totalAmountView.setText(String.format("%s %s",getString(R.string.rs),String.valueOf(totalPayAmount)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d(TAG,e.getMessage());
        }
    }

    /**
     * Inflates one title/value row and appends it to addConsumerDetails, so rows appear in call
     * order. If no inflater is available, the row is silently skipped.
     */
    private void addTextView(String title,String message) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null)
            return;
        // Inflated with no parent and then added, so the view is attached only once, by addView.
        View messageView = inflater.inflate(R.layout.bbps_customer_text_info_view, null);
        TextView messageTextView = (TextView) messageView.findViewById(R.id.text_message);
        TextView titleText = (TextView) messageView.findViewById(R.id.title);
        titleText.setText(title);
        messageTextView.setText(message);
        addConsumerDetails.addView(messageView);
    }

    /**
     * Binds the views and helpers. It must run before CreateBillerDetails, which uses mContext,
     * activity and these views.
     */
    private void InIt() {
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        mainLayout = (LinearLayout) findViewById(R.id.activity_bbps_bill_payment);
        addConsumerDetails = (LinearLayout) findViewById(R.id.add_consumer_details);
        billerName = (TextView) findViewById(R.id.biller_name);
        proceedPayment = (Button) findViewById(R.id.proceed_payment);
        mobileTextView = (TextView) findViewById(R.id.mobile_number);
        custConFee = (TextView) findViewById(R.id.cust_con_fee);
        custGstAmount = (TextView) findViewById(R.id.cust_gst_amount);
        totalAmountView = (TextView) findViewById(R.id.total_amount);
        billAmountView = (TextView) findViewById(R.id.bill_amount_view);
        // The support action bar comes from the toolbar set just above, so this check only fails
        // if the layout lacks my_toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        mContext = getApplicationContext();
        activity = this;
        apiUtils = new ApiUtils();
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow hides the keyboard and closes this screen without going on to
        // payment.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a long snackbar anchored on mainLayout, with its text colored in the primary color.
     */
    private void ShowSnackBar(String text) {
        Snackbar snackbar = Snackbar.make(mainLayout, text, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Holds one name/value pair from the response's "input" element. As a non-static inner class,
     * it is created only from activity methods.
     */
    public class BillInputParams{

        String paramName;
        String paramValue;

        public BillInputParams() {
        }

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
     * Holds one amount option: a display name and a value in hundredths, used as the checkbox text
     * and tag.
     */
    public class AmountOptions{
        String amountName,amountValue;

        public AmountOptions() {
        }

        String getAmountName() {
            return amountName;
        }

        void setAmountName(String amountName) {
            this.amountName = amountName;
        }

        String getAmountValue() {
            return amountValue;
        }

        void setAmountValue(String amountValue) {
            this.amountValue = amountValue;
        }
    }

    /**
     * Holds one name/value pair from the response's "additionalInfo" element, shown as a row and
     * sent on as comma-joined strings.
     */
    public class AdditionalInfo{
        String infoName,infoValue;

        public AdditionalInfo() {
        }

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

    /**
     * Returns true only when the text's first JSON value is an object. Arrays, plain values and
     * unparsable text all give false, so callers fall back to reading an array.
     */
    private boolean isJOSNObject(String str){
        boolean isJsonObject = false;
        try {
            Object json = new JSONTokener(str).nextValue();
            if (json instanceof JSONObject){
                isJsonObject = true;
            }
            else if (json instanceof JSONArray){
                isJsonObject =  false;
            }
            return isJsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isJsonObject;
    }

    /**
     * Accepts text that parses as either a JSONObject or a JSONArray, and rejects anything else.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // a valid JSONArray is accepted as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
