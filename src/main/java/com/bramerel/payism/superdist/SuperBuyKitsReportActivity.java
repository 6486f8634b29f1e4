/*
 * Shows a list of kit purchases fetched from the server. onCreate sets up the list, then
 * showTransactionLog checks the network and, after a one-second delay on a Handler, runs
 * LastKitReport. LastKitReport fetches the report in the background, maps known error replies to
 * snackbars, and passes a "100"-prefixed reply to GetDataFromJSON. GetDataFromJSON parses the JSON
 * array into BuyKitReport objects, appends them to the shared buyKitReportArrayList and notifies
 * the inner adapter, which reads that same list to draw each row.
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

public class SuperBuyKitsReportActivity extends AppCompatActivity {

    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    private ListView kitReportListView;
    private String TAG = "SrBuyKitsReportActivity";
    /**
     * Reads buyKitReportArrayList directly for its count and rows, so the list and this adapter
     * must change together.
     */
    private LastTransfersAdapater adpater;
    private Toolbar myToolbar;
    /**
     * Shared between GetDataFromJSON, which appends, and the adapter, which reads.
     */
    private ArrayList<BuyKitReport> buyKitReportArrayList;
    /**
     * Runs the delayed fetch on the main thread; onDestroy clears it so a pending fetch does not
     * start after the screen is gone.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_buy_kits_report);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        kitReportListView = findViewById(R.id.kitReportListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_last_transfer);
        adpater = new LastTransfersAdapater(getApplicationContext());
        // Created before setAdapter, so the list exists by the time the ListView first asks the
        // adapter for its count.
        buyKitReportArrayList = new ArrayList<>();
        kitReportListView.setAdapter(adpater);
        showTransactionLog();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private  void showTransactionLog(){
        if (appManager.isNetworkAvailable()){
            // The fetch begins 1000 ms after the network check; if the network is down, a snackbar
            // shows and no fetch is scheduled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LastKitReport();
                }
            },1000);
        }
        else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }

    }

    private void LastKitReport() {
        try {
            new AsyncTask<String, Integer, String>() {

                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // Sends the stored user key and the TPin held by AppManager, so the user
                        // is not asked for one here.
                        result = new WebServices(SuperBuyKitsReportActivity.this).SuperDistributorBuyKitsReport(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    // Returns null; onPostExecute reads the result field instead.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from SuperKitReport : " + result);
                    // Checks run in order: an "Error" prefix, the exact replies "Invalid TPin" and
                    // "Invalid Input", a "COMMERROR" prefix, then the "100" success prefix. Any
                    // other reply is shown as-is in a snackbar.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }

                    else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }
                    else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }

                    else if (result.startsWith("100")) {
                        // strip the "100" status prefix before the JSON payload
                        result = result.substring(3);
                        // For a reply of "100[{...}]" this passes "[{...}]"; a bare "100" passes
                        // "", which GetDataFromJSON reports as no purchases.
                        GetDataFromJSON(result);
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();



        } catch (Exception e) {
            Log.e(TAG, "error from LastSuperKitReport : " + e.toString());
        }

    }

    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Expects a JSON array of objects with eight string fields. An empty string shows "No Kits
     * Purchased" and leaves the list unchanged.
     */
    private void GetDataFromJSON(String result) {
        try {
            if (result.equals("")) {
                ShowSnackBar("No Kits Purchased");
            }

            else {
                JSONArray jsonArray = new JSONArray(result);
                // Rows are gathered in a temporary list and added only after the loop, so if any
                // object lacks a field, getString throws, the error is logged and no rows from
                // this reply appear.
                ArrayList<BuyKitReport> parsed = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    BuyKitReport buyKitReport = new BuyKitReport();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    buyKitReport.setUserID(obj.getString("UserID"));
                    buyKitReport.setNoOfKits(obj.getString("NoOfKits"));
                    buyKitReport.setKitRate(obj.getString("KitRate"));
                    buyKitReport.setUserRole(obj.getString("UserRole"));
                    buyKitReport.setBalBefore(obj.getString("BalBefore"));
                    buyKitReport.setPurchaseAmount(obj.getString("PurchaseAmount"));
                    buyKitReport.setBalAfter(obj.getString("BalAfter"));
                    buyKitReport.setPurchaseDate(obj.getString("PurchaseDate"));
                    parsed.add(buyKitReport);
                }
                // Appends rather than replaces, then notifies the adapter so the ListView redraws.
                buyKitReportArrayList.addAll(parsed);
                adpater.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while FromJSON:" + e.toString());
        }
    }

    /**
     * Binds each BuyKitReport to a super_last_kits_report row; the TextView fields are looked up
     * again on every getView call.
     */
    private class LastTransfersAdapater extends BaseAdapter {

        LayoutInflater inflater;
        TextView UserID, NoOfKits, KitRate, BalBefore, PurchaseAmount, BalAfter, purchaseDate;

        public LastTransfersAdapater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return buyKitReportArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return buyKitReportArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            try {
                BuyKitReport buyKit = buyKitReportArrayList.get(i);
                // Reuses the recycled row view when the ListView supplies one and inflates a new
                // one only when it does not.
                if (view == null) {
                    view = inflater.inflate(R.layout.super_last_kits_report, null);
                }
                UserID = view.findViewById(R.id.userID);
                NoOfKits = view.findViewById(R.id.noOfKits);
                KitRate = view.findViewById(R.id.kitRate);
                BalBefore = view.findViewById(R.id.balBefore);
                PurchaseAmount = view.findViewById(R.id.purchaseAmount);
                BalAfter = view.findViewById(R.id.after);
                purchaseDate = view.findViewById(R.id.purchaseDate);
                // Shows the user and role together, for example "U12 (Retailer)" from UserID "U12"
                // and UserRole "Retailer".
                UserID.setText(buyKit.getUserID()+" ("+ buyKit.getUserRole()+")");
                NoOfKits.setText(getString(R.string.no_of_kit)+": "+buyKit.getNoOfKits());
                KitRate.setText(getString(R.string.kit_rate)+": "+buyKit.getKitRate());
                // Balances and amounts are shown exactly as the server sent them, after a label
                // and the rupee string.
                BalBefore.setText(getString(R.string.bal_before)+": "+getString(R.string.rs)+" "+buyKit.getBalBefore());
                PurchaseAmount.setText(getString(R.string.amount)+": "+ getString(R.string.rs)+" "+buyKit.getPurchaseAmount());
                BalAfter.setText(getString(R.string.bal_after)+":   "+getString(R.string.rs)+" "+buyKit.getBalAfter());
                purchaseDate.setText(getString(R.string.date)+": "+ buyKit.getPurchaseDate());
                return view;

            } catch (Exception e) {
                Log.e(TAG, " Error while LastNuyKitAdaptater (getView) : " + e.toString());
                // On any binding error this logs and returns null instead of a view.
                return null;
            }
        }

    }

    /**
     * Holds one report row with every field kept as the server's string, so no numbers are parsed
     * or formatted here.
     */
    private class BuyKitReport{

        String UserID;

        String NoOfKits;
        String KitRate;
        String UserRole;
        String BalBefore;
        String PurchaseAmount;
        String BalAfter;
        String PurchaseDate;

        public void setPurchaseAmount(String purchaseAmount) {
            PurchaseAmount = purchaseAmount;
        }

        public void setBalAfter(String balAfter) {
            BalAfter = balAfter;
        }

        public void setPurchaseDate(String purchaseDate) {
            PurchaseDate = purchaseDate;
        }

        public void setKitRate(String kitRate) {
            KitRate = kitRate;
        }

        public void setNoOfKits(String noOfKits) {
            NoOfKits = noOfKits;
        }

        public void setBalBefore(String balBefore) {
            BalBefore = balBefore;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserRole(String userRole) {
            UserRole = userRole;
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
}
