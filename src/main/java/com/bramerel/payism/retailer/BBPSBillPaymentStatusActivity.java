/*
 * Shows the result of a bill payment. The result comes as a JSON string in the launching intent's
 * "result" extra. Fixed text views are filled, and one inflated title/value row is appended for
 * each optional field. onCreate must call InIt before CreateBillerStatus, because the latter
 * writes into the views and the context that InIt sets. If parsing fails or a required key is
 * missing, the message is logged and the screen closes. Back and the toolbar home item both return
 * to RetailerMainActivity and clear the activities above it.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.app.ApiUtils;

import org.json.JSONObject;

public class BBPSBillPaymentStatusActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    public static String BroadCastAction = "com.bramerel.payism.retailer.BBPSBillPaymentStatusActivity";
    private AppManager appManager;
    Context mContext;
    Activity activity;
    ApiUtils apiUtils;

    LinearLayout addConsumerDetails ;

    TextView billStatus,transactionRefId,billerName,billerId,mobileNumber,totalAmountView,
            custConFee, billAmountView,custGstAmount;

    /**
     * These are extras read in CreateBillerStatus. paramNameList and paramValList are comma-joined
     * lists whose entries are matched by position.
     */
    String billNumber,paramValList,paramNameList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbps_bill_pay_status_activity);
        InIt();
        CreateBillerStatus();
    }

    private void CreateBillerStatus() {
        try{
            String result = getIntent().getStringExtra("result");
            billNumber = getIntent().getStringExtra("billNumber");
            paramValList = getIntent().getStringExtra("paramValList");
            paramNameList = getIntent().getStringExtra("paramNameList");
            // With no "result" extra nothing is filled in, and the layout's default texts stay on
            // screen.
            if(result!=null){
                JSONObject  jsonObject =  new JSONObject(result);
                // For example, a transactionstatus of "SUCCESS" shows "Your Bill Payment
                // SUCCESS", with the two spaces taken from the format string.
                billStatus.setText(String.format("Your Bill Payment  %s", jsonObject.getString("transactionstatus")));
                transactionRefId.setText(jsonObject.getString("transactionRefId"));
                billerId.setText(jsonObject.getString("billerId"));
                billerName.setText(jsonObject.getString("billerName"));
              // Rows are appended in call order, so the order of these checks is the order of the
              // rows on screen.
              if(billNumber!=null){
                    addTextView("Bill Number",billNumber);
                }
                // Unlike emailId and the dates, customerName is only checked for presence, not for
                // a JSON null.
                if(jsonObject.has("customerName")) {
                    addTextView("Customer Name", jsonObject.getString("customerName"));
                }
                if(jsonObject.has("emailId")&&!jsonObject.isNull("emailId")){
                    addTextView("Email ID", jsonObject.getString("emailId"));
                }
                mobileNumber.setText(jsonObject.getString("mobileNo"));
                if(jsonObject.has("billDate")&&!jsonObject.isNull("billDate")) {
                    addTextView("Bill Date", jsonObject.getString("billDate"));
                }
                if(jsonObject.has("billDueDate")&&!jsonObject.isNull("billDueDate")) {
                    addTextView("Bill Due Date", jsonObject.getString("billDueDate"));
                }
                // Names and values are paired by index, so names "Account,Circle" with values
                // "123,North" give the rows Account: 123 and Circle: North. The value list needs
                // at least as many entries as the name list; otherwise the index throws and the
                // catch closes the screen.
                if(paramNameList!=null){
                    String[] paramNamesList = paramNameList.split(",");
                    String[] valList = paramValList.split(",");
                    for (int i = 0;i<paramNamesList.length;i++){
                        addTextView(paramNamesList[i],valList[i]);
                    }
                }
                // Puts the rs string resource directly before the amount, with no separator.
                totalAmountView.setText(String.format("%s%s", getString(R.string.rs), jsonObject.getString("totalAmount")));
                custConFee.setText(jsonObject.getString("customerConvinieanceFee"));
                billAmountView.setText(jsonObject.getString("billAmount"));
                custGstAmount.setText(jsonObject.getString("gstAmount"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // Any JSONException from a missing required key, such as mobileNo or gstAmount, also
            // lands here, so the whole screen closes rather than showing partial data.
            Log.d(TAG, "Invalid response format:"+ex.getMessage());
            finish();
        }
    }


    /**
     * Inflates one row without a parent, sets its title and value, and appends it to
     * addConsumerDetails. If the inflater service is unavailable, nothing is added.
     */
    private void addTextView(String title,String value) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null)
            return;
        View view = inflater.inflate(R.layout.bbps_customer_text_info_view,null);
        TextView viewText = view.findViewById(R.id.text_message);
        TextView titleText = view.findViewById(R.id.title);
        titleText.setText(title);
        viewText.setText(value);
        addConsumerDetails.addView(view);
    }


    private void InIt() {

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        addConsumerDetails = findViewById(R.id.add_consumer_details);
        billStatus = findViewById(R.id.bill_status);
        transactionRefId = findViewById(R.id.transaction_ref_id);
        billerName = findViewById(R.id.biller_name);
        billerId = findViewById(R.id.biller_id);
        mobileNumber = findViewById(R.id.mobile_number);
        custConFee = findViewById(R.id.cust_con_fee);
        custGstAmount = findViewById(R.id.cust_gst_amount);
        totalAmountView = findViewById(R.id.total_amount);
        billAmountView = findViewById(R.id.bill_amount_view);

        // Handle Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        this.appManager.disableAutoFill(this);

        // addTextView uses this application context to get the inflater, so it must be set before
        // CreateBillerStatus runs.
        mContext = getApplicationContext();
        activity  = this;
        apiUtils =  new ApiUtils();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(activity,RetailerMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing RetailerMainActivity in the task and finishes
        // everything above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home item hides the keyboard, then takes the same route back as the back button.
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
