/*
 * Lets the user enter a customer number, fetches that number's transactions from a web service on
 * a background task, and lists them. The search button checks for non-empty input and a network
 * connection. It then goes through showTransactionLog to GetTransactions, whose task reads the
 * number on the UI thread and calls the service off it. The reply is routed by its prefix. A reply
 * starting with "100" has that prefix stripped and goes to GetDataFromJSON, which refills
 * transactionDetailsArrayList and notifies the adapter. The adapter reads that same list directly,
 * so the list is shared state and only the UI thread changes it.
 */
package com.bramerel.payism.distributor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistSearchNumberActivity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class's simple name, so every Log call here is tagged with
     * the activity's name.
     */
    private String TAG = this.getClass().getSimpleName();
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private EditText number;
    private LinearLayout searchButton, noLog, mainLayout;
    private ListView logListView;
    /**
     * Backing list for TransLogAdpater, owned by the activity. GetDataFromJSON clears and refills
     * it, and the adapter indexes it directly in getCount, getItem and getView.
     */
    private ArrayList<Transactions> transactionDetailsArrayList;
    private TransLogAdpater adpater;
    private Toolbar myToolbar;
    private Sql sql;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_search_number);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar; the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());

        number = (EditText) findViewById(R.id.number);
        searchButton = (LinearLayout) findViewById(R.id.searchButton);
        logListView = (ListView) findViewById(R.id.logListView);
        noLog = (LinearLayout) findViewById(R.id.noLog);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        logListView = (ListView) findViewById(R.id.logListView);
        mainLayout = (LinearLayout) findViewById(R.id.activity_dist_search_number);

        // The adapter constructor only obtains a LayoutInflater, so it can be built before the
        // list exists. The list must still be created before setAdapter, because the ListView asks
        // the adapter for getCount when it is attached.
        adpater = new TransLogAdpater(getApplicationContext());
        transactionDetailsArrayList = new ArrayList<Transactions>();
        logListView.setAdapter(adpater);

        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyboard is hidden only when the text length is exactly 10. Typing past 10
                // or deleting back below it leaves the keyboard as it is.
                if (number.getText().toString().length() == 10)
                    appManager.hideSoftKeyBoard(DistSearchNumberActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected; any other text, including spaces, is
                // sent to the server.
                if (number.getText().toString().equals(""))
                    ShowSnackBar(getString(R.string.Please_enter_customer_number));
                else {
                    // Network availability is checked here before hiding the keyboard, and checked
                    // again inside showTransactionLog.
                    if (appManager.isNetworkAvailable()) {
                        appManager.hideSoftKeyBoard(DistSearchNumberActivity.this);
                        showTransactionLog();
                    } else
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow hides the keyboard first, then closes this activity.
            case android.R.id.home:
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point from the search button; it starts the request only while a network connection is
     * reported.
     */
    private void showTransactionLog() {
        if (appManager.isNetworkAvailable())
            GetTransactions();
        else
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
    }

    private void GetTransactions() {
        try{
            AsyncTask<String, Integer, String> getTransactions = new AsyncTask<String, Integer, String>() {
                // The reply is kept in this field rather than in the task's return value. result
                // starts empty and numberString is filled on the UI thread before the background
                // step runs.
                String result = "", numberString;

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    // The EditText is read here on the UI thread so that doInBackground never
                    // touches a view.
                    numberString = number.getText().toString();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // The stored user key and TPin are sent along with the typed number. Any
                        // exception is turned into its toString text and then classified like a
                        // server reply. For example, "java.io.IOException: ..." matches none of
                        // the checks, so the no-transactions panel is shown.
                        result = new WebServices(DistSearchNumberActivity.this).DistributorSearchTransactionByNumber(appManager.getUserKey(), appManager.getTPin(), numberString);
                    } catch (Exception e) {
                        result = e.toString();
                    }

                    // Returns null, so s in onPostExecute is null; the reply is always read from
                    // the result field instead.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetTransactions : " + result);
                    // The checks run in order, mixing prefix and exact matches. A reply such as
                    // "100[{...}]" skips the first four branches and reaches the "100" branch. The
                    // error branches only show a snackbar and leave the list and panel visibility
                    // unchanged.
                    if (result.startsWith("Error")) {
                        // unexpected error
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        // handle invalid TPin
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        // handle invalid Input
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        // server communication failure
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // Strips the three-character status code, so "100[{...}]" becomes
                        // "[{...}]". A bare "100" becomes "", which GetDataFromJSON reports as no
                        // transactions.
                        result = result.substring(3);
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                        return;
                    } else {
                        // Any reply not matched above is treated as having no transactions: the
                        // empty-state panel is shown and the list is hidden.
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    }
                }
            };
            // The task takes no parameters. This catch only covers creating and starting the task;
            // failures in the background step are caught inside doInBackground.
            getTransactions.execute();}catch (Exception e){
            Log.e(TAG, "error from GetTransactions : " + e.toString());
        }
    }

    private void ShowSnackBar(String Message) {
        // Each call builds a new long snackbar anchored on the root layout and replaces the
        // previous one stored in the field.
        snackbar = Snackbar.make(mainLayout, Message, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        // snackbar_text is the Material library's id for the message TextView; it is recoloured to
        // the accent colour.
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));

        snackbar.show();
    }

    /**
     * Turns the JSON array text into Transactions rows. An empty string shows a snackbar and
     * leaves the current list untouched. Each key is read with getString, which throws on a
     * missing key, and the catch then refreshes the adapter with whatever was added so far. For
     * example, if the third object lacks "Balance", the first two rows stay in the list.
     */
    private void GetDataFromJSON(String array) {
        try {
            if (array.equals("")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
            } else {

                JSONArray jsonArray = new JSONArray(array);
                // The list is cleared only after the array has parsed, so text that is not a JSON
                // array keeps the previous rows on screen.
                transactionDetailsArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Transactions transactions = new Transactions();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    transactions.setTimeStamp(jsonObject.getString("TimeStamp"));
                    transactions.setFirstName(jsonObject.getString("FirstName"));
                    transactions.setLastName(jsonObject.getString("LastName"));
                    transactions.setCompanyName(jsonObject.getString("CompanyName"));
                    transactions.setUserID(jsonObject.getString("UserID"));
                    transactions.setCustomerNumber(jsonObject.getString("CustomerNumber"));
                    transactions.setProdName(jsonObject.getString("ProdName"));
                    transactions.setAmount(jsonObject.getString("Amount"));
                    transactions.setTransCode(jsonObject.getString("TransCode"));
                    transactions.setStatus(jsonObject.getString("Status"));
                    transactions.setBalance(jsonObject.getString("Balance"));
                    transactions.setOperatorID(jsonObject.getString("OperatorID"));
                    transactionDetailsArrayList.add(transactions);
                }
                Log.i(TAG, "ArrayLength " + jsonArray.length());
                // Notifying the adapter makes the ListView call getCount and getView again against
                // the refilled list.
                adpater.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
            adpater.notifyDataSetChanged();
        }
    }

    /**
     * Holds one transaction row, with every field kept as the string read from the server's JSON.
     */
    private class Transactions {
        String FirstName, LastName, CompanyName, UserID, CustomerNumber, ProdName, Amount, Status, TransCode, TimeStamp, Balance, OperatorID;

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setCustomerNumber(String customerNumber) {
            CustomerNumber = customerNumber;
        }

        public void setProdName(String prodName) {
            ProdName = prodName;
        }

        public void setAmount(String amount) {
            Amount = amount;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public void setTransCode(String transCode) {
            TransCode = transCode;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        public void setOperatorID(String operatorID) {
            OperatorID = operatorID;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getCompanyName() {
            return CompanyName;
        }

        public String getUserID() {
            return UserID;
        }

        public String getCustomerNumber() {
            return CustomerNumber;
        }

        public String getProdName() {
            return ProdName;
        }

        public String getAmount() {
            return Amount;
        }

        public String getStatus() {
            return Status;
        }

        public String getTransCode() {
            return TransCode;
        }

        public String getBalance() {
            return Balance;
        }

        public String getOperatorID() {
            return OperatorID;
        }
    }

    /**
     * Hides the soft keyboard using the currently focused view's window token; it does nothing
     * when no view has focus.
     */
    private void hideSoftKeyBoard() {
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Adapter over the activity's transactionDetailsArrayList, inflating dist_trans_log_layout for
     * each row.
     */
    private class TransLogAdpater extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * These view references are overwritten on every getView call and only hold the row
         * currently being bound.
         */
        TextView time, transID, cust, recharge, companyName, retailerName, status, balance, operatorID;
        ImageView operatorImage;
        LinearLayout statusLayout;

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
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                Transactions item = transactionDetailsArrayList.get(position);
                if (convertView == null) {
                    // A new row is inflated only when the ListView has no recycled view to offer;
                    // a recycled row is rebound below with the new item's values.
                    convertView = inflater.inflate(R.layout.dist_trans_log_layout, null);
                }

                time = (TextView) convertView.findViewById(R.id.translog_time);
                transID = (TextView) convertView.findViewById(R.id.translog_transID);
                cust = (TextView) convertView.findViewById(R.id.translog_customer);
                recharge = (TextView) convertView.findViewById(R.id.translog_recharge);
                companyName = (TextView) convertView.findViewById(R.id.translog_companyName);
                retailerName = (TextView) convertView.findViewById(R.id.translog_name);
                operatorImage = (ImageView) convertView.findViewById(R.id.translog_operator_image);
                statusLayout = (LinearLayout) convertView.findViewById(R.id.translog_statusLayout);
                status = (TextView) convertView.findViewById(R.id.translog_status);
                balance = (TextView) convertView.findViewById(R.id.translog_balance);
                operatorID = (TextView) convertView.findViewById(R.id.translog_operatorID);

                time.setText(item.getTimeStamp());
                transID.setText(item.getTransCode());
                // Shows the customer number with the product name in parentheses, and prints the
                // retailer as first name, last name and user id in parentheses.
                cust.setText(item.getCustomerNumber() + " (" + item.getProdName() + ")");
                recharge.setText(getString(R.string.rs) + " " + item.getAmount());
                companyName.setText(item.getCompanyName());
                retailerName.setText(item.getFirstName() + " " + item.getLastName() + " (" + item.getUserID() + ")");
                status.setText(item.getStatus());
                balance.setText("Bal. " + getString(R.string.rs) + " " + item.getBalance());
                operatorID.setText(item.getOperatorID());
                // A new OperatorImageSwitcher is created for each row, and it picks the operator
                // icon from the product name.
                operatorImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(item.getProdName()));

                // The status is compared after upper-casing, so "Success" gives green and "failed"
                // gives red. Any status containing "REFUND", such as "Refunded", gives orange with
                // the label replaced by "REFUND". Any other status is orange and keeps its own
                // text.
                if (item.getStatus().toUpperCase().equals("SUCCESS"))
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                else if (item.getStatus().toUpperCase().equals("FAILED"))
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                else if (item.getStatus().toUpperCase().contains("REFUND")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                    status.setText("REFUND");
                } else
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                return convertView;
            } catch (Exception e) {
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                return null;
            }
        }

    }

}
