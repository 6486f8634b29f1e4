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
 * New DMR sender screen (BankIt + Eko) for the sender in "senderMobile": name, mobile, BankIt
 * limit, Eko limit when the sender is registered with Eko, and the BankIt and Eko beneficiaries of
 * the sender. A tap on a row opens BankItEkoTransferMoneyActivity; the add buttons open
 * NewDMRBankItAddBeneficiary and EkoAddbenefActivity, and a RESULT_OK from either reloads the list.
 */
public class BankItEkoDMRActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    private static final int ADD_BENEFICIARY = 116;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private ListView beneficiaryListView;
    private BeneficiaryAdapter adapter;
    private ArrayList<Beneficiary> beneficiaryArrayList;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_it_eko_dmr);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        // get the intent values
        if (getIntent().getStringExtra("senderMobile") == null) {
            Log.e(TAG, "Extras not found");
            finish();
            return;
        }
        mobile = getIntent().getStringExtra("senderMobile");
        String bankItMoneyLimit = getIntent().getStringExtra("bankItMoneyLimit");
        String ekoRemitterStatus = getIntent().getStringExtra("ekoRemitterStatus");
        String ekoLimit = getIntent().getStringExtra("ekoLimit");
        String remitterName = getIntent().getStringExtra("remitterName");

        loadingDialog = new LoadingDialog(BankItEkoDMRActivity.this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.mainLayout);
        TextView name = findViewById(R.id.remitterName);
        TextView senderMobile = findViewById(R.id.senderMobile);
        TextView bankItLimit = findViewById(R.id.bankItLimit);
        name.setText(remitterName);
        senderMobile.setText(mobile);
        bankItLimit.setText(getString(R.string.rupoee) + " " + bankItMoneyLimit);

        Button addBankItBeneficiary = findViewById(R.id.addBankItBeneficiary);
        Button addEkoBeneficiary = findViewById(R.id.addEkoBeneficiary);
        addBankItBeneficiary.setOnClickListener(v -> startActivityForResult(
                new Intent(BankItEkoDMRActivity.this, NewDMRBankItAddBeneficiary.class)
                        .putExtra("SenderMobile", mobile), ADD_BENEFICIARY));
        // Eko status "0": the sender is not registered with Eko, so there is no Eko limit and no
        // Eko beneficiary to add.
        if ("0".equals(ekoRemitterStatus)) {
            findViewById(R.id.ekoLimitLayout).setVisibility(View.GONE);
            addEkoBeneficiary.setVisibility(View.GONE);
        } else {
            TextView ekoLimitText = findViewById(R.id.ekoLimit);
            ekoLimitText.setText(getString(R.string.rupoee) + " " + ekoLimit);
            addEkoBeneficiary.setOnClickListener(v -> startActivityForResult(
                    new Intent(BankItEkoDMRActivity.this, EkoAddbenefActivity.class)
                            .putExtra("SenderMobile", mobile), ADD_BENEFICIARY));
        }

        beneficiaryArrayList = new ArrayList<Beneficiary>();
        adapter = new BeneficiaryAdapter(getApplicationContext());
        beneficiaryListView = findViewById(R.id.beneficiaryList);
        beneficiaryListView.setAdapter(adapter);
        beneficiaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Beneficiary beneficiary = beneficiaryArrayList.get(position);
                Intent intent = new Intent(BankItEkoDMRActivity.this, BankItEkoTransferMoneyActivity.class);
                intent.putExtra("benefName", beneficiary.Name);
                intent.putExtra("bankName", beneficiary.BankName);
                intent.putExtra("Code", beneficiary.Code);
                intent.putExtra("AccountNumber", beneficiary.AccountNumber);
                intent.putExtra("CustomerMobile", mobile);
                intent.putExtra("remitterMobile", mobile);
                // "BANKIT" or "EKO": which of the two the beneficiary belongs to, sent with
                // BankItTransferMoneyNEW by BankItTransferConfirmActivity.
                intent.putExtra("transferRequestFrom", beneficiary.TransferRequestFrom);
                intent.putExtra("Ifsc", beneficiary.Ifsc);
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
            appManager.hideSoftKeyBoard(BankItEkoDMRActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screens set RESULT_OK only after a beneficiary was added.
        if (requestCode == ADD_BENEFICIARY && resultCode == RESULT_OK) {
            GetBeneficiaryList();
        }
    }

    /**
     * Fetches the sender's BankIt and Eko beneficiaries ("100" + JSON array) and shows them. With
     * no network it shows a snackbar and sends no request.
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
                    result = webServices.NewDMRBankItGetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), mobile);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from NewDMRBankItGetBeneficiaryList : " + result);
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
                beneficiary.TransferRequestFrom = jsonObject.getString("TransferRequestFrom");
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
        String Code, Name, BankName, AccountNumber, Ifsc, TransferRequestFrom;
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
            ((TextView) convertView.findViewById(R.id.benef_source)).setText(beneficiary.TransferRequestFrom);
            ((TextView) convertView.findViewById(R.id.benef_bank_name)).setText(beneficiary.BankName);
            ((TextView) convertView.findViewById(R.id.benef_account)).setText(beneficiary.AccountNumber);
            ((TextView) convertView.findViewById(R.id.benef_ifsc)).setText(beneficiary.Ifsc);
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
