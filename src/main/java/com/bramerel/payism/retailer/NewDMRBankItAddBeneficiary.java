/*
 * Runs the screen for adding a bank beneficiary for a sender, whose mobile number arrives in the
 * "SenderMobile" intent extra. On start it fetches the bank list from the server into a searchable
 * spinner. Picking a bank fills the IFSC field from that bank's record. The add button checks the
 * form and the TPin, then sends the beneficiary to the server and closes on success. The spinner's
 * adapter and banksArrayList are filled side by side after a "Select bank" placeholder, and the
 * IFSC and bank-code lookups depend on that list having loaded.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewDMRBankItAddBeneficiary extends AppCompatActivity implements View.OnClickListener {

    EditText name, account, editIfsc, confirmTPin;
    Button addBenefButton;
    SearchableSpinner banksSpinner;
    AppManager appManager;
    Context mContext;
    LoadingDialog loadingDialog;
    LinearLayout mainLayout;
    /**
     * Holds the spinner labels: "Select bank" at position 0, then one bank name per parsed entry,
     * so spinner position p matches banksArrayList index p - 1.
     */
    ArrayAdapter<String> bankAdapter;
    Snackbar snackbar;
    /**
     * Filled only by GetJSONFromBank; getBankIfsc and getBankCode search it by bank name.
     */
    ArrayList<Banks> banksArrayList;
    Toolbar myToolbar;

    /**
     * mobile comes from the launching intent and is sent as the sender with the add request.
     */
    String TAG = this.getClass().getSimpleName(), beneficiaryID = "", mobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_it_benef_new_dmr_layout);

        inItView();

        // mContext is the application context, used for toasts and WebServices rather than the
        // activity.
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        addBenefButton.setOnClickListener(this);
        // finish() only schedules the close, so when the extra is missing the rest of onCreate
        // still runs.
        if (getIntent().getStringExtra("SenderMobile") != null) {
            mobile = getIntent().getStringExtra("SenderMobile");
        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }
        // The length is checked on every change, so the keyboard is hidden again each time the
        // text becomes exactly four characters long.
        confirmTPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Close the keyboard once the full 4-digit TPin is entered
                if (confirmTPin.getText().toString().length() == 4) {

                    appManager.hideSoftKeyBoard(NewDMRBankItAddBeneficiary.this);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Both overrides only call the superclass, so the adapter behaves as a plain ArrayAdapter
        // of strings.
        bankAdapter = new ArrayAdapter<String>(NewDMRBankItAddBeneficiary.this, android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        banksArrayList = new ArrayList<>();
        banksSpinner.setTitle("Select bank");
        banksSpinner.setAdapter(bankAdapter);
        bankAdapter.notifyDataSetChanged();

        // Keeps the IFSC field in step with the chosen bank: cleared for the placeholder,
        // otherwise set from the bank's stored IFSC.
        banksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    if (bankAdapter == null) {
                        return;
                    }
                    // Position 0 is the "Select bank" placeholder
                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        editIfsc.setText("");
                        return;
                    }
                    // If no loaded bank has this exact name, getBankIfsc returns "-1" and that
                    // text goes into the field.
                    String ifsc = getBankIfsc(banksSpinner.getSelectedItem().toString());
                    editIfsc.setText(ifsc);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Without a network, GetBanks is never called, so not even the placeholder is added and
        // the spinner stays empty.
        if (appManager.isNetworkAvailable())
            GetBanks();
        else
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));

    }

    /**
     * Binds the form widgets and sets up the toolbar with an up arrow and no title; onCreate calls
     * it before any listener is attached because those listeners use these fields.
     */
    private void inItView() {

        name = findViewById(R.id.name);
        account = findViewById(R.id.account);
        mainLayout = findViewById(R.id.mainLayout);
        editIfsc = findViewById(R.id.ifsc);
        banksSpinner = findViewById(R.id.banks);
        confirmTPin = findViewById(R.id.confirm_tpin);
        addBenefButton = findViewById(R.id.addBeneficiary);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Dispatches by view id: the add button runs the form check and submit, and the validateIfsc
     * id runs the server IFSC lookup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addBeneficiary:

                addBeneficiary();

                break;
            case R.id.validateIfsc:
                validateIfscMethod();
                break;
        }
    }

    /**
     * Makes the IFSC field editable and visible, clears it, hides the keyboard and moves focus to
     * the field.
     */
    public void editIFSCVisible() {
        editIfsc.setFocusable(true);
        editIfsc.setFocusableInTouchMode(true);
        editIfsc.setClickable(true);
        editIfsc.setText("");
        editIfsc.setVisibility(View.VISIBLE);
        appManager.hideSoftKeyBoard(NewDMRBankItAddBeneficiary.this);
        editIfsc.requestFocus();
    }


    /**
     * Checks the form from top to bottom and stops at the first failure with a message. For
     * example, the name "Al" passes the empty check but fails the three-character minimum, and
     * focus returns to the name field.
     */
    private void addBeneficiary() {

        appManager.hideSoftKeyBoard(NewDMRBankItAddBeneficiary.this);

        beneficiaryID = "";

        if (name.getText().toString().equals("")) {
            ShowSnackBar("Please enter name");
            name.requestFocus();
            return;
        }
        if (name.getText().toString().length() < 3) {
            ShowSnackBar(getString(R.string.Invalid_name));
            name.requestFocus();
            return;
        }
        if (account.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.enter_account_number));
            account.requestFocus();
            return;
        }
        // Position 0 is the "Select bank" placeholder and -1 is an empty spinner, so both count as no bank chosen.
        if (banksSpinner.getSelectedItemPosition() <= 0) {
            ShowSnackBar(getString(R.string.please_choose_bank));
            editIfsc.requestFocus();
            return;
        }
        if (editIfsc.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.hint_IFSC_code));
            editIfsc.requestFocus();
            return;
        }

        // An empty TPin is reported with a toast; the earlier checks use the snackbar.
        if (confirmTPin.getText().toString().equals("")) {
            Toast.makeText(mContext, getString(R.string.enter_t_pin), Toast.LENGTH_SHORT).show();
            return;
        }

        if (appManager.isNetworkAvailable()) {
            // The entered TPin is compared with the stored one before any request is made, so a
            // mismatch shows an error without contacting the server.
            if (appManager.getTPin().equals(confirmTPin.getText().toString())) {
                appManager.hideSoftKeyBoard(NewDMRBankItAddBeneficiary.this);

                // onPreExecute runs on the UI thread, so it copies the widget values into fields
                // there; doInBackground then works only with those copies.
                AsyncTask<String,Integer,String> addNewBankItBeneficiaryTask = new AsyncTask<String, Integer, String>() {

                    String Name, Account, IFSC, bankCode, bankName, enteredTPin, result;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        loadingDialog.show();

                        Name = name.getText().toString();
                        Account = account.getText().toString();
                        IFSC = editIfsc.getText().toString();
                        bankName = banksSpinner.getSelectedItem().toString();
                        // The bank code is looked up by the selected label, and it is "-1" if no
                        // loaded bank has that name.
                        bankCode = getBankCode(bankName);
                        enteredTPin = confirmTPin.getText().toString();

                    }

                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            WebServices webServices = new WebServices(mContext);
                            // The response is kept in the result field; doInBackground returns
                            // null, so onPostExecute reads result and not its res argument.
                            result = webServices.BankItAddNewBeneficiaryNEW(
                                    appManager.getUserKey(),
                                    enteredTPin,
                                    mobile,
                                    Name,
                                    IFSC,
                                    Account,
                                    bankName,
                                    bankCode);
                        } catch (Exception e) {
                            // The "Error " prefix sends any exception into the first branch of
                            // onPostExecute, which dismisses the dialog and shows a message.
                            result = "Error " + e.toString();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String res) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from when click on add : " + result);
                        // Error and server-failure responses return after a toast and leave the
                        // form as it is for another try.
                        if (result.startsWith("Error")) {
                            Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (result.equals("Invalid TPin")) {
                            Toast.makeText(mContext, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (result.startsWith("COMMERROR")) {
                            Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (result.equals("Invalid Input")) {
                            Toast.makeText(mContext, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (result.startsWith("100")) {
                            setResult(RESULT_OK);
                            result = result.substring(3);
                            Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully) + " " + result, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(res);
                    }
                };
                addNewBankItBeneficiaryTask.execute();
            } else {
                ShowSnackBar(getString(R.string.Invalid_TPin));
            }

        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }

    }

    /**
     * Holds the branch details returned by the IFSC validation call, which are passed on to the
     * confirmation dialog.
     */
    public class AccountIFSC {
        String BranchName, IfscCode, BankName, CityName, StateName, BranchAddress;

        String getBranchName() {
            return BranchName;
        }

        void setBranchName(String branchName) {
            this.BranchName = branchName;
        }

        public String getIfscCode() {
            return IfscCode;
        }

        public void setIfscCode(String ifscCode) {
            this.IfscCode = ifscCode;
        }

        public String getBankName() {
            return BankName;
        }

        public void setBankName(String bankName) {
            this.BankName = bankName;
        }

        String getCityName() {
            return CityName;
        }

        void setCityName(String cityName) {
            this.CityName = cityName;
        }

        String getStateName() {
            return StateName;
        }

        void setStateName(String stateName) {
            this.StateName = stateName;
        }

        String getBranchAddress() {
            return BranchAddress;
        }

        void setBranchAddress(String branchAddress) {
            this.BranchAddress = branchAddress;
        }
    }

    /**
     * Requires a chosen bank, a non-empty IFSC and a network before it asks the server to validate
     * the IFSC against the selected bank name.
     */
    private void validateIfscMethod() {

        final String IFSC = editIfsc.getText().toString();
        final String spinerBankName = banksSpinner.getSelectedItem().toString();

        if (banksSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "Please select bank", Toast.LENGTH_SHORT).show();
            return;
        }

        if (IFSC.equals("")) {
            Toast.makeText(mContext, R.string.hint_bankIFSC, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!appManager.isNetworkAvailable()) {
            Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
            return;
        }

        AsyncTask<String,Integer,String> validateIfscTask = new AsyncTask<String, Integer, String>() {

            String result = "error";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    WebServices webServices = new WebServices(mContext);
                    // The stored TPin is sent here, not the one typed in the confirm field.
                    result = webServices.BankValidateIFSC(appManager.getUserKey(), appManager.getTPin(), IFSC, spinerBankName);
                } catch (Exception e) {
                    // The exception text is stored as is, with no "Error " prefix, so unless it
                    // happens to start with a checked prefix it reaches the last branch and
                    // appears as a toast.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String res) {
                Log.e(TAG, "Result from getIFSC : " + result);
                loadingDialog.dismiss();
                // A response starting "Error" is dropped without any message to the user.
                if (result.startsWith("Error")) {
                    return;
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_Complete_IFSC_Validation));
                    return;
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;
                } else if (result.startsWith("100")) {
                    // After the "100" prefix is removed, the remainder is parsed as a JSON array
                    // of branch objects.
                    result = result.substring(3);
                    try {
                        JSONArray jobj = new JSONArray(result);
                        AccountIFSC G = new AccountIFSC();
                        // Each element writes into the same object, so the last element's values
                        // are the ones shown; an empty array leaves every field null.
                        for (int i = 0; i < jobj.length(); i++) {
                            JSONObject subobj = jobj.getJSONObject(i);
                            G.setBranchName(subobj.getString("BranchName"));
                            G.setIfscCode(subobj.getString("IfscCode"));
                            G.setBankName(subobj.getString("BankName"));
                            G.setCityName(subobj.getString("CityName"));
                            G.setStateName(subobj.getString("StateName"));
                            G.setBranchAddress(subobj.getString("BranchAddress"));
                        }

                        Bundle arguments = new Bundle();
                        arguments.putString("branchName", G.getBranchName());

                        arguments.putString("ifscCode", G.getIfscCode());
                        arguments.putString("bankName", G.getBankName());
                        arguments.putString("cityName", G.getCityName());
                        arguments.putString("stateName", G.getStateName());
                        arguments.putString("address", G.getBranchAddress());

                        ShowConfirmIfsc confirmIfsc = new ShowConfirmIfsc();
                        confirmIfsc.setArguments(arguments);

                        // The dialog is added under the tag "Transfer"; commitAllowingStateLoss
                        // lets the commit go ahead even if the activity's state has already been
                        // saved.
                        getSupportFragmentManager().beginTransaction().add(confirmIfsc, "Transfer").commitAllowingStateLoss();
                    } catch (Exception e) {
                        // Parse errors, including a missing key, are only logged and no dialog
                        // appears.
                        Log.e(TAG, " Error while GetJSONFromIFSC " + e.toString());
                    }
                    return;

                } else {
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(res);
            }
        };
        validateIfscTask.execute();

    }

    /**
     * Ignores null and the literal text "null", so an absent server message shows nothing;
     * otherwise it shows a long snackbar on mainLayout with the text in the accent colour.
     */
    public void ShowSnackBar(String Message) {
        if ((Message == null) || Message.equals("null")) {
            return;
        }
        snackbar = Snackbar.make(mainLayout, Message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * One entry of the server's bank list; the lookups in this activity use its name, IFSC and
     * code.
     */
    private class Banks {

        String bankName, accVerAvailabe, bankCode, channelsSupported, ifsc, ifscStatus;

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setAccVerAvailabe(String accVerAvailabe) {
            this.accVerAvailabe = accVerAvailabe;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public void setChannelsSupported(String channelsSupported) {
            this.channelsSupported = channelsSupported;
        }

        public void setIfsc(String ifsc) {
            this.ifsc = ifsc;
        }

        public void setIfscStatus(String ifscStatus) {
            this.ifscStatus = ifscStatus;
        }

        public String getBankName() {
            return bankName;
        }

        public String getAccVerAvailabe() {
            return accVerAvailabe;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getChannelsSupported() {
            return channelsSupported;
        }

        public String getIfsc() {
            return ifsc;
        }

        public String getIfscStatus() {
            return ifscStatus;
        }
    }

    /**
     * Linear search by exact name. With duplicate names the first match wins, and "-1" is returned
     * when nothing matches or the list is still empty.
     */
    private String getBankIfsc(String bankname) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankName().equals(bankname)) {
                return banksArrayList.get(i).getIfsc();
            }
        }
        return "-1";
    }

    /**
     * Same search as getBankIfsc but returns the bank code, with the same "-1" result when nothing
     * matches.
     */
    private String getBankCode(String bankName) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankName().equals(bankName)) {
                return banksArrayList.get(i).getBankCode();
            }
        }
        return "-1";
    }

    /**
     * The placeholder is added before the request starts, so it stays at position 0 ahead of every
     * bank added later.
     */
    private void GetBanks() {
        bankAdapter.add("Select bank");
        AsyncTask<String,Integer,String> getBankTask = new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    // The bank list request is authenticated with the stored user key and TPin.
                    result = webServices.BankItBankGetAllBanksNEW(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    // As in the IFSC task, the raw exception text is stored, and it only takes the
                    // "Error" branch if it begins with that word.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String res) {
                try {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetBanks : " + result);
                    // Each of these responses leaves the spinner holding only the placeholder,
                    // and the user is told why.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                        return;
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                        return;
                    }
                    // Any other response is treated as the bank-list JSON; if parsing fails,
                    // GetJSONFromBank only logs the error and the spinner keeps just the
                    // placeholder.
                    GetJSONFromBank(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPostExecute(res);
            }
        };
        getBankTask.execute();
    }

    /**
     * Expects an object such as {"errorCode":"00","data":{"bankList":[...]}}. Any other errorCode
     * leaves the list unchanged and shows no message.
     */
    private void GetJSONFromBank(String json) {
        try {

            JSONObject obj = new JSONObject(json);
            String errorCode = obj.getString("errorCode");
            if (errorCode.equals("00")) {

                JSONObject dataObj = obj.getJSONObject("data");

                JSONArray jobj = dataObj.getJSONArray("bankList");
                // Each entry must have all six string keys. getString throws on a missing key,
                // which ends the loop, so banks added before that entry stay in the list.
                for (int i = 0; i < jobj.length(); i++) {
                    JSONObject subobj = jobj.getJSONObject(i);
                    Banks G = new Banks();
                    G.setBankCode(subobj.getString("bankCode"));
                    G.setBankName(subobj.getString("bankName"));
                    G.setChannelsSupported(subobj.getString("channelsSupported"));
                    G.setAccVerAvailabe(subobj.getString("accVerAvailabe"));
                    G.setIfsc(subobj.getString("ifsc"));
                    G.setIfscStatus(subobj.getString("ifscStatus"));
                    // The record and its label are appended together, which keeps banksArrayList
                    // index i at spinner position i + 1.
                    banksArrayList.add(G);
                    bankAdapter.add(G.getBankName());
                }
                bankAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }



    /**
     * Sends a broadcast with RetailerMainActivity's action and the flag "refreshBalanceAndCharts"
     * for any receiver registered for that action.
     */
    public void broadcastMainActivity() {
        Intent broadCastIntent = new Intent(RetailerMainActivity.BroadCastAction);
        broadCastIntent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(broadCastIntent);
    }

    /**
     * The toolbar's up arrow hides the keyboard and closes the screen without setting a result;
     * other menu items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(NewDMRBankItAddBeneficiary.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
