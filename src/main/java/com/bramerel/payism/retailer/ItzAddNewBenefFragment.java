/*
 * Collects a new beneficiary's contact, name and account details plus the bank identity, then
 * submits them through WebServices.AddBenefStep3, either straight away or after a verification
 * dialog. On view creation, background tasks fill the bank and state lists. Picking a bank decides
 * the route: a bank whose id is in apiUtils.bank_ifsc_codes needs no IFSC; otherwise the user
 * either types and validates an IFSC, or walks state, city and branch lookups that supply one.
 * Each spinner shows display names while a parallel list of small holder objects maps each name
 * back to its id. The shared flags ifscChecker and ifscValidator steer submit-time validation and
 * the WithIfsc field, and a "1…" reply sets RESULT_OK and finishes the host activity.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

/**
 * The two interface methods, onAddBeneficiaryWithVerify and onConfirmIfscListener, are the entry
 * points that code outside this class calls back into.
 */
public class ItzAddNewBenefFragment extends Fragment implements AddBeneficiaryWithVerify, ConfirmIfscListener {

    /**
     * Log tag for every Log.e call below, taken from the runtime class name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Each adapter holds only display strings. The matching ArrayList holds the ids, and the two
     * are joined by name rather than by position. The bank and state adapters carry a "Select …"
     * placeholder that their lists lack, so their positions are offset by one.
     */
    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> bankAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> branchAdapter;
    /**
     * The getXxxID helpers scan these lists by display name and return the first match. If two
     * entries share a name, the first entry's id is always the one used.
     */
    private ArrayList<States> statesArrayList;
    private ArrayList<Banks> banksArrayList;
    private ArrayList<City> cityArrayList;
    private ArrayList<Branch> branchArrayList;
    /**
     * One dialog is shared by every background task. Show and dismiss calls are not counted, so
     * whichever task finishes first closes it.
     */
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    private ScrollView mainLayout;
    /**
     * Read from the fragment arguments in onCreate and passed unchanged as the sender fields of
     * every AddBenefStep3 request.
     */
    String SenderMobile, SenderID;
    /**
     * Set in onAttach. activity stays null when the attached context is not an Activity, yet it is
     * used for the adapters, the loading dialog, finish() and setResult().
     */
    Context mContext;
    Activity activity;
    /**
     * In every spinner, position 0 is a placeholder, and the code treats that position as "nothing
     * chosen".
     */
    SearchableSpinner statesSpinner, banksSpinner, citySpinner, branchSpinner;
    EditText mobileNumber, firstName, lastName, account, ifsc;
    TextView ifscTextView, validateIfsc;
    Button addWithVerify, addWithoutVerify;
    /**
     * ifsc_layout appears once a bank needing an IFSC is picked, and hides when the user picks an
     * IFSC route. submit_layout stays hidden until a route is complete: a bank needing no IFSC,
     * the "no IFSC" button, or a confirmed IFSC.
     */
    LinearLayout ifsc_layout, bank_linear, submit_layout;
    boolean ifscChecker[] = {false};
    /**
     * ifscValidator[0] becomes true once a validation reply has been parsed and the confirmation
     * dialog shown. Only a bank change resets it. It decides whether WithIfsc is sent as "Y" or
     * left at "No".
     */
    boolean ifscValidator[] = {false};
    String BankCode[] = new String[1];
    Button ihaveIfsc, noIfsc;
    boolean ifsc_not_required = false;
    /**
     * Provides bank_ifsc_codes, the bank ids for which the bank listener skips the IFSC step.
     */
    ApiUtils apiUtils;
    String dialogTag = "AddBeneficiary";

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * must go in through newInstance rather than a constructor.
     */
    public ItzAddNewBenefFragment() {

    }
    /**
     * Stores the context before any view is created. Everything from inItViews onward relies on
     * mContext and activity already being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * SenderID is read only when SenderMobile is present. Without a "SenderMobile" argument, both
     * stay null and are sent as null to AddBenefStep3.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                if (getArguments().getString("SenderMobile") != null) {
                    SenderMobile = getArguments().getString("SenderMobile");
                    SenderID = getArguments().getString("SenderID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the two sender values into the argument bundle, which onCreate reads back under the
     * same keys.
     */
    public static ItzAddNewBenefFragment newInstance(String SenderMobile, String SenderID){

        Bundle args=new Bundle();
        args.putString("SenderMobile", SenderMobile);
        args.putString("SenderID", SenderID);
        ItzAddNewBenefFragment fragment=new ItzAddNewBenefFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The order of these steps matters. inItViews creates appManager and loadingDialog, which are
     * used right after it. Each adapter must exist before GetBanks and GetStates, because those
     * add their placeholder to it synchronously. The listeners are attached while the list
     * requests are still running, and the replies arrive later on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.add_beneficiary_itz_layout, container, false);

        inItViews(view);
        loadingDialog.show();

        //For States
        stateAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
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

        //For Banks
        bankAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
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

        //For City
        cityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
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

        //For Branch
        branchAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item) {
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


        // Without a network neither list is requested. The bank and state adapters then stay fully
        // empty, without even their "Select …" placeholder.
        if (appManager.isNetworkAvailable()) {
            GetBanks();
            GetStates();
        } else {
            loadingDialog.dismiss();
            ShowSnackBar("No any internet connection found!");
        }

        banksSpinner.setTitle("Select bank");
        banksSpinner.setAdapter(bankAdapter);
        bankAdapter.notifyDataSetChanged();
        // Each bank change resets the whole downstream form: the IFSC text, both flags, the later
        // spinners back to position 0, and their visibility. This keeps an earlier route's choices
        // from leaking into the next submit.
        banksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if(bankAdapter == null){
                        return;
                    }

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
                    // Resetting the state spinner to 0 does not start a city fetch, because the
                    // state listener returns straight away at position 0.
                    statesSpinner.setSelection(0);
                    citySpinner.setSelection(0);
                    branchSpinner.setSelection(0);

                    // The placeholder bank is selected, so there is no route to offer and the IFSC
                    // choice buttons stay hidden.
                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        ifsc_layout.setVisibility(View.GONE);
                        return;
                    }

                    ifsc_layout.setVisibility(View.VISIBLE);

                    // For example, if the chosen bank's id from banksArrayList appears in
                    // bank_ifsc_codes, the IFSC buttons are hidden and submit is shown at once.
                    // The request then goes out with an empty IfscCode and "-1" for branch, state
                    // and city. The loop does not break, so a repeated code only repeats the same
                    // settings.
                    String bankID = getBankID(banksSpinner.getSelectedItem().toString());
                    String[] bank_ifsc_codes = apiUtils.bank_ifsc_codes;

                    for (String ifsc_code : bank_ifsc_codes) {
                        if (bankID.equals(ifsc_code)) {
                            ifscTextView.setVisibility(View.VISIBLE);
                            ifsc_not_required = true;
                            ifsc_layout.setVisibility(View.GONE);
                            submit_layout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        statesSpinner.setTitle("Select state");
        statesSpinner.setAdapter(stateAdapter);
        stateAdapter.notifyDataSetChanged();
        // Fetches the cities of the chosen state. It proceeds only when a real state and a real
        // bank are selected and a network is available.
        statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (statesSpinner.getSelectedItemPosition() == 0) {
                    return;
                }

                if(banksSpinner.getSelectedItemPosition() == 0){
                    ShowSnackBar(getString(R.string.please_choose_bank));
                    return;
                }

                if (!appManager.isNetworkAvailable()){
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                // The city list and adapter are rebuilt from a single placeholder whose id is
                // "-1". This keeps adapter positions and list indices aligned, and makes the
                // placeholder name map back to "-1".
                cityArrayList.clear();
                cityAdapter.clear();
                City city = new City();
                city.setCityName("Select city");
                city.setCityId("-1");
                cityArrayList.add(city);
                cityAdapter.add(city.getCityName());

                // onPreExecute runs on the UI thread, so the spinner is read there. doInBackground
                // only makes the network call. The reply is kept in the result field and null is
                // returned, so the s parameter in onPostExecute is always null.
                new AsyncTask<String, Integer, String>() {
                    String result, StateID;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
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
                            // An exception text such as "java.net.SocketTimeoutException: …" does
                            // not match any of the prefix checks below. It reaches the JSON parse,
                            // which throws, and the "no data" snackbar is shown.
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        Log.e(TAG, "Result from GetCity : " + result);
                        loadingDialog.dismiss();
                        // Fragment.getString needs an attached context. If the fragment left its
                        // host while the request ran, this stops the callback from touching
                        // resources or views.
                        if (!isAdded()) {
                            return;
                        }

                        // Recognised server error replies return silently. The city spinner stays
                        // hidden and holds only its placeholder.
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
                            // The spinner is made visible before parsing. If the parse fails, it
                            // still shows, with only "Select city" and any entries parsed before
                            // the failure.
                            citySpinner.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                City city = new City();
                                city.setCityId(jsonObject.getString("cityId"));
                                city.setCityName(jsonObject.getString("cityName"));
                                cityArrayList.add(city);
                                cityAdapter.add(city.getCityName());
                            }
                            citySpinner.setAdapter(cityAdapter);
                            cityAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            Log.e(TAG, " Error while GetJSONFromCity " + e.toString());
                            ShowSnackBar(getString(R.string.No_data_available));
                        }
                        super.onPostExecute(s);
                    }
                }.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        citySpinner.setTitle("Select city");
        // Fetches the branches for the chosen bank, state and city. It needs all three selected
        // beyond position 0, checked in the order city, state, bank, plus a network.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (citySpinner.getSelectedItemPosition() == 0) {
                    return;
                }

                if (statesSpinner.getSelectedItemPosition() == 0) {
                    ShowSnackBar(getString(R.string.choose_state));
                    return;
                }

                if(banksSpinner.getSelectedItemPosition() == 0){
                    ShowSnackBar(getString(R.string.please_choose_bank));
                    return;
                }

                if (!appManager.isNetworkAvailable()){
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                // As with cities, the placeholder is stored with id "-1" so list and adapter stay
                // index-aligned. Its IFSC code is never set.
                branchArrayList.clear();
                branchAdapter.clear();
                Branch branch = new Branch();
                branch.setBranchName("Select Branch");
                branch.setBranchId("-1");
                branchArrayList.add(branch);
                branchAdapter.add(branch.getBranchName());

                new AsyncTask<String, Integer, String>() {
                    String result, StateID, CityID, BankID;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        StateID = getStateID(statesSpinner.getSelectedItem().toString());
                        BankID = getBankID(banksSpinner.getSelectedItem().toString());
                        CityID = getCityID(citySpinner.getSelectedItem().toString());
                        loadingDialog.show();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        try {
                            WebServices webServices = new WebServices(mContext);
                            // GetBranchList takes the bank, state and city ids in that order, each
                            // mapped from its spinner's display name in onPreExecute.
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
                        Log.e(TAG, "Result from GetBranch : " + result);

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
                            branchSpinner.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Branch branch = new Branch();
                                branch.setBranchId(jsonObject.getString("branchId"));
                                branch.setBranchName(jsonObject.getString("branchName"));
                                // Each branch keeps its own IFSC code. getBranchIfsc later copies
                                // it into the ifsc field when the user submits on the "no IFSC"
                                // route.
                                branch.setIfscCode(jsonObject.getString("ifscCode"));
                                branchArrayList.add(branch);
                                branchAdapter.add(branch.getBranchName());
                            }
                            branchSpinner.setAdapter(branchAdapter);
                            branchAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e(TAG, " Error while GetJSONFromBranch " + e.toString());
                        }
                        super.onPostExecute(s);
                    }
                }.execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        branchSpinner.setTitle("Select Branch");


        // Switches to typed IFSC entry. The field is made editable again, because a previous
        // confirmation may have locked it. ifscChecker is cleared so submit no longer demands a
        // branch.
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
                ifscChecker[0] = false;
                appManager.hideSoftKeyBoard(activity);
                ifsc.requestFocus();
            }
        });

        // Chooses the lookup route. Only the state spinner is revealed here, and submit is shown
        // at once. The bank, state, city and branch requirement is enforced when a submit button
        // is pressed, not here.
        noIfsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statesSpinner.setVisibility(View.VISIBLE);
                ifsc_layout.setVisibility(View.GONE);
                submit_layout.setVisibility(View.VISIBLE);
                ifscChecker[0] = true;
                appManager.hideSoftKeyBoard(activity);
            }
        });

        // Moves focus to the first-name field as soon as the mobile number is exactly 10
        // characters long. Any other length leaves focus where it is.
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mobileNumber.getText().toString().length() == 10) {
                    firstName.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks the typed IFSC against the server. Empty input and a missing network are rejected
        // before any request is made.
        validateIfsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String IFSC = ifsc.getText().toString();
                if (IFSC.equals("")) {
                    ShowSnackBar(getString(R.string.hint_bankIFSC));
                    return;
                }

                if (appManager.isNetworkAvailable()) {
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
                                WebServices webServices = new WebServices(mContext);
                                result = webServices.ValidateIFSC(appManager.getUserKey(),
                                        appManager.getTPin(), IFSC);
                            } catch (Exception e) {
                                result = e.toString();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            Log.e(TAG, "Result from getIFSC : " + result);
                            loadingDialog.dismiss();
                            if (!isAdded()) {
                                return;
                            }

                            // An "Error…" reply returns without any message, while the other three
                            // known replies each show their own snackbar.
                            if (result.startsWith("Error")) {
                                return;
                            }
                            if (result.startsWith("COMMERROR")) {
                                ShowSnackBar(getString(R.string.Unable_Complete_IFSC_Validation));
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

                            try {
                                // The reply is one JSON object, so it is wrapped in brackets to
                                // parse as a one-element array. A reply missing any of the six
                                // keys throws and is reported to the user.
                                JSONArray jsonArray = new JSONArray("[" + result + "]");

                                // The wrapped array always has exactly one element, so this loop
                                // runs once and fills a single holder.
                                IFSC ifsc = new IFSC();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ifsc.setBranchName(jsonObject.getString("branchName"));
                                    ifsc.setIfscCode(jsonObject.getString("ifscCode"));
                                    ifsc.setBankName(jsonObject.getString("bankName"));
                                    ifsc.setCityName(jsonObject.getString("cityName"));
                                    ifsc.setStateName(jsonObject.getString("stateName"));
                                    ifsc.setAddress(jsonObject.getString("address"));
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("branchName", ifsc.getBranchName());
                                bundle.putString("ifscCode", ifsc.getIfscCode());
                                bundle.putString("bankName", ifsc.getBankName());
                                bundle.putString("cityName", ifsc.getCityName());
                                bundle.putString("stateName", ifsc.getStateName());
                                bundle.putString("address", ifsc.getAddress());

                                // The confirmation dialog is added through the child fragment
                                // manager under tag "Transfer". commitAllowingStateLoss lets the
                                // commit go through even after the host has saved its state.
                                ShowConfirmIfsc showConfirmIfsc = new ShowConfirmIfsc();
                                showConfirmIfsc.setArguments(bundle);
                                FragmentManager fragmentManager = getChildFragmentManager();
                                fragmentManager.beginTransaction().add(showConfirmIfsc, "Transfer").commitAllowingStateLoss();

                                // Set when the dialog is added, separately from
                                // onConfirmIfscListener. Any parse failure above skips this line,
                                // leaving WithIfsc at "No".
                                ifscValidator[0] = true;
                            } catch (Exception e) {
                                Log.e(TAG, " Error while GetJSONFromIFSC " + e.toString());
                                ShowSnackBar(getString(R.string.Unable_Complete_IFSC_Validation));
                            }
                            super.onPostExecute(s);
                        }
                    }.execute();
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
            }
        });

        // Checks the fields in a fixed order and stops at the first failure, showing a snackbar
        // and focusing that field. The mobile number must be exactly 10 characters, and each name
        // at least 3, so "Al" is rejected. The account only has to be non-empty.
        addWithoutVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mobileNumber.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_mobile_number));
                    mobileNumber.requestFocus();
                    return;
                }

                if (mobileNumber.getText().toString().length() != 10) {
                    ShowSnackBar(getString(R.string.Invalid_mobile_number));
                    mobileNumber.requestFocus();
                    return;
                }

                if (firstName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_first_name));
                    firstName.requestFocus();
                    return;
                }

                if (firstName.getText().toString().length() < 3) {
                    ShowSnackBar(getString(R.string.Invalid_first_name));
                    firstName.requestFocus();
                    return;
                }

                if (lastName.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_last_name));
                    lastName.requestFocus();
                    return;
                }

                if (lastName.getText().toString().length() < 3) {
                    ShowSnackBar(getString(R.string.Invalid_last_name));
                    lastName.requestFocus();
                    return;
                }

                if (account.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.enter_account_number));
                    account.requestFocus();
                    return;
                }


                // Applies only on the "no IFSC" route. Because every spinner is checked to be
                // beyond position 0, getBranchIfsc is never asked about the placeholder branch,
                // whose IFSC code is null.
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
                        ShowSnackBar(getString(R.string.select_cities));
                        return;
                    }

                    if (branchSpinner.getSelectedItemPosition() == 0) {
                        ShowSnackBar(getString(R.string.select_branch));
                        return;
                    }

                    ifsc.setText(getBranchIfsc(branchSpinner.getSelectedItem().toString()));
                }

                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                    return;
                }

                // All form values are captured on the UI thread before the request runs. Branch
                // and city use String.valueOf because those spinners may have no selection. Their
                // item is then null, which becomes "null" and maps to "-1".
                new AsyncTask<String, Integer, String>() {
                    String result="";
                    // WithIfsc stays "No" unless an IFSC validation reply was parsed since the
                    // last bank change, in which case it is "Y". VerifyBenef is always "NO" in
                    // this handler.
                    String Mobile, FirstName, LastName, BankID, BranchID, StateID, CityID, AccountNo, IfscCode,
                            WithIfsc = "No", VerifyBenef = "NO";

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        loadingDialog.show();
                        Mobile = mobileNumber.getText().toString();
                        FirstName = firstName.getText().toString();
                        LastName = lastName.getText().toString();
                        BankID = getBankID(banksSpinner.getSelectedItem().toString());
                        BranchID = getBranchID(String.valueOf(branchSpinner.getSelectedItem()));
                        StateID = getStateID(statesSpinner.getSelectedItem().toString());
                        CityID = getCityID(String.valueOf(citySpinner.getSelectedItem()));
                        AccountNo = account.getText().toString();
                        IfscCode = ifsc.getText().toString();
                        if (ifscValidator[0]) {
                            WithIfsc = "Y";
                        }
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        try {
                            WebServices webServices = new WebServices(mContext);
                            // Arguments go in this order: user key, TPin, sender mobile and id,
                            // names, bank, branch, state, city, account, beneficiary mobile, IFSC
                            // and the two flags.
                            result = webServices.AddBenefStep3(appManager.getUserKey(), appManager.getTPin(),
                                    SenderMobile, SenderID, FirstName, LastName, BankID, BranchID, StateID,
                                    CityID, AccountNo, Mobile, IfscCode, WithIfsc, VerifyBenef);
                            Log.e(TAG, SenderMobile + ", " + SenderID + ", " + FirstName + ", " + LastName + ", " +
                                    BankID + ", " + BranchID + ", " + StateID + ", " + CityID + ", " +
                                    AccountNo + ", " + Mobile + ", " + IfscCode + ", " + WithIfsc + ", " +
                                    VerifyBenef);
                        } catch (Exception e) {
                            // Exceptions are prefixed with "Error " so the "Error" check in
                            // onPostExecute catches them and returns with a message.
                            result = "Error " + e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        loadingDialog.dismiss();
                        if (!isAdded()) {
                            return;
                        }
                        Log.e(TAG, "Result from when click on add : " + result);
                        // The reply is tested in this order: error prefixes and the known error
                        // strings, then a leading "1" for success. Anything else is shown verbatim
                        // as a long toast.
                        if (result.startsWith("Error")) {
                            Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result.equals("Invalid TPin")) {
                            Toast.makeText(mContext, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result.startsWith("COMMERROR")) {
                            Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result.equals("Invalid Input")) {
                            Toast.makeText(mContext, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Success hands RESULT_OK back to the host activity's caller and closes
                        // the activity. The whole form is discarded.
                        if (result.startsWith("1")) {
                            Toast.makeText(mContext, "Beneficiary Added Successfully.\n Without Verification!", Toast.LENGTH_LONG).show();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                        }
                        super.onPostExecute(s);
                    }
                }.execute();
            }
        });

        // Runs the same validation as the handler above, but reports through toasts and sends no
        // request itself. It only shows the MaxVerifyBeneficiary dialog. The actual request for
        // this path is made in onAddBeneficiaryWithVerify.
        addWithVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mobileNumber.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.hint_mobile_number), Toast.LENGTH_SHORT).show();
                    mobileNumber.requestFocus();
                    return;
                }

                if (mobileNumber.getText().toString().length() != 10) {
                    Toast.makeText(mContext, R.string.Invalid_mobile_number, Toast.LENGTH_SHORT).show();
                    mobileNumber.requestFocus();
                    return;
                }

                if (firstName.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.hint_first_name), Toast.LENGTH_SHORT).show();
                    firstName.requestFocus();
                    return;
                }

                if (firstName.getText().toString().length() < 3) {
                    Toast.makeText(mContext, getString(R.string.Invalid_first_name), Toast.LENGTH_SHORT).show();
                    firstName.requestFocus();
                    return;
                }

                if (lastName.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.hint_last_name), Toast.LENGTH_SHORT).show();
                    lastName.requestFocus();
                    return;
                }

                if (lastName.getText().toString().length() < 3) {
                    Toast.makeText(mContext, getString(R.string.Invalid_last_name), Toast.LENGTH_SHORT).show();
                    lastName.requestFocus();
                    return;
                }

                if (account.getText().toString().equals("")) {
                    Toast.makeText(mContext, getString(R.string.enter_account_number), Toast.LENGTH_SHORT).show();
                    account.requestFocus();
                    return;
                }


                if (ifscChecker[0]) {
                    if (banksSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, getString(R.string.please_choose_bank), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (statesSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, getString(R.string.choose_state), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (citySpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, getString(R.string.select_cities), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (branchSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(mContext, getString(R.string.select_branch), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ifsc.setText(getBranchIfsc(branchSpinner.getSelectedItem().toString()));
                }

                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(mContext, getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The soft keyboard is hidden before the dialog is shown over the form.
                appManager.hideSoftKeyBoard(activity);

                MaxVerifyBeneficiary di = new MaxVerifyBeneficiary();
                FragmentManager fm = getChildFragmentManager();
                di.show(fm, "Beneficiary");
            }
        });
        return view;
    }

    /**
     * The toolbar home button hides the keyboard and finishes the host activity. Any other item is
     * left to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(activity);
            activity.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates the helpers before the view lookups, because onCreateView uses appManager and
     * loadingDialog straight after this returns. The state spinner is INVISIBLE, keeping its
     * space, while the other hidden views are GONE.
     */
    private void inItViews(View view) {
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(getActivity());
        apiUtils = new ApiUtils();
        loadingDialog = new LoadingDialog(activity, R.style.ThemeDialogCustom);
        mobileNumber = view.findViewById(R.id.mobileNumber);
        firstName = view.findViewById(R.id.firstName);
        lastName = view.findViewById(R.id.lastName);
        ifscTextView = view.findViewById(R.id.ifscTextView);
        banksSpinner = view.findViewById(R.id.banks);
        statesSpinner = view.findViewById(R.id.statesSpinner);
        mainLayout = view.findViewById(R.id.mainLayout);
        citySpinner = view.findViewById(R.id.city);
        branchSpinner = view.findViewById(R.id.branch);
        account = view.findViewById(R.id.account);
        ifsc = view.findViewById(R.id.ifsc);
        validateIfsc = view.findViewById(R.id.validateIfsc);
        addWithVerify = view.findViewById(R.id.addBeneficiaryWithVerify);
        addWithoutVerify = view.findViewById(R.id.addBeneficiary);
        ifsc_layout = view.findViewById(R.id.ifsc_layout);
        bank_linear = view.findViewById(R.id.bank_linear_layout);
        ihaveIfsc = view.findViewById(R.id.yesIfsc);
        noIfsc = view.findViewById(R.id.noIfsc);
        submit_layout = view.findViewById(R.id.submit_layout);
        submit_layout.setVisibility(View.GONE);

        statesSpinner.setVisibility(View.INVISIBLE);
        ifsc.setVisibility(View.GONE);
        validateIfsc.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);
        branchSpinner.setVisibility(View.GONE);
    }

    /**
     * The placeholder is added before the request starts, so it sits at adapter position 0 ahead
     * of every parsed state. Unlike the city and branch calls, this request passes no user key or
     * TPin.
     */
    private void GetStates() {
        try {
            stateAdapter.add("Select state");
            new AsyncTask<String, Integer, String>() {
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingDialog.show();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(mContext);
                        result = webServices.GetStates();
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetStates : " + result);

                    // As with the other lookups, a known error reply returns silently and leaves
                    // only the placeholder in the state list.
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
        } catch (Exception e) {
            // Catches only failures raised while starting the task. Errors inside the task are
            // handled by its own try blocks.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * Parsed states are appended, not replacing anything. An entry missing a key throws and stops
     * the loop, and the states parsed before it stay in place.
     */
    private void GetJSONFromStates(String s) {
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                States states = new States();
                states.setStateId(jsonObject.getString("stateId"));
                states.setStateName(jsonObject.getString("stateName"));
                statesArrayList.add(states);
                stateAdapter.add(states.getStateName());
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }

    /**
     * This task does not show the loading dialog itself. It relies on the show in onCreateView,
     * and dismisses the dialog when its own reply arrives.
     */
    private void GetBanks() {
        try {
            bankAdapter.add("Select bank");
            new AsyncTask<String, Integer, String>() {
                String result;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(mContext);
                        result = webServices.GetBanks();
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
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
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * Same append-and-stop behaviour as GetJSONFromStates, filling banksArrayList and bankAdapter
     * with bankId and bankName pairs.
     */
    private void GetJSONFromBank(String s) {
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Banks banks = new Banks();
                banks.setBankId(jsonObject.getString("bankId"));
                banks.setBankName(jsonObject.getString("bankName"));
                banksArrayList.add(banks);
                bankAdapter.add(banks.getBankName());
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromStates " + e.toString());
        }
    }

    /**
     * Sends the same request as the without-verify handler, but with VerifyBenef "YES". It reads
     * the form as it stands when called and reports outcomes through snackbars rather than toasts.
     */
    @Override
    public void onAddBeneficiaryWithVerify() {
        new AsyncTask<String, Integer, String>() {
            String result = "";
            String Mobile, FirstName, LastName, BankID, BranchID, StateID, CityID, AccountNo, IfscCode,
                    WithIfsc = "No", VerifyBenef = "YES";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                Mobile = mobileNumber.getText().toString();
                FirstName = firstName.getText().toString();
                LastName = lastName.getText().toString();
                BankID = getBankID(banksSpinner.getSelectedItem().toString());
                BranchID = getBranchID(String.valueOf(branchSpinner.getSelectedItem()));
                CityID = getCityID(String.valueOf(citySpinner.getSelectedItem()));
                StateID = getStateID(statesSpinner.getSelectedItem().toString());
                AccountNo = account.getText().toString();
                IfscCode = ifsc.getText().toString();
                if (ifscValidator[0]) {
                    WithIfsc = "Y";
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    result = webServices.AddBenefStep3(appManager.getUserKey(), appManager.getTPin(),
                            SenderMobile, SenderID, FirstName, LastName, BankID, BranchID, StateID,
                            CityID, AccountNo, Mobile, IfscCode, WithIfsc, VerifyBenef);
                    Log.e(TAG, SenderMobile + ", " + SenderID + ", " + FirstName + ", " + LastName + ", " +
                            BankID + ", " + BranchID + ", " + StateID + ", " + CityID + ", " +
                            AccountNo + ", " + Mobile + ", " + IfscCode + ", " + WithIfsc + ", " +
                            VerifyBenef);
                } catch (Exception e) {
                    result = "Error " + e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                Log.e(TAG, "Result from when click on with verify : " + result);

                // A reply of the literal text "null" ends the callback without any message to the
                // user.
                if (result == null) {
                    return;
                }
                if (result.equals("null")) {
                    return;
                }
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    return;
                }
                if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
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
                // On a "1…" reply, a toast is shown, RESULT_OK is set and the host activity
                // finishes. Any other unrecognised reply is shown verbatim in a snackbar.
                if (result.startsWith("1")) {
                    Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_SHORT).show();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    @Override
    public void onConfirmIfscListener() {
        validateIfsc.setVisibility(View.GONE);
        ifsc.setFocusable(false);
        ifsc.setFocusableInTouchMode(false);
        ifsc.setClickable(false);
        submit_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan by display name. For example, "Select state" is not in statesArrayList, so it
     * returns "-1". The city placeholder is in its list with id "-1", so it gives "-1" as well.
     */
    private String getStateID(String StateName) {
        for (int i = 0; i < statesArrayList.size(); i++) {
            if (statesArrayList.get(i).getStateName().equals(StateName)) {
                return statesArrayList.get(i).getStateId();
            }
        }
        return "-1";
    }

    private String getBankID(String BankName) {
        for (int i = 0; i < banksArrayList.size(); i++) {
            if (banksArrayList.get(i).getBankName().equals(BankName)) {
                return banksArrayList.get(i).getBankId();
            }
        }
        return "-1";
    }

    private String getCityID(String CityName) {
        for (int i = 0; i < cityArrayList.size(); i++) {
            if (cityArrayList.get(i).getCityName().equals(CityName)) {
                return cityArrayList.get(i).getCityId();
            }
        }
        return "-1";
    }

    /**
     * Returns the id of the first branch with this name, or "-1". Submitting with an empty branch
     * spinner passes "null" here, which also yields "-1".
     */
    private String getBranchID(String BranchName) {
        for (int i = 0; i < branchArrayList.size(); i++) {
            if (branchArrayList.get(i).getBranchName().equals(BranchName)) {
                return branchArrayList.get(i).getBranchId();
            }
        }
        return "-1";
    }

    /**
     * Returns the IFSC of the first branch with this name, or "-1" when none matches. For the
     * placeholder entry it returns its unset, null code.
     */
    private String getBranchIfsc(String BranchName) {
        for (int i = 0; i < branchArrayList.size(); i++) {
            if (branchArrayList.get(i).getBranchName().equals(BranchName)) {
                return branchArrayList.get(i).getIfscCode();
            }
        }
        return "-1";
    }

    /**
     * Sends a broadcast with RetailerMainActivity.BroadCastAction and the extra flag
     * "refreshBalanceAndCharts" through the host activity, so activity must be non-null.
     */
    public void broadcastMainActivity() {
        Intent in = new Intent(RetailerMainActivity.BroadCastAction);
        in.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(in);
    }

    /**
     * Pairs a bank's display name with its id, as parsed from the GetBanks reply.
     */
    private class Banks {
        String BankName;
        String BankId;

        public void setBankName(String bankName) {
            BankName = bankName;
        }

        public String getBankId() {
            return BankId;
        }

        public void setBankId(String bankId) {
            BankId = bankId;
        }

        public String getBankName() {
            return BankName;
        }


    }

    /**
     * Pairs a state's display name with its id, as parsed from the GetStates reply.
     */
    private class States {
        String StateName;
        String StateId;

        public void setStateName(String stateName) {
            StateName = stateName;
        }

        public void setStateId(String stateId) {
            StateId = stateId;
        }

        public String getStateName() {
            return StateName;
        }

        public String getStateId() {
            return StateId;
        }


    }

    /**
     * Pairs a city's display name with its id. The placeholder entry uses id "-1".
     */
    private class City {
        String CityName;
        String CityId;

        public String getCityId() {
            return CityId;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityId(String cityId) {
            CityId = cityId;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }


    }

    /**
     * Holds a branch's name, id and IFSC code from the GetBranchList reply. The placeholder has
     * name and id only.
     */
    private class Branch {
        String BranchName;
        String BranchId;
        String IfscCode;

        public String getBranchId() {
            return BranchId;
        }

        public void setBranchId(String branchId) {
            BranchId = branchId;
        }

        public String getBranchName() {
            return BranchName;
        }

        public void setBranchName(String branchName) {
            BranchName = branchName;
        }

        public String getIfscCode() {
            return IfscCode;
        }

        public void setIfscCode(String ifscCode) {
            IfscCode = ifscCode;
        }


    }

    /**
     * Carries the six fields of an IFSC validation reply into the confirmation dialog's argument
     * bundle. The last two fields are declared at the bottom of the class.
     */
    private class IFSC {
        String BranchName;
        String CityName;
        String BankName;
        String Address;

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

        String IfscCode;
        String StateName;

    }


    /**
     * Shows a long snackbar anchored on mainLayout, with its text recoloured to colorAccent. It
     * needs mContext, so it only runs while the fragment is attached.
     */
    private void ShowSnackBar(String ResultString){
        Snackbar snackbar = Snackbar.make(mainLayout, ResultString, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
