/*
 * Lets the user pick a start and an end date, asks a web service for the transactions in that
 * range and shows them in a list. Each date picker stores its choice as a dd/MM/yyyy string plus
 * the raw year, month and day, and the search button checks both strings before running
 * GetTransactions in the background. The reply text is sorted by its known error markers, and
 * anything else is parsed as a JSON array by GetDataFromJSON, which adds rows to the shared list
 * that TransLogAdpater draws. When a page holds exactly 50 rows, a "Load More" footer calls
 * GetMoreTransactions with the last SNo, and the next page is added to the same list.
 */
package com.bramerel.payism.retailer;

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

import androidx.appcompat.app.ActionBar;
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

public class SearchByDateActivity extends AppCompatActivity {

    private Toolbar myToolbar;

    private String TAG = "SearchByDateActivity ";

    private AppManager appManager;
    private Sql sql;

    private TextView startDate, endDate;
    private LinearLayout searchButton, noLog;

    private ListView logListView;

    /**
     * "0" means no date has been picked yet. The search button checks for this value and will not
     * search until both pickers have set a real date.
     */
    private String startDateString = "0", endDateString = "0";

    private LoadingDialog loadingDialog;

    /**
     * Holds every row shown in the list, in arrival order. It is reset only by a new search, and
     * each later page is appended to it.
     */
    private ArrayList<TransactionDetails> transactionDetailsArrayList;
    private TransLogAdpater adpater;

    private LinearLayout mainLayout;
    private Snackbar snackbar;
    private Button btnLoadExtra;

    /**
     * Each picker opens on these values, and its callback updates them, so reopening a picker
     * shows the last chosen date. Months are zero-based as in Calendar, so March is 2.
     */
    int endYear, endMonth, endDay;
    int startYear, startMonth, startDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_date);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());

        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);

        searchButton = findViewById(R.id.searchButton);

        logListView = findViewById(R.id.logListView);
        noLog = findViewById(R.id.noLog);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        logListView = findViewById(R.id.logListView);

        mainLayout = findViewById(R.id.activity_search_by_date);

        adpater = new TransLogAdpater(getApplicationContext());
        transactionDetailsArrayList = new ArrayList<>();

        logListView.setAdapter(adpater);

        // Both ends of the range start at today's date. The date strings stay "0" until the user
        // actually confirms a date in each picker.
        final Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker gives a zero-based month, and makeDate adds one to it.
                            // Picking 5 January 2024 arrives as (2024, 0, 5) and becomes
                            // "05/01/2024".
                            startDateString = makeDate(dayOfMonth, monthOfYear, year);
                            startYear = year;
                            startMonth = monthOfYear;
                            startDay = dayOfMonth;

                            startDate.setText(startDateString);
                        }
                    }, startYear, startMonth, startDay);
                    // Dates after today cannot be chosen. The limit is taken when the picker
                    // opens, not when the activity starts.
                    datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                    datePickerFragmentDialog.autoDismiss(true);
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                            endDateString = makeDate(dayOfMonth, monthOfYear, year);
                            endYear = year;
                            endMonth = monthOfYear;
                            endDay = dayOfMonth;

                            endDate.setText(endDateString);
                        }
                    }, endYear, endMonth, endDay);
                    datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                    datePickerFragmentDialog.autoDismiss(true);
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                // The start date is checked before the end date, so when neither is set only the
                // start-date message is shown.
                if (startDateString.equals("0")) {
                    ShowSnackBar("Please choose start date!");
                    return;
                }
                if (endDateString.equals("0")) {
                    ShowSnackBar("Please choose end date!");
                    return;
                }
                // showTransactionLog checks the network again before the request starts.
                if (appManager.isNetworkAvailable()) {
                    // A fresh list drops the rows of any earlier search. The adapter reads this
                    // field on every call, so reassigning it and notifying the adapter is enough.
                    // GetMoreTransactions does not reset the list, so later pages append to it.
                    transactionDetailsArrayList = new ArrayList<>();
                    adpater.notifyDataSetChanged();
                    showTransactionLog();
                } else {
                    ShowSnackBar("No any internet connection found!");
                }
            }
        });

        // One button is built here and reused as the list footer. GetDataFromJSON adds or removes
        // it and gives it a new click listener for each page.
        btnLoadExtra = new Button(this);
        btnLoadExtra.setText("Load More...");
        btnLoadExtra.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the activity after hiding the keyboard.
        if (id == android.R.id.home) {
            hideSoftKeyBoard();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog() {
        if (appManager.isNetworkAvailable()) {
            GetTransactions();
        } else {
            ShowSnackBar("No any internet connection found!");
        }

    }

    /**
     * Runs the first-page request off the UI thread with the dialog shown. The reply is left in
     * the task's result field, and onPostExecute reads it once doInBackground has finished.
     */
    private void GetTransactions() {
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices = new WebServices(SearchByDateActivity.this);

                        // The dates are sent as the dd/MM/yyyy strings built by makeDate, with the
                        // user key and TPin that AppManager supplies.
                        result = webServices.SearchTransactionByDate(appManager.getUserKey(), appManager.getTPin(), startDateString, endDateString);

                    } catch (Exception e) {
                        // A thrown exception becomes text such as "java.io.IOException: ...". That
                        // text matches none of the markers below, so it reaches GetDataFromJSON,
                        // whose parse fails and shows "Unable to read transactions!".
                        result = e.toString();
                    }
                    // The return value is not used, because onPostExecute reads the result field
                    // instead.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();

                    Log.e(TAG, "Result from GetTransactionsLastFifty : " + result);

                    // "Error", "COMMERROR" and "NOTRANSACTION" are matched as prefixes, while the
                    // two "Invalid" replies must match exactly. Any other text is treated as a
                    // JSON array of rows.
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Unable to complete your transactions!");
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin!");
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar("Invalid Input!");
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar("Unable to communicate with server");
                    } else if (result.startsWith("NOTRANSACTION")) {
                        // An empty first page hides the list and shows the empty-state layout
                        // instead of a message.
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    } else {
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        GetDataFromJSON(result);
                    }
                    super.onPostExecute(s);
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    /**
     * Asks for the page that follows the row with the given SNo in the same date range. Its rows
     * are appended to the current list, because this path never creates a new list.
     */
    private void GetMoreTransactions(final String lastSrNo) {
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices = new WebServices(SearchByDateActivity.this);

                        result = webServices.SearchTransactionByDateShowMore(appManager.getUserKey(), appManager.getTPin(), startDateString, endDateString, lastSrNo);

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
                        ShowSnackBar("Unable to complete your transactions!");
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin!");
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar("Invalid Input!");
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar("Unable to communicate with server");
                    } else if (result.startsWith("NOTRANSACTION")) {
                        // For a later page, "NOTRANSACTION" only shows a message. The rows already
                        // loaded stay on screen.
                        ShowSnackBar("No more transactions available");
                    } else {
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        GetDataFromJSON(result);
                    }
                    super.onPostExecute(s);
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    /**
     * Shows a long snackbar on the root layout, with its text set to the accent color.
     */
    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);

        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));

        snackbar.show();


    }

    /**
     * Turns each element of the JSON array into a TransactionDetails and appends it to the shared
     * list. It then decides whether to offer another page and refreshes the adapter once at the
     * end.
     */
    private void GetDataFromJSON(final String result) {
        try {
            // An empty reply is reported as "No Transaction available" and leaves the list and
            // footer unchanged.
            if (!result.equals("")) {
                final JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    TransactionDetails details = new TransactionDetails();
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // getString throws if a key is missing. Parsing then stops at that element and
                    // jumps to the catch block below.
                    details.setSNo(jsonObject.getString("SNo"));
                    details.setTransID(jsonObject.getString("TransID"));
                    details.setTransCode(jsonObject.getString("TransCode"));
                    details.setCustomerNumber(jsonObject.getString("CustomerNumber"));
                    details.setRechargeAmount(jsonObject.getString("RechargeAmount"));
                    details.setMarginKey(jsonObject.getString("MarginKey"));
                    details.setMarginPercent(jsonObject.getString("MarginPercent"));
                    details.setMarginAmount(jsonObject.getString("MarginAmount"));
                    details.setAmountDeducted(jsonObject.getString("AmountDeducted"));
                    details.setUserKey(jsonObject.getString("UserKey"));
                    details.setUserMob(jsonObject.getString("UserMob"));
                    details.setUserID(jsonObject.getString("UserID"));
                    details.setUserBalBefore(jsonObject.getString("UserBalBefore"));
                    details.setUserBalAfter(jsonObject.getString("UserBalAfter"));
                    details.setProdKey(jsonObject.getString("ProdKey"));
                    details.setOurProdCode(jsonObject.getString("OurProdCode"));
                    details.setRechargeSource(jsonObject.getString("RechargeSource"));
                    details.setProdCodeSend(jsonObject.getString("ProdCodeSend"));
                    details.setAPIResponse(jsonObject.getString("APIResponse"));
                    details.setOurResponse(jsonObject.getString("OurResponse"));
                    details.setTimeStamp(jsonObject.getString("TimeStamp"));
                    details.setStatus(jsonObject.getString("Status"));
                    details.setComingFrom(jsonObject.getString("ComingFrom"));
                    details.setSMSKey(jsonObject.getString("SMSKey"));
                    details.setProdName(jsonObject.getString("ProdName"));
                    details.setOperatorID(jsonObject.getString("OperatorID"));
                    details.setNewStatus(jsonObject.getString("NewStatus"));

                    transactionDetailsArrayList.add(details);
                }
                Log.i(TAG, "ArrayLength " + jsonArray.length());
                // A full page of exactly 50 rows is taken to mean more may follow. A page of 49 or
                // fewer removes the footer, and so ends paging.
                if (jsonArray.length() == 50) {
                    // Setting a new listener for each full page means the button always reads the
                    // page that arrived last.
                    btnLoadExtra.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The footer is removed before the next request. A full next page adds
                            // it back, and a shorter page leaves it off.
                            logListView.removeFooterView(btnLoadExtra);
                            String snNo;
                            try {
                                // The SNo of the last row on the current page tells the server
                                // where the next page should start.
                                snNo = jsonArray.getJSONObject(jsonArray.length() - 1).getString("SNo");
                            } catch (Exception e) {
                                snNo = "Error " + e.toString();
                                Log.e(TAG, " Error while GetDataFromJSON (loadmore) : " + e.toString());
                            }
                            GetMoreTransactions(snNo);
                        }
                    });
                    logListView.addFooterView(btnLoadExtra);
                } else {
                    logListView.removeFooterView(btnLoadExtra);
                }
                // One refresh after all rows of this page are added redraws the list with the new
                // rows.
                adpater.notifyDataSetChanged();
            } else {
                ShowSnackBar("No Transaction available");
            }
        } catch (Exception e) {
            // A parse failure is logged and reported. Rows added before the failing element stay
            // in the list.
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
            adpater.notifyDataSetChanged();
            ShowSnackBar("Unable to read transactions!");
        }
    }

    /**
     * Draws each TransactionDetails row into trans_log_layout. It reads the activity's list field
     * on every call, so a new list or newly appended rows show up after notifyDataSetChanged.
     */
    private class TransLogAdpater extends BaseAdapter {
        LayoutInflater inflater;
        TextView time, transID, custNo, recharge, product, servCharge, balance, status, operatorID;

        ImageView operatorImage;

        LinearLayout statusLayout, complaintLayout;

        public TransLogAdpater(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactionDetailsArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return transactionDetailsArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                final TransactionDetails transactionDetails = transactionDetailsArrayList.get(i);

                // A recycled row view is reused as it is, and only a missing one is inflated.
                if (view == null) {
                    view = inflater.inflate(R.layout.trans_log_layout, null);
                }

                // The views are looked up again on every call, because a recycled row may have
                // last shown any other position. The adapter fields hold only the row being bound.
                time = view.findViewById(R.id.translog_time);
                transID = view.findViewById(R.id.translog_transID);
                custNo = view.findViewById(R.id.translog_custNo);
                recharge = view.findViewById(R.id.translog_recharge);
                product = view.findViewById(R.id.translog_product);
                servCharge = view.findViewById(R.id.translog_serviceCharge);
                operatorImage = view.findViewById(R.id.translog_operator_image);
                statusLayout = view.findViewById(R.id.translog_statusLayout);
                complaintLayout = view.findViewById(R.id.translog_complaintLayout);
                status = view.findViewById(R.id.translog_status);
                balance = view.findViewById(R.id.translog_balance);
                operatorID = view.findViewById(R.id.translog_operatorID);

                time.setText(transactionDetails.getTimeStamp());
                transID.setText(transactionDetails.getTransCode());
                custNo.setText(transactionDetails.getCustomerNumber());
                recharge.setText(String.format("%s %s", getString(R.string.rs), transactionDetails.getRechargeAmount()));
                product.setText(transactionDetails.getProdName());

                // The service charge shows only for IMPS or NEFT products, matched without regard
                // to case. For other products it is hidden, so a recycled row never shows an old
                // charge.
                if (transactionDetails.getProdName().toUpperCase().equals("IMPS") || transactionDetails.getProdName().toUpperCase().equals("NEFT")) {
                    servCharge.setText(String.format("%s %s", getString(R.string.rs), transactionDetails.getMarginAmount()));
                    servCharge.setVisibility(View.VISIBLE);
                } else {
                    servCharge.setText("--");
                    servCharge.setVisibility(View.GONE);
                }

                // The operator logo is chosen from the product name.
                OperatorImageSwitcher operatorImageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                operatorImage.setImageDrawable(operatorImageSwitcher.GetOperatorImage(transactionDetails.getProdName()));

                // The status text is matched without regard to case. SUCCESS gets a dark green
                // background, FAILED gets red, and any other status gets orange.
                if (transactionDetails.getStatus().toUpperCase().equals("SUCCESS")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                    status.setText(transactionDetails.getStatus());
                } else if (transactionDetails.getStatus().toUpperCase().equals("FAILED")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                    status.setText(transactionDetails.getStatus());
                } else {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                    status.setText(transactionDetails.getStatus());
                }

                balance.setText(String.format("Bal. %s %s", getString(R.string.rs), transactionDetails.getUserBalAfter()));
                operatorID.setText(transactionDetails.getOperatorID());

                // The complaint area is hidden for every row on this screen.
                complaintLayout.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                return null;
            }
            return view;
        }
    }

    /**
     * Does nothing when no view has focus, because the keyboard is hidden through the focused
     * view's window token.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds a dd/MM/yyyy string from a day, a zero-based month and a year.
     */
    private String makeDate(int date, int m, int yyyy) {

        // Each part is padded to at least two digits. Day 3, month 8 and year 2023 give
        // "03/09/2023", and a four-digit year is left unchanged.
        return "" + String.format("%02d", date) + "/" + String.format("%02d", (m + 1)) + "/" + String.format("%02d", yyyy);
    }
}
