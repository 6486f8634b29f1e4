/*
 * Lists the distributor's retailers fetched from the server and lets the user pick one to send a
 * value transfer to. onCreateView builds the list and schedules MyRetailers, whose JSON result
 * GetDataFromJSON copies into a full list and a displayed list that RetailerAdpater reads. Tapping
 * a row stores that retailer's key in RetailerKey and opens a TransferConfirmDialog.
 * distTransValue then posts the transfer with that key and shows an OperatorRechargeStatus result.
 * While the fragment is resumed, a broadcast receiver narrows the displayed list from search text
 * or restores it.
 */
package com.bramerel.payism.distributor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.retailer.OperatorRechargeStatus;
import com.bramerel.payism.superdist.SuperValueTransferActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferValueFragment extends Fragment {
    private String TAG= "TransferValueFragment ";
    /**
     * Rows currently shown. The adapter and the item click index this list, so after a search it
     * holds only the matches.
     */
    private ArrayList<RetailerDetails> retailerDetailsArrayList;
    /**
     * Every retailer parsed from the server. Search filters from it and reset copies it back, so
     * it must never be filtered itself.
     */
    private ArrayList<RetailerDetails> realRetailerDetailsArrayList;
    private AppManager appManager;
    private RetailerAdpater adpater;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    /**
     * Intent action the receiver listens for. Senders put a FLAG extra of "SEARCH" with a TEXT
     * extra, or "CLOSED".
     */
    public static String BroadCastString = "com.bramerel.payism.distributor.TransferValueFragment";
    /**
     * Key of the last tapped retailer, read by distTransValue. It stays "0" until a row is
     * clicked.
     */
    private String RetailerKey ="0";
    /**
     * Set on each row click. distTransValue reads it to close the dialog, so a transfer is
     * expected to follow a click.
     */
    TransferConfirmDialog transferConfirmDialog;
    /**
     * Runs the delayed fetch on the main thread. onDestroy clears it so a pending fetch is
     * dropped.
     */
    private final Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_value,container,false);
        appManager = new AppManager(getContext());
        retailerDetailsArrayList = new ArrayList<>();
        realRetailerDetailsArrayList = new ArrayList<>();
        ListView listView = view.findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(getContext(),R.style.ThemeDialogCustom);
        mainLayout = view.findViewById(R.id.fragment_transfer_value);
        adpater = new RetailerAdpater(getContext());
        // The position is looked up in the displayed list, so a click after filtering picks the
        // filtered retailer, not the one at that index in the full list.
        listView.setOnItemClickListener(((parent, view1, position, id) -> {
            RetailerKey = retailerDetailsArrayList.get(position).getUserKey();
            Log.e(TAG,"Retailer Key "+RetailerKey);
            Bundle bundle = new Bundle();
            bundle.putString("UserName",retailerDetailsArrayList.get(position).getFirstName()+" "+retailerDetailsArrayList.get(position).getLastName());
            bundle.putString("Mobile",retailerDetailsArrayList.get(position).getMobileNumber());
            transferConfirmDialog = new TransferConfirmDialog();
            transferConfirmDialog.setArguments(bundle);
            transferConfirmDialog.show(getChildFragmentManager(),"Confirmation");
        }));
        listView.setAdapter(adpater);
        showTransactionLog();
        // Without this, onPrepareOptionsMenu is not called and the search item stays hidden.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the fetch that showTransactionLog posted with a 500 ms delay if the fragment is
        // destroyed before it runs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search item may be missing from the host's menu, hence the null check.
        MenuItem menuItem = menu.findItem(R.id.navi_searchRetailer);
        if(menuItem != null){
            menuItem.setVisible(true);
        }
    }

    /**
     * If the static TransferValue_Result in SuperValueTransferActivity is non-empty, no request is
     * made; the adapter is only refreshed when that activity's static list has entries. Otherwise
     * the retailer list is fetched 500 ms later, or a snackbar is shown when there is no network.
     */
    private void showTransactionLog(){
        if(!SuperValueTransferActivity.TransferValue_Result.equals("")){
            if(SuperValueTransferActivity.distributorDetailsArrayList.size()>0){
                adpater.notifyDataSetChanged();
            }

        }else {
            if (appManager.isNetworkAvailable()) {
                handler.postDelayed(this::MyRetailers,500);
            } else {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }
        }
    }
    /**
     * Runs DistributorShowRetailersList off the main thread with the stored user key and TPin. The
     * response is kept in the task's result field, not returned, and onPostExecute reads that
     * field.
     */
    private void MyRetailers(){
        try {
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try{
                        result = new WebServices(getActivity()).DistributorShowRetailersList(appManager.getUserKey(),appManager.getTPin());
                    }catch (Exception e){
                        // A thrown exception becomes its text, which usually matches none of the
                        // known prefixes and so is shown as a raw snackbar message.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // The task can finish after the fragment is detached, and getString and the
                    // snackbar need it attached.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e(TAG,"Result from MyRetailers : "+result);
                    // Checks run in order, the first match wins: prefix "Error", exact "Invalid
                    // TPin", exact "Invalid Input", prefix "COMMERROR", prefix "100". Anything
                    // else is shown verbatim.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));

                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));

                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));

                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                    }else if (result.startsWith("100")) {
                        // Strips the three-character status code, so "100[{...}]" becomes
                        // "[{...}]" for the JSON parser.
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);

                    }else {
                        ShowSnackBar(result);

                    }
                }
            }.execute();
        }catch (Exception e){
            Log.e(TAG,"error from MyRetailers : "+e.toString());
        }

    }
    /**
     * Anchors the snackbar to the fragment's root layout and recolours its text with the primary
     * colour.
     */
    private void ShowSnackBar(String msg){
        Snackbar snackbar=Snackbar.make(mainLayout,msg,Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView)sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Appends each parsed retailer to both lists without clearing them first, so the same object
     * sits in both. Any missing key throws, and then entries parsed before it stay added but the
     * adapter is not notified. An empty body shows a "no transaction" message instead.
     */
    private void GetDataFromJSON(String jsonArr){
        try {
            if(jsonArr.equals("")){
                ShowSnackBar(getString(R.string.No_Transaction_available));
                return;
            }
            JSONArray jsonArray = new JSONArray(jsonArr);
            for(int i=0;i<jsonArray.length();i++){
                RetailerDetails retailerDetails = new RetailerDetails();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                retailerDetails.setFirstName(jsonObject.getString("FirstName"));
                retailerDetails.setLastName(jsonObject.getString("LastName"));
                retailerDetails.setMobileNumber(jsonObject.getString("MobileNumber"));
                retailerDetails.setUserID(jsonObject.getString("UserID"));
                retailerDetails.setCurrentBalance(jsonObject.getString("CurrentBalance"));
                retailerDetails.setActivatedOn(jsonObject.getString("ActivatedOn"));
                retailerDetails.setUserKey(jsonObject.getString("UserKey"));
                retailerDetails.setCompanyName(jsonObject.getString("CompanyName"));
                retailerDetailsArrayList.add(retailerDetails);
                realRetailerDetailsArrayList.add(retailerDetails);
            }
            adpater.notifyDataSetChanged();
        }catch (Exception e){
            Log.e(TAG," Error while GetDataFromJSON : "+e.toString());
        }
    }
    /**
     * Plain holder of one retailer's fields, all kept as strings exactly as the JSON gave them.
     */
    private class RetailerDetails{
        private String CompanyName;
        private String FirstName;
        private String LastName;
        private String ActivatedOn;
        private String CurrentBalance;
        private String MobileNumber;
        private String UserID;
        private String UserKey;

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setActivatedOn(String activatedOn) {
            ActivatedOn = activatedOn;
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

        public void setMobileNumber(String mobileNumber) {
            MobileNumber = mobileNumber;
        }

        public void setUserKey(String userKey) {
            UserKey = userKey;
        }

        public String getUserKey(){
            return UserKey;
        }
        public String getUserID() {
            return UserID;
        }

        public String getLastName() {
            return LastName;
        }

        public String getActivatedOn() {
            return ActivatedOn;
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

        public String getMobileNumber() {
            return MobileNumber;
        }
    }
    /**
     * Binds the displayed list to retailer_layout rows. It reads the outer field on every call, so
     * replacing that list in resetAllRetailer is picked up on the next refresh.
     */
    private class RetailerAdpater extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * These fields only hold the views of the row last bound in getView.
         */
        TextView userId,userName,mobile,activatedOn,balance,company;
        RetailerAdpater(Context context){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {

            return retailerDetailsArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return retailerDetailsArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            try {
                RetailerDetails retailerDetails = retailerDetailsArrayList.get(position);
                // Reuses the recycled row when given one and inflates a new one only when there is
                // none, then looks the views up again each time.
                if(view==null){
                    view = inflater.inflate(R.layout.retailer_layout,null);
                }
                userId = view.findViewById(R.id.userID);
                userName = view.findViewById(R.id.distributorName);
                mobile = view.findViewById(R.id.mobileNumber);
                activatedOn = view.findViewById(R.id.activatedOn);
                balance = view.findViewById(R.id.currentBalance);
                company = view.findViewById(R.id.companyName);
                userId.setText(retailerDetails.getUserID());
                userName.setText(String.format("%s %s", retailerDetails.getFirstName(), retailerDetails.getLastName()));
                // Shows the number after a fixed "(+91)" prefix; the stored value has no prefix.
                mobile.setText(String.format("(+91)%s", retailerDetails.getMobileNumber()));
                activatedOn.setText(retailerDetails.getActivatedOn());
                balance.setText(String.format("%s %s", getString(R.string.rs), retailerDetails.getCurrentBalance()));
                company.setText(retailerDetails.getCompanyName());
                return view;
            }catch (Exception e){
                Log.e(TAG," Error while MarginAdpater (getView) : "+e.toString());
                // A failed bind returns null as the row view.
                return null;
            }
        }
    }
    /**
     * Sends a transfer of amount to the retailer in RetailerKey with the given type and remarks.
     * userName and mobile are used only for the result screen. The parameters are copied into task
     * fields in onPreExecute so doInBackground uses them from the background thread.
     */
    public void distTransValue(String userName,String mobile,String remarks,String type,String amount){
        try {
            new AsyncTask<String, Integer, String>() {
                String result = "";
                String Remarks,TransferType,Amount;
                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    Remarks = remarks;
                    TransferType = type;
                    Amount = amount;
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try{
                        result = new WebServices(getActivity()).DistributorValueTransferByRetailerKey(appManager.getUserKey(),
                                appManager.getTPin(),RetailerKey,Amount,TransferType,Remarks);
                    }catch (Exception e){
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // Leaves the result unhandled if the fragment has been detached while the
                    // request ran.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e(TAG,"Result from TransferValue : "+result);
                    if (result.startsWith("Error")) {
                        Toast.makeText(getActivity(),
                                getString(R.string.Unable_to_complete_your_transactions), Toast.LENGTH_SHORT).show();

                    } else if (result.equals("Invalid TPin")) {
                        Toast.makeText(getActivity(),
                                getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();

                    } else if (result.startsWith("COMMERROR")) {
                        Toast.makeText(getActivity(),
                                getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();

                    }else if (result.equals("Invalid Input")) {
                        Toast.makeText(getActivity(),
                                getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();

                    }else {
                        // Only a body of exactly "1" counts as success and is shown as "success".
                        // Any other unmatched body, for example "0", gives status "failed" with
                        // the raw body as responseResult.
                        String message = "success";
                        if (result.equals("1")) {
                            result = "success";
                        }else {
                            message = "failed";
                        }
                        // Closes the confirmation dialog before the result screen is added on top.
                        if(transferConfirmDialog.getDialog().isShowing()){
                            transferConfirmDialog.dismiss();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("rechargeStatus", message);
                        bundle.putString("responseResult", result);
                        bundle.putString("operatorNumber", mobile+" ("+userName+")");
                        bundle.putString("title", "Mobile");
                        bundle.putString("amount", amount);
                        OperatorRechargeStatus fragment = new OperatorRechargeStatus();
                        fragment.setCancelable(false);
                        fragment.setArguments(bundle);
                        // Allowing state loss lets the result be shown even if the fragment's
                        // state was already saved while the request ran.
                        getChildFragmentManager().beginTransaction().add(fragment, "transactnow").commitAllowingStateLoss();
                        // Asks AppManager to notify the main activity after the transfer.
                        appManager.broadcastMainActivity(getActivity());
                        super.onPostExecute(s);
                    }
                }
            }.execute();
        }catch (Exception e){
            Log.e(TAG,"error from TransferValue : "+e.toString());
        }

    }

    public static TransferValueFragment newInstance(){
        return new TransferValueFragment();
    }
    /**
     * Registered in onResume and unregistered in onPause, so search events are handled only while
     * the fragment is in the foreground.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String flag = intent.getStringExtra("FLAG");
                if (flag.equals("SEARCH")) {
                    String text = intent.getStringExtra("TEXT");
                    searchRetailer(text);
                }
                if (flag.equals("CLOSED")) {
                    resetAllRetailer();
                }
            }
        }
    };
    /**
     * Matches lowercased text as a substring of first name, last name, company name and user ID in
     * lowercase, and of the mobile number as is; "ram" matches a first name "Ramesh". The
     * untrimmed text is matched, and blank text restores the full list.
     */
    private void searchRetailer(String text){
        text = text.toLowerCase();
        if (text.trim().equals("")) {
            resetAllRetailer();

        } else {
            retailerDetailsArrayList.clear();
            for (int i = 0; i < realRetailerDetailsArrayList.size(); i++) {
                RetailerDetails retailerDetails = realRetailerDetailsArrayList.get(i);
                if(retailerDetails.getFirstName().toLowerCase().contains(text)
                        || retailerDetails.getLastName().toLowerCase().contains(text)
                        || retailerDetails.getMobileNumber().contains(text)
                        || retailerDetails.getCompanyName().toLowerCase().contains(text)
                        || retailerDetails.getUserID().toLowerCase().contains(text)){
                    retailerDetailsArrayList.add(retailerDetails);
                }

            }
            adpater.notifyDataSetChanged();
        }
    }
    /**
     * Replaces the displayed list with a fresh copy of the full list, so later filtering never
     * changes the full list.
     */
    private void resetAllRetailer() {
        retailerDetailsArrayList.clear();
        retailerDetailsArrayList = new ArrayList<>(realRetailerDetailsArrayList);
        adpater.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        (getActivity()).registerReceiver(mNotificationReceiver, new IntentFilter(BroadCastString));
    }

    @Override
    public void onPause() {
        super.onPause();
        (getActivity()).unregisterReceiver(mNotificationReceiver);
    }
}
