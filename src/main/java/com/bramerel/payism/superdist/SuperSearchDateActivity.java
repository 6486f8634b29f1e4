/*
 * Lets the user pick a day, fetches that day's transactions from a web service and lists them with
 * a "Load More..." footer for further pages. The date picker stores the chosen day in
 * chooseDateString, and the search button starts a background fetch through showTransactionLog and
 * GetTransactions. GetDataFromJSON parses replies into the shared transactionDetailsArrayList,
 * which TransLogAdpater reads on every call. Each parsed page reattaches the footer button, and
 * its click runs GetMoreTransactions from the last serial number of that page, appending more rows
 * to the same list.
 */
package com.bramerel.payism.superdist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.bramerel.payism.TransactionDetails;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperSearchDateActivity extends AppCompatActivity {

    private Snackbar snackbar;
    private TextView chooseDate;
    private LinearLayout searchButton;
    /**
     * chooseDateString holds "0" until a date is picked; the search button treats "0" as "no date
     * chosen".
     */
    private String TAG = getClass().getSimpleName(), chooseDateString = "0";
    private Toolbar myToolbar;
    private AppManager appManager;
    private Sql sql;
    /**
     * Where the date picker opens: today at first, then the last day the user picked.
     */
    int dialogYear, dialogMonth, dialogDay;
    private ListView logListView;
    private LinearLayout noLog;
    private TransLogAdpater adpater;
    /**
     * Backing list for the adapter, which reads this field on every call, so assigning a new list
     * here is enough to change what the ListView shows.
     */
    private ArrayList<TransactionDetails> transactionDetailsArrayList;
    private LoadingDialog loadingDialog;
    /**
     * Footer that requests the next page; it is built here but only attached to the list once a
     * page has been parsed.
     */
    private Button btnLoadExtra;
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_search_date);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());

        chooseDate = findViewById(R.id.chooseDate);
        searchButton = findViewById(R.id.searchButton);
        logListView = findViewById(R.id.logListView);
        noLog = findViewById(R.id.noLog);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        // logListView is looked up a second time here; the result is the same view as above.
        logListView = findViewById(R.id.logListView);
        mainLayout = findViewById(R.id.activity_super_search_date);
        // The adapter is set before the list holds anything, so the ListView starts empty until a
        // search fills transactionDetailsArrayList.
        adpater = new TransLogAdpater(getApplicationContext());
        transactionDetailsArrayList = new ArrayList<TransactionDetails>();
        logListView.setAdapter(adpater);

        // get current date
        Calendar today = Calendar.getInstance();
        dialogYear = today.get(Calendar.YEAR);
        dialogMonth = today.get(Calendar.MONTH);
        dialogDay = today.get(Calendar.DAY_OF_MONTH);

        chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The picker opens on the stored dialogYear/Month/Day, so reopening it shows
                    // the previously chosen day rather than today.
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance(
                            new DatePickerFragmentDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerFragmentDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                    // monthOfYear comes zero-based from the picker; makeDate adds
                                    // one when formatting.
                                    chooseDateString = makeDate(dayOfMonth, monthOfYear, year);
                                    dialogYear = year;
                                    dialogMonth = monthOfYear;
                                    dialogDay = dayOfMonth;
                                    chooseDate.setText(chooseDateString);
                                }
                            }, dialogYear, dialogMonth, dialogDay
                    );

                    // Days after the current day cannot be selected.
                    dialog.setMaxDate(Calendar.getInstance());
                    dialog.autoDismiss(true);
                    dialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoard();
                // Without a picked date there is nothing to send, so only a snackbar is shown.
                if (chooseDateString.equals("0")) {
                    ShowSnackBar(getString(R.string.Please_choose_date));
                } else {
                    // A fresh list plus notifyDataSetChanged clears the rows of any earlier
                    // search, so results for a new date are not appended to the old ones.
                    transactionDetailsArrayList = new ArrayList<>();
                    adpater.notifyDataSetChanged();
                    showTransactionLog();
                }
            }
        });

        btnLoadExtra = new Button(this);
        btnLoadExtra.setText("Load More...");
        btnLoadExtra.setBackgroundColor(getResources().getColor(R.color.green));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks connectivity before starting the background request; with no network nothing is
     * fetched and the list is left as is.
     */
    private void showTransactionLog() {

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }else {
            GetTransactions();
        }
    }

    /**
     * Fetches the first page for chooseDateString; "999999999" goes in the same argument that
     * GetMoreTransactions fills with the last serial number.
     */
    private void GetTransactions() {
        try {
            AsyncTask<String, Integer, String> getTransactionLog = new AsyncTask<String, Integer, String>() {

                // The reply is kept in this field of the task; doInBackground returns null, so
                // onPostExecute reads result rather than its parameter s.
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(SuperSearchDateActivity.this);
                        result = webServices.SuperDistributorSearchByDate(appManager.getUserKey(), appManager.getTPin(), chooseDateString, "999999999");
                    } catch (Exception e) {
                        // A thrown exception becomes its toString text, which begins with the
                        // exception class name, so it matches none of the prefixes below and ends
                        // in the "no log" branch.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetTransactionsLastFifty : " + result);

                    // Replies are checked in this order: "Error" prefix, the two exact texts,
                    // "COMMERROR" prefix, then "100" prefix; only a "100" reply is parsed.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    } else {
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    }
                }
            };

            getTransactionLog.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    /**
     * Fetches the next page after lastSrNo and appends it; unlike GetTransactions it never
     * switches between the list and the empty-state view.
     */
    private void GetMoreTransactions(final String lastSrNo) {
        try {
            AsyncTask<String, Integer, String> getTransactionLog = new AsyncTask<String, Integer, String>() {

                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(SuperSearchDateActivity.this);
                        result = webServices.SuperDistributorSearchByDate(appManager.getUserKey(), appManager.getTPin(), chooseDateString, lastSrNo);
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetTransactionsLastFifty : " + result);

                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else {
                        // A reply that is neither an error text nor "100"-prefixed is ignored,
                        // leaving the list unchanged.
                        if (result.startsWith("100")) {
                            GetDataFromJSON(result);
                        }
                        super.onPostExecute(s);
                    }

                }
            };

            getTransactionLog.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    private void ShowSnackBar(String msg) {
        // The snackbar is anchored to the activity's root layout and its text is recoloured before
        // showing.
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Parses a "100"-prefixed reply into TransactionDetails rows appended to
     * transactionDetailsArrayList, then reattaches the footer so another page can be requested.
     */
    private void GetDataFromJSON(String response) {

        try {
            final JSONArray jsonArray;
            // Exactly "100" with nothing after it means the server found no rows; the list and
            // footer are left untouched.
            if (response.equals("100")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
            } else {
                // Drops the three-character "100" prefix, so "100[{...}]" becomes "[{...}]" for
                // the JSON parser.
                String actualResposnse = response.substring(3);
                jsonArray = new JSONArray(actualResposnse);

                for (int x = 0; x < jsonArray.length(); x++) {
                    TransactionDetails details = new TransactionDetails();
                    JSONObject object = jsonArray.getJSONObject(x);
                    // getString throws if any of these keys is missing, which ends the loop; rows
                    // already added before that object stay in the list.
                    details.setSNo(object.getString("SNo"));
                    details.setTransID(object.getString("TransID"));
                    details.setTransCode(object.getString("TransCode"));
                    details.setCustomerNumber(object.getString("CustomerNumber"));
                    details.setRechargeAmount(object.getString("RechargeAmount"));
                    details.setMarginKey(object.getString("MarginKey"));
                    details.setMarginPercent(object.getString("MarginPercent"));
                    details.setMarginAmount(object.getString("MarginAmount"));
                    details.setAmountDeducted(object.getString("AmountDeducted"));
                    details.setUserKey(object.getString("UserKey"));
                    details.setUserMob(object.getString("UserMob"));
                    details.setUserID(object.getString("UserID"));
                    details.setUserBalBefore(object.getString("UserBalBefore"));
                    details.setUserBalAfter(object.getString("UserBalAfter"));
                    details.setProdKey(object.getString("ProdKey"));
                    details.setOurProdCode(object.getString("OurProdCode"));
                    details.setRechargeSource(object.getString("RechargeSource"));
                    details.setProdCodeSend(object.getString("ProdCodeSend"));
                    details.setAPIResponse(object.getString("APIResponse"));
                    details.setOurResponse(object.getString("OurResponse"));
                    details.setTimeStamp(object.getString("TimeStamp"));
                    details.setStatus(object.getString("Status"));
                    details.setComingFrom(object.getString("ComingFrom"));
                    details.setSMSKey(object.getString("SMSKey"));
                    details.setProdName(object.getString("ProdName"));
                    details.setOperatorID(object.getString("OperatorID"));
                    details.setNewStatus(object.getString("NewStatus"));

                    transactionDetailsArrayList.add(details);
                }

                Log.i(TAG, "ArrayLength " + jsonArray.length());
                // The listener captures this page's jsonArray, so each new page replaces it and
                // "Load More..." always continues from the most recent page's last SNo.
                btnLoadExtra.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logListView.removeFooterView(btnLoadExtra);
                        String lastSrNo = "";
                        try {
                            // With an empty array, index -1 throws and the catch below puts the
                            // error text into lastSrNo, which is still passed to
                            // GetMoreTransactions.
                            lastSrNo = jsonArray.getJSONObject(jsonArray.length() - 1).getString("SNo");
                        } catch (Exception e) {
                            lastSrNo = "Error " + e.toString();
                            Log.e(TAG, " Error while GetDataFromJSON (loadmore) : " + e.toString());
                        }
                        GetMoreTransactions(lastSrNo);
                    }
                });

                // Removing first keeps a single footer; without it every parsed page would add
                // another "Load More..." button.
                logListView.removeFooterView(btnLoadExtra);
                logListView.addFooterView(btnLoadExtra);
                adpater.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Refreshes the list even after a parse failure so rows appended before the exception
            // are displayed.
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    private void hideSoftKeyBoard() {

        // Hide the keyboard only if a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    @SuppressLint("DefaultLocale")
    private String makeDate(int day, int month, int year) {
        // Pads day and month to two digits and shifts the zero-based month, so day 5 with
        // monthOfYear 0 yields "05/01/" followed by the year; a four-digit year prints unchanged
        // since "%02d" only pads values below 10.
        return String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + String.format("%02d", year);
    }

    /**
     * Renders each TransactionDetails in transactionDetailsArrayList as one trans_log_layout row;
     * the view references are adapter fields reassigned on every getView call, not cached per row.
     */
    private class TransLogAdpater extends BaseAdapter {
        LayoutInflater inflater;
        TextView time, transID, custNo, recharge, product, servCharge, status, balance, operatorID;
        ImageView operatorImage;
        LinearLayout statusLayout, complaintLayout;

        public TransLogAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity field directly, so replacing or appending to the list takes
            // effect on the next notifyDataSetChanged.
            return transactionDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return transactionDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this activity uses item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                final TransactionDetails details = transactionDetailsArrayList.get(position);

                // Recycled row views are reused; only a new row is inflated, but its child views
                // are still looked up on each call.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.trans_log_layout, null);
                time = convertView.findViewById(R.id.translog_time);
                transID = convertView.findViewById(R.id.translog_transID);
                custNo = convertView.findViewById(R.id.translog_custNo);
                recharge = convertView.findViewById(R.id.translog_recharge);
                product = convertView.findViewById(R.id.translog_product);
                servCharge = convertView.findViewById(R.id.translog_serviceCharge);
                operatorImage = convertView.findViewById(R.id.translog_operator_image);
                statusLayout = convertView.findViewById(R.id.translog_statusLayout);
                complaintLayout = convertView.findViewById(R.id.translog_complaintLayout);
                status = convertView.findViewById(R.id.translog_status);
                balance = convertView.findViewById(R.id.translog_balance);
                operatorID = convertView.findViewById(R.id.translog_operatorID);

                time.setText(details.getTimeStamp());
                transID.setText(details.getTransCode());
                custNo.setText(details.getCustomerNumber());
                recharge.setText(getString(R.string.rs) + " " + details.getRechargeAmount());
                product.setText(details.getProdName());

                // The service charge line is shown only for IMPS and NEFT products
                // (case-insensitive); every other product hides it.
                if (details.getProdName().toUpperCase().equals("IMPS") || details.getProdName().toUpperCase().equals("NEFT")) {
                    servCharge.setText(getString(R.string.rs) + " " + details.getMarginAmount());
                    servCharge.setVisibility(View.VISIBLE);

                } else {
                    servCharge.setText("--");
                    servCharge.setVisibility(View.GONE);
                }

                // The operator icon is chosen from the product name.
                operatorImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(details.getProdName()));

                // Status colour: SUCCESS is dark green, FAILED red, and any other status, such as
                // a pending one, orange; the comparison ignores case.
                if (details.getStatus().toUpperCase().equals("SUCCESS")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                    status.setText(details.getStatus());
                } else if (details.getStatus().toUpperCase().equals("FAILED")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                    status.setText(details.getStatus());
                } else {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                    status.setText(details.getStatus());
                }

                balance.setText("Bal. " + getString(R.string.rs) + " " + details.getUserBalAfter());
                operatorID.setText(details.getOperatorID());
                // The complaint section is hidden for every row in this screen.
                complaintLayout.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                // Any failure while filling the row, such as a null product name or status, makes
                // getView return null instead of a view.
                return null;
            }
            return convertView;
        }
    }
}
