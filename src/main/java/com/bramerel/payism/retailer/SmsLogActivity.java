/*
 * Shows the retailer's SMS log as a list. When the network is available, it waits one second and
 * then fetches the log from WebServices in an AsyncTask. A reply starting with "100" has that
 * prefix stripped and is parsed as a JSON array into SMSDetails rows. That text is also passed to
 * Sql with the current time. When offline, it parses the last cached log instead and shows a RETRY
 * snackbar with the last sync time. The adapter reads the shared sMSDetailsArrayList directly, so
 * GetDataFromJSON fills that list before it calls notifyDataSetChanged.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.graphics.Color;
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

public class SmsLogActivity extends AppCompatActivity {
    private Toolbar myToolbar;
    private String TAG = "SmsLogActivity ";
    private Sql sql;
    private AppManager appManager;
    private ListView logListView;
    private SmsLogAdpater adpater;
    private LoadingDialog loadingDialog;
    /**
     * Rows written only by GetDataFromJSON and read by the adapter. Every caller of
     * GetDataFromJSON runs on the UI thread.
     */
    private ArrayList<SMSDetails> sMSDetailsArrayList;
    private LinearLayout mainLayout;
    /**
     * Holds the most recently shown snackbar so the RETRY listener can dismiss it. ShowSnackBar
     * also overwrites it.
     */
    private Snackbar snackbar;
    /**
     * Created on the UI thread, so posted callbacks run there too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_log);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());
        logListView = findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        mainLayout = findViewById(R.id.activity_sms_log);

        adpater = new SmsLogAdpater(getApplicationContext());
        // Must be assigned before setAdapter below, because the ListView may call getCount, which
        // reads this field.
        sMSDetailsArrayList = new ArrayList<>();
        logListView.setAdapter(adpater);
        showTransactionLog();
    }

    @Override
    protected void onDestroy() {
        // Drops a still-pending delayed SMSLog so it cannot start a request and show the loading
        // dialog after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog(){
        if(appManager.isNetworkAvailable()){
            // The handler field is created on the UI thread, so SMSLog runs there about one second
            // later. The AsyncTask therefore starts from the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SMSLog();
                }
            }, 1000);
        }else{
            // GetDataFromJSON may show "No Transaction available" first. showNoInternet then
            // replaces that snackbar, but only when a last sync date exists.
            GetDataFromJSON(sql.getLastSmsLog());
            showNoInternet();
        }
    }

    private void SMSLog() {
        try {
            new AsyncTask<String, Integer, String>() {
                // Carries both the service reply and any exception text to onPostExecute.
                // doInBackground returns null, so the result2 parameter is never the data.
                String result = "";
                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }
                protected String doInBackground(String... params) {
                    try {
                        // The request is authenticated with the user key and TPin kept by
                        // AppManager.
                        result = new WebServices(SmsLogActivity.this).SMSLog(appManager.getUserKey(),appManager.getTPin());
                    } catch (Exception e) {
                        // The exception text, such as "java.io.IOException: ...", usually matches
                        // none of the checks below and is shown as is by the final else.
                        result = e.toString();
                    }
                    return null;
                }

                protected void onPostExecute(String result2) {
                    loadingDialog.dismiss();
                    Log.e(TAG,"Result from SMSLog : "+result);
                    // The prefix tests run in this order, so a reply is handled by the first one
                    // it matches. For example, "100[{...}]" reaches the success branch, and
                    // substring(3) leaves "[{...}]".
                    if(result.startsWith("Error")){
                        ShowSnackBar("Unable to complete your transactions!");
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin!");
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar("Invalid Input!");
                    } else if(result.startsWith("COMMERROR")){
                        ShowSnackBar("Unable to communicate with server");
                    } else if(result.startsWith("100")){
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        // The stripped text is saved even when it is "[]" or fails to parse.
                        // showNoInternet later uses the saved time as the last sync date.
                        sql.InsertInSmsLog(result, AppManager.getCurrentMilli());
                        super.onPostExecute(result2);
                    }
                    else {
                        ShowSnackBar(result);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG,"error from GetTransactionsLastFifty : "+e.toString());
        }
    }



    /**
     * Anchored to the root layout, and the text is recoloured with the primary colour. Each call
     * replaces the snackbar field.
     */
    private void ShowSnackBar(String errorMsg) {
        snackbar = Snackbar.make(mainLayout, errorMsg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void GetDataFromJSON(String result2) {
        try{
            // On empty input the previous rows stay in the list, and the adapter is not notified.
            if (result2.equals("") || result2.equals("[]")) {
                ShowSnackBar("No Transaction available");
                return;
            }
            // A missing key or a non-array string throws and goes to the catch below. Rows added
            // before the failure stay in the list, and the catch notifies the adapter.
            JSONArray jsonArray = new JSONArray(result2);
            // Each load, including one triggered by RETRY after the cached rows, replaces the
            // rows shown.
            sMSDetailsArrayList.clear();
            // Each element must be an object with the string keys Time, SMS, Response and Status.
            // Otherwise getJSONObject or getString throws.
            for (int i = 0; i < jsonArray.length(); i++) {
                SMSDetails sMSDetails = new SMSDetails();
                JSONObject json_data = jsonArray.getJSONObject(i);
                sMSDetails.setTime(json_data.getString("Time"));
                sMSDetails.setSMS(json_data.getString("SMS"));
                sMSDetails.setResponse(json_data.getString("Response"));
                sMSDetails.setStatus(json_data.getString("Status"));
                sMSDetailsArrayList.add(sMSDetails);
            }

            adpater.notifyDataSetChanged();
        } catch (Exception ee) {
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + ee.toString());
        }
    }

    private void showNoInternet() {
        // Without any earlier sync, no offline snackbar is shown at all.
        if(sql.getLastSmsLogDate().equals("")){
            return;
        }
        snackbar = Snackbar.make(mainLayout, "No internet connection! Last Synced : "+AppManager.getDateTime(sql.getLastSmsLogDate()), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The connection is checked again on tap. If it is still down, a fresh
                        // snackbar is built, so RETRY stays offered.
                        if (appManager.isNetworkAvailable()) {
                            snackbar.dismiss();
                            // This goes through showTransactionLog again, so the one-second delay
                            // applies before the request.
                            showTransactionLog();
                        } else {
                            showNoInternet();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Has no list of its own. It reads the activity's sMSDetailsArrayList, and its view fields are
     * scratch references that are reassigned on every getView call.
     */
    private class SmsLogAdpater extends  BaseAdapter{
        LayoutInflater inflater;
        TextView time, sms, response, status;
        LinearLayout statusLayout;

        public SmsLogAdpater(Context context){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {return sMSDetailsArrayList.size(); }

        @Override
        public Object getItem(int position) { return sMSDetailsArrayList.get(position); }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try{
                final SMSDetails sMSDetails = sMSDetailsArrayList.get(position);
                // Reuses a recycled row view when the ListView supplies one and inflates a new one
                // only otherwise. The view lookups below run either way.
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.sms_log_layout, null);
                }
                time = convertView.findViewById(R.id.sms_log_time);
                sms = convertView.findViewById(R.id.sms_log_sms);
                response = convertView.findViewById(R.id.sms_log_response);
                statusLayout = convertView.findViewById(R.id.sms_log_statusLayout);
                status = convertView.findViewById(R.id.sms_log_status);
                time.setText(sMSDetails.getTime());
                sms.setText(sMSDetails.getSMS());
                response.setText(sMSDetails.getResponse());
                // The comparison ignores case, so "Success" and "SUCCESS" both give green. Any
                // other status, such as "PENDING", gets a white background.
                if (sMSDetails.getStatus().toUpperCase().equals("SUCCESS")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                } else if (sMSDetails.getStatus().toUpperCase().equals("FAILED")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (sMSDetails.getStatus().toUpperCase().equals("REFUND")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                } else {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
                status.setText(sMSDetails.getStatus());
                return convertView;
            }catch (Exception e){
                Log.e(TAG," Error while SmsLogAdpater (getView) : "+e.toString());
            }
            return null;
        }
    }

    /**
     * Plain holder for one log row, filled by GetDataFromJSON from the JSON keys Time, SMS,
     * Response and Status.
     */
    private class SMSDetails{
        String Time, SMS, Response, Status;

        public void setResponse(String response) {
            Response = response;
        }

        public void setSMS(String SMS) {
            this.SMS = SMS;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public void setTime(String time) {
            Time = time;
        }

        public String getResponse() {
            return Response;
        }

        public String getSMS() {
            return SMS;
        }

        public String getStatus() {
            return Status;
        }

        public String getTime() {
            return Time;
        }
    }
}
