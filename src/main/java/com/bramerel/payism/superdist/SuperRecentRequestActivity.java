/*
 * Fetches and lists the super distributor's recent value requests. onCreate sets up the toolbar,
 * the list view and its adapter, then calls showTransactionLog, which checks the network and posts
 * RecentRequest on the handler after one second. RecentRequest runs the web call on an AsyncTask
 * behind a loading dialog. Its onPostExecute maps the reply's prefix to a snackbar message, or on
 * "100" passes the rest to GetDataFromJSON. GetDataFromJSON fills requestDetailsArrayList, which
 * the adapter also reads, and then notifies the adapter. onDestroy drops any fetch still waiting
 * on the handler.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperRecentRequestActivity extends AppCompatActivity {
    private Toolbar myToolbar;
    private AppManager appManager;
    private ListView logListView;
    private LoadingDialog loadingDialog;
    private RelativeLayout mainLayout;
    private Snackbar snackbar;
    /**
     * Evaluated per instance, so the log tag is the runtime class's simple name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Shared between GetDataFromJSON, which appends rows, and RequestAdpater, which reads it for
     * getCount, getItem and getView.
     */
    private ArrayList<RequestDetails> requestDetailsArrayList;
    private RequestAdpater adpater;
    /**
     * Created during field initialisation, so it belongs to the thread that builds the activity.
     * It only carries the delayed fetch posted in showTransactionLog.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_recent_request);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Supplies the network check, user key and TPin that the fetch needs.
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(SuperRecentRequestActivity.this);

        logListView = (ListView) findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_super_margin);

        adpater = new RequestAdpater(getApplicationContext());
        // Must be assigned before the ListView first asks the adapter for getCount, because
        // getCount dereferences this list.
        requestDetailsArrayList = new ArrayList<>();
        logListView.setAdapter(adpater);

        showTransactionLog();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, so a fetch still inside its
        // one-second delay never starts. An AsyncTask that is already running is not affected.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is the up arrow enabled in onCreate; it simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * With a connection, the fetch starts 1000 ms later. Without one, only a snackbar is shown and
     * nothing retries.
     */
    private void showTransactionLog() {
        if (appManager.isNetworkAvailable()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecentRequest();
                }
            }, 1000);
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    private void RecentRequest() {
        try {
            // onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it.
            // The loading dialog is therefore shown and dismissed only from the UI thread.
            AsyncTask<String, Integer, String> recentRequest = new AsyncTask<String, Integer, String>() {
                // Carries the server reply from doInBackground to onPostExecute. doInBackground
                // returns null, so the parameter s is always null.
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(SuperRecentRequestActivity.this);
                        result = webServices.SuperDistributorShowRecentValueRequestsFromAccounts(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        // A thrown exception becomes its toString text, which begins with the
                        // exception class name. That text matches none of the checked prefixes, so
                        // it reaches the last branch and is shown as is.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from RecentRequest : " + result);

                    // The checks run in order: the "Error" prefix, the two exact strings, the
                    // "COMMERROR" prefix, then the "100" success prefix. For example, "100[{...}]"
                    // becomes "[{...}]" after substring(3). A bare "100" becomes "", which
                    // GetDataFromJSON reports as no transactions.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    } else {
                        // Any other reply is shown to the user verbatim.
                        ShowSnackBar(result);
                    }
                }
            };
            recentRequest.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from RecentRequest : " + e.toString());
        }

    }

    /**
     * Appends one row per array element and never clears the list first. Every element must have
     * all nine keys, because getString throws JSONException on a missing key. If that happens,
     * rows parsed before the bad element stay in the list, but the adapter is not notified.
     */
    private void GetDataFromJSON(String customJsonArray) {
        try {
            if (customJsonArray.equals("")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
            } else {
                JSONArray jsonArray = new JSONArray(customJsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    RequestDetails requestDetails = new RequestDetails();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    requestDetails.setRequestID(jsonObject.getString("RequestID"));
                    requestDetails.setFromUserKey(jsonObject.getString("FromUserKey"));
                    requestDetails.setAmount(jsonObject.getString("Amount"));
                    requestDetails.setPaymentMode(jsonObject.getString("PaymentMode"));
                    requestDetails.setRefNo(jsonObject.getString("RefNo"));
                    requestDetails.setReceivingBank(jsonObject.getString("ReceivingBank"));
                    requestDetails.setPaymentDate(jsonObject.getString("PaymentDate"));
                    requestDetails.setTimeStamp(jsonObject.getString("TimeStamp"));
                    requestDetails.setRequestStatus(jsonObject.getString("RequestStatus"));
                    requestDetailsArrayList.add(requestDetails);
                }
                // Makes the ListView call getCount and getView again for the newly added rows.
                adpater.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG , " Error while GetDataFromJSON : "+e.toString());
        }
    }

    /**
     * Anchors the snackbar to the activity's main layout and recolours its message text with the
     * primary colour.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);

        View snackBarLayout = snackbar.getView();
        // snackbar_text is the Material library's id for the message TextView inside the snackbar
        // view.
        TextView textView = (TextView) snackBarLayout.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Renders each RequestDetails as one row of recent_request_layout, reading the activity's
     * shared list.
     */
    private class RequestAdpater extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * These hold only the views of the row currently being bound. They are looked up again on
         * every getView call.
         */
        TextView amount;
        TextView paymentDate;
        TextView requestDate;
        TextView paymentMode;
        TextView refNo;
        TextView status;

        public RequestAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return requestDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return requestDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                RequestDetails requestDetails = requestDetailsArrayList.get(position);
                // A recycled row is reused; otherwise a new one is inflated without a parent.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.recent_request_layout, null);

                amount = (TextView) convertView.findViewById(R.id.amount);
                paymentDate = (TextView) convertView.findViewById(R.id.paymentDate);
                requestDate = (TextView) convertView.findViewById(R.id.requestDate);
                paymentMode = (TextView) convertView.findViewById(R.id.paymentMode);
                refNo = (TextView) convertView.findViewById(R.id.ref);
                status = (TextView) convertView.findViewById(R.id.status);

                amount.setText(getString(R.string.rs) + " " + requestDetails.getAmount());
                paymentDate.setText("Payment : " + requestDetails.getPaymentDate());
                requestDate.setText("Request : " + requestDetails.getTimeStamp());
                paymentMode.setText(requestDetails.getPaymentMode());
                refNo.setText("Ref : " + requestDetails.getRefNo());
                // The comparison ignores case, so "Pending" or "PENDING" shows orange, and any
                // other status shows green. A null status throws, and that exception is caught
                // below.
                if (requestDetails.getRequestStatus().toLowerCase().equals("pending")) {
                    status.setText(requestDetails.getRequestStatus());
                    status.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    status.setText(requestDetails.getRequestStatus());
                    status.setTextColor(getResources().getColor(R.color.green));
                }

                return convertView;
            } catch (Exception e) {
                Log.e(TAG, " Error while RequestAdpater (getView) : " + e.toString());
            }
            // Reached only after an exception in the try block; the ListView then receives null
            // for this row.
            return null;
        }
    }

    /**
     * Holds the nine JSON fields exactly as strings, with no parsing of amount or dates. The
     * adapter displays only some of them.
     */
    private class RequestDetails {
        String RequestID, FromUserKey, Amount, PaymentMode,
                RefNo, ReceivingBank,
                PaymentDate, TimeStamp,
                RequestStatus;

        public void setTimeStamp(String timeStamp) {
            TimeStamp = timeStamp;
        }

        public void setRequestStatus(String requestStatus) {
            RequestStatus = requestStatus;
        }

        public void setRequestID(String requestID) {
            RequestID = requestID;
        }

        public void setRefNo(String refNo) {
            RefNo = refNo;
        }

        public void setAmount(String amount) {
            Amount = amount;
        }

        public void setFromUserKey(String fromUserKey) {
            FromUserKey = fromUserKey;
        }

        public void setPaymentDate(String paymentDate) {
            PaymentDate = paymentDate;
        }

        public void setPaymentMode(String paymentMode) {
            PaymentMode = paymentMode;
        }

        public void setReceivingBank(String receivingBank) {
            ReceivingBank = receivingBank;
        }

        public String getRequestStatus() {
            return RequestStatus;
        }

        public String getRequestID() {
            return RequestID;
        }

        public String getRefNo() {
            return RefNo;
        }

        public String getReceivingBank() {
            return ReceivingBank;
        }

        public String getAmount() {
            return Amount;
        }

        public String getFromUserKey() {
            return FromUserKey;
        }

        public String getPaymentDate() {
            return PaymentDate;
        }

        public String getPaymentMode() {
            return PaymentMode;
        }


        public String getTimeStamp() {
            return TimeStamp;
        }
    }
}
