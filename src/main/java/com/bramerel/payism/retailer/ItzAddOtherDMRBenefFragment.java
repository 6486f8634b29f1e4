/*
 * Fetches a sender's beneficiaries from two remote lists and lets the user add a chosen one to
 * that sender. On the first visible hint, RefreshListView checks the network and starts the BankIt
 * request. That request's onPostExecute parses the reply and then starts the Eko request, so the
 * two run one after the other. Each reply is parsed into RecipientList objects that fill the list
 * its adapter reads. Row buttons store the tapped entry in transRecipientList, then either submit
 * it at once with "NO" or open MaxVerifyBeneficiary, while onAddBeneficiaryWithVerify submits it
 * with "YES"; a success sets RESULT_OK and finishes the host activity.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.AddBeneficiaryWithVerify;
import com.bramerel.payism.app.NonScrollListView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItzAddOtherDMRBenefFragment extends Fragment implements AddBeneficiaryWithVerify {
    /**
     * Both values are read from the arguments written by newInstance. SenderMobile keys both list
     * requests, and both values are sent with an add request; they stay null when the arguments
     * are missing.
     */
    private String SenderMobile, SenderID;
    private String TAG = getClass().getSimpleName();
    Toolbar myToolbar;
    Activity activity;
    Context mContext;
    int REQUEST_CODE = 114;
    private AppManager appManager;
    /**
     * Set after the first load from setUserVisibleHint, so the lists are fetched once per fragment
     * instance and later visibility changes don't refetch.
     */
    private boolean _hasLoadedOnce = false;
    private ScrollView mainLayout;
    private Snackbar snackbar;
    private LoadingDialog loadingDialog;
    private NonScrollListView bankItBenefListView, ekoBenefListView;
    /**
     * Each adapter reads its list directly in getCount and getView, so any change to a list must
     * be followed by notifyDataSetChanged on the main thread.
     */
    private ArrayList<RecipientList> bankItListArrayList, ekoListArrayList;
    private BankItAdapter bankItAdapter;
    private EkoAdapter ekoAdapter;
    /**
     * Holds the entry whose button was tapped last; every tap overwrites it. AddOtherBeneficiary
     * reads it in onPreExecute, so it must be set before that call, including before the verify
     * dialog leads to onAddBeneficiaryWithVerify.
     */
    RecipientList transRecipientList;


    /**
     * The context is kept for web calls, resources and toasts. The activity is stored only when
     * the context is an Activity, and it is later used for the loading dialog, setResult and
     * finish.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    public static ItzAddOtherDMRBenefFragment newInstance(String SenderMobile, String SenderID) {
        Bundle arg = new Bundle();
        arg.putString("SenderMobile", SenderMobile);
        arg.putString("SenderID", SenderID);
        ItzAddOtherDMRBenefFragment fragment = new ItzAddOtherDMRBenefFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only SenderMobile is checked for presence; SenderID is copied as-is and may still be
        // null.
        if (getArguments() != null && getArguments().getString("SenderMobile") != null) {
            this.SenderMobile = getArguments().getString("SenderMobile");
            this.SenderID = getArguments().getString("SenderID");
        } else {
            Log.e(TAG, "Extras not found");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.itz_other_dmr_layout, container, false);
        super.onCreate(savedInstanceState);
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(getActivity());
        // Built from the activity captured in onAttach; both list requests and the add request
        // share this one dialog.
        loadingDialog = new LoadingDialog(activity, R.style.ThemeDialogCustom);
        mainLayout = (ScrollView) view.findViewById(R.id.activity_money_transfer);
        bankItBenefListView = view.findViewById(R.id.bankItBenefListView);
        ekoBenefListView = view.findViewById(R.id.ekoBenefListView);
        // Each list is created before its adapter is attached, because attaching can make the list
        // view call getCount, which reads the list.
        bankItAdapter = new BankItAdapter(mContext);
        bankItListArrayList = new ArrayList<>();
        bankItBenefListView.setAdapter(bankItAdapter);
        ekoAdapter = new EkoAdapter(mContext);
        ekoListArrayList = new ArrayList<>();
        ekoBenefListView.setAdapter(ekoAdapter);
        return view;
    }

    /**
     * isVisible() is false until the view exists, so a hint that arrives before onCreateView
     * doesn't load anything, and loading waits for a later hint with the fragment shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && isVisibleToUser && !_hasLoadedOnce) {
            RefreshListView();
            _hasLoadedOnce = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(activity);
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller sets _hasLoadedOnce even when this returns early, so a failed network check is
     * not retried by later visibility changes.
     */
    private void RefreshListView() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        GetBankItRecepients();
    }

    /**
     * Stale rows are cleared and the view notified before the fetch, so old entries don't stay on
     * screen while the new reply is awaited.
     */
    private void GetBankItRecepients() {
        if (bankItListArrayList.size() > 0) {
            bankItListArrayList.clear();
            bankItAdapter.notifyDataSetChanged();
        }
        new AsyncTask<String, Integer, String>() {
            // doInBackground returns null, so the reply travels in this field and onPostExecute
            // reads it instead of its parameter.
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).ITZGetBankItBeneficiary(appManager.getUserKey(), appManager.getTPin(), SenderMobile);
                } catch (Exception e) {
                    // Exception text becomes the result; it won't start with "100", so the parser
                    // adds no rows.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                try {
                    Log.e(TAG, "Result from BankItGetRecepients : " + result);
                    // The parser catches its own errors, including a null result, so the Eko
                    // request below still starts after a failed BankIt reply. The dialog dismissed
                    // just above is shown again by that request.
                    GetBankItJSONFromResult(result);
                    GetEkoRecepients();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void GetEkoRecepients() {
        if (ekoListArrayList.size() > 0) {
            ekoListArrayList.clear();
            ekoAdapter.notifyDataSetChanged();
        }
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
                    result = new WebServices(mContext).ITZGetEKOBenef(appManager.getUserKey(), appManager.getTPin(), SenderMobile);
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from ITZGetEKOBenef : " + result);
                GetEkoJSONFromResult(result);
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Fills ekoListArrayList from a reply of the form "100" plus a JSON array; any other prefix
     * leaves the list empty and only notifies. A missing key makes getString throw, which stops
     * the loop: entries parsed before it stay in the list, but the notify call is skipped.
     */
    private void GetEkoJSONFromResult(String Result) {
        try {
            // A successful response is "100" followed by a JSON array
            if (Result.startsWith("100")) {
                // Drops the three-character status, for example "100[{...}]" becomes "[{...}]",
                // which is then parsed as the array.
                Result = Result.substring(3);
                JSONArray jsonArray = new JSONArray(Result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RecipientList recipientList = new RecipientList();
                    recipientList.setBenefName(jsonObject.getString("BenefName"));
                    recipientList.setBankName(jsonObject.getString("BankName"));
                    recipientList.setAccountNumber(jsonObject.getString("AccountNumber"));
                    recipientList.setIfsc(jsonObject.getString("IfscCode"));
                    recipientList.setMobileNumber(jsonObject.getString("BenefMobile"));
                    recipientList.setFirstName(jsonObject.getString("firstName"));
                    recipientList.setLastName(jsonObject.getString("lastName"));
                    recipientList.setBankId(jsonObject.getString("bankID"));
                    recipientList.setBranchId(jsonObject.getString("branchID"));
                    recipientList.setStateId(jsonObject.getString("stateID"));
                    recipientList.setCityId(jsonObject.getString("cityID"));
                    recipientList.setWithIfsc(jsonObject.getString("withIfsc"));
                    recipientList.setVerifyBenef(jsonObject.getString("verifyBenef"));
                    ekoListArrayList.add(recipientList);
                }
            }
            ekoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while ItzGetJSONFromResult " + e.toString());
        }
    }

    /**
     * Same parsing as the Eko method, but it fills bankItListArrayList and notifies bankItAdapter;
     * the same partial-list behaviour applies when a key is missing.
     */
    private void GetBankItJSONFromResult(String Result) {
        try {
            // A successful response is "100" followed by a JSON array
            if (Result.startsWith("100")) {
                Result = Result.substring(3);
                JSONArray jsonArray = new JSONArray(Result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RecipientList recipientList = new RecipientList();
                    recipientList.setBenefName(jsonObject.getString("BenefName"));
                    recipientList.setBankName(jsonObject.getString("BankName"));
                    recipientList.setAccountNumber(jsonObject.getString("AccountNumber"));
                    recipientList.setIfsc(jsonObject.getString("IfscCode"));
                    recipientList.setMobileNumber(jsonObject.getString("BenefMobile"));
                    recipientList.setFirstName(jsonObject.getString("firstName"));
                    recipientList.setLastName(jsonObject.getString("lastName"));
                    recipientList.setBankId(jsonObject.getString("bankID"));
                    recipientList.setBranchId(jsonObject.getString("branchID"));
                    recipientList.setStateId(jsonObject.getString("stateID"));
                    recipientList.setCityId(jsonObject.getString("cityID"));
                    recipientList.setWithIfsc(jsonObject.getString("withIfsc"));
                    recipientList.setVerifyBenef(jsonObject.getString("verifyBenef"));
                    bankItListArrayList.add(recipientList);
                }
            }
            bankItAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while ItzGetJSONFromResult " + e.toString());
        }
    }

    /**
     * The AddBeneficiaryWithVerify callback; it submits the entry in transRecipientList with
     * verification set to "YES".
     */
    @Override
    public void onAddBeneficiaryWithVerify() {
        AddOtherBeneficiary("YES");
    }


    /**
     * Posts the entry in transRecipientList as a new beneficiary of the sender. Its fields are
     * copied in onPreExecute on the main thread, before the background call, so a tap arriving
     * during the request doesn't change what is sent.
     */
    private void AddOtherBeneficiary(final String VerifyStatus) {
        new AsyncTask<String, Integer, String>() {
            String result;
            String Mobile, BankID, BranchID, AccountNo, FirstName, LastName, StateID, CityID, IfscCode;
            // WithIfsc starts at "No" and becomes "Y" only for a non-empty IFSC. VerifyBenef is
            // always replaced by the VerifyStatus argument. The withIfsc and verifyBenef values
            // parsed from the server are not used here.
            String WithIfsc = "No", VerifyBenef = "YES";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                result = "";
                Mobile = transRecipientList.getMobileNumber();
                FirstName = transRecipientList.getFirstName();
                LastName = transRecipientList.getLastName();
                BankID = transRecipientList.getBankId();
                BranchID = transRecipientList.getBranchId();
                CityID = transRecipientList.getCityId();
                StateID = transRecipientList.getStateId();
                AccountNo = transRecipientList.getAccountNumber();
                IfscCode = transRecipientList.getIfsc();
                VerifyBenef = VerifyStatus;
                // For example, an IFSC of "" or null leaves WithIfsc as "No", while any non-empty
                // code sends "Y".
                if (IfscCode != null && !IfscCode.isEmpty()) {
                    WithIfsc = "Y";
                }

            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(mContext).AddBenefStep3(appManager.getUserKey(), appManager.getTPin(), SenderMobile, SenderID, FirstName, LastName, BankID, BranchID, StateID, CityID, AccountNo, Mobile, IfscCode, WithIfsc, VerifyBenef);
                } catch (Exception e) {
                    // The "Error " prefix lets onPostExecute tell a local exception apart from a
                    // server message.
                    result = "Error " + e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                // The dialog is dismissed first, but getString and the activity calls below need
                // the fragment attached, so a reply arriving after detachment is dropped.
                if (!isAdded()) {
                    return;
                }
                Log.e(TAG, "Result from when click on with verify : " + result);
                // Exact matches are tested before the startsWith("1") success test. Any reply
                // starting with "1", such as "1" or "100...", counts as success, and any
                // unrecognised reply is shown to the user as-is.
                if (result == null || result.equals("null")) {
                    // nothing to show
                } else if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("1")) {
                    Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully), Toast.LENGTH_SHORT).show();
                    // RESULT_OK lets the caller of the host activity know that a beneficiary was
                    // added.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    ShowSnackBar(result);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Anchored on mainLayout, so it can only be called after onCreateView has set that field; the
     * message text is recoloured with colorAccent.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }


    /**
     * Binds bankItListArrayList rows to the add_benef_to_other_trans layout. The TextView fields
     * are reassigned on every getView, so they only point at the row bound last; click handlers
     * therefore take the entry from the view's tag, not from these fields or a position.
     */
    private class BankItAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        LayoutInflater inflater;
        TextView name, benefIfsc, bankName, account, benefMobile, transBenef, verifyTransBenef, notAbleToAdd;

        BankItAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bankItListArrayList.size();

        }

        @Override
        public Object getItem(int position) {
            return bankItListArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position and tag only.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {
                RecipientList recipientList = bankItListArrayList.get(position);

                // A recycled row view is reused as-is, so every view state below is set on each
                // bind, not just on first inflate.
                if (view == null)
                    view = inflater.inflate(R.layout.add_benef_to_other_trans, null);

                name = (TextView) view.findViewById(R.id.benef_name);
                benefIfsc = (TextView) view.findViewById(R.id.benef_ifsc);
                bankName = (TextView) view.findViewById(R.id.benef_bank_name);
                account = (TextView) view.findViewById(R.id.benef_account);
                benefMobile = (TextView) view.findViewById(R.id.mobile);
                transBenef = (TextView) view.findViewById(R.id.transBenef);
                verifyTransBenef = (TextView) view.findViewById(R.id.verifyTransBenef);
                notAbleToAdd = (TextView) view.findViewById(R.id.not_able_to_add);

                name.setText(recipientList.getBenefName());
                benefIfsc.setText(recipientList.getIfsc());
                bankName.setText(recipientList.getBankName());
                account.setText(recipientList.getAccountNumber());
                benefMobile.setText(recipientList.getMobileNumber());
                // The entry travels on the button's tag, so a recycled row's button acts on the
                // entry it currently shows.
                transBenef.setTag(recipientList);
                verifyTransBenef.setTag(recipientList);
                // This is registered again on every bind, and onItemClick is empty, so tapping the
                // row body does nothing; only the two buttons act.
                bankItBenefListView.setOnItemClickListener(this);

                // The verify path only stores the entry and shows the dialog under the child
                // fragment manager with the tag "Beneficiary"; submission then comes through
                // onAddBeneficiaryWithVerify.
                verifyTransBenef.setOnClickListener(view1 -> {
                    transRecipientList = (RecipientList) view1.getTag();
                    new MaxVerifyBeneficiary().show(getChildFragmentManager(), "Beneficiary");
                });

                // The plain path submits at once with verification set to "NO".
                transBenef.setOnClickListener(view1 -> {
                    transRecipientList = (RecipientList) view1.getTag();
                    AddOtherBeneficiary("NO");
                });

                // An entry with no bank id cannot be submitted, so both add buttons are hidden and
                // the "not able to add" text is shown. A recycled row shows them again for an entry
                // that has one.
                if (recipientList.getBankId() == null || recipientList.getBankId().isEmpty()) {
                    verifyTransBenef.setVisibility(View.GONE);
                    transBenef.setVisibility(View.GONE);
                    notAbleToAdd.setVisibility(View.VISIBLE);

                } else {
                    verifyTransBenef.setVisibility(View.VISIBLE);
                    transBenef.setVisibility(View.VISIBLE);
                    notAbleToAdd.setVisibility(View.GONE);
                }

                return view;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        }
    }

    /**
     * Same binding as BankItAdapter, but over ekoListArrayList, with the item listener set on
     * ekoBenefListView; the button handlers share the same transRecipientList and
     * AddOtherBeneficiary.
     */
    private class EkoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        LayoutInflater inflater;
        TextView name, benefIfsc, bankName, account, benefMobile, transBenef, verifyTransBenef, notAbleToAdd;

        EkoAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return ekoListArrayList.size();

        }

        @Override
        public Object getItem(int position) {
            return ekoListArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {
                RecipientList recipientList = ekoListArrayList.get(position);

                if (view == null)
                    view = inflater.inflate(R.layout.add_benef_to_other_trans, null);

                name = (TextView) view.findViewById(R.id.benef_name);
                benefIfsc = (TextView) view.findViewById(R.id.benef_ifsc);
                bankName = (TextView) view.findViewById(R.id.benef_bank_name);
                account = (TextView) view.findViewById(R.id.benef_account);
                benefMobile = (TextView) view.findViewById(R.id.mobile);
                transBenef = (TextView) view.findViewById(R.id.transBenef);
                verifyTransBenef = (TextView) view.findViewById(R.id.verifyTransBenef);
                notAbleToAdd = (TextView) view.findViewById(R.id.not_able_to_add);

                name.setText(recipientList.getBenefName());
                benefIfsc.setText(recipientList.getIfsc());
                bankName.setText(recipientList.getBankName());
                account.setText(recipientList.getAccountNumber());
                benefMobile.setText(recipientList.getMobileNumber());
                transBenef.setTag(recipientList);
                verifyTransBenef.setTag(recipientList);
                ekoBenefListView.setOnItemClickListener(this);

                verifyTransBenef.setOnClickListener(view1 -> {
                    transRecipientList = (RecipientList) view1.getTag();
                    new MaxVerifyBeneficiary().show(getChildFragmentManager(), "Beneficiary");
                });

                transBenef.setOnClickListener(view1 -> {
                    transRecipientList = (RecipientList) view1.getTag();
                    AddOtherBeneficiary("NO");
                });

                // Same rule as the BankIt rows: without a bank id both add buttons are hidden and
                // the "not able to add" text is shown, and each branch sets all three views for
                // recycled rows.
                if (recipientList.getBankId() == null || recipientList.getBankId().isEmpty()) {
                    verifyTransBenef.setVisibility(View.GONE);
                    transBenef.setVisibility(View.GONE);
                    notAbleToAdd.setVisibility(View.VISIBLE);

                } else {
                    verifyTransBenef.setVisibility(View.VISIBLE);
                    transBenef.setVisibility(View.VISIBLE);
                    notAbleToAdd.setVisibility(View.GONE);
                }
                return view;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        }
    }

    /**
     * A plain holder for one beneficiary. The two parsers set the thirteen fields they read from
     * each JSON object, and AddOtherBeneficiary reads nine of them: mobile, first and last name,
     * bank, branch, city and state ids, account number and IFSC.
     */
    private class RecipientList {
        String BenefName, SenderName, AccountNumber, MobileNumber, BenefID, SenderID, IMPSLimit, BankName, Ifsc,
                senderMobileNo, processingBankName, processingBankId, FirstName, LastName, BankId, BranchId, stateId, cityId, withIfsc, verifyBenef;
        private String verified;

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public String getBankId() {
            return BankId;
        }

        public void setBankId(String bankId) {
            BankId = bankId;
        }

        public String getBranchId() {
            return BranchId;
        }

        public void setBranchId(String branchId) {
            BranchId = branchId;
        }

        public String getStateId() {
            return stateId;
        }

        public void setStateId(String stateId) {
            this.stateId = stateId;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getWithIfsc() {
            return withIfsc;
        }

        public void setWithIfsc(String withIfsc) {
            this.withIfsc = withIfsc;
        }

        public String getVerifyBenef() {
            return verifyBenef;
        }

        public void setVerifyBenef(String verifyBenef) {
            this.verifyBenef = verifyBenef;
        }

        public String getIfsc() {
            return Ifsc;
        }

        public void setIfsc(String ifsc) {
            Ifsc = ifsc;
        }

        public String getVerified() {
            return verified;
        }

        public void setMobileNumber(String mobileNumber) {
            MobileNumber = mobileNumber;
        }

        public void setAccountNumber(String accountNumber) {
            AccountNumber = accountNumber;
        }

        public void setBankName(String bankName) {
            BankName = bankName;
        }

        public void setBenefID(String benefID) {
            BenefID = benefID;
        }

        public void setBenefName(String benefName) {
            BenefName = benefName;
        }

        public void setIMPSLimit(String IMPSLimit) {
            this.IMPSLimit = IMPSLimit;
        }

        public void setProcessingBankId(String processingBankId) {
            this.processingBankId = processingBankId;
        }

        public void setProcessingBankName(String processingBankName) {
            this.processingBankName = processingBankName;
        }

        public void setSenderID(String senderID) {
            SenderID = senderID;
        }

        public void setSenderMobileNo(String senderMobileNo) {
            this.senderMobileNo = senderMobileNo;
        }

        public void setSenderName(String senderName) {
            SenderName = senderName;
        }

        public String getMobileNumber() {
            return MobileNumber;
        }

        public String getAccountNumber() {
            return AccountNumber;
        }

        public String getBankName() {
            return BankName;
        }

        public String getBenefID() {
            return BenefID;
        }

        public String getBenefName() {
            return BenefName;
        }

        public String getIMPSLimit() {
            return IMPSLimit;
        }

        public String getProcessingBankId() {
            return processingBankId;
        }

        public String getProcessingBankName() {
            return processingBankName;
        }

        public String getSenderID() {
            return SenderID;
        }

        public String getSenderMobileNo() {
            return senderMobileNo;
        }

        public String getSenderName() {
            return SenderName;
        }

        public void setVerified(String verified) {
            this.verified = verified;
        }
    }

    /**
     * Sends a broadcast with RetailerMainActivity.BroadCastAction and the flag
     * "refreshBalanceAndCharts". It uses the activity stored in onAttach, so it needs the fragment
     * attached to an Activity.
     */
    public void broadcastMainActivity() {
        Intent local = new Intent();
        local.setAction(RetailerMainActivity.BroadCastAction);
        local.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(local);
    }

}
