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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * BankIt pipe hub: lists the beneficiaries of the sender in "SenderMobile". A tap on a row opens
 * BankItTransferMoneyActivity for that beneficiary with this screen's amount and channel; "Add
 * beneficiary" opens BankItAddbenefActivity, and its RESULT_OK reloads the list.
 */
public class BankItMoneyTransferActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    private static final int ADD_BENEFICIARY = 115;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private ListView beneficiaryListView;
    private BeneficiaryAdapter adapter;
    private ArrayList<Beneficiary> beneficiaryArrayList;
    private String mobile, amount, channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_money_transfer);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        // get the intent values
        if (getIntent().getStringExtra("SenderMobile") == null) {
            Log.e(TAG, "Extras not found");
            finish();
            return;
        }
        mobile = getIntent().getStringExtra("SenderMobile");
        amount = getIntent().getStringExtra("amount");
        channel = getIntent().getStringExtra("channel");
        String moneyLimit = getIntent().getStringExtra("moneyLimit");

        loadingDialog = new LoadingDialog(BankItMoneyTransferActivity.this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.mainLayout);
        TextView senderMobile = findViewById(R.id.senderMobile);
        senderMobile.setText(mobile);
        // The limit comes only from PipeTransferActivity; after a new registration it is "".
        if (moneyLimit != null && moneyLimit.length() > 0) {
            TextView limit = findViewById(R.id.moneyLimit);
            limit.setText(getString(R.string.rupoee) + " " + moneyLimit);
        } else {
            findViewById(R.id.moneyLimitLayout).setVisibility(View.GONE);
        }
        Button addBeneficiary = findViewById(R.id.addBeneficiary);
        addBeneficiary.setOnClickListener(v -> startActivityForResult(
                new Intent(BankItMoneyTransferActivity.this, BankItAddbenefActivity.class)
                        .putExtra("SenderMobile", mobile), ADD_BENEFICIARY));

        beneficiaryArrayList = new ArrayList<Beneficiary>();
        adapter = new BeneficiaryAdapter(getApplicationContext());
        beneficiaryListView = findViewById(R.id.beneficiaryList);
        beneficiaryListView.setAdapter(adapter);
        beneficiaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Beneficiary beneficiary = beneficiaryArrayList.get(position);
                Intent intent = new Intent(BankItMoneyTransferActivity.this, BankItTransferMoneyActivity.class);
                intent.putExtra("benefName", beneficiary.Name);
                intent.putExtra("bankName", beneficiary.BankName);
                intent.putExtra("Code", beneficiary.Code);
                intent.putExtra("AccountNumber", beneficiary.AccountNumber);
                intent.putExtra("CustomerMobile", mobile);
                intent.putExtra("Ifsc", beneficiary.Ifsc);
                intent.putExtra("amount", amount);
                intent.putExtra("channel", channel);
                // BankItTransferMoneyActivity hands its whole extras on to
                // BankItTransferConfirmActivity, which sends these two with BankItTransferMoneyNEW.
                intent.putExtra("remitterMobile", mobile);
                intent.putExtra("transferRequestFrom", "BANKIT");
                startActivity(intent);
            }
        });
        // get data
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetBeneficiaryList();
            }
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(BankItMoneyTransferActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen sets RESULT_OK only after a beneficiary was added.
        if (requestCode == ADD_BENEFICIARY && resultCode == RESULT_OK) {
            GetBeneficiaryList();
        }
    }

    /**
     * Fetches the sender's BankIt beneficiaries ("100" + JSON array) and shows them. With no
     * network it shows a snackbar and sends no request.
     */
    private void GetBeneficiaryList() {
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
                    WebServices webServices = new WebServices(getApplicationContext());
                    result = webServices.BankItGetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), mobile);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from BankItGetBeneficiaryList : " + result);
                if (result.startsWith("Error") || result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("100")) {
                    GetJSONFromResult(result.substring(3));
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Replaces the list with the rows of the array. A parse error is logged and leaves the list
     * empty.
     */
    private void GetJSONFromResult(String JSONResult) {
        beneficiaryArrayList.clear();
        try {
            JSONArray jsonArray = new JSONArray(JSONResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Beneficiary beneficiary = new Beneficiary();
                beneficiary.Code = jsonObject.getString("BenefCode");
                beneficiary.Name = jsonObject.getString("BenefName");
                beneficiary.BankName = jsonObject.getString("BankName");
                beneficiary.AccountNumber = jsonObject.getString("AccountNumber");
                beneficiary.Ifsc = jsonObject.getString("IFSC");
                beneficiaryArrayList.add(beneficiary);
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromResult " + e.toString());
        }
        adapter.notifyDataSetChanged();
        if (beneficiaryArrayList.isEmpty()) {
            ShowSnackBar("No beneficiary yet. Add Beneficiary");
        }
    }

    private class Beneficiary {
        String Code, Name, BankName, AccountNumber, Ifsc;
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
                convertView = inflater.inflate(R.layout.bank_it_beneficiary_row, parent, false);
            }
            Beneficiary beneficiary = beneficiaryArrayList.get(position);
            ((TextView) convertView.findViewById(R.id.benef_name)).setText(beneficiary.Name);
            ((TextView) convertView.findViewById(R.id.benef_bank_name)).setText(beneficiary.BankName);
            ((TextView) convertView.findViewById(R.id.benef_account)).setText(beneficiary.AccountNumber);
            ((TextView) convertView.findViewById(R.id.benef_ifsc)).setText(beneficiary.Ifsc);
            convertView.findViewById(R.id.benef_source).setVisibility(View.GONE);
            return convertView;
        }
    }

    private void ShowSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
