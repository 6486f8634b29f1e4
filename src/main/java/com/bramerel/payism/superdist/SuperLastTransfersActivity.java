/*
 * Fetches transfer records from the server with the stored user key and TPin, and shows them in a
 * list. onCreate sets up the toolbar, list and adapter. showTransactionLog then either reports
 * that there is no network or schedules LastTransfers one second later. LastTransfers makes the
 * web call off the main thread and turns the reply's prefix into a snackbar message. On a "100"
 * reply it passes the rest to GetDataFromJSON, which adds parsed rows to lastTransfersArrayList
 * and notifies the adapter that reads that list.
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

public class SuperLastTransfersActivity extends AppCompatActivity {

    private ListView logListView;
    private Toolbar myToolbar;
    /**
     * Reads lastTransfersArrayList directly instead of keeping its own copy, so rows appear only
     * after the list is filled and the adapter is notified.
     */
    private LastTransfersAdpater adpater;
    /**
     * Holds rows in the order the server sent them; only GetDataFromJSON adds to it, and nothing
     * here removes rows.
     */
    private ArrayList<LastTransfers> lastTransfersArrayList;

    private String TAG = getClass().getSimpleName();
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private AppManager appManager;
    private Snackbar snackbar;
    /**
     * Created while the activity is being built, so it posts to the main thread; LastTransfers
     * starts an AsyncTask, which must be executed from that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_last_transfers);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(SuperLastTransfersActivity.this);

        logListView = findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_super_last_transfers);
        adpater = new LastTransfersAdpater(getApplicationContext());
        // Assigned before setAdapter because the ListView asks the adapter for getCount right
        // away, and getCount reads this field.
        lastTransfersArrayList = new ArrayList<>();

        logListView.setAdapter(adpater);

        // Starts the only fetch this screen makes; nothing else calls showTransactionLog, so the
        // list loads once per activity instance.
        showTransactionLog();

    }

    @Override
    protected void onDestroy() {
        // Drops a fetch still waiting out its one-second delay, so LastTransfers does not start
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog() {
        // The connection is checked once, before scheduling; the fetch itself does not check it
        // again.
        if (appManager.isNetworkAvailable()) {
            // The fetch starts 1000 ms after this call rather than right away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LastTransfers();
                }
            }, 1000);
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    /**
     * Method to Get Transpher List from server
     */
    private void LastTransfers() {
        try {
            // The reply is kept in the result field and read in onPostExecute; doInBackground
            // returns null, so the parameter s carries nothing.
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(String... params) {
                    try {
                        // Runs on a worker thread; any exception becomes its toString text, which
                        // normally matches none of the checks below and is shown as is by the last
                        // branch.
                        result = new WebServices(SuperLastTransfersActivity.this).SuperDistributorShowLastTransfersByMe(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Runs on the main thread once the call returns; the dialog closes before any
                    // outcome is reported.
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from LastTransfers : " + result);

                    // Tests run top to bottom and the first match wins, so any reply that is not a
                    // known form ends up shown verbatim in the final branch.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        /*
                         * Result is "100" followed by a JSON array of transfers
                         */
                        result = result.substring(3);
                        // A reply of exactly "100" leaves an empty string here, which
                        // GetDataFromJSON reports as no transactions instead of parsing.
                        GetDataFromJSON(result);
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from LastTransfers : " + e.toString());
        }

    }

    /**
     * Every message on this screen goes through here; it is anchored to the root layout with
     * recoloured text, and the latest snackbar is kept in the snackbar field.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar
                .make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void GetDataFromJSON(String s) {
        try {
            // Adding Data from JSON to Array
            if (s.equals("")) {
                // For an empty payload only the message is shown; the list and adapter are left as
                // they were.
                ShowSnackBar(getString(R.string.No_any_transaction_available));
                return;
            }
            // Text that is not an array, or an object missing any of the ten keys, throws. The
            // error is logged, and the catch notifies the adapter.
            JSONArray jsonArraySearch = new JSONArray(s);
            // Rows are appended, not replaced, so they add to whatever the list already holds.
            for (int i = 0; i < jsonArraySearch.length(); i++) {
                LastTransfers lastTransfers = new LastTransfers();
                JSONObject jsonObject = jsonArraySearch.getJSONObject(i);

                lastTransfers.setUserID(jsonObject.getString("UserID"));
                lastTransfers.setName(jsonObject.getString("Name"));
                lastTransfers.setMobile(jsonObject.getString("Mobile"));
                lastTransfers.setUserRole(jsonObject.getString("UserRole"));

                lastTransfers.setPrevBal(jsonObject.getString("PrevBal"));
                lastTransfers.setAmount(jsonObject.getString("Amount"));
                lastTransfers.setAfterBal(jsonObject.getString("AfterBal"));

                lastTransfers.setType(jsonObject.getString("Type"));
                lastTransfers.setDate(jsonObject.getString("Date"));
                lastTransfers.setRemarks(jsonObject.getString("Remarks"));

                // If object i throws, rows 0 to i-1 stay in the list and are still shown after the
                // catch's notify.
                lastTransfersArrayList.add(lastTransfers);

            }
            // Notify Properly that data has been changed
            adpater.notifyDataSetChanged();
        } catch (Exception e) {
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * Plain holder for one transfer: ten strings, each filled from the JSON key of the same name
     * and read back by the adapter.
     */
    private class LastTransfers {
        String UserID, Name, Mobile, UserRole;
        String PrevBal, Amount, AfterBal;
        String Type, Date, Remarks;

        public void setAmount(String Amount) {
            this.Amount = Amount;
        }

        public void setAfterBal(String AfterBal) {
            this.AfterBal = AfterBal;
        }

        public void setDate(String Date) {
            this.Date = Date;
        }

        public void setMobile(String Mobile) {
            this.Mobile = Mobile;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setPrevBal(String PrevBal) {
            this.PrevBal = PrevBal;
        }

        public void setRemarks(String Remarks) {
            this.Remarks = Remarks;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public void setUserID(String UserID) {
            this.UserID = UserID;
        }

        public void setUserRole(String UserRole) {
            this.UserRole = UserRole;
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

    /**
     * Draws each LastTransfers as one row of last_transfers_layout; the view fields are scratch
     * slots refilled on every getView call, not state kept per row.
     */
    private class LastTransfersAdpater extends BaseAdapter {

        LayoutInflater inflater;

        TextView UserID, Name, Mobile;
        TextView Prev, Amount, After;
        TextView Type, Date, Remarks;
        LinearLayout typeLayout;

        /**
         * @param context Create contstructor to Inflate Layout
         */
        public LastTransfersAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity's list live, so the ListView picks up new rows once
            // notifyDataSetChanged makes it ask again.
            return lastTransfersArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return lastTransfersArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                LastTransfers lastTransfers = lastTransfersArrayList.get(position);

                // A recycled row view is reused as is; only a missing one is inflated, with no
                // parent.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.last_transfers_layout, null);
                }

                // Looked up on every call because a recycled view may have come from any earlier
                // position.
                UserID = convertView.findViewById(R.id.userID);
                Name = convertView.findViewById(R.id.name);
                Mobile = convertView.findViewById(R.id.mobileNumber);

                Prev = convertView.findViewById(R.id.prev);
                Amount = convertView.findViewById(R.id.amount);
                After = convertView.findViewById(R.id.after);

                Type = convertView.findViewById(R.id.type);
                typeLayout  = convertView.findViewById(R.id.typeLayout);
                Date = convertView.findViewById(R.id.date);
                Remarks = convertView.findViewById(R.id.remarks);

                // For example, user id "42" with role "R" reads "42 (R)".
                UserID.setText(lastTransfers.getUserID()+" ("+ lastTransfers.getUserRole()+")");
                Name.setText(lastTransfers.getName());
                // "(+91)" is put in front of the number exactly as the server gave it, so "123"
                // shows as "(+91)123".
                Mobile.setText("(+91)" + lastTransfers.getMobile());

                // Each of the three balances is prefixed with the rs string and a space.
                Prev.setText(getString(R.string.rs) + " " + lastTransfers.getPrevBal());
                Amount.setText(getString(R.string.rs) + " " + lastTransfers.getAmount());
                After.setText(getString(R.string.rs) + " " + lastTransfers.getAfterBal());

                Type.setText(lastTransfers.getType());
                Date.setText(lastTransfers.getDate());
                // Both branches set visibility because a recycled view may still be hidden from an
                // earlier row.
                if(lastTransfers.getRemarks().equals("")) {
                    Remarks.setVisibility(View.GONE);
                } else {
                    Remarks.setVisibility(View.VISIBLE);
                    Remarks.setText("Remarks: "+lastTransfers.getRemarks());
                }

                // Compared case-insensitively, so "Forward" and "FORWARD" both get green; any
                // other type, including an empty one, gets red.
                if(lastTransfers.getType().toLowerCase().equals("forward")){
                    typeLayout.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    typeLayout.setBackgroundColor(getResources().getColor(R.color.red));
                }

                return convertView;
            } catch (Exception e) {
                Log.e(TAG, " Error while LastTransfersAdpater (getView) : " + e.toString());
            }
            return null;
        }
    }

}
