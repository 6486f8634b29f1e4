/*
 * Shows the AEPS wallet ledger for a date range the user picks, fetching entries from WebServices
 * on a background AsyncTask and listing them in a ListView. Half a second after creation it
 * searches today's entries by setting both date strings and simulating a tap on the search button.
 * A search runs through showTransactionLog, GetTransactions and GetLedgerDataFromJSON, which fill
 * the shared aepsLedgerDetailsArrayList that the inner adapter reads on every call. Inflating the
 * options menu also fetches settlement bank details, whose JSON is kept and passed to
 * AepsWalletSendMoneyActivity from the menu items. A receiver registered in onCreate reruns the
 * search on a "refreshList" flag, and onDestroy unregisters it.
 */
package com.bramerel.payism.retailer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AepsWalletLedgerActivity extends AppCompatActivity {


    /**
     * Prefix for every Log.e call in this class, including those in the anonymous tasks and the
     * adapter.
     */
    private String TAG = "SearchByDateActivity ";
    private Toolbar myToolbar;
    private AppManager appManager;
    private Sql sql;
    private TextView startDate, endDate;
    private LinearLayout searchButton;
    private ListView logListView;
    private LinearLayout noLog, mainLayout;
    private Snackbar snackbar;
    private LoadingDialog loadingDialog;
    /**
     * Shared between search, parsing and adapter: a search replaces it with a new list,
     * GetLedgerDataFromJSON appends to it, and the adapter reads the field itself each time, so it
     * always sees the current list object.
     */
    private ArrayList<AepsLedgerDetails> aepsLedgerDetailsArrayList;
    private AepsLedgerAdpater adpater;
    /**
     * First bank-details object as JSON text, empty until getBankDetails gets a reply starting
     * with "100"; passed under "BANKJSON" to the send-money screen, even while still empty.
     */
    private String BankDetailsJSON = "";

    /**
     * Used both for the IntentFilter in onCreate and for the action check inside onReceive.
     */
    public static String BroadCastAction = "com.acharyashri.transactnow.AepsWalletLedgerActivity";
    /**
     * Months here are zero-based, as Calendar.MONTH and the date picker give them; makeDate is the
     * only place that adds one.
     */
    int startMonth, startDay, endMonth, endDay, startYear, endYear;
    /**
     * "0" marks a date not chosen yet; the search button refuses to search while either string is
     * still "0".
     */
    private String startDateString = "0", endDateString = "0";
    /**
     * Runs the delayed first search on the thread that created the activity; onDestroy removes its
     * pending callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_wallet_ledger);


        myToolbar = findViewById(R.id.my_toolbar);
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
        mainLayout = findViewById(R.id.activity_aeps_wallet);
        adpater = new AepsLedgerAdpater(getApplicationContext());
        aepsLedgerDetailsArrayList = new ArrayList<>();

        logListView.setAdapter(adpater);
        // Registered once, until onDestroy, so the transfers sent from the menu's screens reach it.
        // Only intents with this class's action string reach onReceive.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Both ranges start at today so each picker first opens on today's date.
        Calendar cal = Calendar.getInstance();
        endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH);
        endDay = cal.get(Calendar.DAY_OF_MONTH);
        startYear = cal.get(Calendar.YEAR);
        startMonth = cal.get(Calendar.MONTH);
        startDay = cal.get(Calendar.DAY_OF_MONTH);

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The callback keeps the parts as well as the formatted text, so reopening
                    // this picker starts on the last chosen date.
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {

                        startDateString = makeDate(dayOfMonth, monthOfYear, year);
                        startYear = year;
                        startMonth = monthOfYear;
                        startDay = dayOfMonth;
                        startDate.setText(startDateString);

                    }, startYear, startMonth, startDay);
                    // Future dates cannot be picked; the start date is not checked against the end
                    // date anywhere.
                    dialog.setMaxDate(Calendar.getInstance());
                    dialog.autoDismiss(true);
                    dialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DatePickerFragmentDialog dialog = DatePickerFragmentDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {

                        endDateString = makeDate(dayOfMonth, monthOfYear, year);
                        endYear = year;
                        endMonth = monthOfYear;
                        endDay = dayOfMonth;
                        endDate.setText(endDateString);

                    }, endYear, endMonth, endDay);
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
            public void onClick(View v) {
                hideSoftKeyBoard();
                // Start is checked before end, and each missing date stops the search after its
                // own snackbar.
                if (startDateString.equals("0")) {
                    ShowSnackBar("Please choose start date!");
                    return;
                } else if (endDateString.equals("0")) {
                    ShowSnackBar("Please choose end date!");
                    return;
                }else{
                    // The list is emptied and the adapter notified before fetching, because
                    // parsing appends rows and old results would otherwise stay mixed in.
                    aepsLedgerDetailsArrayList = new ArrayList<>();
                    adpater.notifyDataSetChanged();
                    showTransactionLog();
                }
            }
        });

        // The first automatic search waits 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTodayTxn();
            }
        }, 500);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home hides the keyboard and closes this screen, returning true so the event goes no
        // further.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        // Both send items open the same activity, told apart only by the "TYPE" extra; afterwards
        // the call still falls through to super.
        if (id == R.id.nav_send_to_bank) {
            Intent intent = new Intent(this, AepsWalletSendMoneyActivity.class);
            intent.putExtra("TYPE","BANK");
            intent.putExtra("BANKJSON",BankDetailsJSON);
            startActivity(intent);
        }

        if (id == R.id.nav_send_to_trading) {
            Intent intent = new Intent(this, AepsWalletSendMoneyActivity.class);
            intent.putExtra("TYPE","TRADE");
            intent.putExtra("BANKJSON",BankDetailsJSON);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is handed to getBankDetails so its reply can later make the send-to-bank item
        // visible.
        getMenuInflater().inflate(R.menu.aeps_wallet_menu, menu);
        getBankDetails(menu);
        return true;
    }


    /**
     * Resets every date field to today and builds both strings, but leaves the date TextViews
     * unchanged; performClick then runs the search listener, so the automatic search passes the
     * same checks and list reset as a tap.
     */
    private void getTodayTxn(){
        Calendar cal = Calendar.getInstance();


        endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH);
        endDay = cal.get(Calendar.DAY_OF_MONTH);
        startYear = cal.get(Calendar.YEAR);
        startMonth = cal.get(Calendar.MONTH);
        startDay = cal.get(Calendar.DAY_OF_MONTH);

        startDateString = makeDate(startDay, startMonth, startYear);
        endDateString = makeDate(endDay, endMonth, endYear);
        searchButton.performClick();

    }
    /**
     * Shows a long snackbar on the main layout with its text in the accent colour; each call
     * replaces the snackbar field.
     */
    private void ShowSnackBar(String msg) {

        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }


    private void showTransactionLog() {

        // Without a network the fetch is skipped and the list, already emptied by the caller,
        // stays empty.
        if (appManager.isNetworkAvailable()) {

            GetTransactions();

        } else {
            ShowSnackBar(getResources().getString(R.string.activity_no_internet));
        }

    }

    private void GetTransactions() {
        try {
            // The reply travels through the task's result field, not the return value of
            // doInBackground; any exception becomes its toString text, which matches none of the
            // known replies unless it starts with one of the checked prefixes, and is then shown
            // as a snackbar.
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                    Log.e(TAG, "onPreExecute: "+startDateString +", " +endDateString );
                }

                @Override
                protected String doInBackground(String... params) {

                    try {

                        // Sends the user key, TPin and both dates as dd/MM/yyyy strings built by
                        // makeDate.
                        result = new WebServices(AepsWalletLedgerActivity.this)
                                .AEPSWalletLedger(appManager.getUserKey(),
                                        appManager.getTPin(), startDateString,endDateString);

                    } catch (Exception e) {
                        result = e.toString();
                    }

                    return null;

                }

                @Override
                protected void onPostExecute(String r) {

                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetTransactions : " + result);

                    // Checks run in this order and the first match wins, so a reply starting with
                    // "Error" is never tested as "100". For a reply "100[...]", substring(3)
                    // leaves "[...]", the list becomes visible and the array is parsed; "No Data"
                    // swaps in the empty-state panel instead.
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Unable to complete your transactions!");
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin!");
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar("Invalid Input!");
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar("Unable to communicate with server");
                    } else if (result.startsWith("No Data")) {
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    } else if (result.startsWith("100")) {
                        result = result.substring(3);
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        GetLedgerDataFromJSON(result);
                    } else {
                        // Any reply matching none of the cases above is shown to the user
                        // unchanged.
                        ShowSnackBar(result);
                    }

                    super.onPostExecute(r);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    /**
     * Turns a JSON array of ledger objects into AepsLedgerDetails rows appended to the shared
     * list; an empty string only shows a snackbar and adds nothing.
     */
    private void GetLedgerDataFromJSON(String AepsJSON) {

        try {

            if (AepsJSON.equals("")) {
                ShowSnackBar("No Transaction available");
                return;
            }
            // A parse failure here or midway still notifies the adapter in the catch, so rows
            // added before the failure are shown.
            JSONArray jsonArray = new JSONArray(AepsJSON);
            for (int i = 0; i < jsonArray.length(); i++) {

                AepsLedgerDetails aepsLedgerDetails = new AepsLedgerDetails();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // getString throws if any of these keys is missing. Parsing then stops at the
                // catch below, which notifies the adapter and logs the error.
                aepsLedgerDetails.setAmount(jsonObject.getString("Amount"));
                aepsLedgerDetails.setTransactionType(jsonObject.getString("TransactionType"));
                aepsLedgerDetails.setTimeStamp(jsonObject.getString("TimeStamp"));
                aepsLedgerDetails.setRemarks(jsonObject.getString("Remarks"));
                aepsLedgerDetails.setAEPSWalletBalance(jsonObject.getString("AEPSWalletBalance"));
                aepsLedgerDetails.setDetails(jsonObject.getString("Details"));
                aepsLedgerDetails.setRRN(jsonObject.getString("RRN"));

                aepsLedgerDetailsArrayList.add(aepsLedgerDetails);

            }
            adpater.notifyDataSetChanged();

        } catch (Exception e) {
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }

    }

    /**
     * Holds one ledger row; every value stays the server's text, with no parsing of amounts,
     * balances or timestamps.
     */
    public class AepsLedgerDetails {


        public String RRN, TransactionType, Amount, TimeStamp, AEPSWalletBalance, Details, Remarks;

        public void setAmount(String amount) {
            this.Amount = amount;
        }

        public void setRRN(String RRN) {
            this.RRN = RRN;
        }

        public void setTimeStamp(String timeStamp) {
            this.TimeStamp = timeStamp;
        }

        public void setAEPSWalletBalance(String AEPSWalletBalance) {
            this.AEPSWalletBalance = AEPSWalletBalance;
        }

        public void setDetails(String details) {
            this.Details = details;
        }

        public void setRemarks(String remarks) {
            this.Remarks = remarks;
        }

        public void setTransactionType(String transactionType) {
            this.TransactionType = transactionType;
        }

        public String getAmount() {
            return Amount;
        }

        public String getRRN() {
            return RRN;
        }

        public String getTimeStamp() {
            return TimeStamp;
        }

        public String getAEPSWalletBalance() {
            return AEPSWalletBalance;
        }

        public String getDetails() {
            return Details;
        }

        public String getRemarks() {
            return Remarks;
        }

        public String getTransactionType() {
            return TransactionType;
        }
    }

    /**
     * Binds ledger rows to aeps_wallet_log_layout, reading the activity's list field directly for
     * count and items.
     */
    private class AepsLedgerAdpater extends BaseAdapter {


        LayoutInflater inflater;
        /**
         * Shared across calls and overwritten by every getView, so they only point at the row
         * being bound right now.
         */
        TextView
                translog_rrn, translog_time, translog_recharge, translog_transType,
                translog_walletBalance, translog_details, translog_remarks;

        public AepsLedgerAdpater(Context applicationContext) {
            inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return aepsLedgerDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {

            return aepsLedgerDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the list does not rely on stable ids here.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                AepsLedgerDetails transactions = (AepsLedgerDetails) aepsLedgerDetailsArrayList.get(position);

                // A recycled view from the ListView is reused and only inflated when none is
                // given; its child views are looked up again each time since nothing caches them.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.aeps_wallet_log_layout, null);

                translog_time = convertView.findViewById(R.id.translog_time);
                translog_recharge = convertView.findViewById(R.id.translog_recharge);
                translog_rrn = convertView.findViewById(R.id.translog_rrn);
                translog_transType = convertView.findViewById(R.id.translog_transType);
                translog_walletBalance = convertView.findViewById(R.id.translog_walletBalance);
                translog_remarks = convertView.findViewById(R.id.translog_remarks);
                translog_details = convertView.findViewById(R.id.translog_details);


                translog_walletBalance.setText("Bal: " + getString(R.string.rs) +" "+  transactions.getAEPSWalletBalance());
                translog_time.setText(transactions.getTimeStamp());
                translog_recharge.setText(getString(R.string.rs) + " " + transactions.getAmount());

                // An RRN of "--" hides the RRN view; visibility is set in both branches because a
                // recycled row may carry the previous row's state.
                if(transactions.getRRN().equals("--")){
                    translog_rrn.setVisibility(View.GONE);
                }else{
                    translog_rrn.setVisibility(View.VISIBLE);
                    translog_rrn.setText(transactions.getRRN());
                }

                translog_transType.setText(transactions.getTransactionType());
                translog_remarks.setText(transactions.getRemarks());
                translog_details.setText(transactions.getDetails());

                // Compared after upper-casing, so "credit" and "Credit" both give green; "DEBIT"
                // gives red and any other type orange.
                if (transactions.getTransactionType().toUpperCase().equals("CREDIT")) {
                    translog_transType.setBackgroundColor(getResources().getColor(R.color.dark_green));
                } else if (transactions.getTransactionType().toUpperCase().equals("DEBIT")) {
                    translog_transType.setBackgroundColor(getResources().getColor(R.color.red));
                } else {
                    translog_transType.setBackgroundColor(getResources().getColor(R.color.orange));
                }
                return convertView;
            } catch (Exception e) {
                // Any failure while binding is logged and null is returned for that row.
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                return null;
            }
        }


    }


    private void getBankDetails(Menu menu) {
        // Fetches settlement bank details with the user key and TPin; result starts as "Error", so
        // it keeps that text unless the call assigns another.
        new AsyncTask<String, Integer, String>() {
            String result = "Error";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(String... params) {

                try {

                    result = new WebServices(getApplicationContext())
                            .AEPSSettlementBankDetailsGet(appManager.getUserKey(),
                                    appManager.getTPin());

                } catch (Exception e) {
                    result = e.toString();
                }

                return null;


            }

            @Override
            protected void onPostExecute(String r) {

                Log.e(TAG, "Result from getBankDetails : " + result);

                if (result.startsWith("Error")) {

                    result = "504 Unable to complete. <br/> Please retry after sometime.";

                }
                if (result.startsWith("COMMERROR")) {
                    result = getString(R.string.Unable_to_communicate_with_server);
                }

                // Only a reply starting with "100" reaches the menu: the three-character prefix is
                // removed and the rest parsed as a JSON array.
                if (result.startsWith("100")) {

                    result = result.substring(3);
                    convertJSONForBanks(result, menu);

                }

                super.onPostExecute(r);
            }
        }.execute();
    }


    /**
     * Reads the first object of the array and stores all of it in BankDetailsJSON before checking
     * its Status.
     */
    private void convertJSONForBanks(String result, Menu menu) {

        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            BankDetailsJSON = jsonObject.toString();
            // The send-to-bank item is made visible only for Status "APPROVED"; otherwise it keeps
            // the visibility the menu resource gives it. An empty array or missing key throws and
            // is swallowed, and a missing Status still leaves BankDetailsJSON set.
            if (jsonObject.getString("Status").equals("APPROVED")) {
                menu.findItem(R.id.nav_send_to_bank).setVisible(true);
            }


        } catch (Exception e) {
        }
    }

    /**
     * Formats as dd/MM/yyyy, turning the zero-based month into a 1-based one: day 7, month 0 gives
     * "07/01/" followed by the year. The %02d on the year only pads values below 10, so a
     * four-digit year prints unchanged.
     */
    private String makeDate(int day, int month, int year) {
        String s, s1, s2;
        s = String.format("%02d", day);
        s1 = String.format("%02d", month + 1);
        s2 = String.format("%02d", year);

        return s + "/" + s1 + "/" + s2;
    }
    /**
     * Hides the keyboard for whichever view has focus, and does nothing when no view has focus.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    /**
     * On the "refreshList" flag it empties the list and searches again with the current date
     * strings; other flags are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BroadCastAction)) {
                if (intent.getStringExtra("flag").equals("refreshList")) {
                    aepsLedgerDetailsArrayList = new ArrayList<>();
                    adpater.notifyDataSetChanged();
                    showTransactionLog();
                }

            }

        }
    };

    @Override
    protected void onDestroy() {
        // Removing callbacks keeps the delayed first search from running after the activity is
        // gone; unregistering pairs with the registration in onCreate.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
