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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Itz (pipe "SELECT") beneficiaries of one sender, from GetBeneficiaryList. A tapped row opens
 * ItzTransferMoneyActivity; "Add Beneficiary" opens ItzAddbenefActivity and reloads the list when
 * it returns RESULT_OK.
 */
public class ItzMoneyTransferActivity extends AppCompatActivity {
    private static final int ADD_BENEFICIARY = 101;
    private String TAG = this.getClass().getSimpleName();
    private Toolbar myToolbar;
    private AppManager appManager;
    private String senderMobile, senderID, moneyLimit, amount, channel;
    private Snackbar snackbar;
    private ListView beneficiaryListView;
    private TextView moneyLimitView;
    private ArrayList<Beneficiary> beneficiaryArrayList;
    private BeneficiaryAdapter adapter;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_money_transfer);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        // get the intent values
        if (getIntent().getStringExtra("SenderMobile") != null) {
            senderMobile = getIntent().getStringExtra("SenderMobile");
            senderID = getIntent().getStringExtra("SenderID");
            moneyLimit = getIntent().getStringExtra("moneyLimit");
            amount = getIntent().getStringExtra("amount");
            channel = getIntent().getStringExtra("channel");
        } else {
            Log.e(TAG, "Extras not found");
            finish();
            return;
        }
        loadingDialog = new LoadingDialog(ItzMoneyTransferActivity.this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.mainLayout);
        TextView senderMobileView = findViewById(R.id.senderMobile);
        senderMobileView.setText("Sender mobile : " + senderMobile);
        moneyLimitView = findViewById(R.id.moneyLimit);
        ShowLimit(moneyLimit);
        beneficiaryListView = findViewById(R.id.beneficiaryList);
        beneficiaryArrayList = new ArrayList<Beneficiary>();
        adapter = new BeneficiaryAdapter(getApplicationContext());
        beneficiaryListView.setAdapter(adapter);
        // get data
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetBeneficiaryList();
            }
        }, 1000);
        beneficiaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Beneficiary beneficiary = beneficiaryArrayList.get(position);
                Intent intent = new Intent(ItzMoneyTransferActivity.this, ItzTransferMoneyActivity.class);
                intent.putExtra("Name", beneficiary.name);
                intent.putExtra("Mobile", beneficiary.mobile);
                intent.putExtra("Account", beneficiary.account);
                intent.putExtra("Bank", beneficiary.bank);
                intent.putExtra("BeneficiaryId", beneficiary.id);
                intent.putExtra("SenderMobile", senderMobile);
                intent.putExtra("SenderID", senderID);
                intent.putExtra("SenderName", beneficiary.senderName);
                intent.putExtra("amount", amount);
                intent.putExtra("channel", channel);
                startActivity(intent);
            }
        });
        Button addBeneficiary = findViewById(R.id.addBeneficiary);
        addBeneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItzMoneyTransferActivity.this, ItzAddbenefActivity.class);
                intent.putExtra("SenderMobile", senderMobile);
                intent.putExtra("SenderID", senderID);
                startActivityForResult(intent, ADD_BENEFICIARY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_BENEFICIARY && resultCode == RESULT_OK) {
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
                    result = webServices.GetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetBeneficiaryList : " + result);
                // validation starts here
                if (result.startsWith("Error")) {
                    return;
                }
                if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }
                if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                }
                if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                }
                if (!result.startsWith("100")) {
                    beneficiaryListView.setVisibility(View.GONE);
                    ShowSnackBar("Add Beneficiary");
                    return;
                }
                // validation ends here
                beneficiaryListView.setVisibility(View.VISIBLE);
                GetJSONFromResult(result.substring(3));
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Fills the list from "[{IMPSLimit, SenderID, SenderName, BenefID, BenefName, BankName,
     * MobileNumber, AccountNumber, ...}]".
     */
    private void GetJSONFromResult(String JSONResult) {
        try {
            JSONArray jsonArray = new JSONArray(JSONResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Beneficiary beneficiary = new Beneficiary();
                beneficiary.impsLimit = jsonObject.getString("IMPSLimit");
                beneficiary.senderID = jsonObject.getString("SenderID");
                beneficiary.senderName = jsonObject.getString("SenderName");
                beneficiary.id = jsonObject.getString("BenefID");
                beneficiary.name = jsonObject.getString("BenefName");
                beneficiary.bank = jsonObject.getString("BankName");
                beneficiary.mobile = jsonObject.getString("MobileNumber");
                beneficiary.account = jsonObject.getString("AccountNumber");
                beneficiaryArrayList.add(beneficiary);
            }
            adapter.notifyDataSetChanged();
            if (beneficiaryArrayList.isEmpty()) {
                ShowSnackBar("Add Beneficiary");
                return;
            }
            // The caller's SenderID and limit when it gave them, else the ones the list names.
            if (senderID == null || senderID.length() == 0) {
                senderID = beneficiaryArrayList.get(0).senderID;
            }
            if (moneyLimit == null || moneyLimit.length() == 0) {
                ShowLimit(beneficiaryArrayList.get(0).impsLimit);
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromResult " + e.toString());
        }
    }

    private void RefreshListView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list only appends, so it is emptied before the reload.
                beneficiaryArrayList.clear();
                adapter.notifyDataSetChanged();
                GetBeneficiaryList();
            }
        }, 1000);
    }

    private void ShowLimit(String limit) {
        if (limit != null && limit.length() > 0) {
            moneyLimitView.setText("Money limit : " + getString(R.string.rs) + " " + limit);
            moneyLimitView.setVisibility(View.VISIBLE);
        }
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
                convertView = inflater.inflate(R.layout.wallet_money_transfer_row, parent, false);
            }
            Beneficiary beneficiary = beneficiaryArrayList.get(position);
            ((TextView) convertView.findViewById(R.id.benef_name)).setText(beneficiary.name);
            ((TextView) convertView.findViewById(R.id.benef_bank)).setText(beneficiary.bank);
            ((TextView) convertView.findViewById(R.id.benef_account)).setText(beneficiary.account);
            return convertView;
        }
    }

    private static class Beneficiary {
        String impsLimit, senderID, senderName, id, name, bank, mobile, account;
    }

    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (sbView.findViewById(R.id.snackbar_text));
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
