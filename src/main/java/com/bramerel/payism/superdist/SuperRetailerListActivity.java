/*
 * Loads a distributor's retailers from a web service and shows them in a list, where the
 * distributor key and mobile number may come from intent extras. onCreate sets up the toolbar,
 * list view and adapter, then showTransactionLog checks connectivity and schedules MyRetailers to
 * run one second later on the main thread. MyRetailers makes the web call in an AsyncTask, and
 * onPostExecute turns known error replies into snackbar messages or passes a success payload to
 * GetDataFromJSON. That method appends parsed RetailerDetails objects to retailerDetailsArrayList,
 * which the inner adapter reads directly for its row count and rows.
 */
package com.bramerel.payism.superdist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

public class SuperRetailerListActivity extends AppCompatActivity {

    private String TAG = getClass().getSimpleName();
    private Toolbar myToolbar;

    /**
     * Distributor key sent as the third argument of the web call; it stays "0" when the intent
     * carries no "Key" extra.
     */
    private String UserKey = "0";

    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private ListView logListView;
    private Sql sql;
    private RetailerAdpater adpater;

    /**
     * Backing list shared with RetailerAdpater, which keeps no list of its own; the shown code
     * only appends to it.
     */
    private ArrayList<RetailerDetails> retailerDetailsArrayList;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    /**
     * Holds the delayed request runnable so onDestroy can drop it if it has not yet run.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_retailer_list);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title stays hidden unless a distributor key arrives below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(SuperRetailerListActivity.this);
        sql = new Sql(getApplicationContext());


        logListView = (ListView) findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(SuperRetailerListActivity.this, R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout) findViewById(R.id.activity_super_retailer_list);

        // The adapter reads retailerDetailsArrayList only when the list view asks for rows, and
        // the next line assigns that list before setAdapter is called.
        adpater = new RetailerAdpater(getApplicationContext());
        retailerDetailsArrayList = new ArrayList<>();

        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        logListView.setAdapter(adpater);

        // When a "Key" extra is present it replaces UserKey, and the title becomes "Retailers for
        // " followed by the "Mob" extra.
        if (getIntent().getStringExtra("Key") != null) {
            UserKey = getIntent().getStringExtra("Key");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Retailers for " + getIntent().getStringExtra("Mob"));
            Log.e(TAG, " Distributor UserKey : " + UserKey);
        }

        // Called after setAdapter, so parsed rows appear as soon as notifyDataSetChanged runs.
        showTransactionLog();

    }

    @Override
    protected void onDestroy() {
        // A null token matches every pending runnable and message, so a MyRetailers call still
        // waiting out its one-second delay never runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Without a connection no request is scheduled and only a snackbar is shown; nothing retries
     * later.
     */
    private void showTransactionLog() {
        if (appManager.isNetworkAvailable()) {
            // A no-argument Handler posts to the looper of the thread that built it, which for the
            // handler field is the main thread. The request therefore starts one second later on
            // the UI thread, where AsyncTask.execute is called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyRetailers();
                }
            }, 1000);
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    /**
     * Any exception thrown while building or starting the task is only logged, and the user sees
     * nothing.
     */
    private void MyRetailers() {
        try {
            AsyncTask<String, Integer, String> myReteiler = new AsyncTask<String, Integer, String>() {

                // The response is kept in this field: doInBackground returns null, so
                // onPostExecute reads the field and ignores its argument s.
                String result = "";

                @Override
                protected void onPreExecute() {
                    // Shown on the UI thread before the background call, and dismissed first in
                    // onPostExecute whatever the outcome.
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Sends the logged-in user's key and TPin from AppManager together with
                        // UserKey. An exception is stored as its toString text, which begins with
                        // the exception's class name, matches none of the checks in onPostExecute,
                        // and is shown as is.
                        result = new WebServices(SuperRetailerListActivity.this)
                                .SuperDistributorGetRetailerByDistr(appManager.getUserKey(), appManager.getTPin(), UserKey);
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from MyDistributor : " + result);
                    // The checks run in this order, so any reply starting with "Error" gets the
                    // generic message, only exact "Invalid TPin" or "Invalid Input" get their own
                    // messages, and any unmatched text is shown verbatim.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // Success responses carry a "100" prefix before the JSON payload
                        result = result.substring(3);
                        // For example, "100[{...}]" leaves "[{...}]", while a bare "100" leaves
                        // "", which GetDataFromJSON reports as having no entries.
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    } else {
                        ShowSnackBar(result);
                    }
                }
            };
            myReteiler.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from MyRetailers : " + e.toString());
        }
    }


    /**
     * Each call replaces the stored snackbar; it is anchored to mainLayout, and its Material
     * snackbar_text view is recolored with colorPrimary.
     */
    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    private void GetDataFromJSON(String transactions) {
        try {
            // An empty payload shows the no-entries message and leaves the adapter untouched.
            if (transactions.equals("")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
            } else {
                // The payload must be a JSON array of objects; anything else throws here and goes
                // to the catch.
                JSONArray jsonArray = new JSONArray(transactions);
                for (int i = 0; i < jsonArray.length(); i++) {

                    RetailerDetails retailerDetails = new RetailerDetails();
                    JSONObject mJsonObject = jsonArray.getJSONObject(i);

                    // getString throws when a key is absent, which ends the loop at that element.
                    // The exception is logged, and the catch notifies the adapter.
                    retailerDetails.setFirstName(mJsonObject.getString("FirstName"));
                    retailerDetails.setLastName(mJsonObject.getString("LastName"));
                    retailerDetails.setUserMob(mJsonObject.getString("UserMob"));
                    retailerDetails.setUserRole(mJsonObject.getString("UserRole"));
                    retailerDetails.setUserID(mJsonObject.getString("UserID"));
                    retailerDetails.setCurrentBalance(mJsonObject.getString("Balance"));
                    retailerDetails.setMemberSince(mJsonObject.getString("AddedOn"));
                    retailerDetails.setCompanyName(mJsonObject.getString("CompanyName"));


                    // Rows are added after whatever the list already holds.
                    retailerDetailsArrayList.add(retailerDetails);
                }

                // The list view is refreshed once after the loop, not once per element.
                adpater.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // The adapter is still notified so elements parsed before a failing one are shown. For
            // example, if the third object lacks "Balance", the first two rows appear.
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }


    /**
     * Holds one retailer row, with every value kept as the string taken from the JSON, including
     * the balance and the "AddedOn" text.
     */
    private class RetailerDetails {
        String UserMob;
        String UserRole;
        String FirstName, LastName;
        String UserID;
        String CurrentBalance;
        String MemberSince;
        private String companyName;

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setCurrentBalance(String currentBalance) {
            CurrentBalance = currentBalance;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setMemberSince(String memberSince) {
            MemberSince = memberSince;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserMob(String userMob) {
            UserMob = userMob;
        }

        public void setUserRole(String userRole) {
            UserRole = userRole;
        }

        public String getCurrentBalance() {
            return CurrentBalance;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getMemberSince() {
            return MemberSince;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserMob() {
            return UserMob;
        }

        public String getUserRole() {
            return UserRole;
        }

        public String getCompanyName() {
            return companyName;
        }
    }

    /**
     * The TextView fields are overwritten on every getView call and point only at the row bound
     * most recently.
     */
    private class RetailerAdpater extends BaseAdapter {


        LayoutInflater inflater;
        TextView userId, userName, mobile, activatedOn, balance, companyName;

        public RetailerAdpater(Context applicationContext) {
            // The inflater comes from the application context passed in onCreate.
            inflater = (LayoutInflater) applicationContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return retailerDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return retailerDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                RetailerDetails retailerDetails = retailerDetailsArrayList.get(position);

                // The ListView hands back recycled rows, and only a null convertView causes
                // retailer_layout to be inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.retailer_layout, null);
                }

                // The lookups repeat on every call because each recycled row has its own child
                // views.
                userId = (TextView) convertView.findViewById(R.id.userID);
                userName = (TextView) convertView.findViewById(R.id.distributorName);
                mobile = (TextView) convertView.findViewById(R.id.mobileNumber);
                activatedOn = (TextView) convertView.findViewById(R.id.activatedOn);
                balance = (TextView) convertView.findViewById(R.id.currentBalance);
                companyName = (TextView) convertView.findViewById(R.id.companyName);

                userId.setText(retailerDetails.getUserID());
                // For example, FirstName "A" and LastName "B" show as "A B". The mobile number
                // gets a "(+91)" prefix, and the balance gets the R.string.rs text plus a space.
                userName.setText(retailerDetails.getFirstName() + " " + retailerDetails.getLastName());
                mobile.setText("(+91)" + retailerDetails.getUserMob());
                activatedOn.setText(retailerDetails.getMemberSince());
                balance.setText(getString(R.string.rs) + " " + retailerDetails.getCurrentBalance());

                // A null company name leaves the TextView's current text unchanged.
                if (retailerDetails.getCompanyName() != null) {
                    companyName.setText(retailerDetails.getCompanyName());
                }


                return convertView;
            } catch (Exception e) {
                Log.e(TAG, " Error while MarginAdpater (getView) : " + e.toString());
            }
            return null;

        }
    }


}
