/*
 * Shows product margins fetched from the server, and falls back to the last reply cached in Sql
 * when there is no network. showTransactionLog either schedules Mymargins one second later or
 * loads the cached text through the same GetDataFromJSON and offers a retry snackbar. On a "100"
 * reply, Mymargins parses the payload and then caches it with the current time. GetDataFromJSON
 * replaces the contents of marginDetailsArrayList, which the adapter reads directly, adds two
 * fixed rows after the server's, and notifies the adapter. onDestroy cancels both a pending post
 * and a running task.
 */
package com.bramerel.payism.superdist;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperMarginActivity extends AppCompatActivity {
    private ListView logListView;
    private Toolbar myToolbar;
    private MarginAdpater adpater;
    /**
     * Display order is the server rows first, then the two fixed rows; each parse that gets past
     * the empty check rebuilds the list from scratch.
     */
    private ArrayList<MarginDetails> marginDetailsArrayList;

    private String TAG = "SuperMarginActivity ";
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private AppManager appManager;
    private Snackbar snackbar;
    /**
     * Local store for the last margin payload and the time it was saved; it is read when offline
     * and written after each "100" reply.
     */
    private Sql sql;
    private final Handler handler = new Handler();
    /**
     * Kept so onDestroy can cancel it; it holds only the most recently started task.
     */
    private AsyncTask<String, Integer, String> marginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_margin);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(this.myToolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        sql = new Sql(getApplicationContext());

        logListView = (ListView) findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_super_margin);
        adpater = new MarginAdpater(getApplicationContext());
        // Assigned before setAdapter because the ListView calls getCount right away, and getCount
        // reads this field.
        marginDetailsArrayList = new ArrayList<>();

        logListView.setAdapter(adpater);

        showTransactionLog();

    }

    @Override
    protected void onDestroy() {
        // Removes a fetch still waiting out its one-second delay, including one scheduled from the
        // retry action.
        handler.removeCallbacksAndMessages(null);
        if (marginTask != null) {
            // cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
            // so no list or snackbar work runs on the destroyed activity.
            marginTask.cancel(true);
        }
        // Dismissed here as well, because a cancelled task never reaches the dismiss in
        // onPostExecute.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog() {
        // Checked once per call; the retry action in showNoInternet checks again before calling
        // back in.
        if (appManager.isNetworkAvailable()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Mymargins();
                }
            }, 1000);
        } else {
            // Cached rows are drawn first, then the offline snackbar; if no sync date is stored,
            // showNoInternet shows nothing.
            GetDataFromJSON(sql.getLastMarginLog());
            showNoInternet();
        }
    }

    /**
     * Method to get product margins from server
     */
    private void Mymargins() {
        try {
            // execute returns the task itself, which is how marginTask gets it; result lives in a
            // field because doInBackground returns null.
            marginTask = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(String... params) {
                    try {
                        // Any exception becomes its toString text, which normally matches none of
                        // the checks below and is shown as is by the last branch.
                        result = new WebServices(SuperMarginActivity.this).SuperDistributorShowProductMargin(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // The dialog closes before any outcome is reported.
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from Mymargins : " + result);

                    // Tests run top to bottom and the first match wins; any reply that is not a
                    // known form is shown verbatim.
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
                         * Result is "100" followed by a JSON array of product margins
                         */
                        result = result.substring(3);
                        // GetDataFromJSON catches its own errors, so the next line caches the
                        // payload whether or not it parsed; an empty payload is cached too.
                        GetDataFromJSON(result);
                        // The cached text has no "100" prefix, which is the form GetDataFromJSON
                        // expects when it reads the cache back offline.
                        sql.InsertInMarginLog(result, AppManager.getCurrentMilli());
                        super.onPostExecute(s);
                    } else {
                        ShowSnackBar(result);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }

    }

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
                // For an empty payload the list is not cleared, the rows already shown stay, and
                // no fixed rows are added.
                ShowSnackBar(getString(R.string.No_Transaction_available));
                return;
            }
            // Replace any rows shown earlier (e.g. cached ones) instead of appending to them
            marginDetailsArrayList.clear();
            // Text that is not an array, or an object missing any of the six keys, throws. The
            // list then keeps the rows added so far, the fixed rows are not added and the catch
            // notifies the adapter.
            JSONArray jsonArraySearch = new JSONArray(s);
            // After the clear, row i lands at index i, and the fixed rows follow at length and
            // length+1; three server rows put them at 3 and 4.
            for (int i = 0; i < jsonArraySearch.length(); i++) {
                MarginDetails marginDetails = new MarginDetails();
                JSONObject jsonObject = jsonArraySearch.getJSONObject(i);

                marginDetails.setProdMargin(jsonObject.getString("ProdMargin"));
                marginDetails.setProdMarginDistributor(jsonObject.getString("ProdMarginDistributor"));

                marginDetails.setProdMarginCnF(jsonObject.getString("ProdMarginCnF"));
                marginDetails.setProdName(jsonObject.getString("ProdName"));
                marginDetails.setOurProdCode(jsonObject.getString("OurProdCode"));
                marginDetails.setProdCategory(jsonObject.getString("ProdCategory"));

                marginDetailsArrayList.add(marginDetails);

            }

            // Built in code rather than taken from the reply; the tier texts go into ProdMargin
            // and OurProdCode so they appear where the adapter shows margin and code, and the
            // unused fields are set to "0".
            MarginDetails marginDetails = new MarginDetails();
            // The adapter adds " %" to this, so it reads "Above 1500 ->0.60 %".
            marginDetails.setProdMargin("Above 1500 ->0.60");
            marginDetails.setProdMarginDistributor("0");
            marginDetails.setProdMarginCnF("0");
            marginDetails.setProdName("Money Transfer");
            marginDetails.setOurProdCode("Upto 1500 -> Rs. 10/-");
            marginDetails.setProdCategory("0");
            marginDetailsArrayList.add(marginDetails);

            MarginDetails marginDetails2 = new MarginDetails();
            marginDetails2.setProdMargin("Above 4000 -> 0.30");
            marginDetails2.setProdMarginDistributor("0");
            marginDetails2.setProdMarginCnF("0");
            marginDetails2.setProdName("Electricity Bill");
            marginDetails2.setOurProdCode("Upto 4000 -> Rs. 5/-");
            marginDetails2.setProdCategory("0");
            marginDetailsArrayList.add(marginDetails2);

            // Notify Properly that data has been changed
            adpater.notifyDataSetChanged();
        } catch (Exception e) {
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * Holder for one product margin: six strings, each filled from the JSON key of the same name.
     */
    private class MarginDetails {
        String ProdName;
        String OurProdCode;
        String ProdCategory;
        String ProdMargin;
        String ProdMarginCnF;
        String ProdMarginDistributor;

        public void setProdName(String ProdName) {
            this.ProdName = ProdName;
        }

        public void setOurProdCode(String OurProdCode) {
            this.OurProdCode = OurProdCode;
        }

        public void setProdCategory(String ProdCategory) {
            this.ProdCategory = ProdCategory;
        }

        public void setProdMargin(String ProdMargin) {
            this.ProdMargin = ProdMargin;
        }

        public void setProdMarginCnF(String ProdMarginCnF) {
            this.ProdMarginCnF = ProdMarginCnF;
        }

        public void setProdMarginDistributor(String ProdMarginDistributor) {
            this.ProdMarginDistributor = ProdMarginDistributor;
        }

        public String getProdName() {
            return ProdName;
        }

        public String getOurProdCode() {
            return OurProdCode;
        }

        public String getProdCategory() {
            return ProdCategory;
        }

        public String getProdMargin() {
            return ProdMargin;
        }

        public String getProdMarginCnF() {
            return ProdMarginCnF;
        }

        public String getProdMarginDistributor() {
            return ProdMarginDistributor;
        }
    }

    /**
     * Draws each MarginDetails into margin_layout from its product name, code and margin, plus an
     * image picked by product name; category and the CnF and distributor margins are stored but
     * not shown here.
     */
    private class MarginAdpater extends BaseAdapter {
        LayoutInflater inflater;
        TextView prodName, prodCode, margin;
        ImageView prodImage;

        /**
         * @param context Create contstructor to Inflate Layout
         */
        public MarginAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return marginDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return marginDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                MarginDetails margin_details = marginDetailsArrayList.get(position);

                // Only a missing view is inflated; a recycled one is reused.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.margin_layout, null);
                }

                // Looked up on every call because a recycled view may have shown any earlier row.
                prodName = convertView.findViewById(R.id.margin_product);
                prodCode = convertView.findViewById(R.id.margin_product_code);
                margin = convertView.findViewById(R.id.margin_margin);
                prodImage = convertView.findViewById(R.id.margin_operator_image);

                prodName.setText(margin_details.getProdName());
                prodCode.setText(margin_details.getOurProdCode());
                // The margin string is shown as given with " %" added, so "2.5" reads "2.5 %".
                margin.setText(margin_details.getProdMargin()+" %");

                // The image is chosen by product name, so the fixed "Money Transfer" and
                // "Electricity Bill" rows go through the same lookup; a new switcher is made for
                // each row drawn.
                prodImage.setImageDrawable(
                        new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(margin_details.getProdName()));

                return convertView;
            } catch (Exception e) {
                Log.e(TAG, " Error while MarginAdpater (getView) : " + e.toString());
            }
            return null;
        }
    }

    /**
     * Builds the offline snackbar from the stored sync time; if no date has been stored, it
     * returns without showing anything.
     */
    private void showNoInternet() {
        if (sql.getLastMarginLogDate().equals("")) {
            return;
        }
        // The stored time is passed through AppManager.getDateTime and placed after "Last Synced :
        // ".
        snackbar = Snackbar
                .make(mainLayout, "No internet connection! Last Synced : " + AppManager.getDateTime(sql.getLastMarginLogDate()), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a network, this snackbar closes and showTransactionLog schedules a
                        // new fetch; without one, a fresh offline snackbar replaces this one.
                        if (appManager.isNetworkAvailable()) {
                            snackbar.dismiss();
                            showTransactionLog();
                        } else {
                            showNoInternet();
                        }
                    }
                });
        // The action text is red and the message text uses colorAccent, unlike ShowSnackBar, which
        // uses colorPrimary.
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
