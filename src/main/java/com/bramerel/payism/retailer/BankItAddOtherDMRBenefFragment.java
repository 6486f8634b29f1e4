/*
 * Shows a sender's beneficiaries from two remote sources in two lists and lets the user add any of
 * them as a BankIt beneficiary. The sender mobile comes in through the fragment arguments. The
 * first time the fragment is visible to the user, the ITZ list is fetched, and only after that
 * reply is parsed is the EKO list fetched. Replies starting with "100" are parsed as JSON arrays
 * into RecipientList rows, which fill the two lists behind the two adapters. Tapping a row's add
 * button sends that row to the add-beneficiary service; on success it sets an OK result and
 * finishes the hosting activity.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.NonScrollListView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankItAddOtherDMRBenefFragment extends Fragment {
    public String TAG = getClass().getSimpleName();
    /**
     * Set only in onAttach, and only when the context is an Activity. The loading dialog, the
     * activity result, finish and the broadcast all go through it.
     */
    Activity activity;
    public Context mContext;
    /**
     * Sender mobile read from the "SenderMobile" argument and sent with every service call in this
     * fragment.
     */
    public String mobile;
    public AppManager appManager;
    /**
     * Backing lists read directly by the two adapters. Each list is created in onCreateView before
     * its adapter is attached, because getCount reads it.
     */
    private ArrayList<RecipientList> itzListArrayList,ekoListArrayList;
    NonScrollListView itzBenefListView,ekoBenefListView;
    private ItzAdapter itzAdapter;
    private EkoAdapter ekoAdapter;
    private ScrollView mainLayout;
    private LoadingDialog loadingDialog;
    /**
     * Keeps the fetch in setUserVisibleHint to once per fragment instance rather than on every tab
     * switch.
     */
    private boolean _hasLoadedOnce = false;

    public BankItAddOtherDMRBenefFragment() {
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Stores the sender mobile under the same "SenderMobile" key that onCreate reads back.
     */
    public static BankItAddOtherDMRBenefFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("SenderMobile", title);
        BankItAddOtherDMRBenefFragment fragment = new BankItAddOtherDMRBenefFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument is only logged; mobile then stays null and is passed as is to the
        // services.
        if (this.getArguments() != null && this.getArguments().getString("SenderMobile") != null) {
            this.mobile = this.getArguments().getString("SenderMobile");
        } else {
            Log.e(this.TAG, "Extras not found");

        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {                                  // This method inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        // The layout must hold the scroll view used to anchor snackbars and both list views, since
        // all three are looked up here.
        View v = inflater.inflate(R.layout.bank_it_other_dmr_layout, container, false);
        mainLayout = v.findViewById(R.id.activity_bank_it_money_transfer);
        itzBenefListView = v.findViewById(R.id.ItzBenefListView);
        ekoBenefListView = v.findViewById(R.id.EkoBenefListView);
        // Builds the dialog on the activity saved in onAttach, so onAttach must have received an
        // Activity before the view is created.
        loadingDialog = new LoadingDialog(activity, R.style.ThemeDialogCustom);
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(getActivity());
        itzAdapter = new ItzAdapter(mContext);
        itzListArrayList = new ArrayList<>();
        itzBenefListView.setAdapter(itzAdapter);

        ekoAdapter = new EkoAdapter(mContext);
        ekoListArrayList = new ArrayList<>();
        ekoBenefListView.setAdapter(ekoAdapter);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the view is actually shown as well as hinted visible. If the hint
        // arrives before the view exists, isVisible() is false, nothing loads and the flag stays
        // false, so a later hint can still start the fetch.
        if (this.isVisible() && isVisibleToUser && !this._hasLoadedOnce) {
            RefreshListView();
            this._hasLoadedOnce = true;
        }
    }

    private void RefreshListView() {
        // Without a network, only a snackbar is shown and neither list is fetched.
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        // Only the ITZ fetch starts here. The EKO fetch is chained from its onPostExecute, so the
        // two requests never run at the same time.
        GetItzRecepients();
    }

    private void GetItzRecepients() {
        // Empties old rows and redraws before the request, so stale beneficiaries are not shown
        // while loading.
        if (itzListArrayList.size() > 0) {
            itzListArrayList.clear();
            itzAdapter.notifyDataSetChanged();
        }

        new AsyncTask<String, Integer, String>() {
            // The reply travels through this field rather than the return value. doInBackground
            // returns null, so s in onPostExecute is always null.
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
                    result = webServices.BankItGetITZBeneficiary(appManager.getUserKey(), appManager.getTPin(), mobile);
                } catch (Exception ignored) {
                    // A thrown exception becomes its own text. That text does not start with
                    // "100", so the parser adds no rows and only refreshes the adapter.
                    result = ignored.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from BankItGetITZBeneficiary : " + result);
                // Parsing runs on the UI thread before the EKO task is created, so the ITZ list is
                // filled before the second dialog appears.
                GetItzJSONFromResult(result);
                GetEkoRecepients();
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
                // The dialog dismissed by the ITZ task is shown again for this second request.
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    result = webServices.BankItGetEKOBenef(appManager.getUserKey(), appManager.getTPin(), mobile);
                } catch (Exception ignored) {
                    // Same as the ITZ task: the exception text reaches the parser and yields an
                    // empty list.
                    result = ignored.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from BankItGetEKOBenef : " + result);
                GetEkoJSONFromResult(result);
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void GetItzJSONFromResult(String result) {
        try {
            // Only replies starting with code "100" are read. The rest must be a JSON array; for
            // example, "100[{...}]" becomes "[{...}]" after substring(3).
            if (result.startsWith("100")) {
                String Response = result.substring(3);
                JSONArray jsonArray = new JSONArray(Response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    RecipientList recipientList = new RecipientList();

                    // The ITZ reply uses the keys BeneficiaryName, ifscCode and MobileNumber. A
                    // missing key throws, which stops at that element and skips the notify call
                    // below; rows added before it stay in the list.
                    recipientList.setBeneficiaryName(object.getString("BeneficiaryName"));
                    recipientList.setBankName(object.getString("BankName"));
                    recipientList.setAccountNumber(object.getString("AccountNumber"));
                    recipientList.setIfsc(object.getString("ifscCode"));
                    recipientList.setMobile(object.getString("MobileNumber"));
                    itzListArrayList.add(recipientList);
                }
            }
            // Also runs for replies other than "100", so a list cleared before the request is
            // redrawn empty.
            itzAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while ItzGetJSONFromResult " + e.toString());
        }
    }

    private void GetEkoJSONFromResult(String result) {
        try {
            if (result.startsWith("100")) {
                String Response = result.substring(3);
                JSONArray jsonArray = new JSONArray(Response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    RecipientList recipientList = new RecipientList();

                    // The EKO reply names its fields BenefName, IFSC and BenefMobile, unlike the
                    // ITZ reply, so the two parsers are not interchangeable.
                    recipientList.setBeneficiaryName(object.getString("BenefName"));
                    recipientList.setBankName(object.getString("BankName"));
                    recipientList.setAccountNumber(object.getString("AccountNumber"));
                    recipientList.setIfsc(object.getString("IFSC"));
                    recipientList.setMobile(object.getString("BenefMobile"));
                    ekoListArrayList.add(recipientList);
                }
            }
            // Redraws the EKO list whether or not any rows were added.
            ekoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while EkoGetJSONFromResult " + e.toString());
        }
    }

    /**
     * The mobile parameter is the beneficiary's phone and hides the sender mobile field, so the
     * request names the field as BankItAddOtherDMRBenefFragment.this.mobile.
     */
    private void addBenefToBankIt(String benefName, String accountNumber, String ifsc, String mobile) {

        // Without a network, a snackbar is shown and no request is made.
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.activity_no_internet));
            return;
        }

        new AsyncTask<String, Integer, String>() {
            String result;
            String Name,Account,IFSC,benefPhone;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // Copies the method arguments into task fields on the UI thread; doInBackground
                // reads only these copies.
                Name = benefName;
                Account = accountNumber;
                IFSC = ifsc;
                benefPhone = mobile;
            }

        @Override
        protected String doInBackground(String... strings) {
            try {
                WebServices webServices = new WebServices(mContext);

                // The service takes sender mobile, name, beneficiary phone, IFSC and account, in
                // that order, which differs from this method's parameter order.
                result = webServices.BankItAddNewBeneficiary(appManager.getUserKey(), appManager.getTPin(), BankItAddOtherDMRBenefFragment.this.mobile, Name, benefPhone, IFSC, Account);
            } catch (Exception ignored) {
                // The "Error" prefix added here is what onPostExecute checks first to tell a local
                // failure from a server reply.
                result = "Error " + ignored.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute (String s){
            loadingDialog.dismiss();
            Log.e(TAG, "Result from when click on add : " + result);
            // The order of the checks matters. The "Error" prefix marks a transport failure
            // and shows a message. Exact-match strings are tested before prefixes, and any unmatched
            // reply is shown as is.
            if (result.startsWith("Error")) {
                Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
            } else if (result.equals("Invalid TPin")) {
                Toast.makeText(mContext, getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("COMMERROR")) {
                Toast.makeText(mContext, getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
            } else if (result.equals("Invalid Input")) {
                Toast.makeText(mContext, getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("100")) {
                // A "100" reply counts as success. The text after the code is appended to the
                // success message; for example, "100Added" gives "Added". Finishing the activity
                // closes both tabs along with this fragment.
                activity.setResult(Activity.RESULT_OK);
                result = result.substring(3);
                Toast.makeText(mContext, getString(R.string.beneficiary_added_successfully) + " " + result, Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }.

    execute();
}

    /**
     * Adapter over itzListArrayList. It holds no copy of its own, so it reflects every change to
     * that list once notifyDataSetChanged is called.
     */
    private class ItzAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        LayoutInflater inflater;
        TextView name, benefIfsc, bankName, account, benefMobile,transBenef,verifyTransBenef;

        ItzAdapter(Context c) {
            this.context = c;
            // The inflater comes from the context passed in, which is the fragment's mContext.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return itzListArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return itzListArrayList.get(i);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // The TextView fields are rebound on each call and so only ever point into the row
                // most recently drawn.
                RecipientList recipientList = itzListArrayList.get(position);

                if (convertView == null)
                    convertView = inflater.inflate(R.layout.add_benef_to_other_trans, null);

                name = convertView.findViewById(R.id.benef_name);
                benefIfsc = convertView.findViewById(R.id.benef_ifsc);
                bankName = convertView.findViewById(R.id.benef_bank_name);
                account = convertView.findViewById(R.id.benef_account);
                benefMobile = convertView.findViewById(R.id.mobile);
                transBenef = convertView.findViewById(R.id.transBenef);
                verifyTransBenef = convertView.findViewById(R.id.verifyTransBenef);
                // This screen offers only the add action, so the verify button in the shared row
                // layout is hidden on every row.
                verifyTransBenef.setVisibility(View.GONE);
                name.setText(recipientList.getBeneficiaryName());
                benefIfsc.setText(recipientList.getIfsc());
                bankName.setText(recipientList.getBankName());
                account.setText(recipientList.getAccountNumber());
                benefMobile.setText(recipientList.getMobile());
                // The tag carries this row's record, so the click handler adds the record the view
                // currently shows, even when the view is recycled for another position.
                transBenef.setTag(recipientList);
                // Sets the same listener on the list for every row drawn.
                itzBenefListView.setOnItemClickListener(this);
                transBenef.setOnClickListener(view -> {
                    RecipientList recl=(RecipientList) view.getTag();
                    // Sends the ITZ row's name, account, IFSC and mobile to the BankIt add
                    // service.
                    addBenefToBankIt(recl.getBeneficiaryName(), recl.getAccountNumber(),recl.getIfsc(),recl.getMobile());
                });


                return convertView;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        }
    }

    /**
     * Same row layout and binding as ItzAdapter, but over ekoListArrayList; rows from either list
     * go through the same add call.
     */
    private class EkoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        LayoutInflater inflater;
        TextView name, benefIfsc, bankName, account, benefMobile,transBenef,verifyTransBenef;

        EkoAdapter(Context c) {
            this.context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return ekoListArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return ekoListArrayList.get(i);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // An index past the list's end throws here, and the catch below then returns null.
                RecipientList recipientList = ekoListArrayList.get(position);

                if (convertView == null)
                    convertView = inflater.inflate(R.layout.add_benef_to_other_trans, null);

                name = convertView.findViewById(R.id.benef_name);
                benefIfsc = convertView.findViewById(R.id.benef_ifsc);
                bankName = convertView.findViewById(R.id.benef_bank_name);
                account = convertView.findViewById(R.id.benef_account);
                benefMobile = convertView.findViewById(R.id.mobile);
                transBenef = convertView.findViewById(R.id.transBenef);
                verifyTransBenef = convertView.findViewById(R.id.verifyTransBenef);
                verifyTransBenef.setVisibility(View.GONE);

                name.setText(recipientList.getBeneficiaryName());
                benefIfsc.setText(recipientList.getIfsc());
                bankName.setText(recipientList.getBankName());
                account.setText(recipientList.getAccountNumber());
                benefMobile.setText(recipientList.getMobile());
                // Same tag pattern as the ITZ list, so the handler reads the record of the row
                // currently bound.
                transBenef.setTag(recipientList);
                ekoBenefListView.setOnItemClickListener(this);
                transBenef.setOnClickListener(view -> {
                    RecipientList recl=(RecipientList) view.getTag();
                    addBenefToBankIt(recl.getBeneficiaryName(), recl.getAccountNumber(),recl.getIfsc(),recl.getMobile());
                });

                return convertView;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        }
    }

    /**
     * Skips null and the literal text "null", so a missing string resource value or a stringified
     * null is not shown.
     */
    private void ShowSnackBar(String msg) {
        if (msg != null && !msg.equals("null")) {
            Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            // Colours the snackbar text with the accent colour looked up through the attached
            // context's resources.
            textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            snackbar.show();

        }
    }


    /**
     * One parsed beneficiary row. The two parsers in this fragment fill only name, bank, account,
     * IFSC and mobile.
     */
    private class RecipientList {
        String AccountNumber, AccountType, Active, BeneficiaryCode, BeneficiaryName, BeneficiaryType, Ifsc, IsVerified,Mobile;

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }

        public String getBankName() {
            return bankName;
        }

        private String bankName;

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

        public void setIsVerified(String isVerified) {
            IsVerified = isVerified;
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

        public String getIsVerified() {
            return IsVerified;
        }

        public String getBeneficiaryType() {
            return BeneficiaryType;
        }

        public String getIfsc() {
            return Ifsc;
        }

        public void setBankName(String s) {
            bankName = s;
        }
    }

    /**
     * Sends a broadcast with RetailerMainActivity's action and the flag "refreshBalanceAndCharts"
     * through the attached activity.
     */
    public void broadcastMainActivity() {
        Intent intent = new Intent();
        intent.setAction(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);
    }
}
