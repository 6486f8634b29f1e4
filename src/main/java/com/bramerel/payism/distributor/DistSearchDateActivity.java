/*
 * Lets a distributor pick a day, fetches that day's transactions from the web service and shows
 * them as a list. The chosen date is kept in chooseDateString, which stays "0" until the picker
 * sets it, and the search button checks it before anything is sent. GetTransactions runs the call
 * on a background thread and sorts the raw reply by its prefix or exact text. A reply starting
 * with "100" is parsed by GetDataFromJSON into Transactions objects appended to
 * transactionDetailsArrayList. TransLogAdpater reads that list field directly on every call and
 * draws each row.
 */
package com.bramerel.payism.distributor;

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
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistSearchDateActivity extends AppCompatActivity {

    /**
     * Prefix for every log line from this screen; it ends with a space so the message reads on
     * after it.
     */
    private String TAG = "DistSearchDateActivity ";

    private Toolbar myToolbar;

    private LinearLayout searchButton,noLog;

    private TextView chooseDate;
    /**
     * Day last shown in the picker, seeded with today in onCreate and overwritten on each pick so
     * the picker reopens on the previous choice. The month is zero-based, as Calendar and the
     * picker use it.
     */
    int dialogYear,dialogMonth,dialogDay;
    private ListView logListView;
    private AppManager appManager;
    private Sql sql;
    /**
     * "0" means no date chosen yet, and the search button tests for exactly that value. After a
     * pick it holds the text built by makeDate, which is sent to the service unchanged.
     */
    private String chooseDateString="0";
    private LoadingDialog loadingDialog;
    private Button btnLoadExtra;
    /**
     * The adapter keeps no copy of the rows; it reads transactionDetailsArrayList each time, so
     * whatever list the field points at is what it shows after a notify.
     */
    private TransLogAdpater adpater;
    /**
     * Rows parsed from the latest reply; GetDataFromJSON only appends to it.
     */
    private ArrayList<Transactions> transactionDetailsArrayList;
    private LinearLayout mainLayout;
    /**
     * Holds the most recently shown bar; each ShowSnackBar call replaces it.
     */
    private Snackbar snackbar;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_search_date);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // setSupportActionBar was called just above, so the toolbar is now the action bar. The up
        // arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager=new AppManager(getApplicationContext());
        sql=new Sql(getApplicationContext());
        chooseDate=findViewById(R.id.chooseDate);
        searchButton=findViewById(R.id.searchButton);
        logListView=findViewById(R.id.logListView);
        noLog=findViewById(R.id.noLog);
        loadingDialog=new LoadingDialog(this,R.style.ThemeDialogCustom);
        logListView=findViewById(R.id.logListView);
        mainLayout=findViewById(R.id.activity_dist_search_date);
        // The list field is assigned on the next line, before setAdapter, because the ListView may
        // ask the adapter for getCount at once and getCount reads that field.
        adpater =new TransLogAdpater(getApplicationContext());
        transactionDetailsArrayList=new ArrayList<>();
        logListView.setAdapter(adpater);
        // Today's date is the picker's starting point before the user has chosen anything.
        Calendar calendar = Calendar.getInstance();
        dialogYear = calendar.get(Calendar.YEAR);
        dialogMonth = calendar.get(Calendar.MONTH);
        dialogDay = calendar.get(Calendar.DAY_OF_MONTH);

        chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while building or showing the picker is only printed; the screen
                // keeps its current date.
                try {
                    DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener()
                        {

                            /**
                             * @param view The view with previous selected date setup / new date selected
                             * @param year The year value / new selected year
                             * @param monthOfYear The month of year value (0-11) / new selected month of year (0-11)
                             * @param dayOfMonth The day of month value / new selected day of month value
                             */
                            @Override
                            public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // The text shown and the values kept for reopening the picker are
                                // set together, so both always describe the same day.
                                chooseDateString=makeDate(dayOfMonth,monthOfYear,year);
                                dialogYear=year;
                                dialogMonth=monthOfYear;
                                dialogDay=dayOfMonth;
                                chooseDate.setText(chooseDateString);
                            }
                        },
                            dialogYear,
                            dialogMonth,
                            dialogDay
                    );
                    // Days after today cannot be picked.
                    datePickerFragmentDialog.setMaxDate(Calendar.getInstance());
                    datePickerFragmentDialog.autoDismiss(true);
                    // The picker is a dialog fragment, so it is shown through this activity's
                    // fragment manager.
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");
                }catch (Exception ex){ex.printStackTrace();}
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a date must be chosen, then a network must be available.
                // Only when both pass are the rows cleared and the fetch started.
                appManager.hideSoftKeyBoard(DistSearchDateActivity.this);
                if (chooseDateString.equals("0")){
                    ShowSnackBar(getString(R.string.Please_choose_date));
                }
                else  if (!appManager.isNetworkAvailable()){
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                else {
                    // A fresh list is needed because GetDataFromJSON only appends. The adapter
                    // reads this field on every call, and it is notified after reassigning so the
                    // ListView sees the new list.
                    transactionDetailsArrayList=new ArrayList<>();
                    adpater.notifyDataSetChanged();
                    showTransactionLog();
                }
            }
        });

        // Built and styled here, but only in code; it is not attached to any layout.
        btnLoadExtra = new Button(this);
        btnLoadExtra.setText("Load More...");
        btnLoadExtra.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Back arrow from the toolbar: hides the keyboard and closes this screen.
            case android.R.id.home:
                appManager.hideSoftKeyBoard(DistSearchDateActivity.this);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void showTransactionLog() {
        // The network is checked again here, because this method can be called without the
        // button's own check.
        if (appManager.isNetworkAvailable()){
            GetTransactions();
        }else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    private void GetTransactions() {
        try {
            // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker.
            // The reply travels in the task's own result field, not the return value, so the s
            // passed to onPostExecute is always null.
            AsyncTask<String, Integer, String> asyncTask=new AsyncTask<String, Integer, String>() {
                String result="";
                @Override
                protected void onPreExecute() {

                    loadingDialog.show();
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices=new WebServices(DistSearchDateActivity.this);
                        // Sends the stored user key, the TPin and the chosen date text; the reply
                        // is one string that onPostExecute sorts.
                        result=webServices.DistributorGetTransactionsByDate(appManager.getUserKey(),appManager.getTPin(),chooseDateString);

                    }catch (Exception ex){
                        // The exception text is stored as the reply. It usually matches none of
                        // the known prefixes and so ends in the empty-list branch below.
                        result=ex.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetTransactions : "+result);
                    // Error replies only show a bar and leave the list and empty view as they
                    // were. Some tests are prefix matches and some are exact, so the wording the
                    // service returns matters.
                    if (result.startsWith("Error")){
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }else if (result.equals("Invalid TPin")){
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }else if (result.equals("Invalid Input")){
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else
                    if (result.startsWith("COMMERROR")){
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else
                    if (result.startsWith("Invalid Date.")){
                        ShowSnackBar("Invalid Date");
                    } else if (result.startsWith("100")){
                        // The three-character "100" status is stripped, leaving the JSON:
                        // "100[...]" becomes "[...]".
                        result=result.substring(3);
                        // The list is shown before parsing, so even an empty or unparsable body
                        // leaves the list visible rather than the empty view.
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        GetDataFromJSON(result);

                        super.onPostExecute(s);
                    }
                    else {
                        // Any reply not recognised above, including an empty string, counts as no
                        // transactions: the empty view replaces the list.
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    }
                }
            };
            asyncTask.execute();
        }catch (Exception ex){Log.e(TAG, "error from GetTransactions : "+ex.toString());}

    }
    /**
     * Uses the same show, fetch and classify pattern as GetTransactions, but appends to the
     * current list and does not change which view is visible.
     */
    private void GetMoreTransactions(final String lastID) {
        try {
            AsyncTask<String, Integer, String> asyncTask=new AsyncTask<String, Integer, String>() {
                String result="";
                @Override
                protected void onPreExecute() {

                    loadingDialog.show();
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(String... params) {
                    try {
                        new WebServices(DistSearchDateActivity.this);

                    }catch (Exception ex){
                        result=ex.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetMoreTransactions : "+result);
                    if (result.startsWith("Error")){
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }else if (result.equals("Invalid TPin")){
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }else if (result.equals("Invalid Input")){
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else
                    if (result.startsWith("COMMERROR")){
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else
                    if (result.equals("Invalid Date.")){
                        ShowSnackBar(getString(R.string.Invalid_Date));
                    }
                    else if (result.startsWith("100")){

                        GetDataFromJSON(result);

                    }
                    // Called on every branch here, unlike GetTransactions, which calls it only on
                    // success.
                    super.onPostExecute(s);
                }
            };
            asyncTask.execute();
        }catch (Exception ex){Log.e(TAG, "error from GetMoreTransactions : "+ex.toString());}
    }
    private void ShowSnackBar(String msg){
        // The bar is anchored to the screen's root layout. snackbar_text is the Material library's
        // id for the message view, which is recoloured to the accent colour.
        snackbar=Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView txtMsg = snackbarView.findViewById(R.id.snackbar_text);
        txtMsg.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
    /**
     * An empty body shows a bar and adds nothing. Anything that is not a JSON array throws and is
     * logged by the catch, leaving the list unchanged.
     */
    private void GetDataFromJSON(String jsonDat) {
        try {
            if (jsonDat.equals("")){
                ShowSnackBar(getString(R.string.No_Transaction_available));
            }else {

                JSONArray ja = new JSONArray(jsonDat);

                // Each array element becomes one Transactions object, in server order; no field is
                // converted from its string form.
                for (int i = 0; i < ja.length(); i++) {
                    Transactions transactionDetails = new Transactions();
                    JSONObject jo = ja.getJSONObject(i);
                    // Every key is required. A missing key throws a JSONException, which is logged
                    // below. Rows parsed before it stay in the list, and the catch notifies the
                    // adapter.
                    transactionDetails.setTimeStamp(jo.getString("TimeStamp"));
                    transactionDetails.setFirstName(jo.getString("FirstName"));
                    transactionDetails.setLastName(jo.getString("LastName"));
                    transactionDetails.setCompanyName(jo.getString("CompanyName"));
                    transactionDetails.setUserID(jo.getString("UserID"));
                    transactionDetails.setCustomerNumber(jo.getString("CustomerNumber"));
                    transactionDetails.setProdName(jo.getString("ProdName"));
                    transactionDetails.setAmount(jo.getString("Amount"));
                    transactionDetails.setTransCode(jo.getString("TransCode"));
                    transactionDetails.setStatus(jo.getString("Status"));
                    transactionDetails.setBalance(jo.getString("Balance"));
                    transactionDetails.setOperatorID(jo.getString("OperatorID"));
                   transactionDetailsArrayList.add(transactionDetails);
                }
                Log.i(TAG, "ArrayLength "+ja.length());
                // A single notify after the loop redraws the list once for the whole batch.
                adpater.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // Notifying here as well lets rows added before a failing element still appear.
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : "+ex.toString());
        }

    }
    /**
     * Does nothing when no view has focus, since there is no window token to hide input from.
     */
    private void hideSoftKeyBoard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * The month is zero-based, so 1 is added, and day and month are padded to two digits.
     * makeDate(7, 0, 5) returns "07/01/05"; a four-digit year passes through as is, since %02d
     * only pads.
     */
    private String makeDate(int day, int month, int year){
        String date=String.format("%02d",day)+"/"+String.format("%02d",(month+1))+"/"+String.format("%02d",year);
        return date;
    }

    /**
     * Row count and row data come straight from the activity's list field. getView reuses a
     * recycled row when one is given and otherwise inflates one, then fills it from the
     * Transactions at that position.
     */
    private class TransLogAdpater extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * These view references are shared by all rows and reassigned on every getView call, so
         * each is only meaningful during the call that set it.
         */
        TextView time,transID,cust,recharge,companyName,retailerName,status,balance,operatorID;
        ImageView operatorImage;
        LinearLayout statusLayout;
        public TransLogAdpater(Context context) {
            inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return 0;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {

            try {
                final Transactions transactionDetails=transactionDetailsArrayList.get(position);
                View view=oldView;


                // A row is inflated only when the ListView offers no recycled one; a recycled row
                // is refilled with the new position's data.
                if (view==null){
                    view=inflater.inflate(R.layout.dist_trans_log_layout,null);

                }
                // The lookups run on every call because the adapter keeps no per-row holder; a
                // recycled row still has its old text until the setters below run.
                time=view.findViewById(R.id.translog_time);
                transID=view.findViewById(R.id.translog_transID);
                cust=view.findViewById(R.id.translog_customer);
                recharge=view.findViewById(R.id.translog_recharge);
                companyName=view.findViewById(R.id.translog_companyName);
                retailerName=view.findViewById(R.id.translog_name);
                operatorImage=view.findViewById(R.id.translog_operator_image);
                statusLayout=view.findViewById(R.id.translog_statusLayout);
                status=view.findViewById(R.id.translog_status);
                balance=view.findViewById(R.id.translog_balance);
                operatorID=view.findViewById(R.id.translog_operatorID);

                time.setText(transactionDetails.getTimeStamp());
                transID.setText(transactionDetails.getTransCode());
                // Shown as number then product in brackets, for example "12345 (X)".
                cust.setText(transactionDetails.getCustomerNumber()+" ("+ transactionDetails.getProdName()+")");
                recharge.setText(getString(R.string.rs)+" "+transactionDetails.getAmount());
                companyName.setText(transactionDetails.getCompanyName());
                // Shown as first and last name followed by the user id in brackets.
                retailerName.setText(transactionDetails.getFirstName() + " " + transactionDetails.getLastName()+" ("+transactionDetails.getUserID()+")");
                status.setText(transactionDetails.getStatus());
                balance.setText("Bal. "+getString(R.string.rs)+" "+transactionDetails.getBalance());
                operatorID.setText(transactionDetails.getOperatorID());
                // The product name selects the operator logo; a new switcher is made for each row
                // drawn.
                OperatorImageSwitcher operatorImageSwitcher=new OperatorImageSwitcher(getApplicationContext());
                operatorImage.setImageDrawable(operatorImageSwitcher.GetOperatorImage(transactionDetails.getProdName()));

                // Status is compared in upper case, so "success" and "Success" both match. SUCCESS
                // is green, FAILED is red, any status containing REFUND is orange with its label
                // shortened to "REFUND", and everything else is orange with its text kept.
                if (transactionDetails.getStatus().toUpperCase().equals("SUCCESS")){
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                }else
                if (transactionDetails.getStatus().toUpperCase().equals("FAILED")){
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                }
                else if (transactionDetails.getStatus().toUpperCase().contains("REFUND")){
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                    status.setText("REFUND");
                }
                else {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                }

                return view;
            }catch (Exception ex){
                Log.e(TAG, " Error while AppLogAdpater (getView) : "+ex.toString());
            }
            return null;
        }
    }

    /**
     * One transaction row as received from the service, with every field kept as the raw string
     * from the JSON object.
     */
    private class Transactions{

        /**
         * Each field is filled from the JSON key of the same name in GetDataFromJSON.
         */
        String TimeStamp,FirstName,LastName,CompanyName,UserID,CustomerNumber,ProdName,Amount,TransCode,Status,Balance,OperatorID;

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

        public Transactions() {
        }
    }
}
