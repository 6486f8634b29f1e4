/*
 * Lets a retailer pick a start and end date, fetch the value transfers in that range from the
 * server, list them and see a total of their amounts. The two date views open pickers that set
 * both the displayed text and the dd/MM/yyyy strings later sent to the server. The search button
 * checks that both dates were picked, clears the list and, if the network is up, runs a background
 * request. The reply is sorted by its prefix, and a reply starting with "100" is parsed as a JSON
 * array into ValueTransfersDetails rows. Those rows go into a shared list that the inner adapter
 * reads directly, and snackbars report errors and the total.
 */
package com.bramerel.payism.retailer;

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
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValueTransferActivity extends AppCompatActivity {

    private LinearLayout mainLayout, noLog, searchButton;
    private Toolbar myToolbar;
    private LoadingDialog loadingDialog;
    private ListView logListView;
    private Snackbar snackbar;
    private String TAG = "ValueTransferActivity ";
    private TextView startDate, endDate;
    private Sql sql;
    private AppManager appManager;
    /**
     * Rows for the current search. The adapter reads this field on every call, so replacing the
     * list, as the search button does, is seen at the next notifyDataSetChanged.
     */
    private ArrayList<ValueTransfersDetails> valueTransfersDetailsArrayList;
    private ValueTransferAdpater adpater;
    /**
     * Last chosen date parts, used to reopen each picker on the day it was left at. Months are
     * zero-based, as Calendar and the picker give them.
     */
    int startYear,startMonth,startDay,endYear,endMonth,endDay;
    /**
     * "0" means no date has been chosen yet. The search button will not run until both fields hold
     * a string built by makeDate.
     */
    private String startDateString = "0", endDateString = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_transfer);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(ValueTransferActivity.this);
        sql = new Sql(getApplicationContext());

        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        searchButton = findViewById(R.id.searchButton);
        logListView = findViewById(R.id.logListView);
        noLog = findViewById(R.id.noLog);
        loadingDialog = new LoadingDialog(this,R.style.ThemeDialogCustom);
        logListView = findViewById(R.id.logListView);
        mainLayout = findViewById(R.id.activity_value_transfer);
        // Built with the application context, which is used only to get the layout inflater. The
        // adapter reads valueTransfersDetailsArrayList itself rather than a copy.
        adpater = new ValueTransferAdpater(getApplicationContext());
        valueTransfersDetailsArrayList = new ArrayList<>();

        logListView.setAdapter(adpater);

        // Both pickers open on today until the user picks a date.
        Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the picker's listener changes state, so closing the picker without choosing a date
        // keeps the previous values and the "0" marker.
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DatePickerFragmentDialog datePickerDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // Stores the formatted string for the request and the separate parts,
                            // so the next opening of this picker shows the chosen day.
                            startDateString = makeDate(dayOfMonth, monthOfYear, year);
                            startYear = year;
                            startMonth = monthOfYear;
                            startDay = dayOfMonth;

                            startDate.setText(startDateString);
                        }
                    },startYear,startMonth,startDay);
                    // Today is the latest day that can be picked, so no future date can be chosen.
                    datePickerDialog.setMaxDate(Calendar.getInstance());
                    datePickerDialog.autoDismiss(true);
                    datePickerDialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DatePickerFragmentDialog datePickerDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                            endDateString = makeDate(dayOfMonth, monthOfYear, year);
                            endYear = year;
                            endMonth = monthOfYear;
                            endDay = dayOfMonth;

                            endDate.setText(endDateString);
                        }
                    }, endYear, endMonth, endDay);
                    datePickerDialog.setMaxDate(Calendar.getInstance());
                    datePickerDialog.autoDismiss(true);
                    datePickerDialog.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appManager.hideSoftKeyBoard(ValueTransferActivity.this);
                // The start date is checked before the end date, so only one message is shown per
                // tap.
                if(startDateString.equals("0")){
                    ShowSnackBar("Please choose start date!");
                }
                else if(endDateString.equals("0")){
                    ShowSnackBar("Please choose end date!");
                }
                else {
                    // A fresh list drops the previous search's rows, and the refresh empties the
                    // view before the request starts. An error reply therefore leaves the list
                    // blank rather than showing old results.
                    valueTransfersDetailsArrayList = new ArrayList<>();
                    adpater.notifyDataSetChanged();
                    showValueTransfers();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow hides the keyboard and closes this screen; any other item goes to
        // the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(ValueTransferActivity.this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Starts the request only when AppManager reports a connection; otherwise a snackbar explains
     * why nothing happened.
     */
    private void showValueTransfers() {
        if (appManager.isNetworkAvailable()) {
            GetValueTransfers();
        }
        else {
            ShowSnackBar("No any internet connection found!");
        }
    }
    private void GetValueTransfers() {
        try {
            // The reply travels in the task's result field, not in the return value, because
            // doInBackground returns null and onPostExecute reads the field instead.
            AsyncTask<String, Integer, String> requestTask = new AsyncTask<String, Integer, String>() {
                String result = "";
                @Override
                protected void onPreExecute() {
                    // The loading dialog shows before the background work starts. onPostExecute
                    // dismisses it before any branching, so every outcome closes it.
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Sends the stored user key, the TPin and both dd/MM/yyyy strings. If this
                        // throws, the exception's toString text becomes the result, and it is
                        // usually shown as it is by the last branch.
                        result = new WebServices(ValueTransferActivity.this).RetailerValueTransfers(appManager.getUserKey(), appManager.getTPin(), startDateString, endDateString);
                        Log.i(TAG, "doInBackground: "+appManager.getUserKey()+" "+startDateString+" "+endDateString);
                    }
                    catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetValueTransfers : "+result);
                    // Checks run in this order: the prefix "Error", the exact texts "Invalid TPin"
                    // and "Invalid Input", the prefix "COMMERROR", then the success code "100".
                    // Any other reply is shown as it came.
                    if(result.startsWith("Error")) {
                        ShowSnackBar("Unable to complete your transactions!");
                    }
                    else if(result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin!");
                    }
                    else if(result.equals("Invalid Input")) {
                        ShowSnackBar("Invalid Input!");
                    }
                    else if(result.startsWith("COMMERROR")) {
                        ShowSnackBar("Unable to communicate with server");
                    }
                    else if(result.startsWith("100")){
                        // Drops the three-character "100" code, so "100[{...}]" becomes "[{...}]".
                        // A bare "100" becomes an empty string, which GetDataFromJSON reports as
                        // "No Transaction available".
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    }
                    else {
                        ShowSnackBar(result);
                    }
                }
            };
            requestTask.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : "+e.toString());
        }
    }
    /**
     * Appends one row per JSON object to the list the search button just reset, then refreshes the
     * adapter. Each of the fifteen keys is read with getString, so a missing key throws. The catch
     * logs the error and still refreshes, which keeps the rows added before the failure and shows
     * no total.
     */
    private void GetDataFromJSON(String result) {
        try {
            if(result.equals("")) {
                ShowSnackBar("No Transaction available");
            }
            else {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ValueTransfersDetails value = new ValueTransfersDetails();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    value.setTransferID(jsonObject.getString("TransferID"));
                    value.setTransferType(jsonObject.getString("TransferType"));
                    value.setFromUserType(jsonObject.getString("FromUserType"));
                    value.setFromUserKey(jsonObject.getString("FromUserKey"));
                    value.setToUserKey(jsonObject.getString("ToUserKey"));
                    value.setFromPrevBal(jsonObject.getString("FromPrevBal"));
                    value.setFromAfterBal(jsonObject.getString("FromAfterBal"));
                    value.setToPrevBal(jsonObject.getString("ToPrevBal"));
                    value.setToAfterBal(jsonObject.getString("ToAfterBal"));
                    value.setTransferSource(jsonObject.getString("TransferSource"));
                    value.setTransferRemarks(jsonObject.getString("TransferRemarks"));
                    value.setTransferCode(jsonObject.getString("TransferCode"));
                    value.setTransferTime(jsonObject.getString("TransferTime"));
                    value.setAmount(jsonObject.getString("Amount"));
                    value.setRequestID(jsonObject.getString("RequestID"));

                    valueTransfersDetailsArrayList.add(value);
                }
                // An empty array "[]" shows no total, only an empty list. The total adds the
                // whole-number part of each amount: "150.75" and "49.50" give 150 + 49 = 199. A
                // non-numeric amount throws here and skips the total.
                if(jsonArray.length() > 0){
                    int total = 0;
                    for (int i = 0; i < valueTransfersDetailsArrayList.size(); i++) {
                        total = total+getOnlyInteger(valueTransfersDetailsArrayList.get(i).getAmount());
                    }
                    ShowTotal(""+total);
                }
                adpater.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : "+e.toString());
            adpater.notifyDataSetChanged();
        }
    }
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if(view!=null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }}
    /**
     * Shows an indefinite snackbar that stays until OK is pressed. It reuses the snackbar field,
     * so a later ShowSnackBar replaces the reference this OK button dismisses.
     */
    private void ShowTotal(String s) {
        snackbar = Snackbar.make(mainLayout,"Total account is "+getString(R.string.rs)+" "+s+"", Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.dark_green));
        snackbar.show();
    }
    /**
     * Builds the dd/MM/yyyy string that is sent to the server and shown in the date view. Day 5
     * with zero-based month 0 gives "05/01/" followed by the year, and %02d leaves a four-digit
     * year unchanged.
     */
    private String makeDate(int day, int month, int year) {
        return new StringBuilder().append(String.format("%02d", day)).append("/")
                .append(String.format("%02d", (month + 1))).append("/").append(String.format("%02d", year)).toString();
    }
    /**
     * Shows a LENGTH_LONG snackbar with accent-coloured text for errors and notices. It overwrites
     * the shared snackbar field.
     */
    private void ShowSnackBar(String s) {
        snackbar = Snackbar.make(mainLayout, s, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
    /**
     * Cuts the text at the first dot and parses what is left, so "12.99" gives 12 with no
     * rounding. A value without a dot is parsed whole, and an empty, non-numeric or ".5"-style
     * value throws NumberFormatException.
     */
    private Integer getOnlyInteger(String test) {
        return Integer.parseInt(test.contains(".") ? test.substring(0, test.indexOf(".")) : test);
    }

    /**
     * Holds one transfer as received, with every field kept as the raw JSON string. Amounts are
     * parsed only when totalling, and the other values are never parsed.
     */
    private class ValueTransfersDetails {

        String TransferID;
        String TransferType;
        String FromUserType;
        String FromUserKey;
        String ToUserKey;
        String FromPrevBal;
        String FromAfterBal;
        String ToPrevBal;
        String ToAfterBal;
        String TransferSource;
        String TransferRemarks;
        String TransferCode;
        String TransferTime;
        String Amount;
        String RequestID;

        public String getAmount() {
            return this.Amount;
        }

        public void setAmount(String Amount) {
            this.Amount = Amount;
        }

        public String getFromAfterBal() {
            return this.FromAfterBal;
        }

        public void setFromAfterBal(String FromAfterBal) {
            this.FromAfterBal = FromAfterBal;
        }

        public String getFromPrevBal() {
            return this.FromPrevBal;
        }

        public void setFromPrevBal(String FromPrevBal) {
            this.FromPrevBal = FromPrevBal;
        }

        public String getFromUserKey() {
            return this.FromUserKey;
        }

        public void setFromUserKey(String FromUserKey) {
            this.FromUserKey = FromUserKey;
        }

        public String getFromUserType() {
            return this.FromUserType;
        }

        public void setFromUserType(String FromUserType) {
            this.FromUserType = FromUserType;
        }

        public String getRequestID() {
            return this.RequestID;
        }

        public void setRequestID(String RequestID) {
            this.RequestID = RequestID;
        }

        public String getToAfterBal() {
            return this.ToAfterBal;
        }

        public void setToAfterBal(String ToAfterBal) {
            this.ToAfterBal = ToAfterBal;
        }

        public String getToPrevBal() {
            return this.ToPrevBal;
        }

        public void setToPrevBal(String ToPrevBal) {
            this.ToPrevBal = ToPrevBal;
        }

        public String getToUserKey() {
            return this.ToUserKey;
        }

        public void setToUserKey(String ToUserKey) {
            this.ToUserKey = ToUserKey;
        }

        public String getTransferCode() {
            return this.TransferCode;
        }

        public void setTransferCode(String TransferCode) {
            this.TransferCode = TransferCode;
        }

        public String getTransferID() {
            return this.TransferID;
        }

        public void setTransferID(String TransferID) {
            this.TransferID = TransferID;
        }

        public String getTransferRemarks() {
            return this.TransferRemarks;
        }

        public void setTransferRemarks(String TransferRemarks) {
            this.TransferRemarks = TransferRemarks;
        }

        public String getTransferSource() {
            return this.TransferSource;
        }

        public void setTransferSource(String TransferSource) {
            this.TransferSource = TransferSource;
        }

        public String getTransferTime() {
            return this.TransferTime;
        }

        public void setTransferTime(String TransferTime) {
            this.TransferTime = TransferTime;
        }

        public String getTransferType() {
            return this.TransferType;
        }

        public void setTransferType(String TransferType) {
            this.TransferType = TransferType;
        }


    }

    /**
     * Lists valueTransfersDetailsArrayList directly, so notifyDataSetChanged must follow any
     * change to that list or any replacement of it. Each row shows the date part of the transfer
     * time, the from-user type, the transfer type, and the receiving side's previous balance,
     * amount and after balance. The last three are prefixed by the rs string resource.
     */
    private class ValueTransferAdpater extends BaseAdapter {
        /**
         * Shared holders that getView points at the views of the row it is binding. Between calls
         * they refer to whichever row was bound last.
         */
        TextView date,from,type,preBal,afterBal,amount;
        LayoutInflater inflater;
        public ValueTransferAdpater(Context applicationContext) {
            this.inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return valueTransfersDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return valueTransfersDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                final ValueTransfersDetails valueTransfersDetails = valueTransfersDetailsArrayList.get(position);
                // Inflates a row only when the list gives no recycled view. A recycled view has
                // all its text fields overwritten with this position's data.
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.value_transfer_layout,null);
                }
                date = convertView.findViewById(R.id.value_date);
                from = convertView.findViewById(R.id.value_from);
                type = convertView.findViewById(R.id.value_type);
                preBal = convertView.findViewById(R.id.value_prevBal);
                amount = convertView.findViewById(R.id.value_amount);
                afterBal = convertView.findViewById(R.id.value_afterBal);

                // Keeps the text before the first "T", so a date-T-time value shows only its date
                // part. A value without "T" is shown as it is.
                String time = valueTransfersDetails.getTransferTime();
                date.setText(time != null && time.contains("T") ? time.substring(0, time.indexOf("T")) : time);
                from.setText(valueTransfersDetails.getFromUserType());
                type.setText(valueTransfersDetails.getTransferType());
                // Balances come from the receiving side, ToPrevBal and ToAfterBal. The From
                // balances are stored but not displayed.
                preBal.setText(getString(R.string.rs)+" "+valueTransfersDetails.getToPrevBal());
                amount.setText(getString(R.string.rs)+" "+valueTransfersDetails.getAmount());
                afterBal.setText(getString(R.string.rs)+" "+valueTransfersDetails.getToAfterBal());
                return convertView;
            } catch (Exception e) {
                Log.e(TAG, " Error while ValueTransferAdpater (getView) : "+e.toString());
                return null;
            }
        }
    }
}
