package com.bramerel.payism.superdist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First tab of SuperValueTransferActivity: the amount typed on top is sent to the distributor
 * tapped in the list, after SuperTransferStatus has taken the remarks and the TPin. The list and
 * the reply it came from are kept in SuperValueTransferActivity's static fields while the
 * activity lives.
 */
public class SuperTransferValueFragment extends Fragment {

    private String TAG = "SuperTransferValueFragment ";
    private AppManager appManager;
    private LinearLayout mainLayout;
    private EditText amount;
    private LoadingDialog loadingDialog;
    private DistributorAdpater adpater;
    private SuperTransferStatus superTransferStatus;
    /**
     * The amount shown in the open SuperTransferStatus dialog, taken when the row was tapped.
     */
    private String transferAmount = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_transfer_value, container, false);
        mainLayout = view.findViewById(R.id.fragment_super_transfer_value);
        amount = view.findViewById(R.id.amount);
        ListView listView = view.findViewById(R.id.logListView);
        appManager = new AppManager(getActivity());
        appManager.disableAutoFill(getActivity());
        loadingDialog = new LoadingDialog(getActivity(), R.style.ThemeDialogCustom);
        adpater = new DistributorAdpater(getActivity());

        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (amount.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_amount));
                return;
            }
            transferAmount = amount.getText().toString();
            DistributorDetails details = SuperValueTransferActivity.distributorDetailsArrayList.get(i);
            Log.e(TAG, "distributor  Key " + details.getUserKey());
            // RequestId carries the distributor's UserKey, the key the transfer is sent to.
            Bundle bundle = new Bundle();
            bundle.putString("RequestId", details.getUserKey());
            bundle.putString("UserName", details.getFirstName() + " " + details.getLastName());
            bundle.putString("Mobile", details.getUserMob());
            bundle.putString("Amount", getString(R.string.rs) + " " + transferAmount);
            bundle.putInt("Position", i);
            superTransferStatus = new SuperTransferStatus();
            superTransferStatus.setArguments(bundle);
            superTransferStatus.show(getChildFragmentManager(), "TransferStatus");
        });
        listView.setAdapter(adpater);

        showTransactionLog();
        return view;
    }

    private void showTransactionLog() {
        if (!SuperValueTransferActivity.TransferValue_Result.equals("")
                && SuperValueTransferActivity.distributorDetailsArrayList.size() > 0) {
            adpater.notifyDataSetChanged();
        } else {
            if (appManager.isNetworkAvailable()) {
                new Handler().postDelayed(this::MyDistributor, 500);
            } else {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }
        }
    }

    private void MyDistributor() {
        try {
            @SuppressLint("StaticFieldLeak")
            AsyncTask<String, Integer, String> mInterface = new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        result = new WebServices(getActivity()).SuperDistributorShowAllDistributors(appManager.getUserKey(),
                                appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from MyDistributor : " + result);
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        result = result.substring(3);
                        SuperValueTransferActivity.TransferValue_Result = result;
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

    private void ShowSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Replaces the shared list with the rows of the reply. A missing key stops parsing and the
     * list is not refreshed.
     */
    private void GetDataFromJSON(String json) {
        try {
            SuperValueTransferActivity.distributorDetailsArrayList.clear();
            if (json.equals("")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
                adpater.notifyDataSetChanged();
                return;
            }
            JSONArray m_jArry = new JSONArray(json);
            for (int i = 0; i < m_jArry.length(); i++) {
                DistributorDetails details = new DistributorDetails();
                JSONObject jo_inside = m_jArry.getJSONObject(i);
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
                SuperValueTransferActivity.distributorDetailsArrayList.add(details);
            }
            adpater.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * Called by SuperTransferStatus once remarks and TPin are checked: sends transferAmount
     * forward to the distributor whose UserKey is requestId. On success the dialog is closed, the
     * home screen refreshed and the list (with the new balances) loaded again.
     */
    @SuppressLint("StaticFieldLeak")
    public void superDistTransValue(String requestId, String remarks, int position) {
        try {
            String userName = SuperValueTransferActivity.distributorDetailsArrayList.get(position).getFirstName() + " "
                    + SuperValueTransferActivity.distributorDetailsArrayList.get(position).getLastName();
            new AsyncTask<String, Integer, String>() {
                String result = "";
                String Amount;

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    Amount = transferAmount;
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        result = new WebServices(getActivity()).SuperDistributorValueTransferByDistrKey(appManager.getUserKey(),
                                appManager.getTPin(), requestId, Amount, "Forward", remarks);
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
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
                        if (superTransferStatus != null && superTransferStatus.getDialog() != null
                                && superTransferStatus.getDialog().isShowing())
                            superTransferStatus.dismiss();
                        amount.setText("");
                        appManager.broadcastMainActivity(getActivity());
                        SuperValueTransferActivity.TransferValue_Result = "";
                        MyDistributor();
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from TransferValue : " + e.toString());
        }
    }

    /**
     * Reject in SuperTransferStatus: the transfer is not made and nothing is sent, the dialog just
     * closes (as the reject panel of TransferConfirmDialog does).
     */
    public void superDistRejectTransValue(String requestId, int position) {
        Log.e(TAG, "Transfer rejected for " + requestId);
        if (superTransferStatus != null)
            superTransferStatus.dismiss();
    }

    private class DistributorAdpater extends BaseAdapter {

        LayoutInflater inflater;
        TextView userId, userName, mobile, activatedOn, balance, noOfRetailers;

        DistributorAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return SuperValueTransferActivity.distributorDetailsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return SuperValueTransferActivity.distributorDetailsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {
                DistributorDetails details = SuperValueTransferActivity.distributorDetailsArrayList.get(position);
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
                mobile.setText("(+91)" + details.getUserMob());
                activatedOn.setText(details.getMemberSince());
                balance.setText(getString(R.string.rs) + " " + details.getCurrentBalance());
                noOfRetailers.setText(details.getNoOfRetailers() + " (" + getString(R.string.rs) + " " + details.getChainBalance() + ")");
                return view;
            } catch (Exception e) {
                Log.e(TAG, " Error while DistributorAdpater (getView) : " + e.toString());
                return null;
            }
        }
    }

    /**
     * One distributor row, every value as received. Public because
     * SuperValueTransferActivity.distributorDetailsArrayList is declared with this type.
     */
    public static class DistributorDetails {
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

        public String getUserKey() {
            return UserKey;
        }

        public String getUserMob() {
            return UserMob;
        }

        public String getUserRole() {
            return UserRole;
        }
    }
}
