/*
 * Loads the distributor's recent transfers from the web service and lists them. onCreate attaches
 * an adapter over an empty shared list. It then calls showTransactionLog, which either reports
 * that there is no network or posts a one-second delayed call to LastTransfers. That AsyncTask
 * shows the loading dialog and fetches the reply off the main thread. On completion it either
 * shows a snackbar for an error reply or hands a "100"-prefixed payload to GetDataFromJSON, which
 * fills the list and notifies the adapter.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class LastTransferActivity extends AppCompatActivity {

    private Toolbar myToolbar;

    private AppManager appManager;
    private ListView logListView;
    /**
     * Rows shown by the adapter. Only GetDataFromJSON appends to it, and that runs from
     * onPostExecute on the main thread, so the list never changes off that thread.
     */
    private ArrayList<LastTransfers> lastTransfersArrayList;
    private LoadingDialog loadingDialog;
    /**
     * Used as the log tag, trailing space included.
     */
    private String TAG = "LastTransferActivity ";
    private Snackbar snackbar;
    private LinearLayout mainLayout;

    /**
     * Reads lastTransfersArrayList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private LastTransfersAdpater adpater;
    /**
     * Holds the delayed request post so that onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_transfer);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        appManager = new AppManager(getApplicationContext());
        logListView = (ListView) findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout) findViewById(R.id.activity_last_transfer);
        adpater = new LastTransfersAdpater(getApplicationContext());
        lastTransfersArrayList = new ArrayList<>();

        // The adapter is attached while the list is still empty; rows appear only after the fetch
        // completes and notifies it.
        logListView.setAdapter(adpater);
        showTransactionLog();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed post, so LastTransfers is not called after the activity is
        // destroyed if the one-second delay has not yet elapsed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog() {
        // Without a network only a snackbar is shown, no request is scheduled and the list stays
        // empty.
        if(appManager.isNetworkAvailable())
        {

            // The handler field is bound to the main looper, so LastTransfers() and its
            // AsyncTask.execute() run on the UI thread 1000 ms after onCreate.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LastTransfers();
                }
            },1000);
        }
        else
        {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }

    }

    private void LastTransfers() {
        try {
            AsyncTask<String, Integer, String> setAsync = new AsyncTask<String, Integer, String>() {
                // Carries the reply from doInBackground to onPostExecute. doInBackground returns
                // null, so the s parameter is always null and only this field matters.
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Sends the stored user key and TPIN. If the call throws, its toString()
                        // text is stored instead and goes through the same checks in onPostExecute
                        // as a server reply.
                        result = new WebServices(LastTransferActivity.this).DistributorShowLastTransfersByMe(appManager.getUserKey()
                                , appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from LastTransfers : " + result);
                    // Replies are matched in this order: "Error" by prefix, the two Invalid
                    // messages by exact text, "COMMERROR" and "100" by prefix. Anything else is
                    // shown verbatim as the snackbar message.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // Strips the three-character status code. For example, "100[{...}]" leaves
                        // "[{...}]", while a bare "100" leaves an empty string, which
                        // GetDataFromJSON reports as no transactions.
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    } else {
                        ShowSnackBar(result);
                        super.onPostExecute(s);
                    }
                }
            };
            // Started with no parameters, because doInBackground ignores its arguments.
            setAsync.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from LastTransfers : " + e.toString());
        }
    }

    private void ShowSnackBar(String msg) {
        // Anchored to the root layout; the snackbar field keeps only the most recent one.
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // snackbar_text is the material library's own message view inside the snackbar, recoloured
        // here to the primary colour.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Expects a JSON array of objects, each with all ten string keys. getString throws on a
     * missing key and parsing stops there. Rows added before that element stay in the list, and
     * the catch notifies the adapter.
     */
    private void GetDataFromJSON(String result) {
        try {
            if (result.equals("")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
            } else {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    LastTransfers lldt = new LastTransfers();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    lldt.setUserID(jsonObject.getString("UserID"));
                    lldt.setName(jsonObject.getString("Name"));
                    lldt.setMobile(jsonObject.getString("Mobile"));
                    lldt.setUserRole(jsonObject.getString("UserRole"));
                    lldt.setPrevBal(jsonObject.getString("PrevBal"));
                    lldt.setAmount(jsonObject.getString("Amount"));
                    lldt.setAfterBal(jsonObject.getString("AfterBal"));
                    lldt.setType(jsonObject.getString("Type"));
                    lldt.setDate(jsonObject.getString("Date"));
                    lldt.setRemarks(jsonObject.getString("Remarks"));
                    lastTransfersArrayList.add(lldt);
                }
                // The adapter is notified once, after all rows are added. The list is never
                // cleared, so a second call would append after the earlier rows.
                adpater.notifyDataSetChanged();

            }
        } catch (Exception e) {
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * Adapter over the activity's list: position i maps directly to list index i, and getItemId
     * gives 0 for every row, so item ids carry no meaning.
     */
    private class LastTransfersAdpater extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public LastTransfersAdpater(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return lastTransfersArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return lastTransfersArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                LastTransfers lastTransfers = lastTransfersArrayList.get(i);
                // Reuses a recycled row view when the ListView supplies one, so every field below
                // must be set or reset on each call.
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.last_transfers_layout, null);
                }

                TextView UserID, Name, Mobile, Prev, Amount, After, Type, Date, Remarks;
                LinearLayout typeLayout;
                UserID = (TextView) view.findViewById(R.id.userID);
                Name = (TextView) view.findViewById(R.id.name);
                Mobile = (TextView) view.findViewById(R.id.mobileNumber);
                Prev = (TextView) view.findViewById(R.id.prev);
                Amount = (TextView) view.findViewById(R.id.amount);
                After = (TextView) view.findViewById(R.id.after);
                Type = (TextView) view.findViewById(R.id.type);
                typeLayout = (LinearLayout) view.findViewById(R.id.typeLayout);
                Date = (TextView) view.findViewById(R.id.date);
                Remarks = (TextView) view.findViewById(R.id.remarks);

                // Shows the id with the role in brackets; for example, id "D12" with role
                // "Retailer" gives "D12 (Retailer)".
                UserID.setText(lastTransfers.getUserID() + " (" + lastTransfers.getUserRole() + ")");
                Name.setText(lastTransfers.getName());
                // Adds a fixed "(+91)" prefix before the stored mobile number.
                Mobile.setText("(+91)" + lastTransfers.getMobile());
                // Balances and amount are strings shown exactly as received, each after the rs
                // string and a space; no numeric parsing happens.
                Prev.setText(getString(R.string.rs) + " " + lastTransfers.getPrevBal());
                Amount.setText(getString(R.string.rs) + " " + lastTransfers.getAmount());
                After.setText(getString(R.string.rs) + " " + lastTransfers.getAfterBal());
                Type.setText(lastTransfers.getType());
                Date.setText(lastTransfers.getDate());
                // An empty Remarks string hides the remarks line entirely.
                if (lastTransfers.getRemarks().equals("")) {
                    Remarks.setVisibility(View.GONE);
                } else {
                    // recycled rows may have hidden the remarks before
                    Remarks.setVisibility(View.VISIBLE);
                    Remarks.setText("Remarks: "+lastTransfers.getRemarks());
                }

                // Compared case-insensitively: "Forward" or "FORWARD" turns the type strip green,
                // and any other type value turns it red.
                if (lastTransfers.getType().toLowerCase().equals("forward")) {
                    typeLayout.setBackgroundColor(getResources().getColor(R.color.green));
                } else
                    typeLayout.setBackgroundColor(getResources().getColor(R.color.red));

                return view;
            }catch (Exception e)
            {
                Log.e(TAG, " Error while LastTransfersAdpater (getView) : "+e.toString());
                return null;
            }
        }
    }

    /**
     * Plain holder for one JSON row. Each of its ten fields has the same name as its JSON key and
     * keeps the raw string.
     */
    private class LastTransfers {
        String UserID, Name, Mobile, UserRole, PrevBal, Amount, AfterBal, Type, Date, Remarks;

        public void setAmount(String amount) {
            Amount = amount;
        }

        public void setAfterBal(String afterBal) {
            AfterBal = afterBal;
        }

        public void setDate(String date) {
            Date = date;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setPrevBal(String prevBal) {
            PrevBal = prevBal;
        }

        public void setRemarks(String remarks) {
            Remarks = remarks;
        }

        public void setType(String type) {
            Type = type;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserRole(String userRole) {
            UserRole = userRole;
        }

        public String getAmount() {
            return Amount;
        }

        public String getAfterBal() {
            return AfterBal;
        }

        public String getDate() {
            return Date;
        }

        public String getMobile() {
            return Mobile;
        }

        public String getName() {
            return Name;
        }

        public String getPrevBal() {
            return PrevBal;
        }

        public String getRemarks() {
            return Remarks;
        }

        public String getType() {
            return Type;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserRole() {
            return UserRole;
        }
    }
}
