/*
 * Shows the distributors under the signed-in super distributor in a list and lets the user start a
 * value transfer to one of them. The list comes from the static cache
 * SuperValueTransferActivity.TransferNumber_Result when it is non-empty; otherwise it is fetched
 * from WebServices one second after the view is built. The response is parsed into
 * DistributorDetails objects kept in distributorDetailsArrayList, which both the adapter and the
 * row click handler read. Tapping a row stores that distributor's key in distKey and opens a
 * TransferConfirmDialog, and superDistTransValue later sends the transfer to whatever distKey then
 * holds.
 */
package com.bramerel.payism.superdist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.distributor.TransferConfirmDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperTransferNumberFragment extends Fragment {

    private AppManager appManager;
    public RelativeLayout mainLayout;
    /**
     * Empty until onCreateView sets it to the simple class name, so log lines written before that
     * carry an empty tag.
     */
    private String TAG = "";
    private LoadingDialog loadingDialog;
    /**
     * Shared by the adapter, the row click handler and GetDataFromJSON; a row position is used
     * directly as an index into it.
     */
    private ArrayList<DistributorDetails> distributorDetailsArrayList;
    private DistributorAdpater adpater;
    private Snackbar snackbar;
    /**
     * Kept so that a successful transfer in superDistTransValue can close the dialog that started
     * it.
     */
    TransferConfirmDialog transferConfirmDialog;
    /**
     * Holds "0" until a row is tapped; the transfer request sends the value current when the
     * background call runs, not a value passed to superDistTransValue.
     */
    String distKey = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_super_transfer_number, container, false);
        mainLayout = view.findViewById(R.id.relative_super_transfer_number);
        appManager = new AppManager(getActivity());
        appManager.disableAutoFill(getActivity());
        TAG = getClass().getSimpleName();
        ListView listView = view.findViewById(R.id.logListView);

        loadingDialog = new LoadingDialog(getActivity(), R.style.ThemeDialogCustom);
        // The adapter reads distributorDetailsArrayList through the outer instance on each call,
        // so the list can be assigned on the next line without breaking it.
        adpater = new DistributorAdpater(getActivity());
        distributorDetailsArrayList = new ArrayList<>();

        // Position i indexes the same list the adapter displays, so the tapped row and the stored
        // key always refer to the same entry; the dialog gets "First Last" under "UserName" and
        // the mobile under "Mobile".
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            distKey = distributorDetailsArrayList.get(i).getUserKey();
            Log.e(TAG, "distributor  Key " + distKey);
            Bundle bundle = new Bundle();
            bundle.putString("UserName", distributorDetailsArrayList.get(i).getFirstName() + " " + distributorDetailsArrayList.get(i).getLastName());
            bundle.putString("Mobile", distributorDetailsArrayList.get(i).getUserMob());
            transferConfirmDialog = new TransferConfirmDialog();
            transferConfirmDialog.setArguments(bundle);
            transferConfirmDialog.show(getChildFragmentManager(), "Confirmation");
        });

        listView.setAdapter(adpater);

        // Runs after the adapter is attached, so the notifyDataSetChanged call at the end of
        // parsing refreshes a list that is already on screen.
        showTransactionLog();

        return view;
    }

    /**
     * A non-empty cached response skips the network entirely; an empty cache triggers a fetch only
     * when a connection is available, and otherwise only a snackbar is shown.
     */
    private void showTransactionLog() {
        if (!SuperValueTransferActivity.TransferNumber_Result.equals("")) {
            GetDataFromJSON(SuperValueTransferActivity.TransferNumber_Result);
        } else {
            if (appManager.isNetworkAvailable()) {
                // The Handler is bound to the looper of the thread running onCreateView, the main
                // thread, so MyDistributor starts there after 1000 ms.
                new Handler().postDelayed(this::MyDistributor, 1000);
            } else {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }
        }
    }

    /**
     * doInBackground returns null, so the response travels in the task's result field, and
     * onPostExecute reads that field instead of its parameter s.
     */
    private void MyDistributor() {
        try {
            @SuppressLint("StaticFieldLeak")
            AsyncTask<String, Integer, String> mInterface = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {

                    try {
                        result = new WebServices(getActivity()).SuperDistributorShowAllDistributors(appManager.getUserKey(),
                                appManager.getTPin());
                    } catch (Exception e) {
                        // An exception's toString starts with its class name, so it matches none
                        // of the checks below and ends in the final branch, which shows the raw
                        // text.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // The task can finish after the fragment is detached; getString would then
                    // throw, so the result is dropped instead.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e(TAG, "Result from MyDistributor : " + result);
                    // The exact messages and the prefixes are tested in this order; only a
                    // response starting with "100" counts as data, and any other text is shown as
                    // is.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // The three-character code is stripped, so "100[...]" becomes "[...]";
                        // that JSON is cached in the static field so the next visit skips the
                        // fetch.
                        result = result.substring(3);
                        SuperValueTransferActivity.TransferNumber_Result = result;
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    } else {
                        ShowSnackBar(result);
                    }
                }
            };
            mInterface.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from MyDistributor : " + e.toString());
        }
    }

    /**
     * A null message or a view not yet built (mainLayout null) shows nothing; the snackbar text is
     * recoloured with colorPrimary.
     */
    private void ShowSnackBar(String message) {

        if (message == null)
            return;

        try {
            if (mainLayout == null) {
                return;
            }

            snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);

            View snackView = snackbar.getView();
            TextView textView = snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            snackbar.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty string shows the "no transaction" message; otherwise it must be a JSON array of
     * objects each holding all eleven keys read below.
     */
    private void GetDataFromJSON(String json) {
        try {
            if (json.equals("")) {

                ShowSnackBar(getString(R.string.No_Transaction_available));

            } else {

                JSONArray m_jArry = new JSONArray(json);
                for (int i = 0; i < m_jArry.length(); i++) {

                    DistributorDetails details = new DistributorDetails();
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    // getString throws JSONException for a missing key; the catch below then stops
                    // the loop, leaving earlier entries in the list while notifyDataSetChanged is
                    // skipped.
                    details.setFirstName(jo_inside.getString("FirstName"));
                    details.setLastName(jo_inside.getString("LastName"));
                    details.setCompanyName(jo_inside.getString("CompanyName"));
                    details.setUserMob(jo_inside.getString("UserMob"));
                    details.setUserRole(jo_inside.getString("UserRole"));
                    details.setUserKey(jo_inside.getString("UserKey"));
                    details.setUserID(jo_inside.getString("UserID"));
                    details.setCurrentBalance(jo_inside.getString("CurrentBalance"));
                    details.setMemberSince(jo_inside.getString("MemberSince"));
                    details.setNoOfRetailers(jo_inside.getString("NoOfRetailers"));
                    details.setChainBalance(jo_inside.getString("ChainBalance"));
                    // Entries are appended to whatever the list already holds.
                    distributorDetailsArrayList.add(details);
                }
                adpater.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }


    @SuppressLint("StaticFieldLeak")
    public void superDistTransValue(String userName, String key, String remarks, String type, String amount) {
        try {
            AsyncTask<String, Integer, String> mInterface =
                    new AsyncTask<String, Integer, String>() {
                        String result = "";
                        String Remarks;
                        String Amount;
                        String Type;

                        @Override
                        protected void onPreExecute() {
                            loadingDialog.show();
                            // Copies the parameters into task fields on the UI thread before
                            // doInBackground reads them.
                            Remarks = remarks;
                            Amount = amount;
                            Type = type;
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... strings) {

                            try {
                                result = new WebServices(getActivity()).SuperDistributorValueTransferByDistrKey(appManager.getUserKey(),
                                        appManager.getTPin(),
                                        distKey,
                                        Amount,
                                        Type,
                                        Remarks
                                );
                            } catch (Exception e) {
                                result = e.toString();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            // Dismissed before the isAdded check so the loading dialog closes even
                            // when the fragment has been detached.
                            loadingDialog.dismiss();
                            if (!isAdded()) {
                                return;
                            }
                            Log.e(TAG, "Result from TransferValue : " + result);
                            if (result.startsWith("Error")) {
                                Toast.makeText(getActivity(), getString(R.string.Unable_to_complete_your_transactions), Toast.LENGTH_SHORT).show();
                            } else if (result.equals("Invalid TPin")) {
                                Toast.makeText(getActivity(), getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                            } else if (result.startsWith("COMMERROR")) {
                                Toast.makeText(getActivity(), getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                            } else if (result.equals("Invalid Input")) {
                                Toast.makeText(getActivity(), getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                            } else if (result.equals("1")) {
                                Toast.makeText(getActivity(), getString(R.string.Successful_Transfer) + " To " + userName, Toast.LENGTH_SHORT).show();
                                if (transferConfirmDialog.getDialog().isShowing())
                                    transferConfirmDialog.dismiss();
                                appManager.broadcastMainActivity(getActivity());
                            } else {
                                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                            }
                            super.onPostExecute(s);
                        }
                    };
            mInterface.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from TransferValue : " + e.toString());
        }
    }

    /**
     * Binds each DistributorDetails entry to a distributor_layout row, reusing the recycled view
     * when one is passed; the TextView fields hold only the views of the last bound row.
     */
    private class DistributorAdpater extends BaseAdapter {

        LayoutInflater inflater;
        TextView userId, userName, mobile, activatedOn, balance, noOfRetailers;

        public DistributorAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return distributorDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return distributorDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler goes by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {

                DistributorDetails details = distributorDetailsArrayList.get(position);
                if (view == null) {
                    view = inflater.inflate(R.layout.distributor_layout, null);
                }

                userId = view.findViewById(R.id.userID);
                userName = view.findViewById(R.id.distributorName);
                mobile = view.findViewById(R.id.mobileNumber);
                activatedOn = view.findViewById(R.id.activatedOn);
                balance = view.findViewById(R.id.currentBalance);
                noOfRetailers = view.findViewById(R.id.numberOfRetailers);

                userId.setText(details.getUserID());
                userName.setText(details.getFirstName() + " " + details.getLastName());
                // The stored mobile is shown with "(+91)" in front.
                mobile.setText("(+91)" + details.getUserMob());
                activatedOn.setText(details.getMemberSince());
                balance.setText(getString(R.string.rs) + " " + details.getCurrentBalance());
                // The retailer count is followed by the chain balance in brackets; NoOfRetailers
                // "12" and ChainBalance "500" give "12 (" + rs + " 500)".
                noOfRetailers.setText(details.getNoOfRetailers() + " (" + getString(R.string.rs) + " " + details.getChainBalance() + ")");

                return view;
            } catch (Exception e) {
                Log.e(TAG, " Error while MarginAdpater (getView) : " + e.toString());
                // Any exception while binding makes this row return null instead of a view.
                return null;
            }
        }
    }

    /**
     * Holds one distributor's fields exactly as strings from the JSON response, with no conversion
     * or validation.
     */
    private class DistributorDetails {
        String FirstName;
        String LastName;
        String CompanyName;
        String UserMob;
        String UserRole;
        String UserKey;
        String UserID;
        String CurrentBalance;
        String MemberSince;
        String NoOfRetailers;
        String ChainBalance;


        public void setChainBalance(String chainBalance) {
            ChainBalance = chainBalance;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public void setCurrentBalance(String currentBalance) {
            CurrentBalance = currentBalance;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setMemberSince(String memberSince) {
            MemberSince = memberSince;
        }

        public void setNoOfRetailers(String noOfRetailers) {
            NoOfRetailers = noOfRetailers;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserKey(String userKey) {
            UserKey = userKey;
        }

        public void setUserMob(String userMob) {
            UserMob = userMob;
        }

        public void setUserRole(String userRole) {
            UserRole = userRole;
        }

        public String getChainBalance() {
            return ChainBalance;
        }

        public String getCompanyName() {
            return CompanyName;
        }

        public String getCurrentBalance() {
            return CurrentBalance;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getLastName() {
            return LastName;
        }

        public String getMemberSince() {
            return MemberSince;
        }

        public String getNoOfRetailers() {
            return NoOfRetailers;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserMob() {
            return UserMob;
        }

        public String getUserKey() {
            return UserKey;
        }

        public String getUserRole() {
            return UserRole;
        }

    }
}
