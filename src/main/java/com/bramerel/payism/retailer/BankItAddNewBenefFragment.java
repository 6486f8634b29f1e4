/*
 * Collects a new beneficiary's name, mobile number, account number, bank and IFSC code, then
 * submits them through WebServices for the sender whose mobile number arrives in the fragment
 * arguments. When the view is created it loads banks and states into searchable spinners. Choosing
 * a bank either fills the IFSC directly when the bank is flagged universal, or offers two routes:
 * typing an IFSC and validating it on the server, which opens a ShowConfirmIfsc child dialog, or
 * drilling down through state, city and branch, where each selection fetches the next list and
 * finally the IFSC. Every server call runs in an AsyncTask that reads spinner selections on the UI
 * thread, stores the reply in a field during doInBackground and interprets it in onPostExecute.
 * Replies are plain strings checked against status texts such as "Error", "COMMERROR", "Invalid
 * Input" and "Invalid TPin", and a "100" prefix marks success with the payload after it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.ConfirmIfscListener;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ConfirmIfscListener, whose onConfirmIfscListener locks a confirmed IFSC and reveals
 * the submit button, and View.OnClickListener, so one onClick handles both IFSC route buttons, the
 * validate link and submit.
 */
public class BankItAddNewBenefFragment extends Fragment implements ConfirmIfscListener, View.OnClickListener {
    Context mContext;
    Activity activity;
    String TAG = this.getClass().getSimpleName();
    LoadingDialog loadingDialog;
    AppManager appManager;
    ApiUtils apiUtils;
    EditText editIfsc, account, name, benefMobile, confirmTPin;
    /**
     * Element 0 becomes true after the "no IFSC" button and false after the "have IFSC" button or
     * any bank change; while it is true, addBeneficiary also requires state, city and branch to be
     * past their prompt rows.
     */
    boolean[] ifscChecker = {false};
    /**
     * Element 0 turns true once a server-validated IFSC has been handed to the confirmation
     * dialog, and every bank change resets it.
     */
    boolean[] ifscValidator = {false};
    /**
     * True while the selected bank is flagged universal, meaning the bank's own IFSC is used and
     * neither IFSC route is offered.
     */
    boolean ifsc_not_required = false;
    TextView validateIfsc, ifscTextView;
    SearchableSpinner banksSpinner, statesSpinner, citySpinner, branchSpinner;
    ArrayAdapter<String> bankAdapter, stateAdapter, branchAdapter, cityAdapter;
    /**
     * The bank and state lists hold only server entries, while their adapters begin with a prompt
     * row, so a spinner position is one ahead of the list index; for that reason every lookup
     * matches by display name instead of by position.
     */
    ArrayList<Banks> banksArrayList;
    ArrayList<States> statesArrayList;
    /**
     * Unlike banks and states, the city and branch lists begin with a placeholder whose ID is
     * "-1", so list index and spinner position line up at those levels.
     */
    ArrayList<City> cityArrayList;
    ArrayList<Branch> branchArrayList;
    LinearLayout ifsc_layout;
    String beneficiaryID = "";
    Button ihaveIfsc, noIfsc, addBenefButton;
    /**
     * Sender mobile number read from the "SenderMobile" argument in onCreate and sent with the add
     * request; it stays null when no such argument was supplied.
     */
    String mobile;
    LinearLayout mainLayout;
    Snackbar snackbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the sender number stored by newInstance; any exception is printed and swallowed
        // so creation continues without it.
        try {
            if (getArguments() != null) {
                if (getArguments().getString("SenderMobile") != null) {
                    mobile = getArguments().getString("SenderMobile");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the number under the same key onCreate reads, so it travels in the arguments bundle,
     * which the fragment keeps when it is re-created.
     */
    public static BankItAddNewBenefFragment newInstance(String number) {
        Bundle args = new Bundle();
        args.putString("SenderMobile", number);
        BankItAddNewBenefFragment fragment = new BankItAddNewBenefFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.add_beneficiary_bank_it_layout, container, false);
        // inItView must run before any listener below is attached, since it binds every view field
        // those listeners use.
        inItView(view);


        // AppManager supplies the user key, the stored TPin, network checks and keyboard hiding
        // used throughout this fragment.
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(getActivity());
        apiUtils = new ApiUtils();



        // change listener
        ihaveIfsc.setOnClickListener(this);
        noIfsc.setOnClickListener(this);

        // Built after onAttach, so activity is already set; this single dialog is shown and
        // dismissed by every task in the fragment.
        loadingDialog = new LoadingDialog(activity, R.style.ThemeDialogCustom);


        // validate the provided ifsc
        validateIfsc.setOnClickListener(this);
        addBenefButton.setOnClickListener(this);

        // Hide keyboard once the 4-digit TPin is entered
        confirmTPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hides the keyboard exactly when the field reaches four characters; typing a
                // fifth or deleting back to three leaves the keyboard alone.
                if (confirmTPin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(activity);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The four adapters only delegate getView and getCount to ArrayAdapter; each holds display
        // names, while the matching ArrayList holds the objects carrying server IDs.
        stateAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statesArrayList = new ArrayList<>();

        bankAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }

        };
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        banksArrayList = new ArrayList<>();


        cityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityArrayList = new ArrayList<>();

        branchAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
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
        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select state" prompt: resetting the city selection and hiding
                // city and branch keeps lower levels chosen for an earlier state from staying
                // usable.
                if (statesSpinner.getSelectedItemPosition() == 0) {
                    citySpinner.setSelection(0);
                    citySpinner.setVisibility(View.GONE);
                    branchSpinner.setVisibility(View.GONE);
                    return;
                }
                // A bank must already be chosen, although only the state ID is sent in the city
                // request.
                if (banksSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, R.string.please_choose_bank, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, R.string.No_any_internet_connection_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rebuilds the city list from scratch with a "-1" placeholder at index 0; for
                // example, the first fetched city ends up at position 1 in both the list and the
                // spinner.
                cityArrayList.clear();
                cityAdapter.clear();
                City city = new City();
                city.setCityName("Select city");
                city.setCityID("-1");
                cityArrayList.add(city);
                cityAdapter.add(city.getCityName());
                // onPreExecute reads the selected state on the UI thread, doInBackground fetches
                // the cities, and onPostExecute fills the spinner; doInBackground returns null
                // because the reply travels in the result field.
                new AsyncTask<String, Integer, String>() {
                    String result, StateID;

                    @Override
                    protected void onPreExecute() {
                        // Resolved by display name, because the state list has no prompt entry and
                        // a spinner position cannot index it directly.
                        StateID = getStateID(statesSpinner.getSelectedItem().toString());
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... arg0) {
                        try {
                            result = new WebServices(mContext).BankGetCityListByState(appManager.getUserKey(), appManager.getTPin(), StateID);
                        } catch (Exception e) {
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String unused) {
                        Log.e(TAG, "Result from GetCity : " + result);
                        loadingDialog.dismiss();
                        // Recognised status strings leave the city spinner untouched; any other
                        // text is parsed as a JSON array of objects with CityID and CityName.
                        if (result.startsWith("Error")) {
                        } else if (result.startsWith("COMMERROR")) {
                        } else if (result.equals("Invalid Input")) {
                        } else if (result.equals("Invalid TPin")) {
                        } else {
                            try {
                                // Made visible before parsing, so a parse failure still shows the
                                // spinner, holding only the placeholder row.
                                citySpinner.setVisibility(View.VISIBLE);
                                JSONArray jsonResponse = new JSONArray(result);
                                for (int i = 0; i < jsonResponse.length(); i++) {
                                    JSONObject o = jsonResponse.getJSONObject(i);
                                    City city = new City();
                                    city.setCityID(o.getString("CityID"));
                                    city.setCityName(o.getString("CityName"));
                                    cityArrayList.add(city);
                                    cityAdapter.add(city.getCityName());

                                }
                                // Attaching the adapter again after filling it makes the spinner
                                // show the new rows.
                                citySpinner.setAdapter(cityAdapter);
                                cityAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e(TAG, " Error while GetJSONFromCity " + e.toString());
                            }
                        }
                        super.onPostExecute(unused);
                    }

                }.execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        banksSpinner.setTitle("Select bank");
        banksSpinner.setAdapter(bankAdapter);
        bankAdapter.notifyDataSetChanged();
        banksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (bankAdapter == null) {
                        return;
                    }

                    // Any bank change resets both IFSC flags and the universal flag and hides
                    // every later control, so a branch or IFSC chosen for the previous bank cannot
                    // be submitted.
                    ifscTextView.setVisibility(View.GONE);
                    ifsc_not_required = false;
                    ifscChecker[0] = false;
                    ifscValidator[0] = false;
                    addBenefButton.setVisibility(View.GONE);
                    statesSpinner.setVisibility(View.GONE);
                    editIfsc.setVisibility(View.GONE);
                    validateIfsc.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);
                    branchSpinner.setVisibility(View.GONE);


                    // The prompt row also hides the route buttons, so nothing beyond the bank can
                    // be chosen until a real bank is selected.
                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        ifsc_layout.setVisibility(View.GONE);
                        return;
                    }
                    ifsc_layout.setVisibility(View.VISIBLE);

                    // Matched by name; a name that is not found yields "-1", which
                    // getIsUniversalBank also fails to match, so that bank takes the non-universal
                    // path.
                    String BankID = getBankID(banksSpinner.getSelectedItem().toString());

                    // A "YES" universal flag skips both IFSC routes: the bank's own IFSC goes into
                    // the hidden IFSC field, which addBeneficiary reads later, and the submit
                    // button appears straight away.
                    if (getIsUniversalBank(BankID).equals("YES")) {
                        ifscTextView.setVisibility(View.VISIBLE);
                        ifsc_not_required = true;
                        ifsc_layout.setVisibility(View.GONE);
                        addBenefButton.setVisibility(View.VISIBLE);

                        editIfsc.setText(getBankIfsc(BankID));

                    } else {
                        // Other banks start with an empty IFSC, so the user has to pick one of the
                        // routes offered in ifsc_layout.
                        editIfsc.setText("");
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        citySpinner.setTitle("Select city");

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The prompt row hides branches; the checks that follow require every upper level,
                // because the branch request sends the bank, state and city IDs together.
                if (citySpinner.getSelectedItemPosition() == 0) {
                    branchSpinner.setVisibility(View.GONE);
                    return;
                }
                if (statesSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, getString(R.string.choose_state), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (banksSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, getString(R.string.please_choose_bank), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same placeholder scheme as the city list: "Select Branch" with ID "-1" at index
                // 0, so getBranchID of the prompt text yields "-1".
                branchArrayList.clear();
                branchAdapter.clear();
                Branch branch = new Branch();
                branch.setBranchName("Select Branch");
                branch.setBranchID("-1");

                branchArrayList.add(branch);
                branchAdapter.add(branch.getBranchName());
                new AsyncTask<String, Integer, String>() {

                    String result, StateID, CityID, BankID;

                    @Override
                    protected void onPreExecute() {
                        StateID = getStateID(statesSpinner.getSelectedItem().toString());
                        BankID = getBankID(banksSpinner.getSelectedItem().toString());
                        // All three IDs come from the spinners' display text on the UI thread; if
                        // a name appears twice in a list, the first match wins.
                        CityID = getCityID(citySpinner.getSelectedItem().toString());
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... arg0) {
                        try {
                            result = new WebServices(mContext).BankGetBranchList(appManager.getUserKey(), appManager.getTPin(), BankID, StateID, CityID);
                        } catch (Exception e) {
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String unused) {

                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from BankGetBranchList : " + result);
                        // Status strings leave the branch spinner unchanged; other text is parsed
                        // as a JSON array of objects with BranchID and BranchName.
                        if (result.startsWith("Error")) {
                        } else if (result.startsWith("COMMERROR")) {
                        } else if (result.equals("Invalid Input")) {
                        } else if (result.equals("Invalid TPin")) {
                        } else {
                            try {
                                JSONArray jsonResponse = new JSONArray(result);
                                // An empty array shows a toast and hides the branch spinner, but
                                // the placeholder row stays in the adapter.
                                if (jsonResponse.length() == 0) {
                                    Toast.makeText(mContext, "Not available branches.", Toast.LENGTH_SHORT).show();
                                    branchSpinner.setVisibility(View.GONE);
                                } else {
                                    branchSpinner.setVisibility(View.VISIBLE);
                                }
                                for (int i = 0; i < jsonResponse.length(); i++) {
                                    JSONObject o = jsonResponse.getJSONObject(i);
                                    Branch branch = new Branch();
                                    branch.setBranchID(o.getString("BranchID"));
                                    branch.setBranchName(o.getString("BranchName"));
                                    branchArrayList.add(branch);
                                    branchAdapter.add(branch.getBranchName());
                                }
                                branchSpinner.setAdapter(branchAdapter);
                                branchAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e(TAG, " Error while GetJSONFromBranch " + e.toString());
                            }
                        }
                        super.onPostExecute(unused);
                    }

                }.execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        branchSpinner.setTitle("Select Branch");
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a real branch starts the IFSC lookup; the checks match the city
                // listener's, with the city level itself added.
                if (branchSpinner.getSelectedItemPosition() == 0) {
                    return;
                }
                if (citySpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, getString(R.string.city_empty), Toast.LENGTH_LONG).show();
                    return;
                }
                if (statesSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, getString(R.string.choose_state), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (banksSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(mContext, getString(R.string.please_choose_bank), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                new AsyncTask<String, Integer, String>() {

                    String result, StateID, CityID, BankID, branchID;

                    @Override
                    protected void onPreExecute() {
                        // All four IDs are resolved here on the UI thread before the background
                        // call, so doInBackground never touches the spinners.
                        StateID = getStateID(statesSpinner.getSelectedItem().toString());


                        BankID = getBankID(banksSpinner.getSelectedItem().toString());

                        CityID = getCityID(citySpinner.getSelectedItem().toString());

                        branchID = getBranchID(branchSpinner.getSelectedItem().toString());

                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... arg0) {
                        try {
                            result = new WebServices(mContext).BankGetIFSCCode(appManager.getUserKey(), appManager.getTPin(), BankID, StateID, CityID, branchID);
                        } catch (Exception e) {
                            result = e.toString();
                        }
                        return null;
                    }


                    @Override
                    protected void onPostExecute(String unused) {
                        loadingDialog.dismiss();
                        try {
                            Log.e(TAG, "Result from BankGetIFSCCode : " + result);
                            // Of the status strings, only "Invalid Input" shows a message.
                            if (result.startsWith("Error")) {
                            } else if (result.startsWith("COMMERROR")) {
                            } else if (result.equals("Invalid Input")) {
                                Toast.makeText(mContext, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                            } else if (result.equals("Invalid TPin")) {
                            } else {
                                // This reply is the bare IFSC text, or "-1" when the server has
                                // none; a code fills the IFSC field and shows submit, while "-1"
                                // clears the field so that addBeneficiary's empty-IFSC check
                                // blocks submission.
                                if (!result.equals("-1")) {
                                    editIfsc.setText(result);
                                    addBenefButton.setVisibility(View.VISIBLE);
                                } else {
                                    editIfsc.setText("");
                                    Toast.makeText(mContext, "IFSc not available.", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {
                            Log.e(TAG, " Error while GetJSONFromBranch " + e.toString());
                        }
                        super.onPostExecute(unused);
                    }

                }.execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Both initial lists load in parallel, and each adds its own prompt row first; offline,
        // neither prompt row is added and the bank and state spinners stay empty.
        if (appManager.isNetworkAvailable()) {
            GetBanks();
            GetStates();
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }

        return view;
    }

    /**
     * Binds every view field and hides the IFSC input, the validate link and the state, city and
     * branch spinners, which the bank and route choices reveal later.
     */
    private void inItView(View view) {
        name = (EditText) view.findViewById(R.id.name);
        account = (EditText) view.findViewById(R.id.account);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        editIfsc = (EditText) view.findViewById(R.id.ifsc);
        validateIfsc = (TextView) view.findViewById(R.id.validateIfsc);
        ifscTextView = (TextView) view.findViewById(R.id.ifscTextView);
        banksSpinner = (SearchableSpinner) view.findViewById(R.id.banks);
        statesSpinner = (SearchableSpinner) view.findViewById(R.id.states);
        citySpinner = (SearchableSpinner) view.findViewById(R.id.city);
        branchSpinner = (SearchableSpinner) view.findViewById(R.id.branch);
        ifsc_layout = (LinearLayout) view.findViewById(R.id.ifsc_layout);
        confirmTPin = (EditText) view.findViewById(R.id.confirm_tpin);
        benefMobile = (EditText) view.findViewById(R.id.benefMobile);
        ihaveIfsc = (Button) view.findViewById(R.id.yesIfsc);
        noIfsc = (Button) view.findViewById(R.id.noIfsc);
        addBenefButton = (Button) view.findViewById(R.id.addBeneficiary);
        editIfsc.setVisibility(View.GONE);
        validateIfsc.setVisibility(View.GONE);
        statesSpinner.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);
        branchSpinner.setVisibility(View.GONE);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.validateIfsc:
                validateIfscMethod();
                break;
            case R.id.yesIfsc:
                // Typed-IFSC route: editIfsc becomes editable again after a possible earlier lock
                // by onConfirmIfscListener, its text is cleared, and ifscChecker is set false so
                // the spinner chain is not required on submit.
                editIfsc.setFocusable(true);
                editIfsc.setFocusableInTouchMode(true);
                editIfsc.setClickable(true);
                editIfsc.setText("");
                editIfsc.setVisibility(View.VISIBLE);
                validateIfsc.setVisibility(View.VISIBLE);
                ifsc_layout.setVisibility(View.GONE);
                ifscChecker[0] = false;
                appManager.hideSoftKeyBoard(activity);
                editIfsc.requestFocus();
                break;
            case R.id.noIfsc:

                // Lookup route: the state spinner goes back to its prompt and is revealed, and
                // ifscChecker set to true makes addBeneficiary demand a state, city and branch.
                statesSpinner.setSelection(0);
                statesSpinner.setVisibility(View.VISIBLE);
                ifsc_layout.setVisibility(View.GONE);
                ifscChecker[0] = true;
                appManager.hideSoftKeyBoard(activity);
                break;

            case R.id.addBeneficiary:
                addBeneficiary();
                break;
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a message: name,
     * mobile, account, bank, the spinner chain on the lookup route, IFSC, TPin, network, and
     * finally a local comparison of the typed TPin with the stored one. Only after every check
     * passes is the request posted.
     */
    private void addBeneficiary() {
        appManager.hideSoftKeyBoard(activity);


        beneficiaryID = "";


        if (name.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.name));
            name.requestFocus();
            return;
        } else if (name.getText().toString().length() < 3) {
            ShowSnackBar(getString(R.string.Invalid_name));
            name.requestFocus();
            return;
        } else if (benefMobile.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.enter_mobile_number));
            benefMobile.requestFocus();
            return;
        } else if (!appManager.MobileValidate(benefMobile.getText().toString())) {
            ShowSnackBar(getString(R.string.Invalid_mobile_number));
            benefMobile.requestFocus();
            return;
        }


        if (account.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.enter_account_number));
            account.requestFocus();
            return;
        }


        if (banksSpinner.getSelectedItemPosition() == 0) {
            ShowSnackBar(getString(R.string.please_choose_bank));
            editIfsc.requestFocus();
            return;
        }

        // On the lookup route each level must be past position 0, because position 0 is always the
        // prompt or the placeholder.
        if (ifscChecker[0]) {

            if (banksSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar(getString(R.string.please_choose_bank));
                return;
            }
            if (statesSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar(getString(R.string.choose_state));
                return;
            }
            if (citySpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar(getString(R.string.city_empty));
                return;
            }
            if (branchSpinner.getSelectedItemPosition() == 0) {
                ShowSnackBar(getString(R.string.select_branch));
                return;
            }
        }


        // Required on every route: universal banks prefill the field, the lookup route fills it
        // from BankGetIFSCCode, and the typed route takes the user's text.
        if (editIfsc.getText().toString().equals("")) {
            ShowSnackBar(getString(R.string.hint_provideIFSCcode));
            editIfsc.requestFocus();
            return;
        }


        if (confirmTPin.getText().toString().equals("")) {
            Toast.makeText(mContext, getString(R.string.enter_t_pin), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }

        // The typed TPin must equal the stored one exactly, so a mismatch never reaches the
        // server; the request itself sends the stored TPin.
        if (!appManager.getTPin().equals(confirmTPin.getText().toString())) {
            ShowSnackBar(getString(R.string.Invalid_TPin));
            return;
        }


        // Form values are read in onPreExecute on the UI thread; the background call only uses
        // these copies and the sender number.
        new AsyncTask<String, Integer, String>() {
            String result, Name, IFSC, Account, benefPhone;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Name = name.getText().toString();
                Account = account.getText().toString();
                IFSC = editIfsc.getText().toString();
                benefPhone = benefMobile.getText().toString();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).BankItAddNewBeneficiary(appManager.getUserKey(), appManager.getTPin(), mobile, Name, benefPhone, IFSC, Account);
                } catch (Exception e) {
                    // Prefixing "Error " sends a thrown exception into the first branch below,
                    // which shows the generic communication message.
                    result = "Error " + e.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                loadingDialog.dismiss();
                // Once the fragment is detached, getString would throw, so the reply is dropped
                // after the dialog is dismissed.
                if (!isAdded()) {
                    return;
                }

                Log.e(TAG, "Result from when click on add : " + result);

                if (result.startsWith("Error")) {
                    Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                } else if (result.equals("Invalid TPin")) {
                    Toast.makeText(mContext, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                } else if (result.startsWith("COMMERROR")) {
                    Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                } else if (result.equals("Invalid Input")) {
                    Toast.makeText(mContext, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                } else if (result.startsWith("100")) {
                    activity.setResult(Activity.RESULT_OK);
                    result = result.substring(3);
                    Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully) + " " + result, Toast.LENGTH_LONG).show();
                    activity.finish();
                } else {
                    // Any other reply is shown verbatim as the server's message.
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();

                }
                super.onPostExecute(unused);
            }
        }.execute();

    }

    /**
     * Sends the typed IFSC together with the selected bank's display name, not its ID, for
     * server-side validation; on success it shows the branch details for confirmation.
     */
    private void validateIfscMethod() {
        String IFSC = editIfsc.getText().toString();

        // Read before the prompt check; at position 0 this is the prompt text, but the method
        // returns before using it.
        String spinerBankName = banksSpinner.getSelectedItem().toString();


        if (banksSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, R.string.please_choose_bank, Toast.LENGTH_SHORT).show();
            return;
        }
        if (IFSC.equals("")) {
            Toast.makeText(mContext, R.string.hint_bankIFSC, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!appManager.isNetworkAvailable()) {
            Toast.makeText(mContext, R.string.No_any_internet_connection_found, Toast.LENGTH_SHORT).show();
            return;
        }

        new AsyncTask<String, Integer, String>() {
            // Starts as "error" and is replaced by the reply or the exception text before
            // onPostExecute runs.
            String result = "error";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    result = new WebServices(mContext).BankValidateIFSC(appManager.getUserKey(), appManager.getTPin(), IFSC, spinerBankName);

                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                Log.e(TAG, "Result from getIFSC : " + result);
                loadingDialog.dismiss();
                if (!isAdded()) {
                    return;
                }

                if (result.startsWith("Error")) {
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_Complete_IFSC_Validation));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("100")) {
                    result = result.substring(3);
                    try {
                        JSONArray jsonResponse = new JSONArray(result);
                        AccountIFSC accountIFSC = new AccountIFSC();
                        for (int i = 0; i < jsonResponse.length(); i++) {
                            JSONObject o = jsonResponse.getJSONObject(i);
                            accountIFSC.setBranchName(o.getString("BranchName"));
                            accountIFSC.setIfscCode(o.getString("IfscCode"));
                            accountIFSC.setBankName(o.getString("BankName"));
                            accountIFSC.setCityName(o.getString("CityName"));
                            accountIFSC.setStateName(o.getString("StateName"));
                            accountIFSC.setBranchAddress(o.getString("BranchAddress"));
                        }

                        Bundle args = new Bundle();
                        args.putString("branchName", accountIFSC.getBranchName());
                        args.putString("ifscCode", accountIFSC.getIfscCode());
                        args.putString("bankName", accountIFSC.getBankName());
                        args.putString("cityName", accountIFSC.getCityName());
                        args.putString("stateName", accountIFSC.getStateName());
                        args.putString("address", accountIFSC.getBranchAddress());
                        // The details go to the dialog as string arguments, and it is added
                        // through the child fragment manager with the tag "Transfer";
                        // commitAllowingStateLoss lets the commit go ahead even after state has
                        // been saved, in which case the dialog is not restored.
                        ShowConfirmIfsc alertDialogFragmentCustom = new ShowConfirmIfsc();
                        alertDialogFragmentCustom.setArguments(args);
                        getChildFragmentManager().beginTransaction().add(alertDialogFragmentCustom, "Transfer").commitAllowingStateLoss();
                        // Set only after the dialog has been committed; a JSON failure above
                        // leaves it false.
                        ifscValidator[0] = true;
                    } catch (Exception e) {
                        Log.e(TAG, " Error while GetJSONFromIFSC " + e.toString());
                    }
                } else {
                    // Any other reply, including exception text caught in doInBackground, is shown
                    // as a toast.
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();

                }
                super.onPostExecute(unused);
            }

        }.execute();
    }

    public void ShowSnackBar(String str) {
        // Skips null and the literal text "null", which is what a null value becomes when
        // concatenated or turned into text; the snackbar is anchored on mainLayout.
        if (str != null && !str.equals("null")) {
            snackbar = Snackbar.make(mainLayout, str, Snackbar.LENGTH_LONG);

            //change snack bar text color
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            // Accent colour applied to the snackbar's own text view, looked up by the Material
            // library's snackbar_text ID.
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
            snackbar.show();
        }
    }

    @Override
    public void onConfirmIfscListener() {
        // Locks the IFSC field so the confirmed code cannot be edited, hides the validate link and
        // reveals submit; choosing the typed route again unlocks the field.
        validateIfsc.setVisibility(View.GONE);
        editIfsc.setFocusable(false);
        editIfsc.setFocusableInTouchMode(false);
        editIfsc.setClickable(false);
        addBenefButton.setVisibility(View.VISIBLE);
    }


    /**
     * Each name lookup scans its list in order and returns the ID of the first entry whose name
     * equals the argument exactly, or "-1" if none does; the bank and state prompt texts are not
     * in their lists, so they also map to "-1".
     */
    private String getStateID(String name) {
        for (int i = 0; i < statesArrayList.size(); i++) {
            if (statesArrayList.get(i).getStateName().equals(name)) {
                return statesArrayList.get(i).getStateID();
            }
        }
        return "-1";
    }

    private String getBankID(String name) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankName().equals(name)) {
                return banksArrayList.get(i).getBankID();
            }
        }
        return "-1";
    }

    private String getCityID(String name) {
        for (int i = 0; i < cityArrayList.size(); i++) {
            if (cityArrayList.get(i).getCityName().equals(name)) {
                return cityArrayList.get(i).getCityID();
            }
        }
        return "-1";
    }

    /**
     * Keyed by bank ID rather than by name; the bank listener calls it only after
     * getIsUniversalBank found a match, so the "-1" fallback is not reached from there.
     */
    private String getBankIfsc(String bankID) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankID().equals(bankID)) {
                return banksArrayList.get(i).getIFSC();
            }
        }
        return "-1";
    }

    /**
     * Returns the Universal text as the server sent it; the caller compares it exactly with "YES",
     * so "yes" counts as not universal.
     */
    private String getIsUniversalBank(String bankID) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankID().equals(bankID)) {
                return banksArrayList.get(i).getUniversal();
            }
        }
        return "-1";
    }


    private String getBranchID(String name) {
        for (int i = 0; i < branchArrayList.size(); i++) {
            if (branchArrayList.get(i).getBranchName().equals(name)) {
                return branchArrayList.get(i).getBranchID();
            }
        }
        return "-1";
    }


    /**
     * Adds the prompt row synchronously, then fetches the states; the list is filled only when the
     * reply is none of the status strings.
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
            protected String doInBackground(String... arg0) {
                try {
                    result = new WebServices(mContext).BankGetAllStates(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }


            @Override
            protected void onPostExecute(String unused) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetStates : " + result);
                // Status replies are dropped without a message; any other text, including
                // exception text, goes to GetJSONFromStates, where a parse failure is only logged.
                if (result.startsWith("Error")) {
                } else if (result.startsWith("COMMERROR")) {
                } else if (result.equals("Invalid Input")) {
                } else if (result.equals("Invalid TPin")) {
                } else
                    GetJSONFromStates(result);
                super.onPostExecute(unused);
            }

        }.execute();

    }

    /**
     * Appends each StateID/StateName pair to both the list and the adapter in the same order; a
     * malformed element ends the loop but keeps the entries already added.
     */
    private void GetJSONFromStates(String result) {
        try {
            JSONArray jsonResponse = new JSONArray(result);

            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject o = jsonResponse.getJSONObject(i);
                States states = new States();
                states.setStateID(o.getString("StateID"));
                states.setStateName(o.getString("StateName"));
                statesArrayList.add(states);
                stateAdapter.add(states.getStateName());

            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }


    /**
     * Same pattern as GetStates, except that status replies here show a snackbar.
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
            protected String doInBackground(String... arg0) {
                try {
                    result = new WebServices(mContext).BANKITBankGetAllBanks(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }


            @Override
            protected void onPostExecute(String unused) {
                // Wrapping the whole handler also catches getString failing when the fragment is
                // no longer attached.
                try {

                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetBanks : " + result);
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else {
                        GetJSONFromBank(result);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(unused);
            }

        }.execute();

    }

    /**
     * Besides ID and name, each bank carries its Universal flag and IFSC, which the bank listener
     * uses to skip the IFSC routes.
     */
    private void GetJSONFromBank(String result) {
        try {
            JSONArray jsonResponse = new JSONArray(result);

            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject o = jsonResponse.getJSONObject(i);
                Banks banks1 = new Banks();
                banks1.setBankID(o.getString("BankID"));
                banks1.setBankName(o.getString("BankName"));
                banks1.setUniversal(o.getString("Universal"));
                banks1.setIFSC(o.getString("IFSC"));
                banksArrayList.add(banks1);
                bankAdapter.add(banks1.getBankName());
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }


    /**
     * Sends a broadcast with RetailerMainActivity's action and the flag "refreshBalanceAndCharts"
     * to whatever receiver is registered for that action; activity must be set first.
     */
    public void broadcastMainActivity() {
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);
    }


    /**
     * Pairs a branch's server ID with the name shown in the spinner; after each branch fetch
     * starts, index 0 is the "-1" placeholder.
     */
    private class Branch {
        String BranchID, BranchName;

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
     * Pairs a city's server ID with its display name; like branches, index 0 is the "-1"
     * placeholder once a city fetch has started.
     */
    private class City {
        String CityID, CityName;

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
     * Pairs a state's server ID with its display name; this list has no placeholder entry.
     */
    private class States {
        String StateID, StateName;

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
     * One bank row from the server; Universal and IFSC are kept as raw strings, and the name is
     * what the bank spinner displays.
     */
    private class Banks {
        String BankID, BankName, Universal, IFSC;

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
     * Gathers the fields of the IFSC validation reply so they can be copied into the confirmation
     * dialog's arguments.
     */
    public class AccountIFSC {
        String BankName, CityName, StateName, BranchAddress, BranchName, IfscCode;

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

}
