/*
 * Collects a beneficiary's name, account number and IFSC code, registers the beneficiary against
 * the sender mobile passed in the launching intent, and then completes the registration with an
 * OTP. The IFSC comes from one of three paths: a bank flagged as universal supplies its own code,
 * the user types a code that the server validates and a confirm dialog accepts, or a bank → state
 * → city → branch chain of spinners fetches the code from the server. Each spinner's listener
 * starts an AsyncTask that fills the next spinner. Parallel lists hold the ID-bearing models while
 * the adapters hold only display names, and the get…ID helpers map a selected name back to its ID.
 * A successful add stores the returned beneficiaryID and adds the OTP fragment, whose callbacks
 * onVerifyAddBenef, onResendOTPListener and onDismissListener finish the flow.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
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
import com.bramerel.payism.app.ConfirmIfscListener;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click handler for every button, the IFSC-confirmation callback and the OTP-dialog
 * callbacks, so all of these steps report back to this one activity and share its fields.
 */
public class UltimaAddBeneficiary extends AppCompatActivity implements View.OnClickListener,
        ConfirmIfscListener,
        UltimaVerifyOTPBeneficiary.UltimaVerifyAddBenef{

    EditText name,account,editIfsc,confirmTPin;
    TextView validateIfsc ,ifscTextView;
    /**
     * Every spinner keeps a placeholder entry at index 0 ("Select …"), so the checks in this class
     * treat position 0 as "nothing chosen".
     */
    SearchableSpinner banksSpinner,statesSpinner,citySpinner,branchSpinner;
    Context mContext;
    LoadingDialog loadingDialog;
    AppManager appManager;
    /**
     * The adapters hold only display names and the lists below hold the model objects with their
     * IDs. The bank and state adapters get their placeholder without a list entry, while city and
     * branch add a placeholder to both the adapter and the list with ID "-1".
     */
    ArrayAdapter<String> stateAdapter,bankAdapter,cityAdapter,branchAdapter;
    ArrayList<States> statesArrayList;
    ArrayList<Banks> banksArrayList;
    ArrayList<City> cityArrayList;
    ArrayList<Branch> branchArrayList;
    /**
     * Log tag taken from the runtime class name, used for every Log.e call in this activity.
     */
    String TAG = getClass().getSimpleName();
    LinearLayout mainLayout,ifsc_layout;
    Toolbar myToolbar;

    Button ihaveIfsc,noIfsc,addBenefButton;
    Snackbar snackbar;
    /**
     * Single-element arrays used as mutable flags. ifscChecker[0] is true only after the user
     * picks the "no IFSC" branch-lookup path, which makes addBeneficiary demand a state, city and
     * branch.
     */
    boolean[] ifscChecker = {false};
    /**
     * Set to true once a "100"-prefixed validation response has been parsed and the confirm dialog
     * added.
     */
    boolean[] ifscValidator = {false};
    String mobile;
    /**
     * Set to true when the chosen bank is universal and reset to false on every bank change.
     */
    boolean ifsc_not_required = false;
    /**
     * The OTP fragment created after a successful add; onVerifyAddBenef reads it to close the
     * dialog.
     */
    UltimaVerifyOTPBeneficiary verifyBeneficiary;
    /**
     * Server-issued ID of the beneficiary being added. addBeneficiary clears it first and fills it
     * on success, and the OTP verify and resend calls send it back.
     */
    String beneficiaryID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_beneficiary_ultima_layout);
        // Must run before the setOnClickListener calls below, because it assigns the view fields
        // they dereference.
        inItView();
        // Application context, used for toasts and WebServices, so toasts started by a task can
        // still show after finish().
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());

        ihaveIfsc.setOnClickListener(this);
        noIfsc.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        validateIfsc.setOnClickListener(this);
        addBenefButton.setOnClickListener(this);
        // The sender mobile is sent with every add, verify and resend request. Without it the
        // activity calls finish(), which only schedules closing, so the rest of onCreate still
        // runs.
        if (getIntent().getStringExtra("SenderMobile") != null) {
            mobile = getIntent().getStringExtra("SenderMobile");
        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }

        // Hides the keyboard as soon as the T-Pin field holds exactly 4 characters, for example on
        // typing the fourth digit. It does not limit what can be typed.
        confirmTPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (confirmTPin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(UltimaAddBeneficiary.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The overrides only delegate to super, so these adapters behave like plain ArrayAdapters.
        // The same holds for the bank, city and branch adapters below.
        stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statesArrayList = new ArrayList<>();

        bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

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

        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityArrayList = new ArrayList<>();

        branchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }

        };
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchArrayList = new ArrayList<>();

        statesSpinner.setTitle("Select state");
        statesSpinner.setAdapter(stateAdapter);
        stateAdapter.notifyDataSetChanged();
        // Choosing a state rebuilds the city list for that state. Picking the placeholder hides
        // the city and branch spinners instead, and a bank must already be chosen because the
        // later branch lookup needs it.
        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (statesSpinner.getSelectedItemPosition() == 0) {
                    citySpinner.setSelection(0);
                    citySpinner.setVisibility(View.GONE);
                    branchSpinner.setVisibility(View.GONE);
                    return;
                }
                if (banksSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, "Please choose bank", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    return;
                }


                // The list and the adapter are cleared together and both get the "Select city"
                // placeholder with ID "-1", so city names from an earlier state never remain.
                cityArrayList.clear();
                cityAdapter.clear();

                City mCity = new City();
                mCity.setCityName("Select city");
                mCity.setCityID("-1");
                cityArrayList.add(mCity);
                cityAdapter.add(mCity.getCityName());

                // onPreExecute reads the spinner on the UI thread, doInBackground makes the
                // network call, and the reply is kept in the result field rather than passed as
                // the task's return value.
                new AsyncTask<String, Integer, String>() {

                    String result, StateID;

                    @Override
                    protected void onPreExecute() {

                        // Maps the selected state name to its ID through statesArrayList. An
                        // unmatched name gives "-1".
                        StateID = getStateID(statesSpinner.getSelectedItem().toString());
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... urls) {
                        try {
                            result = new WebServices(mContext).BankGetCityListByState(appManager.getUserKey(), appManager.getTPin(),
                                    StateID);
                        } catch (Exception e) {
                            // An exception's text starts with its class name, so it matches none
                            // of the error markers below and ends at the JSON parse, whose failure
                            // is caught and logged.
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String val) {
                        Log.e(TAG, "Result from GetCity : " + result);
                        loadingDialog.dismiss();
                        // These four server markers end the task silently, leaving the city
                        // spinner hidden with only its placeholder.
                        if (result.startsWith("Error")) {

                            return;
                        }
                        if (result.startsWith("COMMERROR")) {
                            return;
                        }
                        if (result.equals("Invalid Input")) {
                            return;
                        }
                        if (result.equals("Invalid TPin")) {
                            return;
                        }

                        try {
                            // Shown before parsing, so a parse failure still leaves the spinner
                            // visible with its placeholder.
                            citySpinner.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                City city = new City();
                                // Each element must carry the keys CityID and CityName. A missing
                                // key throws, and the elements added before it stay in the list.
                                city.setCityID(jsonObject.getString("CityID"));
                                city.setCityName(jsonObject.getString("CityName"));
                                cityArrayList.add(city);
                                cityAdapter.add(city.getCityName());
                            }
                            citySpinner.setAdapter(cityAdapter);
                            cityAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            Log.e(TAG, " Error while GetJSONFromCity " + e.toString());
                        }

                        super.onPostExecute(val);
                    }
                }.execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        banksSpinner.setTitle("Select bank");
        banksSpinner.setAdapter(bankAdapter);
        bankAdapter.notifyDataSetChanged();
        // Any bank change resets the whole IFSC path: the universal flag, the lookup flag, the
        // IFSC field, the validate button and all location spinners are hidden or cleared before
        // the new bank is examined.
        banksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Guards against a callback arriving before the adapter has been created.
                    if (bankAdapter == null)
                        return;
                    ifscTextView.setVisibility(View.GONE);
                    ifsc_not_required = false;
                    ifscChecker[0] = false;
                    statesSpinner.setVisibility(View.GONE);
                    editIfsc.setVisibility(View.GONE);
                    validateIfsc.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);
                    branchSpinner.setVisibility(View.GONE);

                    // The placeholder bank hides the yes/no IFSC choice in ifsc_layout, so no IFSC
                    // path can start without a bank.
                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        ifsc_layout.setVisibility(View.GONE);
                        return;
                    }
                    ifsc_layout.setVisibility(View.VISIBLE);
                    // The bank ID is resolved from the displayed name, and the placeholder "Select
                    // bank" has no entry in banksArrayList.
                    String bankId = getBankID(banksSpinner.getSelectedItem().toString());
                    // Universal banks share a single IFSC, so no branch lookup is needed
                    if (getIsUniversalBank(bankId).equals("YES")) {
                        // getIsUniversalBank returns "-1" for an unknown bank, so only a Universal
                        // value of exactly "YES" takes this branch. The yes/no choice is skipped
                        // and the add button is shown at once.
                        ifscTextView.setVisibility(View.VISIBLE);
                        ifsc_not_required = true;
                        ifsc_layout.setVisibility(View.GONE);
                        addBenefButton.setVisibility(View.VISIBLE);
                        // The universal bank's IFSC from the bank list goes into the field even
                        // though the field stays hidden, because addBeneficiary reads the code
                        // from it.
                        editIfsc.setText(getBankIfsc(bankId));
                    } else {
                        editIfsc.setText("");
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        citySpinner.setTitle("Select city");
        // Choosing a city fetches the branches for the chosen bank, state and city. Each of the
        // three must be past its placeholder, and the branch list is rebuilt with its "-1"
        // placeholder first.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (citySpinner.getSelectedItemPosition() == 0) {
                    branchSpinner.setVisibility(View.GONE);
                    return;
                }

                if (statesSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, "Please choose state", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (banksSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, "Please choose bank", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                branchArrayList.clear();
                branchAdapter.clear();

                Branch mBranch = new Branch();
                mBranch.setBranchName("Select Branch");
                mBranch.setBranchID("-1");
                branchArrayList.add(mBranch);
                branchAdapter.add(mBranch.getBranchName());

                new AsyncTask<String, Integer, String>() {

                    String result,StateID, BankID, CityID;

                    @Override
                    protected void onPreExecute() {

                        StateID = getStateID(statesSpinner.getSelectedItem().toString());
                        BankID = getBankID(banksSpinner.getSelectedItem().toString());
                        // All three IDs are read by display name on the UI thread before the
                        // background call. A name that matches no list entry is sent as "-1".
                        CityID = getCityID(citySpinner.getSelectedItem().toString());
                        loadingDialog.show();

                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... urls) {
                        try {
                            result = new WebServices(mContext).BankGetBranchList(appManager.getUserKey(), appManager.getTPin(), BankID, StateID, CityID);
                        } catch (Exception e) {
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String val) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from BankGetBranchList : " + result);
                        if (result.startsWith("Error")) {
                            return;
                        }
                        if (result.startsWith("COMMERROR")) {
                            return;
                        }
                        if (result.equals("Invalid Input")) {
                            return;
                        }
                        if (result.equals("Invalid TPin")) {
                            return;
                        }

                        try {

                            JSONArray jsonArray = new JSONArray(result);
                            // An empty array hides the branch spinner and shows a toast. The
                            // placeholder is still re-attached below, so the spinner holds just
                            // "Select Branch".
                            if (jsonArray.length() == 0) {
                                Toast.makeText(mContext, "Not available branches.", Toast.LENGTH_SHORT).show();
                                branchSpinner.setVisibility(View.GONE);
                            } else {
                                branchSpinner.setVisibility(View.VISIBLE);
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Branch branch = new Branch();
                                branch.setBranchID(jsonObject.getString("BranchID"));
                                branch.setBranchName(jsonObject.getString("BranchName"));
                                branchArrayList.add(branch);
                                branchAdapter.add(branch.getBranchName());
                            }
                            // Re-attaching the adapter after filling it makes the spinner show the
                            // new branches in place of those of an earlier city.
                            branchSpinner.setAdapter(branchAdapter);
                            branchAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            Log.e(TAG, " Error while GetJSONFromBranch " + e.toString());
                        }

                        super.onPostExecute(val);
                    }
                }.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        branchSpinner.setTitle("Select Branch");
        // Choosing a branch asks the server for the IFSC of that bank, state, city and branch. All
        // four selections must be past their placeholders.
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (branchSpinner.getSelectedItemPosition() == 0) {
                    return;
                }
                if (citySpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, "Please select city", Toast.LENGTH_LONG).show();
                    return;
                }

                if (statesSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, "Please choose state", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (banksSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, "Please choose bank", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                new AsyncTask<String, Integer, String>() {

                    String result, StateID, BankID, CityID, branchID;

                    @Override
                    protected void onPreExecute() {

                        StateID = getStateID(statesSpinner.getSelectedItem().toString());
                        BankID = getBankID(banksSpinner.getSelectedItem().toString());
                        CityID = getCityID(citySpinner.getSelectedItem().toString());
                        // getBranchID compares against branch names, so two branches with the same
                        // name resolve to the first one's ID.
                        branchID = getBranchID(branchSpinner.getSelectedItem().toString());
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... urls) {
                        try {
                            result = new WebServices(mContext).BankGetIFSCCode(appManager.getUserKey(), appManager.getTPin(),
                                    BankID, StateID, CityID, branchID);
                        } catch (Exception e) {
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String val) {

                        loadingDialog.dismiss();

                        try {
                            Log.e(TAG, "Result from BankGetIFSCCode : " + result);
                            if (result.startsWith("Error")) {
                                return;
                            }
                            if (result.startsWith("COMMERROR")) {
                                return;
                            }
                            if (result.equals("Invalid Input")) {
                                Toast.makeText(mContext, "Invalid Input", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (result.equals("Invalid TPin")) {
                                return;
                            }

                            // "-1" means the server has no IFSC. Any other text is taken as the
                            // code itself; it is written into the IFSC field, which stays hidden
                            // on this path, and the add button is revealed.
                            if (!result.equals("-1")) {
                                editIfsc.setText(result);
                                addBenefButton.setVisibility(View.VISIBLE);
                            } else {
                                editIfsc.setText("");
                                Toast.makeText(mContext, "IFSc not available.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Log.e(TAG, " Error while GetJSONFromBranch " + e.toString());
                        }

                        super.onPostExecute(val);
                    }
                }.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Banks and states load only once, at start. Each loader adds its placeholder before the
        // request, so index 0 is the placeholder even if the request fails.
        if (appManager.isNetworkAvailable()) {
            GetBanks();
            GetStates();
        } else {
            ShowSnackBar("No any internet connection found!");
        }

    }

    /**
     * Binds every view and sets up the toolbar with an up arrow and no title. The IFSC entry and
     * the location spinners start hidden until a bank and an IFSC path are chosen.
     */
    private void inItView() {
        name = findViewById(R.id.name);
        account = findViewById(R.id.account);
        mainLayout = findViewById(R.id.mainLayout);
        editIfsc = findViewById(R.id.ifsc);
        validateIfsc = findViewById(R.id.validateIfsc);
        ifscTextView = findViewById(R.id.ifscTextView);
        banksSpinner = findViewById(R.id.banks);
        statesSpinner = findViewById(R.id.states);
        citySpinner = findViewById(R.id.city);
        branchSpinner = findViewById(R.id.branch);
        ifsc_layout = findViewById(R.id.ifsc_layout);
        confirmTPin = findViewById(R.id.confirm_tpin);
        ihaveIfsc = findViewById(R.id.yesIfsc);
        noIfsc = findViewById(R.id.noIfsc);
        addBenefButton = findViewById(R.id.addBeneficiary);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        editIfsc.setVisibility(View.GONE);
        validateIfsc.setVisibility(View.GONE);
        statesSpinner.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);
        branchSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yesIfsc:
                // Re-enables editing that onConfirmIfscListener turns off, so a user who goes back
                // to manual entry can type again. The field is also cleared and the lookup flag
                // reset.
                editIfsc.setFocusable(true);
                editIfsc.setFocusableInTouchMode(true);
                editIfsc.setClickable(true);

                editIfsc.setText("");
                editIfsc.setVisibility(View.VISIBLE);
                validateIfsc.setVisibility(View.VISIBLE);
                ifsc_layout.setVisibility(View.GONE);
                ifscChecker[0] = false;
                appManager.hideSoftKeyBoard(UltimaAddBeneficiary.this);
                editIfsc.requestFocus();
                break;
            case R.id.noIfsc:
                // Going back to the state placeholder makes the state listener's position-0 branch
                // hide the city and branch spinners when the selection changes.
                statesSpinner.setSelection(0);
                statesSpinner.setVisibility(View.VISIBLE);
                ifsc_layout.setVisibility(View.GONE);
                // Marks the lookup path so addBeneficiary requires a state, city and branch before
                // sending.
                ifscChecker[0] = true;
                appManager.hideSoftKeyBoard(UltimaAddBeneficiary.this);
                break;
            case R.id.validateIfsc:
                validateIfscMethod();
                break;
            case R.id.addBeneficiary:
                addBeneficiary();
                break;
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a message: name, bank,
     * the lookup selections when ifscChecker[0] is set, IFSC, T-Pin presence, network and T-Pin
     * match. Only then does it send the add request.
     */
    private void addBeneficiary() {
        appManager.hideSoftKeyBoard(UltimaAddBeneficiary.this);
        // Cleared before validation, so a failed attempt never leaves an ID from an earlier add
        // behind for the OTP calls.
        beneficiaryID = "";
        if (name.getText().toString().equals("")) {
            ShowSnackBar("Please enter name");
            name.requestFocus();
            return;
        }

        // Names shorter than 3 characters are rejected; for example "Al" (length 2) gets
        // Invalid_name.
        if (name.getText().toString().length() < 3){
            ShowSnackBar(getString(R.string.Invalid_name));
            name.requestFocus();
            return;
        }

        if (account.getText().toString().equals("")) {
            ShowSnackBar("Please enter account number");
            account.requestFocus();
            return;
        }

        if (banksSpinner.getSelectedItemPosition() == 0) {
            ShowSnackBar("Please select bank");
            editIfsc.requestFocus();
            return;
        }

        // The state, city and branch are required only on the lookup path. Manual and universal
        // IFSCs skip these checks.
        if (ifscChecker[0]) {
            if (banksSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar("Please choose bank");
                return;
            }
            if (statesSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar("Please choose state");
                return;
            }
            if (citySpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar("Please choose city");
                return;
            }
            if (branchSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar("Please choose branch");
                return;
            }
        }

        if (editIfsc.getText().toString().equals("")) {
            ShowSnackBar("Please provide IFSC code");
            editIfsc.requestFocus();
            return;
        }

        if (confirmTPin.getText().toString().equals("")){
            Toast.makeText(mContext, getString(R.string.enter_t_pin), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
            return;
        }

        // The typed T-Pin is compared with the one AppManager stores before any network call, so a
        // mismatch never reaches the server.
        if (!appManager.getTPin().equals(confirmTPin.getText().toString())){
            ShowSnackBar("Invalid T-Pin!");
            return;
        }

        appManager.hideSoftKeyBoard(UltimaAddBeneficiary.this);

        // The field values are copied in onPreExecute on the UI thread so that doInBackground does
        // not touch views.
        new AsyncTask<String, Integer, String>(){
            String result,Name,Account,IFSC;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Name = name.getText().toString();
                Account = account.getText().toString();
                IFSC = editIfsc.getText().toString();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).UltimaAddNewBeneficiary(appManager.getUserKey(), appManager.getTPin(),
                            mobile, Name,IFSC,Account);
                } catch (Exception e) {
                    // Unlike the other tasks, the exception text gets the "Error " prefix, so a
                    // failed call matches the first check below and ends silently.
                    result = "Error " + e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from when click on add : " + result);
                if (result.startsWith("Error")) {
                    return;
                }

                if (result.equals("Invalid TPin")) {
                    Toast.makeText(mContext, "Invalid TPin", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (result.startsWith("COMMERROR")) {
                    Toast.makeText(mContext, "Unable to communicate with server", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.equals("Invalid Input")) {
                    Toast.makeText(mContext, "Invalid Input", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Success looks like "<beneficiaryID>_SEP_...1"
                if (result.endsWith("1")){
                    // For example "B12_SEP_1" ends in "1", splits into ["B12", "1"] and gives
                    // beneficiaryID "B12". RESULT_OK is set before the OTP step, so closing the
                    // OTP dialog still returns it.
                    String[] split = result.split("_SEP_");
                    setResult(Activity.RESULT_OK);
                    beneficiaryID = split[0];
                    Bundle bundle = new Bundle();
                    // The fragment receives verifyStatus 1 in its arguments, and
                    // commitAllowingStateLoss lets the add go through even if the activity state
                    // has already been saved.
                    bundle.putInt("verifyStatus",1);
                    verifyBeneficiary = new UltimaVerifyOTPBeneficiary();
                    verifyBeneficiary.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(verifyBeneficiary, "VerifyOTPBeneficiary").commitAllowingStateLoss();
                }else {
                    // Any other reply is shown to the user as-is in a long toast.
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Validates a typed IFSC against the selected bank. The server gets the bank's display name,
     * not its ID, and a valid reply opens a confirm dialog with the branch details.
     */
    private void validateIfscMethod() {

        final String IFSC = editIfsc.getText().toString();
        // Read before the position check, so at position 0 this holds the placeholder text, but
        // the check below returns before it is used.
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
            Toast.makeText(mContext, "No any internet connection found!", Toast.LENGTH_SHORT).show();
            return;
        }

        new AsyncTask<String, Integer, String>() {
            String result = "error";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The background thread only uses the final locals captured above and never
                    // reads the views.
                    result = new WebServices(mContext).BankValidateIFSC(appManager.getUserKey(), appManager.getTPin(),
                            IFSC, spinerBankName);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from getIFSC : " + result);
                loadingDialog.dismiss();
                if (result.startsWith("Error")) {
                    return;
                }
                // A communication failure gets a specific snackbar string, while "Error"-prefixed
                // replies end without any message.
                if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_Complete_IFSC_Validation));
                    return;
                }
                if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                    return;
                }
                if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                    return;
                }
                // Valid IFSC: "100" followed by the branch details as JSON
                if (result.startsWith("100")) {
                    // Strips the 3-character "100" status prefix so the rest parses as a JSON
                    // array; for example "100[{…}]" becomes "[{…}]".
                    result = result.substring(3);
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        AccountIFSC accountIFSC = new AccountIFSC();
                        // Every element overwrites the same AccountIFSC, so only the last
                        // element's details reach the dialog. An empty array leaves all fields
                        // null.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            accountIFSC.setBranchName(jsonObject.getString("BranchName"));
                            accountIFSC.setIfscCode(jsonObject.getString("IfscCode"));
                            accountIFSC.setBankName(jsonObject.getString("BankName"));
                            accountIFSC.setCityName(jsonObject.getString("CityName"));
                            accountIFSC.setStateName(jsonObject.getString("StateName"));
                            accountIFSC.setBranchAddress(jsonObject.getString("BranchAddress"));
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("branchName", accountIFSC.getBranchName());
                        bundle.putString("ifscCode", accountIFSC.getIfscCode());
                        bundle.putString("bankName", accountIFSC.getBankName());
                        bundle.putString("cityName", accountIFSC.getCityName());
                        bundle.putString("stateName", accountIFSC.getStateName());
                        bundle.putString("address", accountIFSC.getBranchAddress());

                        ShowConfirmIfsc showConfirmIfsc = new ShowConfirmIfsc();
                        showConfirmIfsc.setArguments(bundle);
                        // The confirm dialog is added under the tag "Transfer". Accepting it is
                        // handled by onConfirmIfscListener.
                        getSupportFragmentManager().beginTransaction().add(showConfirmIfsc, "Transfer").commitAllowingStateLoss();
                       ifscValidator[0] = true;
                    } catch (Exception e) {
                        Log.e(TAG, " Error while GetJSONFromIFSC " + e.toString());
                    }
                } else {
                    // A reply without the "100" prefix is shown raw as the reason the code was
                    // rejected.
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(s);
            }
        }.execute();

    }

    /**
     * One row of the bank list. Universal holds the server's flag ("YES" for universal banks), and
     * IFSC holds the code used when the bank is universal.
     */
    private class Banks {
        String BankID;
        String BankName;
        String Universal;
        String IFSC;

        public String getIFSC() {
            return IFSC;
        }

        public void setIFSC(String IFSC) {
            this.IFSC = IFSC;
        }

        public String getBankName() {
            return BankName;
        }

        public void setBankName(String bankName) {
            BankName = bankName;
        }

        String getBankID() {
            return BankID;
        }

        void setBankID(String bankID) {
            BankID = bankID;
        }

        String getUniversal() {
            return Universal;
        }

        void setUniversal(String universal) {
            Universal = universal;
        }
    }

    /**
     * One row of the city list, plus the "-1" placeholder that addresses index 0.
     */
    private class City {
        String CityID;
        String CityName;

        String getCityName() {
            return CityName;
        }

        void setCityName(String cityName) {
            CityName = cityName;
        }

        String getCityID() {
            return CityID;
        }

        void setCityID(String cityID) {
            CityID = cityID;
        }
    }

    /**
     * One row of the branch list, plus the "-1" placeholder that addresses index 0.
     */
    private class Branch {
        String BranchID;
        String BranchName;

        String getBranchName() {
            return BranchName;
        }

        void setBranchName(String branchName) {
            BranchName = branchName;
        }

        public String getBranchID() {
            return BranchID;
        }

        void setBranchID(String branchID) {
            BranchID = branchID;
        }
    }

    /**
     * One row of the state list; unlike cities and branches, no placeholder row is stored here.
     */
    private class States {
        String StateID;
        String StateName;

        String getStateName() {
            return StateName;
        }

        void setStateName(String stateName) {
            StateName = stateName;
        }

        String getStateID() {
            return StateID;
        }

        void setStateID(String stateID) {
            StateID = stateID;
        }
    }
    /**
     * Shows a long snackbar anchored to mainLayout with accent-coloured text. Null and the literal
     * text "null" are skipped, so a stringified null reply never appears as a message.
     */
    public void ShowSnackBar(String message) {
        if (message != null && !message.equals("null")) {
            snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
            snackbar.show();
        }
    }

    @Override
    public void onConfirmIfscListener() {
        validateIfsc.setVisibility(View.GONE);
        editIfsc.setFocusable(false);
        editIfsc.setFocusableInTouchMode(false);
        editIfsc.setClickable(false);
        addBenefButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVerifyAddBenef(final String verifyOTP) {
        if (!appManager.isNetworkAvailable()) {
            Toast.makeText(this, "No any internet connection found!", Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<String, Integer, String>(){
            String result,mobileString,otp;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // Copied on the UI thread. beneficiaryID is read directly in doInBackground and is
                // set before the OTP fragment is added.
                mobileString = mobile;
                otp = verifyOTP;
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).UltimaValidateBenef(appManager.getUserKey(), appManager.getTPin(),
                            mobileString,beneficiaryID,otp);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                try {
                    Log.e(TAG, "Result from UltimaValidateBenef : " + result);
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Unable to create OTP");
                        return;
                    }
                    if (result.startsWith("COMMERROR")) {
                        ShowSnackBar("Unable to create OTP");
                        return;
                    }
                    if (result.equals("Invalid Input")) {
                        ShowSnackBar("Invalid Input");
                        return;
                    }
                    if (result.equals("Invalid TPin")) {
                        ShowSnackBar("Invalid TPin");
                        return;
                    }

                    if (result.equals("1")){
                        // verifyBeneficiary is the fragment created in addBeneficiary's success
                        // branch. The catch below also absorbs any exception raised while closing
                        // it.
                        if (verifyBeneficiary.getDialog().isShowing()){
                            verifyBeneficiary.dismiss();
                        }
                        UltimaAddBeneficiary.this.finish();
                        // The toast uses the application context, so it still shows after
                        // finish().
                        Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    @Override
    public void onDismissListener() {
        this.finish();
    }

    @Override
    public void onResendOTPListener() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
            return;
        }

        new AsyncTask<String, Integer, String>() {

            String result,mobileString,benefCode;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                mobileString = mobile;
                benefCode = beneficiaryID;
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).UltimaResendBenefOTP(appManager.getUserKey(), appManager.getTPin(),
                            mobileString,benefCode);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from ResendOTPCustomer : " + result);
                if (result.startsWith("Error")) {
                    ShowSnackBar("Unable to create OTP");
                    return;
                }
                if (result.startsWith("COMMERROR")) {
                    ShowSnackBar("Unable to create OTP");
                    return;
                }
                if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                    return;
                }
                if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                    return;
                }

                ShowSnackBar("OTP sent successfully!");
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Holds one branch record from the IFSC validation reply; its fields are copied into the
     * confirm dialog's arguments.
     */
    public class AccountIFSC {
        String BankName;
        String BranchName;
        String IfscCode;
        String BranchAddress;
        String CityName;
        String StateName;

        String getBranchName() {
            return BranchName;
        }

        void setBranchName(String branchName) {
            BranchName = branchName;
        }

        public String getIfscCode() {
            return IfscCode;
        }

        public void setIfscCode(String ifscCode) {
            IfscCode = ifscCode;
        }

        public String getBankName() {
            return BankName;
        }

        public void setBankName(String bankName) {
            BankName = bankName;
        }

        String getCityName() {
            return CityName;
        }

        void setCityName(String cityName) {
            CityName = cityName;
        }

        String getStateName() {
            return StateName;
        }

        void setStateName(String stateName) {
            StateName = stateName;
        }

        String getBranchAddress() {
            return BranchAddress;
        }

        void setBranchAddress(String branchAddress) {
            BranchAddress = branchAddress;
        }
    }

    /**
     * Linear scan by display name, first match wins, "-1" when absent. For example "Select state"
     * has no list entry and gives "-1", while "Select city" matches the placeholder whose ID is
     * also "-1".
     */
    private String getStateID(String SateName) {
        for (int i = 0; i < statesArrayList.size(); i++) {
            if (statesArrayList.get(i).getStateName().equals(SateName)) {
                return statesArrayList.get(i).getStateID();
            }

        }
        return "-1";
    }

    private String getBankID(String bankName) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankName().equals(bankName)) {
                return banksArrayList.get(i).getBankID();
            }
        }
        return "-1";
    }

    private String getCityID(String CityName) {
        for (int i = 0; i < cityArrayList.size(); i++) {
            if (cityArrayList.get(i).getCityName().equals(CityName)) {
                return cityArrayList.get(i).getCityID();
            }
        }
        return "-1";
    }

    /**
     * Matches by bank ID, not name, and returns "-1" for an unknown ID, for example when the bank
     * list failed to load.
     */
    private String getBankIfsc(String bankId) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankID().equals(bankId)) {
                return banksArrayList.get(i).getIFSC();
            }
        }
        return "-1";
    }

    /**
     * Gives the bank's Universal flag for the ID, or "-1" when the ID is not in the list. The bank
     * listener only tests for "YES".
     */
    private String getIsUniversalBank(String bankId) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankID().equals(bankId)) {
                return banksArrayList.get(i).getUniversal();
            }
        }
        return "-1";
    }

    /**
     * The parameter is compared against branch names. Duplicate names resolve to the first
     * branch's ID.
     */
    private String getBranchID(String bankName) {
        for (int i = 0; i < branchArrayList.size(); i++) {
            if (branchArrayList.get(i).getBranchName().equals(bankName)) {
                return branchArrayList.get(i).getBranchID();
            }
        }
        return "-1";
    }

    /**
     * Adds the placeholder synchronously and then fetches all states. On any error marker the
     * spinner keeps only the placeholder.
     */
    private void GetStates() {
        stateAdapter.add("Select state");

        new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).BankGetAllStates(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetStates : " + result);
                if (result.startsWith("Error")) {
                    return;
                }
                if (result.startsWith("COMMERROR")) {
                    return;
                }
                if (result.equals("Invalid Input")) {
                    return;
                }
                if (result.equals("Invalid TPin")) {
                    return;
                }

                GetJSONFromStates(result);
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Appends each {StateID, StateName} element to both the list and the adapter. A malformed
     * element stops the loop, but the states already added remain selectable.
     */
    private void GetJSONFromStates(String result) {

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                States state = new States();
                state.setStateID(jsonObject.getString("StateID"));
                state.setStateName(jsonObject.getString("StateName"));
                statesArrayList.add(state);
                stateAdapter.add(state.getStateName());
            }

        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }

    /**
     * Adds the bank placeholder synchronously and then fetches all banks. Error markers return
     * silently, and the surrounding try also absorbs any exception from parsing or dismissal.
     */
    private void GetBanks() {
        bankAdapter.add("Select bank");
        new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).BankGetAllBanks(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                try {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetBanks : " + result);
                    if (result.startsWith("Error")) {
                        return;
                    }

                    if (result.startsWith("COMMERROR")) {
                        return;
                    }
                    if (result.equals("Invalid Input")) {
                        return;
                    }
                    if (result.equals("Invalid TPin")) {
                        return;
                    }
                    GetJSONFromBank(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Each element needs the keys BankID, BankName, Universal and IFSC. A missing key stops the
     * loop at that element and logs it under the GetJSONFromStates label.
     */
    private void GetJSONFromBank(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Banks bank = new Banks();
                bank.setBankID(jsonObject.getString("BankID"));
                bank.setBankName(jsonObject.getString("BankName"));
                bank.setUniversal(jsonObject.getString("Universal"));
                bank.setIFSC(jsonObject.getString("IFSC"));
                banksArrayList.add(bank);
                bankAdapter.add(bank.getBankName());
            }

        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }


    /**
     * Sends a broadcast with RetailerMainActivity's action and the flag "refreshBalanceAndCharts"
     * for whichever receiver listens for that action.
     */
    public void broadcastMainActivity() {
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            appManager.hideSoftKeyBoard(UltimaAddBeneficiary.this);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
