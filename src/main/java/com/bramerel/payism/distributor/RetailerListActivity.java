/*
 * Lists the retailers of the logged-in distributor. onCreate sets up the toolbar, helpers and an
 * adapter over an empty list, then showTransactionLog checks the network and schedules MyRetailers
 * one second later on a Handler that onDestroy clears. MyRetailers calls the web service on a
 * background thread. Its onPostExecute turns the response string into a snackbar message or, when
 * it has a "100" prefix, passes the rest to GetDataFromJSON. GetDataFromJSON appends parsed rows
 * to the list the adapter reads and then notifies the adapter.
 */
package com.bramerel.payism.distributor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetailerListActivity extends AppCompatActivity {

    private String TAG ="RetailerListActivity ";
    private Toolbar myToolbar;
    private AppManager appManager;
    private Sql sql;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    /**
     * This list is shared with RetailerAdpater, which reads it directly; GetDataFromJSON fills it
     * on the main thread.
     */
    private ArrayList<RetailerDetails> retailerDetailsArrayList;
    private RetailerAdpater adpater;

    private ListView retailerList;
    /**
     * Built on the main thread, so posted runnables run on the UI looper.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_list);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        retailerList = (ListView) findViewById(R.id.retailerListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout) findViewById(R.id.activity_retailer_list);

        adpater = new RetailerAdpater(getApplicationContext());
        // The list is assigned before setAdapter because the ListView may call getCount, which
        // reads this field.
        retailerDetailsArrayList = new ArrayList<>();

        retailerList.setAdapter(adpater);
        showTransactionLog();

    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed MyRetailers so it cannot start after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog(){
        if (appManager.isNetworkAvailable()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyRetailers();
                }
            },1000);
        }else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    private void MyRetailers(){
        try {
            new AsyncTask<String, Integer, String>() {
                // The response is kept in this field, not returned from doInBackground, so the s
                // parameter in onPostExecute is always null.
                String result ="";

                @Override
                protected void onPreExecute() {
                    // The loading dialog is shown on the UI thread before the request, and
                    // onPostExecute dismisses it first on every branch.
                    loadingDialog.show();
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(String... strings) {

                    try {
                        WebServices webServices = new WebServices(RetailerListActivity.this);
                        result = webServices.DistributorShowRetailersList(appManager.getUserKey(),appManager.getTPin());
                    }catch (Exception e){
                        // Exception text such as "java.io.IOException: ..." matches none of the
                        // prefixes below, so it reaches the last branch and appears as-is in a
                        // snackbar.
                        result = e.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG,"Result from MyRetailers : "+result);
                    // Checks run in order: prefix tests for "Error" and "COMMERROR", exact tests
                    // for the two messages. For example, "100[{...}]" becomes "[{...}]" after
                    // substring(3), and a bare "100" becomes "", which GetDataFromJSON reports as
                    // no data.
                    if (result.startsWith("Error")){
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }else if (result.equals("Invalid TPin")){
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }else if (result.equals("Invalid Input")){
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else if (result.startsWith("COMMERROR")){
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else if (result.startsWith("100")){
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    }else {
                        ShowSnackBar(result);
                    }
                }
            }.execute();

        }catch (Exception e){
            Log.e(TAG,"error from MyRetailers : "+e.toString());
        }
    }

    private void ShowSnackBar(String message){
        // Anchored to the root layout; the field keeps only the most recent snackbar.
        snackbar = Snackbar.make(mainLayout, message ,Snackbar.LENGTH_LONG);
        // snackbar_text is the Material library's id for the message view, so only the text colour
        // changes.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void GetDataFromJSON(String s){
        try {
            // An empty payload after the "100" prefix means there are no retailers to list.
            if (s.equals("")){
                ShowSnackBar(getString(R.string.No_Transaction_available));
            }else {
                // Every element needs all seven keys; a missing one throws JSONException, and the
                // catch still notifies the adapter so rows parsed before it are shown. getString
                // turns non-string values into text, so a balance of 250.5 is stored as "250.5".
                JSONArray jsonArray = new JSONArray(s);
                for (int i=0; i<jsonArray.length(); i++){
                    RetailerDetails retailerDetails = new RetailerDetails();
                    JSONObject jsonObject =jsonArray.getJSONObject(i);
                    retailerDetails.setFirstName(jsonObject.getString("FirstName"));
                    retailerDetails.setLastName(jsonObject.getString("LastName"));
                    retailerDetails.setMobileNumber(jsonObject.getString("MobileNumber"));
                    retailerDetails.setUserID(jsonObject.getString("UserID"));
                    retailerDetails.setCurrentBalance(jsonObject.getString("CurrentBalance"));
                    retailerDetails.setActivatedOn(jsonObject.getString("ActivatedOn"));
                    retailerDetails.setCompanyName(jsonObject.getString("CompanyName"));
                    // Rows are only appended and the list is never cleared, so each successful
                    // load adds to what is already shown.
                    retailerDetailsArrayList.add(retailerDetails);
                }
                adpater.notifyDataSetChanged();

            }

        }catch (Exception e){
            adpater.notifyDataSetChanged();
            Log.e(TAG," Error while GetDataFromJSON : "+e.toString());
        }
    }
    /**
     * The TextView fields hold the views of the row bound most recently and are reassigned on
     * every getView call.
     */
    private class RetailerAdpater extends BaseAdapter{
        LayoutInflater inflater;
        TextView userId,userName,mobile,activatedOn,balance,company;

        public RetailerAdpater(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return retailerDetailsArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return retailerDetailsArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                RetailerDetails  details = retailerDetailsArrayList.get(i);
                // Reuses the recycled row when one is given; it inflates a new one with no parent
                // only when none is available.
                if(view==null)
                {
                    view = inflater.inflate(R.layout.retailer_layout, null);

                }

                userId = (TextView) view.findViewById(R.id.userID);
                userName = (TextView) view.findViewById(R.id.distributorName);
                mobile = (TextView) view.findViewById(R.id.mobileNumber);
                activatedOn = (TextView) view.findViewById(R.id.activatedOn);
                balance = (TextView) view.findViewById(R.id.currentBalance);
                company = (TextView) view.findViewById(R.id.companyName);

                userId.setText(details.getUserID());
                userName.setText(details.getFirstName()+" "+details.getLastName());
                // For example, "9876543210" is shown as "(+91)9876543210".
                mobile.setText("(+91)"+details.getMobileNumber());
                activatedOn.setText(details.getActivatedOn());
                // The currency string resource, then a space, then the balance text exactly as
                // received.
                balance.setText(getString(R.string.rs) + " "+details.getCurrentBalance());
                company.setText(details.getCompanyName());

                return view;
            }catch (Exception e){
                Log.e(TAG," Error while MarginAdpater (getView) : "+e.toString());
                return null;
            }
        }
    }
    /**
     * Holds one retailer row, with every value kept as the string taken from the JSON.
     */
    private class RetailerDetails{
        String UserID, MobileNumber, FirstName, LastName, ActivatedOn, CurrentBalance,CompanyName;

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setActivatedOn(String activatedOn) {
            ActivatedOn = activatedOn;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public void setCurrentBalance(String currentBalance) {
            CurrentBalance = currentBalance;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setMobileNumber(String mobileNumber) {
            MobileNumber = mobileNumber;
        }

        public String getUserID() {
            return UserID;
        }

        public String getLastName() {
            return LastName;
        }

        public String getActivatedOn() {
            return ActivatedOn;
        }

        public String getCompanyName() {
            return CompanyName;
        }

        public String getCurrentBalance() {
            return CurrentBalance;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getMobileNumber() {
            return MobileNumber;
        }
    }
}
