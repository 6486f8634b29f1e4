/*
 * Looks up the transaction history for a customer number typed by the retailer and lists it. The
 * search button checks that the field is not empty and that a network is available, then
 * GetTransactions calls the web service off the main thread while a loading dialog is shown. When
 * the call finishes, the reply becomes one of three things: a snackbar message, the "no log"
 * panel, or a JSON parse into transactionDetailsArrayList. TransLogAdpater reads that same list
 * field on every call, so a new list only appears after notifyDataSetChanged.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.TransactionDetails;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNumberActivity extends AppCompatActivity {
    private String TAG = "SearchNumberActivity ";
    private AppManager appManager;
    private EditText number;
    private LoadingDialog loadingDialog;
    private TransLogAdpater adpater;
    /**
     * Shared with TransLogAdpater, which reads this field directly in getCount, getItem and
     * getView. GetDataFromJSON replaces it with a new list rather than clearing it.
     */
    private ArrayList<TransactionDetails> transactionDetailsArrayList;
    private ListView logListView;
    /**
     * noLog is shown in place of the list when the server reports no transactions; mainLayout is
     * the view that every snackbar is attached to.
     */
    private LinearLayout noLog,mainLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_number);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());

        number = findViewById(R.id.number);
        LinearLayout searchButton = findViewById(R.id.searchButton);
        logListView = findViewById(R.id.logListView);
        noLog = findViewById(R.id.noLog);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        logListView = findViewById(R.id.logListView);
        mainLayout = findViewById(R.id.activity_search_number);
        adpater = new TransLogAdpater(getApplicationContext());
        // The list must be non-null before setAdapter on the next line, because the ListView calls
        // getCount, and getCount dereferences this field.
        transactionDetailsArrayList = new ArrayList<>();
        logListView.setAdapter(adpater);
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the keyboard whenever an edit leaves the text at exactly ten characters.
                // Because this runs on every change, deleting back down to ten hides it again.
                if (number.getText().toString().length()==10)
                    appManager.hideSoftKeyBoard(SearchNumberActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The checks run in order: an empty field, then connectivity. Each failure shows a
        // snackbar and stops. showTransactionLog then checks connectivity a second time before the
        // call.
        searchButton.setOnClickListener(v -> {
            appManager.hideSoftKeyBoard(SearchNumberActivity.this);
            if (number.getText().toString().equals("")){
                ShowSnackBar(getString(R.string.Please_enter_customer_number));
                return;
            }

            if (!appManager.isNetworkAvailable()){
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }
            showTransactionLog();
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow hides the keyboard and closes the activity; every other item goes
        // to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog() {
        if (appManager.isNetworkAvailable()) {
            GetTransactions();
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    @SuppressLint("LogNotTimber")
    private void GetTransactions() {
        try {
            // The reply travels through the result field, not through the return value.
            // doInBackground returns null, and onPostExecute ignores its parameter and reads
            // result instead.
            new AsyncTask<String, Integer, String>() {
                String result;
                String numberString;
                @Override

                protected void onPreExecute() {
                    result = "";
                    loadingDialog.show();
                    // Read here, on the UI thread, so that the background step never touches the
                    // EditText.
                    numberString = number.getText().toString();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... sUrl) {
                    try {

                        result = new WebServices(SearchNumberActivity.this).SearchTransactionByCustomerNumber(appManager.getUserKey(), appManager.getTPin(), numberString);
                    } catch (Exception e) {
                        // The exception text replaces the reply. Unless it happens to start with
                        // one of the prefixes tested below, it reaches GetDataFromJSON, where the
                        // JSON parse fails and is logged.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String e) {

                    loadingDialog.dismiss();

                    Log.e(TAG, "Result from GetTransactionsLastFifty : " + result);

                    // The branches are tested in this order. "Error", "COMMERROR" and
                    // "NOTRANSACTION" match as prefixes; "Invalid TPin" and "Invalid Input" must
                    // match exactly. Anything else is treated as a JSON array of transactions. For
                    // example, "COMMERROR timeout" shows the server-communication message, while
                    // "Invalid TPin." falls through to the JSON branch.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    }else if (result.startsWith("NOTRANSACTION")){
                        // Only the visibility changes here. The adapter keeps whatever rows it
                        // held from an earlier search.
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    }else{
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);
                        GetDataFromJSON(result);
                    }
                    super.onPostExecute(e);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }
    /**
     * Every message goes through here. The snackbar is anchored on mainLayout, and its text view
     * is recoloured with colorAccent before it is shown.
     */
    private void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * An empty reply shows a message and leaves the current list untouched. Every key read below
     * is required: a missing one makes getString throw and the remaining rows are skipped; the
     * rows read so far are shown.
     */
    private void GetDataFromJSON(String result) {
        try {
            if (result.equals("")) {
                ShowSnackBar("No Transaction available");
                return;
            }
            TransactionDetails transactionDetails;
            // The list is replaced before parsing. A reply that is not a JSON array therefore
            // leaves an empty list, while an empty reply returns above and keeps the old rows.
            transactionDetailsArrayList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(result);


            // Each element must be a JSON object. Every field is read as a string, so numeric
            // values such as amounts and balances are stored as their text.
            for (int i = 0; i < jsonArray.length(); i++) {
                transactionDetails = new TransactionDetails();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                transactionDetails.setSNo(jsonObject.getString("SNo"));
                transactionDetails.setTransID(jsonObject.getString("TransID"));
                transactionDetails.setTransCode(jsonObject.getString("TransCode"));
                transactionDetails.setCustomerNumber(jsonObject.getString("CustomerNumber"));
                transactionDetails.setRechargeAmount(jsonObject.getString("RechargeAmount"));
                transactionDetails.setMarginKey(jsonObject.getString("MarginKey"));
                transactionDetails.setMarginPercent(jsonObject.getString("MarginPercent"));
                transactionDetails.setMarginAmount(jsonObject.getString("MarginAmount"));
                transactionDetails.setAmountDeducted(jsonObject.getString("AmountDeducted"));
                transactionDetails.setUserKey(jsonObject.getString("UserKey"));
                transactionDetails.setUserMob(jsonObject.getString("UserMob"));
                transactionDetails.setUserID(jsonObject.getString("UserID"));
                transactionDetails.setUserBalBefore(jsonObject.getString("UserBalBefore"));
                transactionDetails.setUserBalAfter(jsonObject.getString("UserBalAfter"));
                transactionDetails.setProdKey(jsonObject.getString("ProdKey"));
                transactionDetails.setOurProdCode(jsonObject.getString("OurProdCode"));
                transactionDetails.setRechargeSource(jsonObject.getString("RechargeSource"));
                transactionDetails.setProdCodeSend(jsonObject.getString("ProdCodeSend"));
                transactionDetails.setAPIResponse(jsonObject.getString("APIResponse"));
                transactionDetails.setOurResponse(jsonObject.getString("OurResponse"));
                transactionDetails.setTimeStamp(jsonObject.getString("TimeStamp"));
                transactionDetails.setStatus(jsonObject.getString("Status"));
                transactionDetails.setComingFrom(jsonObject.getString("ComingFrom"));
                transactionDetails.setSMSKey(jsonObject.getString("SMSKey"));
                transactionDetails.setProdName(jsonObject.getString("ProdName"));
                transactionDetails.setOperatorID(jsonObject.getString("OperatorID"));
                transactionDetails.setNewStatus(jsonObject.getString("NewStatus"));
                transactionDetailsArrayList.add(transactionDetails);
            }
            // The adapter is notified once, after the whole array has been read, rather than once
            // per row.
            adpater.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : "+e.toString());
            adpater.notifyDataSetChanged();
        }
    }
    /**
     * Renders one trans_log_layout row per entry of the activity's transactionDetailsArrayList. It
     * keeps no copy of its own, so it always reflects the current value of that field.
     */
    private class TransLogAdpater extends BaseAdapter {

        LayoutInflater inflater;

        TransLogAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactionDetailsArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return transactionDetailsArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns 0 for every position, so item IDs cannot tell rows apart.
            return 0;
        }

        /**
         * These view fields belong to the adapter, not to each row. getView reassigns all of them
         * from the current row view before using them, so they only ever refer to the last row
         * drawn.
         */
        TextView time, transID, custNo, recharge, product, servCharge, status, balance,operatorID;
        ImageView operatorImage;
        LinearLayout statusLayout,complaintLayout;

        @SuppressLint("LogNotTimber")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try{
                TransactionDetails transactionDetails = transactionDetailsArrayList.get(i);

                // A recycled row view is reused as it is. A new one is inflated only when the
                // ListView passes null.
                if (view==null){
                    view = inflater.inflate(R.layout.trans_log_layout, null);
                }
                time = view.findViewById(R.id.translog_time);
                transID = view.findViewById(R.id.translog_transID);
                custNo = view.findViewById(R.id.translog_custNo);
                recharge = view.findViewById(R.id.translog_recharge);
                product = view.findViewById(R.id.translog_product);
                servCharge = view.findViewById(R.id.translog_serviceCharge);
                operatorImage = view.findViewById(R.id.translog_operator_image);
                statusLayout = view.findViewById(R.id.translog_statusLayout);
                complaintLayout = view.findViewById(R.id.translog_complaintLayout);
                status = view.findViewById(R.id.translog_status);
                balance = view.findViewById(R.id.translog_balance);
                operatorID = view.findViewById(R.id.translog_operatorID);

                time.setText(transactionDetails.getTimeStamp());
                transID.setText(transactionDetails.getTransCode());
                custNo.setText(transactionDetails.getCustomerNumber());
                recharge.setText(String.format("%s %s", getString(R.string.rs), transactionDetails.getRechargeAmount()));
                product.setText(transactionDetails.getProdName());
                // The service charge is shown only for the products IMPS and NEFT, in any letter
                // case, and it shows the margin amount. For example, a product name of "neft"
                // shows "<rs> 5" when MarginAmount is "5"; any other product hides the field.
                if (transactionDetails.getProdName().toUpperCase().equals("IMPS") || transactionDetails.getProdName().toUpperCase().equals("NEFT")){
                    servCharge.setText(String.format("%s %s", getString(R.string.rs), transactionDetails.getMarginAmount()));
                    servCharge.setVisibility(View.VISIBLE);
                }else{
                    servCharge.setText("--");
                    servCharge.setVisibility(View.GONE);
                }
                operatorImage.setImageDrawable(new OperatorImageSwitcher(getApplicationContext()).GetOperatorImage(transactionDetails.getProdName()));
                // The status is upper-cased only for the comparison. SUCCESS gives a green
                // background, FAILED gives red, and any other value, such as "PENDING", gives
                // orange. The label keeps the server's original casing.
                switch (transactionDetails.getStatus().toUpperCase()){
                    case "SUCCESS":
                        statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                        status.setText(transactionDetails.getStatus());
                        break;
                    case "FAILED":
                        statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                        status.setText(transactionDetails.getStatus());
                        break;
                    default:
                        statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                        status.setText(transactionDetails.getStatus());
                        break;
                }

                balance.setText(String.format("Bal. %s %s", getString(R.string.rs), transactionDetails.getUserBalAfter()));
                operatorID.setText(transactionDetails.getOperatorID());
                // The complaint section is hidden on every row.
                complaintLayout.setVisibility(View.GONE);
            }catch (Exception e){
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                return null;
            }
            return view;
        }
    }
}
