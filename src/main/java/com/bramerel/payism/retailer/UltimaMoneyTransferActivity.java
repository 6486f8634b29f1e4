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
 * Ultima (pipe "ULTIMA") beneficiaries of one sender, from UltimaGetBeneficiaryList. A tapped
 * verified row opens UltimaTransferMoneyActivity, an unverified one UltimaVerifyAccountActivity;
 * "Add Beneficiary" opens UltimaAddBeneficiary. The list reloads when either returns RESULT_OK.
 */
public class UltimaMoneyTransferActivity extends AppCompatActivity {
    private static final int ADD_BENEFICIARY = 103;
    private static final int VERIFY_BENEFICIARY = 104;
    private String TAG = this.getClass().getSimpleName();
    private Toolbar myToolbar;
    private AppManager appManager;
    private String senderMobile, moneyLimit, amount, channel;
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
            moneyLimit = getIntent().getStringExtra("moneyLimit");
            amount = getIntent().getStringExtra("amount");
            channel = getIntent().getStringExtra("channel");
        } else {
            Log.e(TAG, "Extras not found");
            finish();
            return;
        }
        loadingDialog = new LoadingDialog(UltimaMoneyTransferActivity.this, R.style.ThemeDialogCustom);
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
                Intent intent;
                if (beneficiary.verified) {
                    intent = new Intent(UltimaMoneyTransferActivity.this, UltimaTransferMoneyActivity.class);
                    intent.putExtra("amount", amount);
                    intent.putExtra("channel", channel);
                } else {
                    intent = new Intent(UltimaMoneyTransferActivity.this, UltimaVerifyAccountActivity.class);
                }
                intent.putExtra("benefName", beneficiary.name);
                intent.putExtra("bankName", beneficiary.bank);
                intent.putExtra("Code", beneficiary.code);
                intent.putExtra("AccountNumber", beneficiary.account);
                intent.putExtra("CustomerMobile", senderMobile);
                intent.putExtra("Ifsc", beneficiary.ifsc);
                if (beneficiary.verified) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, VERIFY_BENEFICIARY);
                }
            }
        });
        Button addBeneficiary = findViewById(R.id.addBeneficiary);
        addBeneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UltimaMoneyTransferActivity.this, UltimaAddBeneficiary.class);
                intent.putExtra("SenderMobile", senderMobile);
                startActivityForResult(intent, ADD_BENEFICIARY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == ADD_BENEFICIARY || requestCode == VERIFY_BENEFICIARY) && resultCode == RESULT_OK) {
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
                    result = webServices.UltimaGetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from UltimaGetBeneficiaryList : " + result);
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
                    ShowSnackBar(result);
                    return;
                }
                // validation ends here
                GetJSONFromResult(result.substring(3));
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Fills the list from "[{BeneficiaryCode, BenefName, BankName, AccountNumber, IfscCode,
     * IsVerified}]"; IsVerified "True" marks a beneficiary whose OTP was confirmed.
     */
    private void GetJSONFromResult(String JSONResult) {
        try {
            JSONArray jsonArray = new JSONArray(JSONResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Beneficiary beneficiary = new Beneficiary();
                beneficiary.code = jsonObject.getString("BeneficiaryCode");
                beneficiary.name = jsonObject.getString("BenefName");
                beneficiary.bank = jsonObject.getString("BankName");
                beneficiary.account = jsonObject.getString("AccountNumber");
                beneficiary.ifsc = jsonObject.getString("IfscCode");
                beneficiary.verified = jsonObject.getString("IsVerified").equals("True");
                beneficiaryArrayList.add(beneficiary);
            }
            adapter.notifyDataSetChanged();
            if (beneficiaryArrayList.isEmpty()) {
                ShowSnackBar("Add Beneficiary");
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
            ((TextView) convertView.findViewById(R.id.benef_bank)).setText(beneficiary.bank + "  " + beneficiary.ifsc);
            ((TextView) convertView.findViewById(R.id.benef_account)).setText(beneficiary.account);
            convertView.findViewById(R.id.benef_status).setVisibility(beneficiary.verified ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    private static class Beneficiary {
        String code, name, bank, account, ifsc;
        boolean verified;
    }

    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (sbView.findViewById(R.id.snackbar_text));
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
