package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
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
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A money-transfer hub: the beneficiaries of the sender in the extras, loaded a second after the
 * screen opens. A tapped row goes to the hub's transfer screen; a RESULT_OK from a screen the hub
 * started for a result (add or verify a beneficiary) reloads the list. Each hub names its list
 * call, how a row reads and shows, and what a tap and the add button open.
 */
public abstract class BeneficiaryHubActivity<B> extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    private final int layout, rowLayout;
    private final boolean bankItHub;
    protected AppManager appManager;
    protected String senderMobile, amount, channel;
    protected ListView beneficiaryListView;
    protected ArrayList<B> beneficiaryArrayList;
    private BeneficiaryAdapter adapter;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private final Handler handler = new Handler();

    /**
     * bankItHub: the BankIt hubs keep the shown list while they reload and replace it when the
     * reply comes, report an "Error" reply and name an empty list "No beneficiary yet. Add
     * Beneficiary"; the wallet hubs empty the list a second before they reload and pass over an
     * "Error" reply.
     */
    protected BeneficiaryHubActivity(int layout, int rowLayout, boolean bankItHub) {
        this.layout = layout;
        this.rowLayout = rowLayout;
        this.bankItHub = bankItHub;
    }

    /** Shows the header and wires the add button(s); runs once the extras were found. */
    protected abstract void setUpHub();

    /** The list call's name, for the log. */
    protected abstract String listCall();

    /** Makes the list call for the sender. */
    protected abstract String getList(WebServices webServices);

    protected abstract B readBeneficiary(JSONObject jsonObject) throws JSONException;

    protected abstract void showBeneficiary(View row, B beneficiary);

    protected abstract void openBeneficiary(B beneficiary);

    protected String senderMobileExtra() {
        return "SenderMobile";
    }

    /** The JSON of the list in a reply, or null when the reply holds none: "100" + JSON by default. */
    protected String beneficiaryJson(String result) {
        return result.startsWith("100") ? result.substring(3) : null;
    }

    /** What a reply without a list shows: the reply itself by default. */
    protected void showNoList(String result) {
        ShowSnackBar(result);
    }

    protected JSONArray beneficiaryRows(String JSONResult) throws JSONException {
        return new JSONArray(JSONResult);
    }

    /** Runs after a reply filled the list with at least one row. */
    protected void onBeneficiariesShown() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        // get the intent values
        senderMobile = getIntent().getStringExtra(senderMobileExtra());
        if (senderMobile == null) {
            Log.e(TAG, "Extras not found");
            finish();
            return;
        }
        amount = getIntent().getStringExtra("amount");
        channel = getIntent().getStringExtra("channel");
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.mainLayout);
        beneficiaryArrayList = new ArrayList<B>();
        adapter = new BeneficiaryAdapter(getApplicationContext());
        beneficiaryListView = findViewById(R.id.beneficiaryList);
        beneficiaryListView.setAdapter(adapter);
        beneficiaryListView.setOnItemClickListener(
                (parent, view, position, id) -> openBeneficiary(beneficiaryArrayList.get(position)));
        setUpHub();
        // get data
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetBeneficiaryList();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The hubs start for a result only the screens that add or verify a beneficiary, which
        // set RESULT_OK once they did.
        if (resultCode == RESULT_OK) {
            RefreshListView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The wallet hubs' header: the sender's mobile and, when known, the money limit. */
    protected void ShowSender(String moneyLimit) {
        TextView senderMobileView = findViewById(R.id.senderMobile);
        senderMobileView.setText("Sender mobile : " + senderMobile);
        ShowLimit(moneyLimit);
    }

    protected void ShowLimit(String limit) {
        if (limit != null && limit.length() > 0) {
            TextView moneyLimitView = findViewById(R.id.moneyLimit);
            moneyLimitView.setText("Money limit : " + getString(R.string.rs) + " " + limit);
            moneyLimitView.setVisibility(View.VISIBLE);
        }
    }

    /** Shows a beneficiary in a wallet_money_transfer_row. */
    protected void ShowWalletRow(View row, String name, String bank, String account) {
        ((TextView) row.findViewById(R.id.benef_name)).setText(name);
        ((TextView) row.findViewById(R.id.benef_bank)).setText(bank);
        ((TextView) row.findViewById(R.id.benef_account)).setText(account);
    }

    /** Wires a button that opens addScreen for the sender; its RESULT_OK reloads the list. */
    protected void AddBeneficiaryButton(int buttonId, Class<?> addScreen, int requestCode) {
        findViewById(buttonId).setOnClickListener(v -> startActivityForResult(
                addIntent(addScreen), requestCode));
    }

    protected Intent addIntent(Class<?> addScreen) {
        return new Intent(this, addScreen).putExtra("SenderMobile", senderMobile);
    }

    private void GetBeneficiaryList() {
        CallServer(listCall(), this::getList, result -> {
            // validation starts here
            if (result.startsWith("Error") && !bankItHub) {
                return;
            }
            if (ShownAsFailure(result)) {
                return;
            }
            String json = beneficiaryJson(result);
            if (json == null) {
                showNoList(result);
                return;
            }
            // validation ends here
            beneficiaryListView.setVisibility(View.VISIBLE);
            GetJSONFromResult(json);
        });
    }

    /** A server call a hub makes, in the background. */
    protected interface ServerCall {
        String call(WebServices webServices);
    }

    /** What a hub does with a call's reply, on the main thread. */
    protected interface ReplyListener {
        void onReply(String result);
    }

    /** Makes the call in the background behind the loading dialog and hands its reply to onReply. */
    protected void CallServer(final String callName, final ServerCall call, final ReplyListener onReply) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = call.call(new WebServices(getApplicationContext()));
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from " + callName + " : " + result);
                onReply.onReply(result);
                super.onPostExecute(s);
            }
        }.execute();
    }

    /** Shows a hub's dialog under this tag with the String arguments given as name, value, ... */
    protected void ShowDialog(DialogFragment dialog, String tag, String... nameValues) {
        Bundle args = new Bundle();
        for (int i = 0; i < nameValues.length; i += 2) {
            args.putString(nameValues[i], nameValues[i + 1]);
        }
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * Shows the message of an "Error", "COMMERROR", "Invalid Input" or "Invalid TPin" reply and
     * returns true; returns false for any other reply.
     */
    protected boolean ShownAsFailure(String result) {
        if (result.startsWith("Error") || result.startsWith("COMMERROR")) {
            ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
        } else if (result.equals("Invalid Input")) {
            ShowSnackBar(getString(R.string.Invalid_Input));
        } else if (result.equals("Invalid TPin")) {
            ShowSnackBar(getString(R.string.Invalid_TPin));
        } else {
            return false;
        }
        return true;
    }

    private void GetJSONFromResult(String JSONResult) {
        if (bankItHub) {
            beneficiaryArrayList.clear();
        }
        try {
            JSONArray jsonArray = beneficiaryRows(JSONResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                beneficiaryArrayList.add(readBeneficiary(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromResult " + e.toString());
            // A wallet hub leaves the list as the error found it, with the rows read before it.
            if (!bankItHub) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        adapter.notifyDataSetChanged();
        if (beneficiaryArrayList.isEmpty()) {
            ShowSnackBar(bankItHub ? "No beneficiary yet. Add Beneficiary" : "Add Beneficiary");
            return;
        }
        onBeneficiariesShown();
    }

    protected void RefreshListView() {
        if (bankItHub) {
            GetBeneficiaryList();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list only appends, so it is emptied before the reload.
                beneficiaryArrayList.clear();
                adapter.notifyDataSetChanged();
                GetBeneficiaryList();
            }
        }, 1000);
    }

    private class BeneficiaryAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public BeneficiaryAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return beneficiaryArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return beneficiaryArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(rowLayout, parent, false);
            }
            showBeneficiary(convertView, beneficiaryArrayList.get(position));
            return convertView;
        }
    }

    protected void ShowSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
