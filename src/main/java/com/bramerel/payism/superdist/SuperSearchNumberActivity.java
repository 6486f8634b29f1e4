/*
 * Looks up the transactions recorded against a customer number typed on this screen and lists
 * them. Tapping the search button checks for input and a network, then an AsyncTask calls the web
 * service off the main thread while a loading dialog is shown. The reply string is sorted by its
 * prefix or exact text: error replies become snackbars, and a reply starting with "100" is parsed
 * into the transaction list. The inner adapter reads that shared list field on every call, so each
 * change must be followed by notifyDataSetChanged to redraw the rows.
 */
package com.bramerel.payism.superdist;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.OperatorImageSwitcher;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.TransactionDetails;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperSearchNumberActivity extends AppCompatActivity {

    /**
     * Simple class name, used as the log tag by every Log call here.
     */
    private String TAG = this.getClass().getSimpleName();

    private LinearLayout mainLayout, searchButton, noLog;
    private EditText number;
    private ListView logListView;

    private LoadingDialog loadingDialog;
    private Sql sql;
    private Snackbar snackbar;
    private AppManager appManager;
    private Toolbar myToolbar;


    private TransLogAdpater adpater;
    /**
     * Shared between GetDataFromJSON, which fills or replaces it, and TransLogAdpater, which reads
     * this field afresh on each call, so a replacement list is picked up once the adapter is
     * notified.
     */
    private ArrayList<TransactionDetails> transactionDetailsArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_search_number);

        /** Setting Toolbar */
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());

        number = findViewById(R.id.number);
        searchButton = findViewById(R.id.searchButton);
        logListView = findViewById(R.id.logListView);
        noLog = findViewById(R.id.noLog);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        logListView = findViewById(R.id.logListView);
        mainLayout = findViewById(R.id.activity_super_search_number);
        // The adapter gets its LayoutInflater from the application context; the list is created
        // before setAdapter because the ListView may call getCount, which reads the list, as soon
        // as it is attached.
        adpater = new TransLogAdpater(getApplicationContext());
        transactionDetailsArrayList = new ArrayList<>();
        logListView.setAdapter(adpater);

        /** Hide the keyboard once a full 10-digit number is typed */
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field rather than s and needs exactly 10 characters, so typing the
                // tenth digit hides the keyboard, while pasting 11 characters at once does not.
                if (number.getText().toString().length() == 10) {
                    hideSoftKeyBoard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a completely empty field is rejected; a field of spaces passes on to the
                // request.
                if (number.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.Please_enter_customer_number));
                } else {
                    if (appManager.isNetworkAvailable()) {
                        hideSoftKeyBoard();
                        showTransactionLog();
                    } else {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The keyboard is hidden before finish so it does not stay open over the previous
            // screen.
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTransactionLog() {
        // Repeats the network check so any caller gets the same guard before the request starts.
        if (appManager.isNetworkAvailable()) {
            GetTransactions();
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    private void GetTransactions() {
        try {
            // The reply is kept in the task's own result field, not returned from doInBackground,
            // so onPostExecute reads result and its s argument is always null.
            new AsyncTask<String, Integer, String>() {

                String result = "", numberString;

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    // The number is read here on the UI thread, so the background step never
                    // touches the EditText.
                    numberString = number.getText().toString();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(SuperSearchNumberActivity.this);
                        // Sends the user key and TPin held by AppManager together with the number;
                        // the call blocks, which is why it runs in doInBackground.
                        result = webServices.SuperDistributorSearchTransaction(appManager.getUserKey(), appManager.getTPin(), numberString);
                    } catch (Exception e) {
                        // Exception text becomes the reply; a qualified name such as
                        // java.net.SocketTimeoutException matches none of the checks below and so
                        // reaches the final branch, which shows the no-log view.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetTransactionsLastFifty : " + result);

                    // Checks run in this order and the first match wins: an "Error" prefix, the
                    // exact texts "Invalid TPin" and "Invalid Input", a "COMMERROR" prefix, then a
                    // "100" prefix carrying the data.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {

                        // The list is made visible before parsing, so an empty or failed parse
                        // still leaves the list view showing rather than noLog.
                        noLog.setVisibility(View.GONE);
                        logListView.setVisibility(View.VISIBLE);

                        GetDataFromJSON(result);

                        super.onPostExecute(s);
                    } else {
                        // Any other reply, including an empty string, hides the list and shows the
                        // no-log view.
                        noLog.setVisibility(View.VISIBLE);
                        logListView.setVisibility(View.GONE);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetTransactionsLastFifty : " + e.toString());
        }
    }

    /**
     * Renders one row per TransactionDetails from the outer activity's list; getItemId gives 0 for
     * every row.
     */
    private class TransLogAdpater extends BaseAdapter {

        LayoutInflater inflater;

        public TransLogAdpater(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactionDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return transactionDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                TransactionDetails details = transactionDetailsArrayList.get(position);

                // Rows are recycled, so every view below is set on each call, visibility and
                // colour included, to keep a reused row from showing an earlier row's state.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.trans_log_layout, null);
                }

                TextView time = (TextView) convertView.findViewById(R.id.translog_time);
                TextView transID = (TextView) convertView.findViewById(R.id.translog_transID);
                TextView custNo = (TextView) convertView.findViewById(R.id.translog_custNo);
                TextView recharge = (TextView) convertView.findViewById(R.id.translog_recharge);
                TextView product = (TextView) convertView.findViewById(R.id.translog_product);
                TextView servCharge = (TextView) convertView.findViewById(R.id.translog_serviceCharge);
                ImageView operatorImage = (ImageView) convertView.findViewById(R.id.translog_operator_image);
                LinearLayout statusLayout = (LinearLayout) convertView.findViewById(R.id.translog_statusLayout);
                LinearLayout complaintLayout = (LinearLayout) convertView.findViewById(R.id.translog_complaintLayout);
                TextView status = (TextView) convertView.findViewById(R.id.translog_status);
                TextView balance = (TextView) convertView.findViewById(R.id.translog_balance);
                TextView operatorID = (TextView) convertView.findViewById(R.id.translog_operatorID);

                time.setText(details.getTimeStamp());
                transID.setText(details.getTransCode());
                custNo.setText(details.getCustomerNumber());
                recharge.setText(getString(R.string.rs) + " " + details.getRechargeAmount());
                product.setText(details.getProdName());
                // The check ignores case, so a product of "neft" or "Imps" shows the margin amount
                // as a service charge; every other product hides that field.
                if (details.getProdName().toUpperCase().equals("IMPS") || details.getProdName().toUpperCase().equals("NEFT")) {
                    servCharge.setText(getString(R.string.rs) + " " + details.getMarginAmount());
                    servCharge.setVisibility(View.VISIBLE);
                } else {
                    servCharge.setText("--");
                    servCharge.setVisibility(View.GONE);
                }

                OperatorImageSwitcher operatorImageSwitcher = new OperatorImageSwitcher(getApplicationContext());
                operatorImage.setImageDrawable(operatorImageSwitcher.GetOperatorImage(details.getProdName()));

                // Status colour ignores case: SUCCESS is dark green, FAILED is red, and any other
                // status is orange; the text is always shown as the server sent it.
                if (details.getStatus().toUpperCase().equals("SUCCESS")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.dark_green));
                    status.setText(details.getStatus());
                } else if(details.getStatus().toUpperCase().equals("FAILED")) {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.red));
                    status.setText(details.getStatus());
                } else {
                    statusLayout.setBackgroundColor(getResources().getColor(R.color.orange));
                    status.setText(details.getStatus());
                }

                balance.setText("Bal. "+getString(R.string.rs)+" "+details.getUserBalAfter());
                operatorID.setText(details.getOperatorID());

                /** Complaints are not offered on this screen */
                complaintLayout.setVisibility(View.GONE);

                return convertView;
            } catch (Exception e) {
                Log.e(TAG, " Error while AppLogAdpater (getView) : " + e.toString());
                return null;
            }
        }
    }


    /**
     * Each call builds a new snackbar on mainLayout, replacing the one held in the field, and
     * recolours its text view with colorAccent before showing it.
     */
    private void ShowSnackBar(String string) {
        snackbar = Snackbar.make(mainLayout, string, Snackbar.LENGTH_LONG);
        TextView t = snackbar.getView().findViewById(R.id.snackbar_text);
        t.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }



    /**
     * Fills the shared list from a reply the caller has already matched to the "100" prefix, so
     * the string always has at least three characters to drop. A non-empty remainder replaces the
     * list with a new one before parsing; if it is not a JSON array, the constructor throws and
     * the catch shows that empty list. Each object must carry every key read below, because
     * getString throws on a missing key. Parsing then stops, and the catch shows only the rows
     * added before the bad object.
     */
    private void GetDataFromJSON(String result) {
        try {
            // This drops the three-character status prefix, so "100[{...}]" becomes "[{...}]"
            // and parses as a JSON array, and a bare "100" becomes "", which empties the list.
            // Any reply whose remainder is not an array is only logged.
            result = result.substring(3);
            if (result.equals("")) {
                // The existing list is cleared in place here, while the branch below swaps in a
                // new list; either way the adapter reads the field, so both redraw correctly.
                transactionDetailsArrayList.clear();
                adpater.notifyDataSetChanged();
                ShowSnackBar("No Transaction available");
            } else {
                transactionDetailsArrayList = new ArrayList<>();
                JSONArray jArr = new JSONArray(result);
                for (int i = 0 ; i < jArr.length(); i++) {

                    TransactionDetails details  = new TransactionDetails();
                    JSONObject object = jArr.getJSONObject(i);

                    details.setSNo(object.getString("SNo"));
                    details.setTransID(object.getString("TransID"));
                    details.setTransCode(object.getString("TransCode"));
                    details.setCustomerNumber(object.getString("CustomerNumber"));
                    details.setRechargeAmount(object.getString("RechargeAmount"));
                    details.setMarginKey(object.getString("MarginKey"));
                    details.setMarginPercent(object.getString("MarginPercent"));
                    details.setMarginAmount(object.getString("MarginAmount"));
                    details.setAmountDeducted(object.getString("AmountDeducted"));
                    details.setUserKey(object.getString("UserKey"));
                    details.setUserMob(object.getString("UserMob"));
                    details.setUserID(object.getString("UserID"));
                    details.setUserBalBefore(object.getString("UserBalBefore"));
                    details.setUserBalAfter(object.getString("UserBalAfter"));
                    details.setProdKey(object.getString("ProdKey"));
                    details.setOurProdCode(object.getString("OurProdCode"));
                    details.setRechargeSource(object.getString("RechargeSource"));
                    details.setProdCodeSend(object.getString("ProdCodeSend"));
                    details.setAPIResponse(object.getString("APIResponse"));
                    details.setOurResponse(object.getString("OurResponse"));
                    details.setTimeStamp(object.getString("TimeStamp"));
                    details.setStatus(object.getString("Status"));
                    details.setComingFrom(object.getString("ComingFrom"));
                    details.setSMSKey(object.getString("SMSKey"));
                    details.setProdName(object.getString("ProdName"));
                    details.setOperatorID(object.getString("OperatorID"));
                    details.setNewStatus(object.getString("NewStatus"));

                    transactionDetailsArrayList.add(details);
                }

                adpater.notifyDataSetChanged();
            }
        } catch (Exception w) {
            // Notifying here makes the ListView show whatever the list holds at the moment parsing
            // failed.
            adpater.notifyDataSetChanged();
            Log.e(TAG, " Error while GetDataFromJSON : " + w.toString());
        }
    }

    private void hideSoftKeyBoard() {
        // With nothing focused there is no window token to use, so the keyboard is left as it is.
        View view = SuperSearchNumberActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)SuperSearchNumberActivity.this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
