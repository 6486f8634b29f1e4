/*
 * Lets a distributor pick one of their retailers and a date, then fetches and lists that
 * retailer's transactions for the chosen day. On start, a delayed AsyncTask loads the retailer
 * list from WebServices into the spinner. The search button maps the chosen spinner label back to
 * a retailer key, checks the date and the network, empties the row list and runs a second
 * AsyncTask for the transactions. Both tasks read a server reply that is either a status marker or
 * the code "100" followed by a JSON array, and fill lists shared with the spinner adapter and
 * TransLogAdpater. Until the retailer list has loaded, the spinner holds only the placeholder, so
 * no search can run.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistSearchRetailerActivity extends AppCompatActivity {

    /**
     * Log tag passed to every Log call in this activity and its inner classes.
     */
    private String TAG = "DistSearchDateActivity ";

    private AppManager appManager;
    private Sql sql;

    private LoadingDialog loadingDialog;

    private Toolbar myToolbar;

    private TextView chooseDate;
    private Spinner retailers;
    private LinearLayout searchButton;
    private ListView logListView;

    private LinearLayout mainLayout;
    private Snackbar snackbar;
    private TransLogAdpater adpater;
    /**
     * Rows shown by TransLogAdpater. The search button replaces this reference rather than
     * clearing it, which works because the adapter reads the field on every call.
     */
    private ArrayList<Transactions> transactionDetailsArrayList;

    private LinearLayout noLog;

    /**
     * Parsed retailers, in server order. Entry i is shown at spinner position i + 1, because
     * position 0 holds the placeholder.
     */
    private ArrayList<RetailerDetails> retailerDetailsArrayList;
    /**
     * Spinner labels: the placeholder first, then "FirstName LastName" for each retailer, built
     * the same way the search button rebuilds them for matching.
     */
    private ArrayList<String> retailerList;
    private ArrayAdapter<String> retailerAdapter;

    private Button btnLoadExtra;

    private String Choose = "Choose Retailer";
    /**
     * Key of the retailer sent with the transaction search. "0" until a search matches a spinner
     * label, and it keeps its last value between searches.
     */
    private String RetailerKey = "0";
    /**
     * "0" marks that no date has been picked yet, and the search button refuses to run while it
     * holds that value. Once a date is set it holds the dd/MM/yyyy text from makeDate.
     */
    private String chooseDateString="0";
    /**
     * Runs the delayed retailer load on the main thread. onDestroy drops its pending callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Date the picker opens on: today at first, then the last picked date. The month is
     * zero-based, as Calendar and the picker use it.
     */
    int dialogYear, dialogMonth, dialogDay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_search_retailer);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());

        chooseDate = findViewById(R.id.chooseDate);
        retailers = findViewById(R.id.retailers);
        searchButton = findViewById(R.id.searchButton);
        logListView = findViewById(R.id.logListView);
        noLog = findViewById(R.id.noLog);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        logListView = findViewById(R.id.logListView);
        mainLayout = findViewById(R.id.activity_dist_search_retailer);

        adpater = new TransLogAdpater(getApplicationContext());
        transactionDetailsArrayList = new ArrayList<>();
        logListView.setAdapter(adpater);

        retailerDetailsArrayList = new ArrayList<RetailerDetails>();
        retailerList = new ArrayList<String>();
        // The placeholder must stay at index 0, because the search button treats position 0 as
        // "nothing chosen".
        retailerList.add(Choose);
        retailerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, retailerList);
        retailerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        retailers.setAdapter(retailerAdapter);


        // CURRENT DATE
        Calendar calendar = Calendar.getInstance();
        dialogYear = calendar.get(Calendar.YEAR);
        dialogMonth = calendar.get(Calendar.MONTH);
        dialogDay = calendar.get(Calendar.DAY_OF_MONTH);


        chooseDate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The listener stores the picked date both as the search string and as
                            // the picker's next starting point, so reopening the dialog shows the
                            // previous choice.
                            DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerFragmentDialog dialog, int year, int month, int dayOfMonth) {
                                    chooseDateString = makeDate(dayOfMonth, month, year);
                                    dialogYear = year;
                                    dialogMonth = month;
                                    dialogDay = dayOfMonth;
                                    chooseDate.setText(chooseDateString);
                                }
                            }, dialogYear, dialogMonth, dialogDay);
                            // Caps the picker at the current day, so no future date can be chosen.
                            dialog.setMaxDate(Calendar.getInstance());
                            dialog.autoDismiss(true);
                            dialog.show(getSupportFragmentManager(), "tag");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        searchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appManager.hideSoftKeyBoard(DistSearchRetailerActivity.this);

                        // Position 0 is the "Choose Retailer" placeholder, so the search stops
                        // here with a prompt.
                        if(retailers.getSelectedItemPosition()==0){
                            ShowSnackBar(getString(R.string.Please_choose_retailer));
                            return;
                        }else{
                            // Finds the retailer by comparing the selected label with "FirstName
                            // LastName" for each entry. The first match wins, so two retailers
                            // with the same full name both resolve to the earlier one's key. If
                            // nothing matches, RetailerKey keeps its previous value.
                            for(int i=0;i<retailerDetailsArrayList.size();i++){
                                if(retailers.getSelectedItem().toString().equals(retailerDetailsArrayList.get(i).getFirstName()+" "+retailerDetailsArrayList.get(i).getLastName())){
                                    RetailerKey = retailerDetailsArrayList.get(i).getUserKey();
                                    Log.e(TAG," Retailer Key "+RetailerKey);
                                    break;

                                }
                            }
                        }

                        // The date check runs after the retailer lookup, so RetailerKey can
                        // already be updated when the search stops here for a missing date.
                        if (chooseDateString.equals("0")) {
                            ShowSnackBar(getString(R.string.Please_choose_date));
                        } else {
                            if (!appManager.isNetworkAvailable()) {
                                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                            } else {
                                // A fresh list replaces the previous search's rows. The adapter
                                // reads this field on every getCount and getView call, and is
                                // notified after the swap.
                                transactionDetailsArrayList = new ArrayList<>();
                                adpater.notifyDataSetChanged();
                                showTransactionLog();
                            }
                        }

                    }
                }
        );


        // Loads the retailer list one second after creation. The callback is removed in onDestroy,
        // so it does not fire once the activity is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyRetailers();
            }
        }, 1000);

        btnLoadExtra = new Button(this);
        btnLoadExtra.setText("Load More...");
        btnLoadExtra.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed MyRetailers call.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow hides the keyboard and closes the screen instead of using default
        // navigation.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the network again before starting the transaction request. The search button has
     * already made the same check.
     */
    private void showTransactionLog() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            GetTransactions();
        }
    }

    /**
     * Fetches the distributor's retailers with the stored user key and TPin, and hands a
     * successful reply to GetRetailerDataFromJSON. The loading dialog stays up from onPreExecute
     * until onPostExecute.
     */
    private void MyRetailers() {
        try {

            AsyncTask<String, Integer, String> myAsyncTask = new AsyncTask<String, Integer, String>() {
                // The reply is kept in this field because doInBackground returns null.
                // onPostExecute reads this field, not its own parameter.
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params1) {


                    try {
                        WebServices webServices = new WebServices(DistSearchRetailerActivity.this);
                        result = webServices.DistributorShowRetailersList(
                                appManager.getUserKey(),
                                appManager.getTPin()
                        );

                    } catch (Exception e) {
                        // The exception text becomes the reply. It begins with the exception class
                        // name, so it matches none of the markers below and ends up shown as raw
                        // text in the last branch.
                        result = e.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String result2) {

                    loadingDialog.dismiss();

                    Log.e(TAG, "Result from MyRetailers : " + result);

                    // The order of checks matters: the prefix "Error" is tested first, then the
                    // exact markers, then "COMMERROR", then the success code "100". Any other text
                    // is shown to the user as it is.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else {
                        if (result.equals("Invalid TPin")) {

                            ShowSnackBar(getString(R.string.Invalid_TPin));

                        } else if (result.equals("Invalid Input")) {

                            ShowSnackBar(getString(R.string.Invalid_Input));

                        } else if (result.startsWith("COMMERROR")) {

                            ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                        } else if (result.startsWith("100")) {


                            // Drops the three-character code, so "100[...]" becomes "[...]", the
                            // JSON array GetRetailerDataFromJSON expects.
                            result = result.substring(3);

                            GetRetailerDataFromJSON(result);


                            super.onPostExecute(result2);

                        } else {

                            ShowSnackBar(result);
                        }
                    }

                }
            };
            myAsyncTask.execute();


        } catch (Exception e) {
            Log.e(TAG, "error from MyRetailers : " + e.toString());
        }
    }

    /**
     * Parses a JSON array of retailer objects and appends each one to both
     * retailerDetailsArrayList and the spinner labels, keeping their indexes aligned one apart.
     * Nothing is cleared first, so each call adds to what is already there.
     */
    private void GetRetailerDataFromJSON(String value) {

        try {


            // An empty payload, such as the reply "100" with nothing after the code, means no
            // retailers, and the spinner keeps only the placeholder.
            if (value.equals("")) {
                ShowSnackBar("No Retailer available");
            } else {

                JSONArray jsonArray = new JSONArray(value);


                for (int i = 0; i < jsonArray.length(); i++) {

                    RetailerDetails ud = new RetailerDetails();

                    JSONObject jo = jsonArray.getJSONObject(i);

                    // getString throws if a key is absent. The loop then stops, items added so far
                    // remain, and the notify below is skipped.
                    ud.setFirstName(jo.getString("FirstName"));
                    ud.setLastName(jo.getString("LastName"));
                    ud.setMobileNumber(jo.getString("MobileNumber"));
                    ud.setUserID(jo.getString("UserID"));
                    ud.setCurrentBalance(jo.getString("CurrentBalance"));
                    ud.setActivatedOn(jo.getString("ActivatedOn"));
                    ud.setUserKey(jo.getString("UserKey"));

                    retailerDetailsArrayList.add(ud);

                    retailerList.add(ud.getFirstName() + " " + ud.getLastName());
                }

                // Refreshes the spinner once, after all labels are added.
                retailerAdapter.notifyDataSetChanged();

            }


        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * Asks the server for the selected retailer's transactions on chooseDateString, using the user
     * key, TPin and the RetailerKey set by the search button. Parsed rows are appended to the list
     * the button has just replaced.
     */
    private void GetTransactions() {
        try {
            AsyncTask<String, Integer, String> myAsyncTask = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params1) {


                    try {
                        WebServices webServices = new WebServices(DistSearchRetailerActivity.this);
                        result = webServices.DistributorSearchTransactionByRetailerAndDate(
                                appManager.getUserKey(),
                                appManager.getTPin(),
                                RetailerKey,
                                chooseDateString
                        );

                    } catch (Exception e) {
                        // As in MyRetailers, the exception text becomes the reply. Here it falls
                        // to the last branch, which shows the empty-log panel.
                        result = e.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String result2) {

                    loadingDialog.dismiss();


                    Log.e(TAG, "Result from GetTransactions : " + result);

                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else {
                        if (result.equals("Invalid TPin")) {

                            ShowSnackBar(getString(R.string.Invalid_TPin));

                        } else if (result.equals("Invalid Input")) {

                            ShowSnackBar(getString(R.string.Invalid_Input));

                        } else if (result.startsWith("COMMERROR")) {

                            ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                        } else if (result.startsWith("100")) {


                            // Strips the "100" code. The list is made visible before parsing, so
                            // an empty or failed parse still leaves the list showing.
                            result = result.substring(3);

                            noLog.setVisibility(View.GONE);
                            logListView.setVisibility(View.VISIBLE);

                            GetDataFromJSON(result);


                            super.onPostExecute(result2);

                        } else {

                            // Any reply that is not a known marker or a success shows the
                            // no-transactions panel. It does not show the reply text, which
                            // differs from MyRetailers.
                            noLog.setVisibility(View.VISIBLE);
                            logListView.setVisibility(View.GONE);

                        }
                    }

                }
            };
            myAsyncTask.execute();


        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactions : " + e.toString());
        }
    }

    /**
     * Handles the same markers as GetTransactions and also "NOTRANSACTION". On success it appends
     * rows to the current list rather than replacing it.
     */
    private void GetMoreTransactions(final String APPLOGID) {
        try {
            AsyncTask<String, Integer, String> myAsyncTask = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params1) {


                    try {
                        new WebServices(DistSearchRetailerActivity.this);

                    } catch (Exception e) {
                        result = e.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String result2) {

                    loadingDialog.dismiss();


                    Log.e(TAG, "Result from GetTransactionsLastFifty : " + result);

                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else {
                        if (result.equals("Invalid TPin")) {

                            ShowSnackBar(getString(R.string.Invalid_TPin));

                        } else if (result.equals("Invalid Input")) {

                            ShowSnackBar(getString(R.string.Invalid_Input));

                        } else if (result.startsWith("COMMERROR")) {

                            ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                        } else if (result.startsWith("NOTRANSACTION")) {

                            noLog.setVisibility(View.VISIBLE);
                            logListView.setVisibility(View.GONE);


                        } else {


                            // In this task, any reply that is not a marker is treated as bare
                            // JSON, with no three-character code to strip before GetDataFromJSON.
                            noLog.setVisibility(View.GONE);
                            logListView.setVisibility(View.VISIBLE);

                            GetDataFromJSON(result);


                            super.onPostExecute(result2);

                        }
                    }

                }
            };
            myAsyncTask.execute();


        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    /**
     * Shows a long snackbar anchored to the root layout, with its text recolored to colorAccent.
     * Each call replaces the stored snackbar.
     */
    private void ShowSnackBar(String messageToShow) {
        snackbar = Snackbar.make(mainLayout, messageToShow, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Turns a JSON array of transaction objects into Transactions rows, appends them to
     * transactionDetailsArrayList and refreshes the list. All twelve keys are required for every
     * object.
     */
    private void GetDataFromJSON(String value) {

        try {


            // An empty payload, such as the reply "100" with no JSON after it, shows a
            // no-transaction message and adds no rows.
            if (value.equals("")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
            } else {

                JSONArray jsonArray = new JSONArray(value);


                for (int i = 0; i < jsonArray.length(); i++) {

                    Transactions transactions = new Transactions();

                    JSONObject jo = jsonArray.getJSONObject(i);


                    transactions.setTimeStamp(jo.getString("TimeStamp"));
                    transactions.setFirstName(jo.getString("FirstName"));
                    transactions.setLastName(jo.getString("LastName"));
                    transactions.setCompanyName(jo.getString("CompanyName"));
                    transactions.setUserID(jo.getString("UserID"));
                    transactions.setCustomerNumber(jo.getString("CustomerNumber"));
                    transactions.setProdName(jo.getString("ProdName"));
                    transactions.setAmount(jo.getString("Amount"));
                    transactions.setTransCode(jo.getString("TransCode"));
                    transactions.setStatus(jo.getString("Status"));
                    transactions.setBalance(jo.getString("Balance"));
                    transactions.setOperatorID(jo.getString("OperatorID"));


                    transactionDetailsArrayList.add(transactions);
                }

                Log.i(TAG, "ArrayLength " + jsonArray.length());

                // A single notify after the loop redraws every row added in this call.
                adpater.notifyDataSetChanged();

            }


        } catch (Exception e) {
            adpater.notifyDataSetChanged();
            // A parse failure is logged. Rows added before it stay in
            // transactionDetailsArrayList, and the list adapter is notified.
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * List adapter over transactionDetailsArrayList. It reads the activity field directly on every
     * call, so it always shows the current list.
     */
    private class TransLogAdpater extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * View references are looked up again for each row in getView and overwritten each time,
         * so they only hold the row being bound.
         */
        TextView time, transID, cust, recharge, companyName, balance, status, operatorID, retailerName;
        LinearLayout statusLayout;
        ImageView operatorImage;

        public TransLogAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return transactionDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return transactionDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list cannot tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                Transactions transactions = transactionDetailsArrayList.get(position);
                if (convertView == null) {
                    // Rows are inflated only when the list offers no recycled view. A recycled
                    // view has all its fields rebound below.
                    convertView = inflater.inflate(R.layout.dist_trans_log_layout, null);

                }

                time = convertView.findViewById(R.id.translog_time);
                transID = convertView.findViewById(R.id.translog_transID);
                cust = convertView.findViewById(R.id.translog_customer);
                recharge = convertView.findViewById(R.id.translog_recharge);

                companyName = convertView.findViewById(R.id.translog_companyName);
                retailerName = convertView.findViewById(R.id.translog_name);
                operatorImage = convertView.findViewById(R.id.translog_operator_image);
                statusLayout = convertView.findViewById(R.id.translog_statusLayout);
                status = convertView.findViewById(R.id.translog_status);
                balance = convertView.findViewById(R.id.translog_balance);
                operatorID = convertView.findViewById(R.id.translog_operatorID);


                time.setText(transactions.getTimeStamp());
                transID.setText(transactions.getTransCode());
                // The customer line reads, for example, "number (product)", and the amount line
                // puts the rs string before the amount.
                cust.setText(transactions.getCustomerNumber() + " (" + transactions.getProdName() + ")");
                recharge.setText(getString(R.string.rs) + " " + transactions.getAmount());

                companyName.setText(transactions.getCompanyName());
                retailerName.setText(transactions.getFirstName() + " " + transactions.getLastName() + " (" + transactions.getUserID() + ")");
                status.setText(transactions.getStatus());
                balance.setText("Bal. " + getString(R.string.rs) + " " + transactions.getBalance());
                operatorID.setText(transactions.getOperatorID());
                // Picks the operator logo through OperatorImageSwitcher from the product name, a
                // new switcher for each row.
                operatorImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(transactions.getProdName()));


                // Status matching ignores case: "success" shows green, "failed" shows red. Any
                // status containing "REFUND", such as "Refunded", shows orange and its label
                // becomes exactly "REFUND". Any other status, such as "PENDING", shows orange with
                // its own text.
                if (transactions.getStatus().toUpperCase().equals("SUCCESS")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                } else if (transactions.getStatus().toUpperCase().equals("FAILED")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (transactions.getStatus().toUpperCase().contains("REFUND")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                    status.setText("REFUND");
                } else {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                }


            } catch (Exception e) {
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                return null;
            }

            return convertView;
        }
    }

    /**
     * One transaction row as sent by the server. Every value, amounts and balances included, is
     * kept as the raw JSON string, with no parsing.
     */
    private class Transactions {
        String TimeStamp;
        String FirstName;
        String LastName;
        String CompanyName;
        String UserID;
        String CustomerNumber;
        String ProdName;
        String Amount;
        String TransCode;
        String Status;
        String Balance;
        String OperatorID;

        public void setAmount(String amount) {
            Amount = amount;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public void setCustomerNumber(String customerNumber) {
            CustomerNumber = customerNumber;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setOperatorID(String operatorID) {
            OperatorID = operatorID;
        }

        public void setProdName(String prodName) {
            ProdName = prodName;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        public void setTransCode(String transCode) {
            TransCode = transCode;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public String getAmount() {
            return Amount;
        }

        public String getBalance() {
            return Balance;
        }

        public String getCompanyName() {
            return CompanyName;
        }

        public String getCustomerNumber() {
            return CustomerNumber;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getOperatorID() {
            return OperatorID;
        }

        public String getProdName() {
            return ProdName;
        }

        public String getStatus() {
            return Status;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public String getTransCode() {
            return TransCode;
        }

        public String getUserID() {
            return UserID;
        }
    }

    /**
     * One retailer from the list reply, stored as raw JSON strings. Only the name and UserKey
     * fields are read in this activity: the names form spinner labels and UserKey is sent as
     * RetailerKey.
     */
    private class RetailerDetails {

        String UserKey;
        String UserID;
        String FirstName;
        String LastName;
        String CompanyName;
        String MobileNumber;
        String CurrentBalance;
        String ActivatedOn;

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

        public void setUserKey(String userKey) {
            UserKey = userKey;
        }

        public String getUserKey() {
            return UserKey;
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

    /**
     * Hides the soft keyboard only when some view has focus, using that view's window token. With
     * no focused view it does nothing.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds a dd/MM/yyyy string and adds one to the zero-based month. For example, makeDate(5, 2,
     * y) gives "05/03/" followed by y. The year uses at least two digits, so four-digit years
     * print unchanged.
     */
    private String makeDate(int day, int month, int year) {
        return String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + String.format("%02d", year);
    }
}
