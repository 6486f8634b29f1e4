/*
 * Shows the user's margin per product in a list. showTransactionLog chooses the source: when
 * online it posts a delayed call to Mymargins, which fetches from the server. When offline it
 * loads the last saved copy from Sql and offers a RETRY snackbar. Both paths end in
 * GetDataFromJSON, which refills marginDetailsArrayList, adds two fixed rows and notifies
 * MarginAdpater. The adapter reads that list directly. A successful fetch is also saved, so the
 * offline path can show it later.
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

public class MarginActivity extends AppCompatActivity {

    private Toolbar myToolbar;
    private AppManager appManager;
    private Sql sql;
    private ListView logListView;
    /**
     * MarginAdpater reads marginDetailsArrayList directly, so every change to that list must be
     * followed by notifyDataSetChanged on this adapter.
     */
    private MarginAdpater adpater;
    private String TAG = "MarginActivity ";
    private ArrayList<MarginDetails> marginDetailsArrayList;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private Snackbar snackbar;
    /**
     * This handler is created with the activity, so it runs its posts on the main thread.
     * onDestroy clears its queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(MarginActivity.this);

        sql = new Sql(getApplicationContext());
        logListView = (ListView) findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(MarginActivity.this, R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout)findViewById(R.id.activity_margin);
        // The adapter is built before the list exists. This works because getCount reads the field
        // only when called, and setAdapter comes after the list is assigned.
        adpater = new MarginAdpater(getApplicationContext());
        marginDetailsArrayList = new ArrayList<>();
        logListView.setAdapter(adpater);

        showTransactionLog();
    }

    @Override
    protected void onDestroy() {
        // Removes a Mymargins call still pending from showTransactionLog, so no fetch starts after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showTransactionLog(){
        // Online: the fetch starts 1000 ms later through the handler. Offline: the saved copy is
        // shown at once, followed by the last-sync snackbar.
        if(appManager.isNetworkAvailable()){
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Mymargins();
                }
            };
            handler.postDelayed(runnable, 1000);
        }else{
            // The saved copy is the JSON that Mymargins stored, with the "100" prefix already
            // removed, so it parses the same way as a fresh answer.
            String result = sql.getLastMarginLog();
            GetDataFromJSON(result);
            showNoInternet();
        }
    }

    /**
     * an API that will return the margins of the user
     */
    private void Mymargins(){
        try{
            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

                String result="";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {

                    try{
                        WebServices services = new WebServices(MarginActivity.this);
                        result = services.Mymargins(appManager.getUserKey(), appManager.getTPin());
                    }catch (Exception e){
                        // The exception text is kept as the result. It matches none of the checks
                        // below, so it reaches the final else and is shown raw in a snackbar.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from Mymargins : " +result);
                    // Known error answers each show their own message, and the list keeps whatever
                    // it held before.
                    if(result.startsWith("Error")){
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    }else if(result.equals("Invalid TPin")){
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    }else if(result.equals("Invalid Input")){
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else if(result.startsWith("COMMERROR")){
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else if(result.startsWith("100")){
                        // The three-character success code is cut off, e.g. "100[{...}]" becomes
                        // "[{...}]". Then the rows are shown and the same stripped JSON is saved
                        // with the current time.
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        sql.InsertInMarginLog(result, AppManager.getCurrentMilli());
                        super.onPostExecute(s);
                    }else {
                        // Any other answer is shown to the user exactly as the server sent it.
                        ShowSnackBar(result);
                    }
                }
            };

            asyncTask.execute();
        }catch (Exception e){
            // This catch covers only creating and starting the task; the task's callbacks run
            // later, outside it.
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    /**
     * Show a snack bar with a text message
     * @param value string to be displayed on the snackbar
     */
    private void ShowSnackBar(String value){
        snackbar = Snackbar.make(mainLayout,value,Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * convert the json string to an object and add the object to a list
     * @param result json string
     */
    private void GetDataFromJSON(String result){
        try{
            // An empty string, e.g. when nothing has been saved yet, shows a message and leaves
            // the list as it was.
            if(result.equals("")){
                ShowSnackBar(getString(R.string.No_Transaction_available));
            }else{
                JSONArray jsonArray = new JSONArray(result);
                // Each load, including one triggered by RETRY after the cached rows, replaces the
                // rows shown.
                marginDetailsArrayList.clear();
                for(int i=0;i<jsonArray.length();i++){
                    MarginDetails marginDetail = new MarginDetails();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws when a key is missing. Parsing then stops, rows added so
                    // far stay, and the catch notifies the adapter.
                    marginDetail.setProdMargin(jsonObject.getString("ProdMargin"));
                    marginDetail.setProdMarginDistributor(jsonObject.getString("ProdMarginDistributor"));
                    marginDetail.setProdMarginCnF(jsonObject.getString("ProdMarginCnF"));
                    marginDetail.setProdName(jsonObject.getString("ProdName"));
                    marginDetail.setOurProdCode(jsonObject.getString("OurProdCode"));
                    marginDetail.setProdCategory(jsonObject.getString("ProdCategory"));
                    marginDetailsArrayList.add(marginDetail);
                }
                // Two fixed rows are added after the server rows on every complete parse, and only
                // when every server row parsed without error.
                MarginDetails moneyTransfer = new MarginDetails();
                // Here the margin field holds text, not a number. getView adds " %", so this row
                // shows "Above 1500 ->0.60 %", with "Upto 1500 -> Rs. 10/-" in the code column.
                moneyTransfer.setProdMargin("Above 1500 ->0.60");
                moneyTransfer.setProdMarginDistributor("0");
                moneyTransfer.setProdMarginCnF("0");
                moneyTransfer.setProdName("Money Transfer");
                moneyTransfer.setOurProdCode("Upto 1500 -> Rs. 10/-");
                moneyTransfer.setProdCategory("0");
                marginDetailsArrayList.add(moneyTransfer);

                MarginDetails ElectricityBill = new MarginDetails();
                ElectricityBill.setProdMargin("Above 4000 -> 0.30");
                ElectricityBill.setProdMarginDistributor("0");
                ElectricityBill.setProdMarginCnF("0");
                ElectricityBill.setProdName("Electricity Bill");
                ElectricityBill.setOurProdCode("Upto 4000 -> Rs. 5/-");
                ElectricityBill.setProdCategory("0");
                marginDetailsArrayList.add(ElectricityBill);
                adpater.notifyDataSetChanged();
            }
        }catch (Exception e){
            // If the JSONArray constructor throws on bad text, clear has not run yet, so the
            // previous rows stay. The adapter is still told to redraw whatever the list holds.
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * this method will show the last sync time of the margins
     */
    private void showNoInternet(){
        // With no sync time saved there is no date to report, so no snackbar is shown.
        if(sql.getLastMarginLogDate().equals("")){
            return;
        }
        snackbar = Snackbar
                .make(mainLayout, "No internet connection!"+" Last Synced : "+AppManager.getDateTime(sql.getLastMarginLogDate()), Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY reloads from the server only if a network is now present.
                        // Otherwise showNoInternet builds and shows this snackbar again.
                        if(appManager.isNetworkAvailable()){
                            snackbar.dismiss();
                            showTransactionLog();
                        }else {
                            showNoInternet();
                        }
                    }
                });

        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Adpater for the ListView used to show the margin data
     */
    private class MarginAdpater extends BaseAdapter{

        /**
         * These fields hold only the views of the row bound most recently; getView looks them up
         * again on every call.
         */
        TextView prodName, prodCode, margin;
        ImageView prodImage;
        LayoutInflater inflater;

        public MarginAdpater(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(int position, View view, ViewGroup parent) {
            try{
                MarginDetails marginDetails = marginDetailsArrayList.get(position);
                // A recycled row view is reused, and a new one is inflated only when none is
                // passed in.
                if(view==null){
                    view = inflater.inflate(R.layout.margin_layout, null);
                }
                prodName = (TextView)view.findViewById(R.id.margin_product);
                prodCode = (TextView)view.findViewById(R.id.margin_product_code);
                margin = (TextView)view.findViewById(R.id.margin_margin);
                prodImage = (ImageView)view.findViewById(R.id.margin_operator_image);

                prodName.setText(marginDetails.getProdName());
                prodCode.setText(marginDetails.getOurProdCode());
                // The margin is shown with " %" after it, whatever its text, e.g. "2.5" shows as
                // "2.5 %".
                margin.setText(marginDetails.getProdMargin()+" %");
                OperatorImageSwitcher operatorImageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                prodImage.setImageDrawable(operatorImageSwitcher.GetOperatorImage(marginDetails.getProdName()));
            }catch (Exception e){
                Log.e(TAG," Error while MarginAdpater (getView) : " + e.toString());
                // If binding fails, the log gets the error and the method returns a null view for
                // that row.
                view = null;
            }
            return view;
        }
    }

    /**
     * Holds one list row as strings. getView reads only the name, the code and the margin; the
     * distributor, CnF and category values are stored but not displayed.
     */
    private class MarginDetails{

        String ProdMargin;
        String ProdMarginDistributor;
        String ProdMarginCnF;
        String ProdName;
        String OurProdCode;
        String ProdCategory;

        public String getProdMargin() {
            return ProdMargin;
        }

        public void setProdMargin(String prodMargin) {
            ProdMargin = prodMargin;
        }

        public String getProdMarginDistributor() {
            return ProdMarginDistributor;
        }

        public void setProdMarginDistributor(String prodMarginDistributor) {
            ProdMarginDistributor = prodMarginDistributor;
        }

        public String getProdMarginCnF() {
            return ProdMarginCnF;
        }

        public void setProdMarginCnF(String prodMarginCnF) {
            ProdMarginCnF = prodMarginCnF;
        }

        public String getProdName() {
            return ProdName;
        }

        public void setProdName(String prodName) {
            ProdName = prodName;
        }

        public String getOurProdCode() {
            return OurProdCode;
        }

        public void setOurProdCode(String ourProdCode) {
            OurProdCode = ourProdCode;
        }

        public String getProdCategory() {
            return ProdCategory;
        }

        public void setProdCategory(String prodCategory) {
            ProdCategory = prodCategory;
        }
    }

}
