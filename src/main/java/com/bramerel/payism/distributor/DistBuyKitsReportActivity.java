/*
 * Shows the distributor's kit purchase history as a list. One second after creation, if a network
 * is available, a background task calls WebServices.DistributorBuyKitsReport with the user key and
 * the stored PIN. The returned string is matched against known error texts. A reply starting with
 * "100" has that prefix stripped and the rest parsed as a JSON array into BuyKitReport rows. The
 * rows are kept in BuyKitReportArrayList, which the inner adapter reads directly, so the list is
 * refreshed by calling notifyDataSetChanged after parsing. The Handler that delays the fetch is
 * cleared in onDestroy.
 */
package com.bramerel.payism.distributor;

import android.annotation.SuppressLint;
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

public class DistBuyKitsReportActivity extends AppCompatActivity {

    private String TAG = "DistKitReportActivity";
    private ListView kitReportListView;
    /**
     * Shared between GetDataFromJSON, which appends to it, and the adapter, which reads it for
     * counts and rows. It must exist before the adapter is attached, and every change needs
     * notifyDataSetChanged.
     */
    private ArrayList<BuyKitReport> BuyKitReportArrayList;
    private AppManager appManager;
    private Snackbar snackbar;
    private LinearLayout mainLayout;
    private Toolbar myToolbar;
    private LoadingDialog loadingDialog;
    private LastTransfersAdapater adpater;
    /**
     * The no-argument Handler binds to the looper of the creating thread, the main thread for an
     * activity, so the delayed fetch starts on the UI thread as AsyncTask.execute requires.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_buy_kits_report);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        appManager = new AppManager(getApplicationContext());
        kitReportListView = findViewById(R.id.kitReportListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_last_transfer);
        adpater = new LastTransfersAdapater(getApplicationContext());
        // Created before setAdapter on the next line, since the ListView may call getCount as soon
        // as the adapter is attached.
        BuyKitReportArrayList = new ArrayList<>();
        kitReportListView.setAdapter(adpater);
        showTransactionLog();
    }

    @Override
    protected void onDestroy() {
        // Drops a fetch still pending from showTransactionLog, so it cannot start after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog() {
        if (appManager.isNetworkAvailable()) {
            // The fetch starts after a fixed 1000 ms delay. With no network, only a snackbar is
            // shown and the list stays empty.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LastKitReport();
                }
            }, 1000);
        } else ShowSnackBar(getString(R.string.No_any_internet_connection_found));
    }

    // GetData From server ...
    private void LastKitReport() {
        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> runner = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices = new WebServices(DistBuyKitsReportActivity.this);
                        // As in DistBuyKitsActivity, the result travels through the result field
                        // because doInBackground returns null.
                        result = webServices.DistributorBuyKitsReport(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String data) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from BuyKitReport : " + result);
                    // Order matters here: prefix and exact checks run top to bottom. Any text not
                    // matched, including exception text from doInBackground, is shown raw in the
                    // last branch.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_Buy_Kit_Report));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // Strips the three-character "100" marker. For example, "100[{...}]"
                        // becomes "[{...}]", and a bare "100" becomes "", which GetDataFromJSON
                        // reports as no transactions.
                        result = result.substring(3);
                        GetDataFromJSON(result);
                    } else ShowSnackBar(result);
                    super.onPostExecute(data);
                }
            };
            runner.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from LastKitReport : " + e.toString());
        }
    }

    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Holds one purchase row. Every value is kept as the string the server sent, so the adapter
     * displays them without any number formatting.
     */
    private class BuyKitReport {
        String UserID, NoOfKits, KitRate, UserRole, BalBefore, PurchaseAmount, BalAfter, PurchaseDate;

        public void setPurchaseAmount(String PurchaseAmount) {
            this.PurchaseAmount = PurchaseAmount;
        }

        public void setBalAfter(String BalAfter) {
            this.BalAfter = BalAfter;
        }

        public void setPurchaseDate(String PurchaseDate) {
            this.PurchaseDate = PurchaseDate;
        }

        public void setKitRate(String KitRate) {
            this.KitRate = KitRate;
        }

        public void setNoOfKits(String NoOfKits) {
            this.NoOfKits = NoOfKits;
        }

        public void setBalBefore(String BalBefore) {
            this.BalBefore = BalBefore;
        }

        public void setUserID(String UserID) {
            this.UserID = UserID;
        }

        public void setUserRole(String UserRole) {
            this.UserRole = UserRole;
        }

        public String getPurchaseAmount() {
            return PurchaseAmount;
        }

        public String getBalAfter() {
            return BalAfter;
        }

        public String getPurchaseDate() {
            return PurchaseDate;
        }

        public String getKitRate() {
            return KitRate;
        }

        public String getNoOfKits() {
            return NoOfKits;
        }

        public String getBalBefore() {
            return BalBefore;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserRole() {
            return UserRole;
        }
    }

    /**
     * A ListView adapter over the outer BuyKitReportArrayList. getItemId returns 0 for every row,
     * so item ids cannot tell rows apart.
     */
    private class LastTransfersAdapater extends BaseAdapter {

        TextView UserID, NoOfKits, KitRate, BalBefore, PurchaseAmount, BalAfter, purchaseDate;
        LayoutInflater inflater;

        /**
         * Built from the application context, so inflated rows take the application theme rather
         * than this activity's.
         */
        public LastTransfersAdapater(Context applicationContext) {
            inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return BuyKitReportArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return BuyKitReportArrayList.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                BuyKitReport kitReports = BuyKitReportArrayList.get(i);
                // A recycled row view is reused when given. The child views are looked up again on
                // every call and are only used within that call.
                if (view == null) {
                    view = inflater.inflate(R.layout.dist_last_kits_report, null);
                }
                UserID = view.findViewById(R.id.userID);
                NoOfKits = view.findViewById(R.id.noOfKits);
                KitRate = view.findViewById(R.id.kitRate);
                BalBefore = view.findViewById(R.id.balBefore);
                PurchaseAmount = view.findViewById(R.id.purchaseAmount);
                BalAfter = view.findViewById(R.id.after);
                purchaseDate = view.findViewById(R.id.purchaseDate);

                // Shows the user id with the role in brackets; for an id "A12" and a role "R" the
                // text is "A12 (R)".
                UserID.setText(kitReports.getUserID() + " (" + kitReports.getUserRole() + ")");
                NoOfKits.setText(getString(R.string.no_of_kit) + ": " + kitReports.getNoOfKits());
                KitRate.setText(getString(R.string.kit_rate) + ": " + kitReports.getKitRate());
                // The three money lines put the R.string.rs label before the value, for example
                // "<bal_before>: <rs> 250".
                BalBefore.setText(getString(R.string.bal_before) + ": " + getString(R.string.rs) + " " + kitReports.getBalBefore());
                PurchaseAmount.setText(getString(R.string.amount) + ": " + getString(R.string.rs) + " " + kitReports.getPurchaseAmount());
                BalAfter.setText(getString(R.string.bal_after) + ":   " + getString(R.string.rs) + " " + kitReports.getBalAfter());
                purchaseDate.setText(getString(R.string.date) + ": " + kitReports.getPurchaseDate());
                return view;
            } catch (Exception e) {
                // Any failure while binding a row is logged, and null is returned for that row.
                Log.e(TAG, " Error while LastNuyKitAdaptater (getView) : " + e.toString());
                return null;
            }
        }
    }

    /**
     * Expects a JSON array of objects with the eight keys read below. Rows are appended to the
     * existing list without clearing it first.
     */
    private void GetDataFromJSON(String JSON) {
        try {
            int JSON_LENGTH;
            // An empty string here means the reply was exactly "100", with no rows.
            if (JSON.equals("")) {
                ShowSnackBar("No Transaction available");
            } else {
                JSONArray data = new JSONArray(JSON);
                for (JSON_LENGTH = 0; JSON_LENGTH < data.length(); JSON_LENGTH++) {
                    BuyKitReport buyKitReport = new BuyKitReport();
                    // getString throws if any of these keys is missing. The catch below still calls
                    // notifyDataSetChanged, so rows already added stay in the list and are shown.
                    JSONObject c = data.getJSONObject(JSON_LENGTH);
                    buyKitReport.setUserID(c.getString("UserID"));
                    buyKitReport.setNoOfKits(c.getString("NoOfKits"));
                    buyKitReport.setKitRate(c.getString("KitRate"));
                    buyKitReport.setUserRole(c.getString("UserRole"));
                    buyKitReport.setBalBefore(c.getString("BalBefore"));
                    buyKitReport.setPurchaseAmount(c.getString("PurchaseAmount"));
                    buyKitReport.setBalAfter(c.getString("BalAfter"));
                    buyKitReport.setPurchaseDate(c.getString("PurchaseDate"));
                    BuyKitReportArrayList.add(buyKitReport);
                }
                adpater.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Still refreshes on failure so that rows parsed before the error are displayed.
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }
}
