/*
 * Lets a retailer add a beneficiary bank account for a sender whose mobile number and ID arrive as
 * intent extras. The bank list and state list load at start-up. Picking a bank either goes
 * straight to submit, when its ID is in apiUtils.bank_ifsc_codes, or asks whether the user has an
 * IFSC. With an IFSC, the code is validated on the server and confirmed in a dialog. Without one,
 * the user narrows state, then city, then branch, and the branch supplies the IFSC. The user then
 * submits either straight away or through a verify dialog, and a result starting with "1" means
 * success and closes the screen with RESULT_OK.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.AddBeneficiaryWithVerify;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.ConfirmIfscListener;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItzAddBeneficiaryActivity extends AppCompatActivity implements AddBeneficiaryWithVerify,ConfirmIfscListener {

    /**
     * Log tag taken from the runtime class name, so every Log call in this activity shares one
     * tag.
     */
    private String TAG = getClass().getSimpleName();

    private AppManager appManager;
    ApiUtils apiUtils;
    /**
     * Form inputs read on the UI thread in each request's onPreExecute; the ifsc field also
     * receives the branch IFSC when the user picks a branch instead of typing a code.
     */
    EditText mobileNumber, firstName, lastName, account, ifsc;
    /**
     * Cascading pickers: bank gates everything, state loads cities, and city loads branches.
     * Position 0 of each is a "Select ..." placeholder, and the code treats position 0 as "nothing
     * chosen".
     */
    SearchableSpinner banksSpinner, statesSpinner, citySpinner, branchSpinner;
    private ArrayAdapter<String> stateAdapter;
    /**
     * Parsed state records used to turn a displayed state name back into its ID; unlike the city
     * and branch lists it holds no placeholder entry, so its indexes do not line up with
     * stateAdapter positions, which is why lookups go by name.
     */
    private ArrayList<States> statesArrayList;
    private ArrayAdapter<String> bankAdapter;
    private ArrayList<Banks> banksArrayList;
    private ArrayAdapter<String> cityAdapter;
    private ArrayList<City> cityArrayList;
    private ArrayAdapter<String> branchAdapter;
    private ArrayList<Branch> branchArrayList;
    TextView validateIfsc, ifscTextView;
    Button addWithVerify, addWithoutVerify, ihaveIfsc, noIfsc;
    /**
     * Sender identifiers passed straight into AddBenefStep3; both stay null if the launching
     * intent has no SenderMobile extra.
     */
    String SenderMobile;
    String SenderID;
    /**
     * True while the user is on the "no IFSC" path (state/city/branch selection). It is set by
     * noIfsc and cleared by a bank change or by ihaveIfsc. When true, both add buttons demand all
     * four spinners and copy the chosen branch's IFSC into the ifsc field.
     */
    boolean[] ifscChecker = new boolean[]{false};
    /**
     * Set to true only after a typed IFSC was validated and the confirm dialog was shown. The add
     * requests then send WithIfsc "Y" instead of "No". Only a bank change resets it, so it stays
     * true even if the user later switches to branch selection.
     */
    boolean[] ifscValidator = new boolean[]{false};
    /**
     * Holds the application context, not the activity, so it is used for toasts, resources and
     * WebServices but cannot host dialogs or snackbars; those use the activity or mainLayout.
     */
    Context mContext;
    LinearLayout ifsc_layout, bank_linear, submit_layout;
    private ScrollView mainLayout;
    /**
     * One dialog shared by every request; each request shows it before the call and dismisses it
     * when the result arrives, so overlapping requests close it when the first of them finishes.
     */
    private LoadingDialog loadingDialog;
    String[] BankCode = new String[1];
    boolean ifsc_not_required = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_beneficiary_itz_layout);
        // Views and helpers must be bound before the rest of onCreate, because the adapters,
        // listeners and the network check below all dereference them.
        inItViews();
        // Sender extras are read only when SenderMobile is present; SenderID is read only in that
        // case too, so a missing SenderMobile leaves both null without finishing the activity.
        try {
            if (getIntent().getStringExtra("SenderMobile") != null) {
                SenderMobile = getIntent().getStringExtra("SenderMobile");
                SenderID = getIntent().getStringExtra("SenderID");
            }
        } catch (Exception e) {
            // Any failure reading the intent closes the activity, since a beneficiary cannot be
            // added without a sender.
            Log.d(TAG, e.getMessage());
            finish();
            e.printStackTrace();
        }

        // Shown here rather than in GetBanks, whose onPreExecute does not show it; GetBanks'
        // onPostExecute still dismisses it.
        loadingDialog.show();

        // The anonymous subclass only passes getView and getCount through to ArrayAdapter, so the
        // adapter behaves as a plain string adapter filled by GetJSONFromStates after the "Select
        // state" placeholder.
        stateAdapter = new ArrayAdapter<String>(ItzAddBeneficiaryActivity.this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                int count = super.getCount();
                return count;
            }
        };
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statesArrayList = new ArrayList<States>();

        // Bank names are added after the "Select bank" placeholder that GetBanks inserts, so
        // adapter position 0 never names a real bank.
        bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                int count = super.getCount();
                return count;
            }
        };
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        banksArrayList = new ArrayList<Banks>();

        // Refilled on every state selection: cleared, given the "Select city" placeholder, then
        // the fetched city names.
        cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                int count = super.getCount();
                return count;
            }
        };
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityArrayList = new ArrayList<City>();

        // Refilled on every city selection the same way, with a "Select Branch" placeholder whose
        // ID is "-1".
        branchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                int count = super.getCount();
                return count;
            }
        };
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchArrayList = new ArrayList<Branch>();

        // Banks and states load in parallel; without a network neither request starts, the dialog
        // is closed and the pickers keep only whatever placeholders exist.
        if (appManager.isNetworkAvailable()) {
            GetBanks();
            GetStates();
        } else {
            loadingDialog.dismiss();
            ShowSnackBar("No any internet connection found!");
        }

        // The adapter is attached before the asynchronous bank load finishes, so the spinner shows
        // only the placeholder until GetJSONFromBank adds names and the adapter refreshes.
        banksSpinner.setTitle("Select bank");
        banksSpinner.setAdapter(bankAdapter);
        bankAdapter.notifyDataSetChanged();

        // Every bank change resets the whole downstream form: it hides the IFSC and
        // state/city/branch controls, clears both IFSC flags and the typed IFSC, and then decides
        // which path to show for the new bank.
        banksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // bankAdapter is assigned before this listener is attached, so this check only
                    // matters if the field is later set to null.
                    if (bankAdapter == null)
                        return;

                    ifscTextView.setVisibility(View.GONE);
                    ifsc_not_required = false;
                    submit_layout.setVisibility(View.GONE);
                    statesSpinner.setVisibility(View.GONE);
                    ifsc.setVisibility(View.GONE);
                    validateIfsc.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);
                    branchSpinner.setVisibility(View.GONE);
                    ifscChecker[0] = false;
                    ifscValidator[0] = false;
                    ifsc.setText("");
                    // Resetting the downstream spinners to position 0 fires their listeners with
                    // the placeholder selected, which their != 0 guards ignore, so no city or
                    // branch request is started here.
                    statesSpinner.setSelection(0);
                    citySpinner.setSelection(0);
                    branchSpinner.setSelection(0);

                    // For a real bank the yes/no IFSC choice is shown by default; the loop below
                    // may replace it with the submit buttons.
                    if (banksSpinner.getSelectedItemPosition() != 0) {
                        ifsc_layout.setVisibility(View.VISIBLE);
                        String selected_bank = banksSpinner.getSelectedItem().toString();
                        // Resolves the ID by matching the displayed name in banksArrayList; if two
                        // banks share a name, the first one's ID is used.
                        String bank_id = getBankID(selected_bank);

                        // Banks listed here need no IFSC entry.
                        for (String bank : apiUtils.bank_ifsc_codes) {
                            // A match hides the IFSC choice and shows the submit buttons at once,
                            // so for these banks ifscChecker stays false and no spinner or IFSC is
                            // required on submit.
                            if (bank_id.equals(bank)) {
                                ifscTextView.setVisibility(View.VISIBLE);
                                ifsc_not_required = true;
                                ifsc_layout.setVisibility(View.GONE);
                                submit_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // With the placeholder selected, no path is offered and the submit layout
                        // stays hidden from the reset above.
                        ifsc_layout.setVisibility(View.GONE);
                    }
                } catch (
                        Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        statesSpinner.setTitle("Select state");
        statesSpinner.setAdapter(stateAdapter);
        stateAdapter.notifyDataSetChanged();

        // Choosing a state loads that state's cities; it needs a bank already chosen and does
        // nothing when the placeholder is picked.
        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (statesSpinner.getSelectedItemPosition() != 0) {

                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        ShowSnackBar("Please choose bank");
                        return;
                    }

                    if (appManager.isNetworkAvailable()) {
                        // Clearing both the list and the adapter together keeps city names and IDs
                        // in step; the placeholder is added first so it lands at position 0 with
                        // ID "-1".
                        cityArrayList.clear();
                        cityAdapter.clear();

                        City city1 = new City();
                        city1.setCityName("Select city");
                        city1.setCityId("-1");
                        cityArrayList.add(city1);
                        cityAdapter.add(city1.getCityName());

                        // Each AsyncTask below stores its answer in the field result and returns
                        // null, so onPostExecute reads the field rather than its parameter.
                        new AsyncTask<String, Integer, String>() {
                            String StateID, result;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The state ID is read in onPreExecute, on the UI thread, so the
                                // spinner is not touched from the background thread.
                                StateID = getStateID(statesSpinner.getSelectedItem().toString());
                                loadingDialog.show();
                            }

                            @Override
                            protected String doInBackground(String... strings) {
                                try {
                                    WebServices webServices = new WebServices(mContext);
                                    result = webServices.GetCityList(appManager.getUserKey(),
                                            appManager.getTPin(), StateID);

                                } catch (Exception e) {
                                    result = e.toString();
                                }
                                // A thrown exception leaves result as the exception's toString,
                                // for example "java.io.IOException: ...", which matches none of
                                // the error prefixes and so falls to the JSON parse, fails there,
                                // and shows the no-data snackbar.
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                Log.e(TAG, "Result from GetCity : " + result);
                                loadingDialog.dismiss();

                                // These server answers end quietly: the dialog is closed but the
                                // city spinner stays hidden and no message is shown.
                                if (result.startsWith("Error")) {
                                    return;
                                } else if (result.startsWith("COMMERROR")) {
                                    return;
                                } else if (result.equals("Invalid Input")) {
                                    return;
                                } else if (result.equals("Invalid TPin")) {
                                    return;
                                } else {
                                    try {
                                        // The spinner is made visible before parsing, so after a
                                        // parse failure it still shows, holding just the "Select
                                        // city" placeholder.
                                        citySpinner.setVisibility(View.VISIBLE);
                                        // Expects a JSON array of objects with cityId and
                                        // cityName; a missing key throws and stops the loop,
                                        // leaving the cities added so far.
                                        JSONArray jsonArray = new JSONArray(result);

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject child = jsonArray.getJSONObject(i);

                                            City city = new City();
                                            city.setCityId(child.getString("cityId"));
                                            city.setCityName(child.getString("cityName"));
                                            cityArrayList.add(city);
                                            cityAdapter.add(city.getCityName());
                                        }

                                        // The adapter is attached only here, so before the first
                                        // successful city load citySpinner has no adapter and
                                        // getSelectedItem returns null.
                                        citySpinner.setAdapter(cityAdapter);
                                        cityAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.e(TAG, " Error while GetJSONFromCity " + e.toString());
                                        ShowSnackBar(getString(R.string.No_data_available));
                                    }
                                }
                                super.onPostExecute(s);
                            }
                        }.execute();
                    } else {
                        ShowSnackBar("No any internet connection found!");
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setTitle("Select city");

        // Choosing a city loads branches for the current bank, state and city; state and bank must
        // already be chosen.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (citySpinner.getSelectedItemPosition() != 0) {

                    if (statesSpinner.getSelectedItemPosition() == 0) {
                        ShowSnackBar("Please choose state");

                        return;
                    }

                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        ShowSnackBar("Please choose bank");

                        return;
                    }

                    if (appManager.isNetworkAvailable()) {
                        // Branch list and adapter are rebuilt together, with a "Select Branch"
                        // placeholder of ID "-1" at position 0.
                        branchArrayList.clear();
                        branchAdapter.clear();

                        Branch branch1 = new Branch();
                        branch1.setBranchName("Select Branch");
                        branch1.setBranchId("-1");
                        branchArrayList.add(branch1);
                        branchAdapter.add(branch1.getBranchName());

                        new AsyncTask<String, Integer, String>() {
                            String StateID, BankID, CityID, result;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // All three IDs are looked up by displayed name on the UI thread
                                // before the background call.
                                StateID = getStateID(statesSpinner.getSelectedItem().toString());
                                BankID = getBankID(banksSpinner.getSelectedItem().toString());
                                CityID = getCityID(citySpinner.getSelectedItem().toString());
                                loadingDialog.show();
                            }

                            @Override
                            protected String doInBackground(String... strings) {
                                try {
                                    WebServices webServices = new WebServices(mContext);
                                    result = webServices.GetBranchList(appManager.getUserKey(),
                                            appManager.getTPin(), BankID, StateID, CityID);

                                } catch (Exception e) {
                                    result = e.toString();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                loadingDialog.dismiss();
                                // The same silent handling of error strings applies as for cities;
                                // on those answers the branch spinner stays hidden.
                                Log.e(TAG, "Result from GetBranch : " + result);

                                if (result.startsWith("Error")) {
                                    return;
                                } else if (result.startsWith("COMMERROR")) {
                                    return;
                                } else if (result.equals("Invalid Input")) {
                                    return;
                                } else if (result.equals("Invalid TPin")) {
                                    return;
                                } else {
                                    try {
                                        // Shown before parsing; unlike the city load, a parse
                                        // failure here is only logged, with no snackbar.
                                        branchSpinner.setVisibility(View.VISIBLE);
                                        JSONArray jsonArray = new JSONArray(result);

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject child = jsonArray.getJSONObject(i);

                                            Branch branch = new Branch();
                                            // Each branch carries its IFSC, which getBranchIfsc
                                            // later copies into the ifsc field on the no-IFSC
                                            // path.
                                            branch.setBranchId(child.getString("branchId"));
                                            branch.setBranchName(child.getString("branchName"));
                                            branch.setIfscCode(child.getString("ifscCode"));
                                            branchArrayList.add(branch);
                                            branchAdapter.add(branch.getBranchName());
                                        }
                                        // Attached only after a successful load, so
                                        // branchSpinner.getSelectedItem is null until then.
                                        branchSpinner.setAdapter(branchAdapter);
                                        branchAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Log.e(TAG, " Error while GetJSONFromBranch " + e.toString());
                                    }
                                }
                                super.onPostExecute(s);
                            }
                        }.execute();

                    } else {
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        branchSpinner.setTitle("Select Branch");

        // Starts the typed-IFSC path: it re-enables the IFSC field that onConfirmIfscListener may
        // have locked and shows the validate control. Submit stays hidden until the IFSC is
        // confirmed.
        ihaveIfsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ifsc.setFocusable(true);
                ifsc.setClickable(true);
                ifsc.setFocusableInTouchMode(true);
                ifsc.setText("");
                ifsc.setVisibility(View.VISIBLE);
                validateIfsc.setVisibility(View.VISIBLE);
                ifsc_layout.setVisibility(View.GONE);
                // Leaves the branch-selection path, so the add buttons will not demand state, city
                // or branch and will send whatever IFSC is typed.
                ifscChecker[0] = false;
                appManager.hideSoftKeyBoard(ItzAddBeneficiaryActivity.this);
                ifsc.requestFocus();
            }
        });

        // Starts the branch-selection path: it shows the state picker and submit buttons together,
        // so the add buttons perform the spinner checks instead of waiting for IFSC validation.
        noIfsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statesSpinner.setVisibility(View.VISIBLE);
                ifsc_layout.setVisibility(View.GONE);
                submit_layout.setVisibility(View.VISIBLE);
                // Cities and branches then appear one by one as the user picks a state and a city.
                ifscChecker[0] = true;
                appManager.hideSoftKeyBoard(ItzAddBeneficiaryActivity.this);

            }
        });

        // Moves focus to first name as soon as the mobile field holds exactly 10 characters.
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (mobileNumber.getText().toString().length() == 10){
                    firstName.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Validates the typed IFSC on the server and, on success, opens the confirmation dialog
        // that shows the branch details.
        validateIfsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String IFSC = ifsc.getText().toString();

                // An empty IFSC is rejected locally without a request.
                if (IFSC.equals("")) {
                    ShowSnackBar(getString(R.string.hint_bankIFSC));
                    return;
                } else if (appManager.isNetworkAvailable()) {
                    new AsyncTask<String, Integer, String>() {
                        // Starts as "error" so a null return from ValidateIFSC is not the only way
                        // to reach onPostExecute with no answer, but an exception replaces it with
                        // the exception text.
                        String result = "error";

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog.show();
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            try {
                                WebServices webServices = new WebServices(mContext);
                                result = webServices.ValidateIFSC(appManager.getUserKey(), appManager.getTPin(), IFSC);
                            } catch (Exception e) {
                                result = e.toString();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {

                            Log.e(TAG, "Result from getIFSC : " + result);
                            loadingDialog.dismiss();

                            // Unlike the city and branch loads, each error answer here is reported
                            // with its own message.
                            if (result.startsWith("Error")) {
                                ShowSnackBar(getString(R.string.Unable_Complete_IFSC_Validation));
                            } else if (result.startsWith("COMMERROR")) {
                                ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                            } else if (result.equals("Invalid TPin")) {
                                ShowSnackBar(getString(R.string.Invalid_TPin));

                            } else if (result.equals("Invalid Input")) {
                                ShowSnackBar(getString(R.string.Invalid_Input));

                            } else {
                                try {
                                    // The answer is wrapped in brackets so a single JSON object
                                    // parses as a one-element array; if the server sends several
                                    // comma-separated objects, the loop below keeps the last one's
                                    // fields.
                                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                                    IFSC ifsc = new IFSC();

                                    // Any of the six keys missing throws, which reaches the catch
                                    // and reports that validation could not finish.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        ifsc.setBranchName(jsonObject.getString("branchName"));
                                        ifsc.setIfscCode(jsonObject.getString("ifscCode"));
                                        ifsc.setBankName(jsonObject.getString("bankName"));
                                        ifsc.setCityName(jsonObject.getString("cityName"));
                                        ifsc.setStateName(jsonObject.getString("stateName"));
                                        ifsc.setAddress(jsonObject.getString("address"));
                                    }

                                    // The bundle passes the validated branch details to
                                    // ShowConfirmIfsc as fragment arguments.
                                    Bundle bundle = new Bundle();

                                    bundle.putString("branchName", ifsc.getBranchName());
                                    bundle.putString("ifscCode", ifsc.getIfscCode());
                                    bundle.putString("bankName", ifsc.getBankName());
                                    bundle.putString("cityName", ifsc.getCityName());
                                    bundle.putString("stateName", ifsc.getStateName());
                                    bundle.putString("address", ifsc.getAddress());


                                    ShowConfirmIfsc showConfirmIfsc = new ShowConfirmIfsc();
                                    showConfirmIfsc.setArguments(bundle);
                                    // commitAllowingStateLoss lets the dialog be added even if the
                                    // activity's state was saved while the request was running,
                                    // where a plain commit would throw.
                                    getSupportFragmentManager().beginTransaction().add(showConfirmIfsc, "Transfer").commitAllowingStateLoss();
                                    // Set once the dialog has been added, before the user answers
                                    // it; the add requests then send WithIfsc "Y".
                                    ifscValidator[0] = true;

                                } catch (Exception e) {
                                    Log.e(TAG, " Error while GetJSONFromIFSC " + e.toString());
                                    ShowSnackBar(getString(R.string.Unable_Complete_IFSC_Validation));
                                }
                            }

                            super.onPostExecute(s);
                        }
                    }.execute();
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
            }
        });

        // Adds the beneficiary without bank verification. Fields are checked in order and the
        // first failure shows a message, focuses that field where it is a text input, and stops.
        addWithoutVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking the mobile number.
                if (mobileNumber.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_mobile_number));
                    mobileNumber.requestFocus();
                    return;
                } else if (mobileNumber.getText().toString().length() != 10){
                    ShowSnackBar(getString(R.string.Invalid_mobile_number));
                    mobileNumber.requestFocus();
                    return;
                }

                // Checking the First Name.
                if (firstName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_first_name));
                    firstName.requestFocus();
                    return;
                } else if (firstName.getText().toString().length() < 3 ){
                    ShowSnackBar(getString(R.string.Invalid_first_name));
                    firstName.requestFocus();
                    return;
                }

                // Checking the Last Name.
                if (lastName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_last_name));
                    lastName.requestFocus();
                    return;

                } else if (lastName.getText().toString().length() < 3 ){
                    ShowSnackBar(getString(R.string.Invalid_last_name));
                    lastName.requestFocus();
                    return;
                }

                // The account number is only checked for being non-empty.
                if (account.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_account_number));
                    account.requestFocus();
                    return;
                }

                // Only on the branch-selection path: all four spinners must be past their
                // placeholders, and the chosen branch's IFSC becomes the IFSC that is sent.
                if (ifscChecker[0]) {

                    if (banksSpinner.getSelectedItemPosition()==0){
                        ShowSnackBar("Please choose bank");
                        return;
                    }

                    if (statesSpinner.getSelectedItemPosition()==0){
                        ShowSnackBar("Please choose state");
                        return;
                    }

                    if (citySpinner.getSelectedItemPosition()==0){
                        ShowSnackBar(getString(R.string.select_cities));
                        return;
                    }

                    if (branchSpinner.getSelectedItemPosition()==0){
                        ShowSnackBar("Please choose branch");
                        return;
                    }

                    // getBranchIfsc returns "-1" when no branch name matches, and that value would
                    // then be sent as the IFSC.
                    ifsc.setText(getBranchIfsc(branchSpinner.getSelectedItem().toString()));
                }

                if (appManager.isNetworkAvailable()) {

                    new AsyncTask<String, Integer, String>() {
                        // WithIfsc defaults to "No" and VerifyBenef is "NO" for this button; the
                        // verify path sends "YES".
                        String Mobile, FirstName, LastName, BankID, BranchID, StateID, CityID,
                                AccountNo, IfscCode, WithIfsc = "No",
                                VerifyBenef = "NO", result = "";

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog.show();
                            Mobile = mobileNumber.getText().toString();
                            FirstName = firstName.getText().toString();
                            LastName = lastName.getText().toString();
                            // States and banks always have a placeholder item, so toString on the
                            // selected item is safe here.
                            BankID = getBankID(banksSpinner.getSelectedItem().toString());
                            // String.valueOf is used because the branch and city spinners may have
                            // no adapter yet, for example on the typed-IFSC path. Their null
                            // selection then becomes "null", which matches no name and yields ID
                            // "-1".
                            BranchID = getBranchID(String.valueOf(branchSpinner.getSelectedItem()));
                            StateID = getStateID(statesSpinner.getSelectedItem().toString());
                            CityID = getCityID(String.valueOf(citySpinner.getSelectedItem()));
                            AccountNo = account.getText().toString();
                            IfscCode = ifsc.getText().toString();

                            // Only a confirmed typed IFSC flips this to "Y"; the branch-derived
                            // IFSC is sent with "No" unless an earlier validation for the same
                            // bank left the flag set.
                            if (ifscValidator[0])
                                WithIfsc = "Y";

                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            try {

                                WebServices webServices = new WebServices(mContext);
                                // Argument order matters: after the key and TPin come the sender,
                                // then beneficiary names, bank/branch/state/city IDs, account,
                                // beneficiary mobile, IFSC and the two flags.
                                result = webServices.AddBenefStep3(appManager.getUserKey(),
                                        appManager.getTPin(), SenderMobile, SenderID, FirstName,
                                        LastName, BankID, BranchID, StateID, CityID, AccountNo,
                                        Mobile, IfscCode, WithIfsc, VerifyBenef);

                                Log.e(TAG,
                                        SenderMobile + ", " +
                                                SenderID + ", " +
                                                FirstName + ", " +
                                                LastName + ", " +
                                                BankID + ", " +
                                                BranchID + ", " +
                                                StateID + ", " +
                                                CityID + ", " +
                                                AccountNo + ", " +
                                                Mobile + ", " +
                                                IfscCode + ", " +
                                                WithIfsc + ", " +
                                                VerifyBenef);
                            } catch (Exception e) {
                                // The exception text gets an "Error " prefix so that onPostExecute
                                // takes the startsWith("Error") branch and shows a message.
                                result = "Error " + e.toString();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {

                            loadingDialog.dismiss();
                            Log.e(TAG, "Result from when click on add : " + result);
                            // Reached for "Error"-prefixed server text and for caught exceptions
                            // alike, both shown as a communication failure.
                            if (result.startsWith("Error")) {
                                ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                                return;

                            } else if (result.equals("Invalid TPin")) {
                                Toast.makeText(mContext, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();

                            } else if (result.startsWith("COMMERROR")) {
                                Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();

                            } else if (result.equals("Invalid Input")) {
                                Toast.makeText(mContext, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();

                            } else if (result.startsWith("1")) {
                                Toast.makeText(mContext, "Beneficiary Added Successfully.\n Without Verification!", Toast.LENGTH_LONG).show();
                                setResult(RESULT_OK);
                                finish();

                            } else {
                                // Any other text from the server is shown as-is to the user.
                                Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                            }


                            super.onPostExecute(s);
                        }
                    }.execute();
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
            }
        });


        // Runs the same validation as the add-without-verify button but reports with toasts; on
        // success it only opens MaxVerifyBeneficiary and sends no request itself.
        addWithVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mobileNumber.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.hint_mobile_number), Toast.LENGTH_SHORT).show();
                    mobileNumber.requestFocus();
                    return;

                } else if (mobileNumber.getText().toString().length() != 10) {
                    Toast.makeText(mContext, R.string.Invalid_mobile_number, Toast.LENGTH_SHORT).show();
                    mobileNumber.requestFocus();
                    return;
                }

                if (firstName.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.hint_first_name), Toast.LENGTH_SHORT).show();
                    firstName.requestFocus();
                    return;

                } else if (firstName.getText().toString().length() < 3) {
                    Toast.makeText(mContext, getString(R.string.Invalid_first_name), Toast.LENGTH_SHORT).show();
                    firstName.requestFocus();
                    return;
                }

                if (lastName.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.hint_last_name), Toast.LENGTH_SHORT).show();
                    lastName.requestFocus();
                    return;

                } else if (lastName.getText().toString().length() < 3) {
                    Toast.makeText(mContext, getString(R.string.Invalid_last_name), Toast.LENGTH_SHORT).show();
                    lastName.requestFocus();
                    return;

                }

                if (account.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.enter_account_number), Toast.LENGTH_SHORT).show();
                    account.requestFocus();
                    return;
                }

                // The spinner checks use an else-if for branch only after city; the outcome
                // matches the other button, since each failing check returns.
                if (ifscChecker[0]) {

                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, getString(R.string.please_choose_bank), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (statesSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, R.string.choose_state, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (citySpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, getString(R.string.select_cities), Toast.LENGTH_SHORT).show();
                        return;

                    } else if (branchSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, R.string.select_branch, Toast.LENGTH_SHORT).show();

                        return;
                    }

                    ifsc.setText(getBranchIfsc(branchSpinner.getSelectedItem().toString()));
                }

                // The network is checked before the dialog opens; onAddBeneficiaryWithVerify does
                // not check it again.
                if (appManager.isNetworkAvailable()) {
                    appManager.hideSoftKeyBoard(ItzAddBeneficiaryActivity.this);
                    // The request with verification is sent from onAddBeneficiaryWithVerify, the
                    // AddBeneficiaryWithVerify callback this activity implements.
                    MaxVerifyBeneficiary maxVerifyBeneficiary = new MaxVerifyBeneficiary();
                    maxVerifyBeneficiary.show(getSupportFragmentManager(), "Beneficiary");
                } else {
                    Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Binds the toolbar, helpers and views, and sets the starting visibility: only bank, personal
     * details and account are usable until a bank is chosen.
     */
    private void inItViews() {

        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        // Enables the toolbar's up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        // Application context, so toasts and WebServices in callbacks do not hold the activity
        // itself.
        mContext = getApplicationContext();
        apiUtils = new ApiUtils();
        // The dialog needs the activity context and a theme, which is why it is built here rather
        // than from mContext.
        loadingDialog = new LoadingDialog(ItzAddBeneficiaryActivity.this, R.style.ThemeDialogCustom);

        mobileNumber = (EditText) findViewById(R.id.mobileNumber);
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);

        ifscTextView = (TextView) findViewById(R.id.ifscTextView);
        banksSpinner = (SearchableSpinner) findViewById(R.id.banks);
        statesSpinner = (SearchableSpinner) findViewById(R.id.statesSpinner);
        mainLayout = (ScrollView) findViewById(R.id.mainLayout);
        citySpinner = (SearchableSpinner) findViewById(R.id.city);
        branchSpinner = (SearchableSpinner) findViewById(R.id.branch);
        account = (EditText) findViewById(R.id.account);
        ifsc = (EditText) findViewById(R.id.ifsc);
        validateIfsc = (TextView) findViewById(R.id.validateIfsc);
        addWithVerify = (Button) findViewById(R.id.addBeneficiaryWithVerify);
        addWithoutVerify = (Button) findViewById(R.id.addBeneficiary);
        ifsc_layout = (LinearLayout) findViewById(R.id.ifsc_layout);
        bank_linear = (LinearLayout) findViewById(R.id.bank_linear_layout);
        ihaveIfsc = (Button) findViewById(R.id.yesIfsc);
        noIfsc = (Button) findViewById(R.id.noIfsc);
        submit_layout = (LinearLayout) findViewById(R.id.submit_layout);

        submit_layout.setVisibility(View.GONE);

        // The state picker is INVISIBLE rather than GONE, so it keeps its space in the layout
        // while hidden; the bank listener later switches it to GONE.
        statesSpinner.setVisibility(View.INVISIBLE);
        ifsc.setVisibility(View.GONE);
        validateIfsc.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);
        branchSpinner.setVisibility(View.GONE);
    }

    /**
     * Loads the state list into stateAdapter after a "Select state" placeholder, which is never
     * added to statesArrayList.
     */
    private void GetStates() {
        try {
            // Adding the placeholder before the request keeps it at position 0 whatever order the
            // names arrive in.
            stateAdapter.add("Select state");

            new AsyncTask<String, Integer, String>() {
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shows the shared dialog, which onCreate has already shown, and dismisses it
                    // when states arrive, even if banks are still loading.
                    loadingDialog.show();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices ws = new WebServices(getApplicationContext());
                        // GetStates and GetBanks take no user key or TPin, unlike the city,
                        // branch, IFSC and add calls.
                        result = ws.GetStates();

                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetStates : " + result);

                    // Error answers are dropped quietly, leaving only the placeholder in the state
                    // picker.
                    if (result.startsWith("Error")) {
                        return;
                    } else if (result.startsWith("COMMERROR")) {
                        return;
                    } else if (result.equals("Invalid Input")) {
                        return;
                    } else if (result.equals("Invalid TPin")) {
                        return;
                    } else {
                        // Parsing runs on the UI thread, which adding to stateAdapter requires.
                        GetJSONFromStates(result);
                    }


                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Expects a JSON array of objects with stateId and stateName; on the first bad element the
     * loop stops and keeps the states added so far.
     */
    private void GetJSONFromStates(String result) {

        try {
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject child = jsonArray.getJSONObject(i);

                States states = new States();
                states.setStateId(child.getString("stateId"));
                states.setStateName(child.getString("stateName"));
                statesArrayList.add(states);
                stateAdapter.add(states.getStateName());
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }

    /**
     * Loads the bank list after a "Select bank" placeholder; it relies on the dialog already shown
     * by onCreate.
     */
    private void GetBanks() {
        try {
            bankAdapter.add("Select bank");

            new AsyncTask<String, Integer, String>() {

                String result;

                // Shows no dialog, unlike GetStates, because onCreate has already shown it.
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices ws = new WebServices(getApplicationContext());
                        result = ws.GetBanks();

                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {

                    // Dismisses the shared dialog whether banks arrive before or after states.
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetBanks : " + result);

                    if (result.startsWith("Error")) {
                        return;
                    } else if (result.startsWith("COMMERROR")) {
                        return;
                    } else if (result.equals("Invalid Input")) {
                        return;
                    } else if (result.equals("Invalid TPin")) {
                        return;
                    } else {
                        GetJSONFromBank(result);
                    }

                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Expects a JSON array of objects with bankId and bankName; a bad element stops the loop and
     * keeps the banks added so far. The log text names states, not banks.
     */
    private void GetJSONFromBank(String result) {

        try {
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject child = jsonArray.getJSONObject(i);

                Banks banks = new Banks();
                banks.setBankId(child.getString("bankId"));
                banks.setBankName(child.getString("bankName"));
                banksArrayList.add(banks);
                bankAdapter.add(banks.getBankName());
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }

    /**
     * Sends the add request with VerifyBenef "YES". The form values must already have passed the
     * add-with-verify checks, because nothing is validated here.
     */
    @Override
    public void onAddBeneficiaryWithVerify() {

        // Adding benf with verify.
        new AsyncTask<String, Integer, String>() {
            // Same request as add-without-verify except VerifyBenef, so the spinner and IFSC rules
            // described there apply unchanged.
            String Mobile, FirstName, LastName, BankID, BranchID, StateID, CityID,
                    AccountNo, IfscCode, WithIfsc = "No",
                    VerifyBenef = "YES", result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Mobile = mobileNumber.getText().toString();
                FirstName = firstName.getText().toString();
                LastName = lastName.getText().toString();
                // Bank and state spinners always hold at least their placeholder, so their
                // selected item is never null here.
                BankID = getBankID(banksSpinner.getSelectedItem().toString());
                // String.valueOf turns a null selection from a spinner without an adapter into
                // "null", which getBranchID and getCityID map to "-1".
                BranchID = getBranchID(String.valueOf(branchSpinner.getSelectedItem()));
                CityID = getCityID(String.valueOf(citySpinner.getSelectedItem()));
                StateID = getStateID(statesSpinner.getSelectedItem().toString());
                AccountNo = account.getText().toString();
                IfscCode = ifsc.getText().toString();

                if (ifscValidator[0])
                    WithIfsc = "Y";

            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    // The parameter order matches the call in add-without-verify; keep the two in
                    // step if the signature changes.
                    result = webServices.AddBenefStep3(appManager.getUserKey(), appManager.getTPin(),
                            SenderMobile, SenderID, FirstName, LastName, BankID, BranchID, StateID,
                            CityID, AccountNo, Mobile, IfscCode, WithIfsc, VerifyBenef);

                    Log.e(TAG,
                            SenderMobile + ", " +
                                    SenderID + ", " +
                                    FirstName + ", " +
                                    LastName + ", " +
                                    BankID + ", " +
                                    BranchID + ", " +
                                    StateID + ", " +
                                    CityID + ", " +
                                    AccountNo + ", " +
                                    Mobile + ", " +
                                    IfscCode + ", " +
                                    WithIfsc + ", " +
                                    VerifyBenef);
                } catch (Exception e) {
                    result = "Error " + e.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from when click on with verify : " + result);
                // A null answer or the text "null" ends here with only the dialog dismissed: no
                // message is shown and super.onPostExecute is not called.
                if (result != null && !result.equals("null")){
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;

                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                    return;

                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;

                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                    return;

                } else if (result.startsWith("1")) {
                    Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();

                } else {
                    // Unrecognised answers are shown verbatim in a snackbar, where the no-verify
                    // path uses a toast.
                    ShowSnackBar(result);
                }


                super.onPostExecute(s);
            }}
        }.execute();

    }

    /**
     * Called by the IFSC confirm dialog through ConfirmIfscListener: it locks the validated IFSC
     * against edits and reveals the submit buttons; ihaveIfsc unlocks it again.
     */
    @Override
    public void onConfirmIfscListener() {

        validateIfsc.setVisibility(View.GONE);
        // Focusable, focusable-in-touch-mode and clickable are all cleared, so the field can be
        // neither focused nor typed into.
        ifsc.setFocusable(false);
        ifsc.setFocusableInTouchMode(false);
        ifsc.setClickable(false);
        submit_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Linear search by displayed name; the first match wins. An unmatched name, including the
     * "Select state" placeholder, gives "-1".
     */
    private String getStateID(String s) {

        for (int i = 0; i < statesArrayList.size(); i++) {
            if (statesArrayList.get(i).getStateName().equals(s))
                return statesArrayList.get(i).getStateId();
        }
        // "-1" is also the ID stored for the city and branch placeholders, so callers get the same
        // value for "none chosen" and "not found".
        return "-1";
    }

    private String getBankID(String s) {

        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankName().equals(s))
                return banksArrayList.get(i).getBankId();
        }
        return "-1";
    }

    private String getCityID(String s) {

        for (int i = 0; i < cityArrayList.size(); i++) {
            if (cityArrayList.get(i).getCityName().equals(s))
                return cityArrayList.get(i).getCityId();
        }
        return "-1";
    }

    private String getBranchID(String s) {

        for (int i = 0; i < branchArrayList.size(); i++) {
            if (branchArrayList.get(i).getBranchName().equals(s))
                return branchArrayList.get(i).getBranchId();
        }
        return "-1";
    }

    /**
     * Finds the IFSC of the first branch with the given name; the "Select Branch" placeholder has
     * no IFSC set, so it returns null for it.
     */
    private String getBranchIfsc(String s) {

        for (int i = 0; i < branchArrayList.size(); i++) {
            if (branchArrayList.get(i).getBranchName().equals(s))
                return branchArrayList.get(i).getIfscCode();
        }
        // "-1" is returned only when no branch name matches at all.
        return "-1";
    }

    /**
     * Holder pairing a state's server ID with the name shown in statesSpinner; lookups go by name.
     */
    private class States {
        String StateId;
        String StateName;

        public void setStateId(String stateId) {
            StateId = stateId;
        }

        public void setStateName(String stateName) {
            StateName = stateName;
        }

        public String getStateId() {
            return StateId;
        }

        public String getStateName() {
            return StateName;
        }
    }

    private class Banks {
        String BankId;
        String BankName;

        public void setBankId(String bankId) {
            BankId = bankId;
        }

        public void setBankName(String bankName) {
            BankName = bankName;
        }

        public String getBankId() {
            return BankId;
        }

        public String getBankName() {
            return BankName;
        }
    }

    private class City {
        String CityId;
        String CityName;

        public void setCityId(String cityId) {
            CityId = cityId;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public String getCityId() {
            return CityId;
        }

        public String getCityName() {
            return CityName;
        }
    }

    /**
     * Branch record from GetBranchList, including the IFSC used on the branch-selection path.
     */
    private class Branch {
        String BranchId;
        String BranchName;
        String IfscCode;

        public void setBranchId(String branchId) {
            BranchId = branchId;
        }

        public void setBranchName(String branchName) {
            BranchName = branchName;
        }

        public void setIfscCode(String ifscCode) {
            IfscCode = ifscCode;
        }

        public String getBranchId() {
            return BranchId;
        }

        public String getBranchName() {
            return BranchName;
        }

        public String getIfscCode() {
            return IfscCode;
        }
    }

    /**
     * Holds the validated IFSC details, which are copied field by field into the bundle for
     * ShowConfirmIfsc.
     */
    private class IFSC {
        String BranchName, CityName, BankName, Address, IfscCode, StateName;

        public void setBranchName(String branchName) {
            BranchName = branchName;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public void setBankName(String bankName) {
            BankName = bankName;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public void setIfscCode(String ifscCode) {
            IfscCode = ifscCode;
        }

        public void setStateName(String stateName) {
            StateName = stateName;
        }

        public String getBranchName() {
            return BranchName;
        }

        public String getCityName() {
            return CityName;
        }

        public String getBankName() {
            return BankName;
        }

        public String getAddress() {
            return Address;
        }

        public String getIfscCode() {
            return IfscCode;
        }

        public String getStateName() {
            return StateName;
        }
    }

    /**
     * Broadcasts the action defined by RetailerMainActivity with flag "refreshBalanceAndCharts",
     * for whatever receiver is registered for that action.
     */
    public void broadcastMainActivity(){
        Intent i = new Intent(RetailerMainActivity.BroadCastAction);
        i.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(i);
    }

    /**
     * Snackbars are anchored to mainLayout, so messages appear over the form's scroll view.
     */
    private void ShowSnackBar(String msg) {
        final Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        // The message text is coloured with colorAccent through the snackbar's standard
        // snackbar_text view.
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();

    }

    /**
     * The toolbar's up arrow hides the keyboard and closes the screen without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                appManager.hideSoftKeyBoard(ItzAddBeneficiaryActivity.this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
