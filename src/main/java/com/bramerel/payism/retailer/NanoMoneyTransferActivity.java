package com.bramerel.payism.retailer;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NanoMoneyTransferActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();
    private Toolbar myToolbar;
    private AppManager appManager;
    private String mobile;
    private Snackbar snackbar;
    private ListView beneficiaryListView;
    private Recipient recipient;
    private ArrayList<RecipientList> recipientListArrayList;
    private RecipientAdapter adapter;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nano_money_transfer);

        myToolbar =  findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        // get the intent values
        if (getIntent().getStringExtra("Mobile") != null)
            mobile = getIntent().getStringExtra("Mobile");
        else {
            Log.e(TAG, "Extras not found");
            // finish() does not end onCreate. The setup below still runs, and the delayed fetch
            // still posts with mobile null.
            finish();
        }
        loadingDialog = new LoadingDialog(NanoMoneyTransferActivity.this, R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout) findViewById(R.id.activity_nano_money_transfer);
        // get recipient list view
        beneficiaryListView = findViewById(R.id.beneficiaryList);
        // initialize adapter
        adapter = new RecipientAdapter(getApplicationContext());
        // initialize classes
        recipient = new Recipient();
        recipientListArrayList = new ArrayList<RecipientList>();
        // get data
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetRecepients();
            }
        },1000);
        // set to list view
        beneficiaryListView.setAdapter(adapter);
        beneficiaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list the adapter shows, so the row clicked and the
                // entry read always match.
                RecipientList recipientList = recipientListArrayList.get(position);
                Intent intent = new Intent(NanoMoneyTransferActivity.this, NanoTransferMoneyActivity.class);
                intent.putExtra("Name", recipientList.getBeneficiaryName());
                intent.putExtra("Type", recipientList.getBeneficiaryType());
                intent.putExtra("Code", recipientList.getBeneficiaryCode());
                intent.putExtra("AccountNumber", recipientList.getAccountNumber());
                intent.putExtra("AccountType", recipientList.getAccountType());
                intent.putExtra("Ifsc", recipientList.getIfsc());
                // The customer mobile this screen was opened with is passed on, so the transfer is
                // made for the same customer.
                intent.putExtra("CustomerMobile", mobile);
                NanoMoneyTransferActivity.this.startActivity(intent);
            }
        });
        beneficiaryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NanoMoneyTransferActivity.this, R.style.MyDialogTheme);
                builder.setMessage("Are you sure, You wanted to delete this beneficiary");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final RecipientList recipientList = recipientListArrayList.get(position);
                        DeleteRecepient(recipientList);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // Returning true consumes the long press, so the normal item click does not also
                // open the transfer screen.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // The keyboard is hidden before closing, so it does not stay open over the previous
            // screen.
            hideSoftKeyBoard();
            finish();
            return true;
        }
        if (id == R.id.nav_addBeneficiary) {
            FragmentManager fragmentManager = getFragmentManager();
            AddBeneficiary addBeneficiary = new ShownAddBeneficiary(this);
            // This opens the add-beneficiary form. A successful add there refreshes this list.
            addBeneficiary.show(fragmentManager,"Beneficiary");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.money_transfer, menu);
        return true;
    }

    /**
     * Fetches the beneficiaries for the current mobile and fills recipientListArrayList. With no
     * network it shows a snackbar and sends no request.
     */
    private void GetRecepients() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String,Integer,String>(){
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
                    // The response goes into the field rather than the return value.
                    // doInBackground returns null, and onPostExecute reads result directly.
                    result = webServices.GetRecepientsNano(appManager.getUserKey(), appManager.getTPin(),mobile);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetRecepients : "+result);
                // validation starts here
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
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
                // An empty response means no beneficiaries, so the list is hidden. Any non-empty
                // valid response shows it again.
                if (result.equals("")) {
                    beneficiaryListView.setVisibility(View.GONE);
                    return;
                }else{
                    beneficiaryListView.setVisibility(View.VISIBLE);
                }
                // validation ends here
                // change the result to JSONArray
                result = "["+result+"]";
                GetJSONFromResult(result);
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Parses the wrapped response string. Parse errors are logged only, and the list is left
     * unchanged.
     */
    private void GetJSONFromResult(String JSONResult) {
        try {
            JSONArray jsonArray = new JSONArray(JSONResult);
            // Each pass overwrites the same recipient, so only the last object's values and
            // BENEFICIARYLIST are kept and passed on below. A missing key in any object throws,
            // and no beneficiaries are added.
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                recipient.setError(jsonObject.getString("ERROR"));
                recipient.setMobileNo(jsonObject.getString("MOBILENO"));
                recipient.setAccountExits(jsonObject.getString("ACCOUNTEXISTS"));
                recipient.setBalance(jsonObject.getString("BALANCE"));
                recipient.setBeneficiaryList(jsonObject);
                recipient.setMessage(jsonObject.getString("MESSAGE"));
            }
            GetJSONFromRecipient(recipient.getBeneficiaryList());
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromResult "+e.toString());
        }
    }

    /**
     * Builds one RecipientList per TAGn entry, appends it, and then refreshes the adapter.
     */
    private void GetJSONFromRecipient(JSONObject beneficiaryListArray) {
        try {
            JSONObject jsonObject = beneficiaryListArray.getJSONObject("BENEFICIARYLIST");
            // BENEFICIARYLIST is an object keyed "TAG0", "TAG1" and so on, not an array. Its key
            // count gives the loop bound, so 3 keys are read as TAG0, TAG1 and TAG2. A missing
            // TAGn or field throws and skips the rest, including notifyDataSetChanged, but entries
            // already added stay in the list.
            int count = jsonObject.length();
            JSONObject object = beneficiaryListArray.getJSONObject("BENEFICIARYLIST");
            for (int i = 0; i<count; i++){
                JSONObject beneficiaryJsonObject = object.getJSONObject("TAG"+i);
                RecipientList recipientList = new RecipientList();
                recipientList.setBeneficiaryCode(beneficiaryJsonObject.getString("BENEFICIARYCODE"));
                recipientList.setBeneficiaryName(beneficiaryJsonObject.getString("BENEFICIARYNAME"));
                recipientList.setBeneficiaryType(beneficiaryJsonObject.getString("BENEFICIARYTYPE"));
                recipientList.setAccountNumber(beneficiaryJsonObject.getString("ACCOUNTNUMBER"));
                recipientList.setAccountType(beneficiaryJsonObject.getString("ACCOUNTTYPE"));
                recipientList.setIfsc(beneficiaryJsonObject.getString("IFSC"));
                recipientList.setActive(beneficiaryJsonObject.getString("ACTIVE"));
                recipientListArrayList.add(recipientList);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromRecipient "+e.toString());
        }
    }

    /**
     * Deletes the beneficiary for the current mobile on the server, then reloads the list.
     */
    private void DeleteRecepient(final RecipientList recipientList) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String,Integer,String>(){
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
                    result = webServices.DeleteBenefNano(appManager.getUserKey(), appManager.getTPin(), mobile, recipientList.getBeneficiaryCode());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from DeleteRecepient : "+result);
                if (result.equals("1")) {
                    Toast.makeText(getApplicationContext(), recipientList.getBeneficiaryName()+" deleted", Toast.LENGTH_SHORT).show();
                    RefreshListView();
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Waits one second, then clears and reloads the list from the server.
     */
    private void RefreshListView() {
        // update data
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // GetJSONFromRecipient only appends, so the list must be emptied before refetching
                // or every entry would appear twice.
                recipientListArrayList.clear();
                adapter.notifyDataSetChanged();
                GetRecepients();
            }
        },1000);
    }

    // class Recipient adapter
    private class RecipientAdapter extends BaseAdapter{

        Context context;
        LayoutInflater inflater;
        TextView name, type, accountType, account;
        public RecipientAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return recipientListArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return recipientListArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The listeners above work by position and never use the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null){
                    convertView = inflater.inflate(R.layout.nano_money_transfer_layout, null);
                }
                RecipientList recipientList = recipientListArrayList.get(position);
                // These view fields are shared by all rows and are only valid within a single
                // getView call, because they are looked up again on each call.
                name = convertView.findViewById(R.id.benef_name);
                type = convertView.findViewById(R.id.benef_type);
                accountType = convertView.findViewById(R.id.benef_account_type);
                account = convertView.findViewById(R.id.benef_account);

                name.setText(recipientList.getBeneficiaryName());
                type.setText(recipientList.getBeneficiaryType());
                accountType.setText(recipientList.getAccountType());
                account.setText(recipientList.getAccountNumber());

                return convertView;
            }catch (Exception e){
                return null;
            }
        }
    }

    // class recipient
    private class Recipient{
        String Error, AccountExits, Balance, MobileNo, Message;
        JSONObject BeneficiaryList;

        public void setError(String error) {
            Error = error;
        }

        public void setAccountExits(String accountExits) {
            AccountExits = accountExits;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        public void setMobileNo(String mobileNo) {
            MobileNo = mobileNo;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public void setBeneficiaryList(JSONObject beneficiaryList) {
            BeneficiaryList = beneficiaryList;
        }

        public String getAccountExits() {
            return AccountExits;
        }

        public String getBalance() {
            return Balance;
        }

        public String getError() {
            return Error;
        }

        public String getMessage() {
            return Message;
        }

        public String getMobileNo() {
            return MobileNo;
        }

        public JSONObject getBeneficiaryList() {
            return BeneficiaryList;
        }
    }

    // class RecipientList
    private class RecipientList{
        String BeneficiaryCode, BeneficiaryName, BeneficiaryType, AccountNumber, AccountType, Ifsc, Active;

        public void setAccountNumber(String accountNumber) {
            AccountNumber = accountNumber;
        }

        public void setAccountType(String accountType) {
            AccountType = accountType;
        }

        public void setActive(String active) {
            Active = active;
        }

        public void setBeneficiaryCode(String beneficiaryCode) {
            BeneficiaryCode = beneficiaryCode;
        }

        public void setBeneficiaryName(String beneficiaryName) {
            BeneficiaryName = beneficiaryName;
        }

        public void setBeneficiaryType(String beneficiaryType) {
            BeneficiaryType = beneficiaryType;
        }

        public void setIfsc(String ifsc) {
            Ifsc = ifsc;
        }

        public String getAccountNumber() {
            return AccountNumber;
        }

        public String getAccountType() {
            return AccountType;
        }

        public String getActive() {
            return Active;
        }

        public String getBeneficiaryCode() {
            return BeneficiaryCode;
        }

        public String getBeneficiaryName() {
            return BeneficiaryName;
        }

        public String getBeneficiaryType() {
            return BeneficiaryType;
        }

        public String getIfsc() {
            return Ifsc;
        }
    }

    /**
     * The snackbar is anchored on the root layout, and its text is tinted with the accent colour.
     */
    private void ShowSnackBar(String msg){
        snackbar= Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView=snackbar.getView();
        TextView textView=(sbView.findViewById(R.id.snackbar_text));
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void hideSoftKeyBoard(){
        View view=this.getCurrentFocus();
        if(view!=null){
            InputMethodManager inputManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * This dialog collects a new beneficiary and posts it for the current mobile. It uses the
     * activity's appManager, mobile and loadingDialog.
     */
    private class AddBeneficiary extends DialogFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // STYLE_NO_FRAME drops the default dialog frame, so the layout supplies its own look.
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try{
                View view = inflater.inflate(R.layout.add_nano_beneficiary_layout, container, false);

                Button cancel = view.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                final EditText name = view.findViewById(R.id.name);
                final Button addBeneficiary;
                final Spinner accountTypeSpinner = view.findViewById(R.id.accountType);
                final EditText account = view.findViewById(R.id.account);
                final EditText ifsc = view.findViewById(R.id.ifsc);
                addBeneficiary = view.findViewById(R.id.addBeneficiary);
                ApiUtils apiUtils = new ApiUtils();
                ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<String>(NanoMoneyTransferActivity.this, android.R.layout.simple_spinner_item) {
                    @Override
                    public int getCount() {
                        return super.getCount();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return super.getView(position, convertView, parent);
                    }
                };
                accountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The spinner choices come from account_type in ApiUtils.
                accountTypeAdapter.addAll(apiUtils.account_type);
                accountTypeSpinner.setAdapter(accountTypeAdapter);

                addBeneficiary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validation starts here
                        if (name.getText().toString().equals("")){
                            Toast.makeText(getApplicationContext(), R.string.name, Toast.LENGTH_SHORT).show();
                            name.requestFocus();
                            return;
                        }
                        // The name must have at least 3 characters. The account number and IFSC
                        // are only checked for being non-empty.
                        if (name.getText().toString().length()<3){
                            Toast.makeText(getApplicationContext(), R.string.Invalid_name, Toast.LENGTH_SHORT).show();
                            name.requestFocus();
                            return;
                        }
                        if (account.getText().toString().equals("")){
                            Toast.makeText(getApplicationContext(), R.string.enter_account_number, Toast.LENGTH_SHORT).show();
                            account.requestFocus();
                            return;
                        }
                        if (ifsc.getText().toString().equals("")){
                            Toast.makeText(getApplicationContext(), R.string.hint_IFSC_code, Toast.LENGTH_SHORT).show();
                            ifsc.requestFocus();
                            return;
                        }
                        // check internet connectivity
                        if(!appManager.isNetworkAvailable()){
                            Toast.makeText(getApplicationContext(), getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Validation ends here
                        hideSoftKeyBoard();
                        new AsyncTask<String,Integer,String>(){
                            String result, Name, Account, AccountType, IFSC;
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                loadingDialog.show();
                                // Input values are read here on the UI thread, because
                                // doInBackground runs on a worker thread and must not touch the
                                // views.
                                Name = name.getText().toString();
                                Account = account.getText().toString();
                                // The spinner's selected string is sent as the account type, so
                                // the values in account_type must be ones the server accepts.
                                AccountType = String.valueOf(accountTypeSpinner.getSelectedItem()); // get selected item
                                IFSC = ifsc.getText().toString();
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                try {
                                    WebServices webServices = new WebServices(getApplicationContext());
                                    result = webServices.AddbenefNano(appManager.getUserKey(), appManager.getTPin(), mobile, Name, Account, AccountType, IFSC);
                                } catch (Exception e) {
                                    // The "Error " prefix makes the startsWith("Error") check in
                                    // onPostExecute catch exceptions, which then show a toast and
                                    // return.
                                    result = "Error "+e.toString();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                loadingDialog.dismiss();
                                if (!isAdded()) {
                                    return;
                                }
                                Log.e(TAG, "Result from when click on add : "+result);
                                // validation starts here
                                if(result.startsWith("Error")){
                                    Toast.makeText(getApplicationContext(), R.string.Unable_to_communicate_with_server, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(result.equals("Invalid TPin")){
                                    Toast.makeText(getApplicationContext(), getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(result.startsWith("COMMERROR")){
                                    Toast.makeText(getApplicationContext(), R.string.Unable_to_communicate_with_server, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (result.equals("Invalid Input")){
                                    Toast.makeText(getApplicationContext(), R.string.Invalid_Input, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // validation ends here
                                try {
                                    // The add response is expected as "<text>_SEP_1<flag>". For
                                    // example, "abc_SEP_11" splits into ["abc", "1"] and counts as
                                    // success. A response without the separator yields one
                                    // element, so strings[1] throws and the catch below shows the
                                    // raw result.
                                    String[] strings = result.split("_SEP_1");
                                    // This is set from the first part before the flag is checked,
                                    // so it changes even when the add is not successful.
                                    AppManager.TempVariable = strings[0];
                                    if (strings[1].equals("1")){ // success
                                        // method use to refresh the listView with msg
                                        Toast.makeText(getApplicationContext(), "Added Successfully!", Toast.LENGTH_LONG).show();
                                        // The list reloads after the delay in RefreshListView,
                                        // while the dialog closes at once.
                                        RefreshListView();
                                        dismiss();
                                    }
                                    else{
                                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                                }
                                super.onPostExecute(s);
                            }
                        }.execute();
                    }
                });
                ImageView cancelAddBeneficiary = view.findViewById(R.id.dialog_close);
                cancelAddBeneficiary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyBoard();
                        dismiss();
                    }
                });
                return view;
            }catch (Exception e){
                // If building the form fails, the error is logged and the default fragment view is
                // used.
                Log.e(TAG, " AddBeneficiary Dialog Box : "+e.toString());
                return super.onCreateView(inflater, container, savedInstanceState);
            }
        }
    }

    /**
     * What is shown of AddBeneficiary: the fragment manager adds only public static fragment classes
     * (for an app targeting API 26 or later), so this static subclass is given the activity.
     */
    public static class ShownAddBeneficiary extends AddBeneficiary {
        public ShownAddBeneficiary(NanoMoneyTransferActivity host) {
            host.super();
        }
    }

    /**
     * The dialog above is bound to this screen, so the framework cannot re-create it from saved
     * state: none is saved, and a screen re-created after a rotation or a restart opens without it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.remove("android:fragments");
    }
}
