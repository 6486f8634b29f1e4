/*
 * The fragment lists the pending value requests from SuperDistributorShowValueRequests, or reuses
 * the copy cached in SuperValueTransferActivity's static fields. RequestAdpater reads that same
 * static list, so every change to the list must be followed by notifyDataSetChanged. A row tap
 * hands the request and its list index to a SuperTransferStatus dialog. The dialog calls
 * superDistTransValue or superDistRejectTransValue, and both go through answerRequest, which on
 * success closes that dialog and removes the row at the index. Server calls run in AsyncTasks
 * behind a loading dialog.
 */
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of SuperValueTransferActivity: the pending value requests that distributors sent to
 * this super distributor (distributor/RequestValueFragment). Tapping a row opens
 * SuperTransferStatus, which approves the request with remarks or rejects it. The list and the
 * reply it came from are kept in SuperValueTransferActivity's static fields while the activity
 * lives.
 */
public class SuperTransferValueFragment extends Fragment {

    private String TAG = "SuperTransferValueFragment ";
    private AppManager appManager;
    private LinearLayout mainLayout;
    private LoadingDialog loadingDialog;
    private RequestAdpater adpater;
    /**
     * This holds the dialog opened by the last row tap; answerRequest dismisses this instance on
     * success, so an answer is expected only after a tap has opened it.
     */
    private SuperTransferStatus superTransferStatus;
    /**
     * This handler delays the first server load; onDestroy clears it so a still-pending load does
     * not run after the fragment is gone.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_transfer_value, container, false);
        mainLayout = view.findViewById(R.id.fragment_super_transfer_value);
        ListView listView = view.findViewById(R.id.logListView);
        appManager = new AppManager(getActivity());
        loadingDialog = new LoadingDialog(getActivity(), R.style.ThemeDialogCustom);
        adpater = new RequestAdpater(getActivity());

        // The adapter and this listener read the same static list, so the tapped row index i is
        // also the index of its request. It travels as "Position" so the dialog's callback can
        // remove that row.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            DistributorDetails details = SuperValueTransferActivity.distributorDetailsArrayList.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("RequestId", details.RequestID);
            bundle.putString("UserName", details.Name);
            bundle.putString("Mobile", details.Mobile);
            // The dialog receives the amount as display text with the R.string.rs prefix, not as a
            // number.
            bundle.putString("Amount", getString(R.string.rs) + " " + details.Amount);
            bundle.putInt("Position", i);
            superTransferStatus = new SuperTransferStatus();
            superTransferStatus.setArguments(bundle);
            superTransferStatus.show(getChildFragmentManager(), "TransferStatus");
        });
        listView.setAdapter(adpater);

        showTransactionLog();
        return view;
    }

    @Override
    public void onDestroy() {
        // This drops the ValueRequests call that may still be waiting from showTransactionLog.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showTransactionLog() {
        // The cache is reused only when both the stored reply and the list are non-empty. A "100"
        // reply with no rows stores an empty string, so the next visit asks the server again.
        if (!SuperValueTransferActivity.TransferValue_Result.equals("")
                && SuperValueTransferActivity.distributorDetailsArrayList.size() > 0) {
            adpater.notifyDataSetChanged();
        } else {
            if (appManager.isNetworkAvailable()) {
                // The server is asked 500 ms later through the handler; when offline it is not
                // asked, only told, and nothing retries.
                handler.postDelayed(this::ValueRequests, 500);
            } else {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void ValueRequests() {
        try {
            new AsyncTask<String, Integer, String>() {
                // doInBackground returns null, and onPostExecute reads the reply from this field,
                // which the background thread wrote.
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        result = new WebServices(getActivity()).SuperDistributorShowValueRequests(appManager.getUserKey(),
                                appManager.getTPin());
                    } catch (Exception e) {
                        // An exception's text becomes the reply; unless it matches one of the
                        // known prefixes, it reaches the last branch and is shown as is.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // A fragment that is no longer attached cannot use getString or its views, so
                    // the reply is dropped; the loading dialog is dismissed first either way.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e(TAG, "Result from ValueRequests : " + result);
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
                        // The stripped reply is cached so that a later visit with a non-empty list
                        // can skip the server.
                        SuperValueTransferActivity.TransferValue_Result = result;
                        GetDataFromJSON(result);
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from ValueRequests : " + e.toString());
        }
    }

    private void ShowSnackBar(String message) {
        // The snackbar is anchored on the fragment's root layout, and its text is recoloured
        // through the Material snackbar_text view.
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
            // The list is cleared before parsing, so rows from an earlier reply never mix with
            // this one. A failure part-way leaves only the rows read before it.
            SuperValueTransferActivity.distributorDetailsArrayList.clear();
            if (json.equals("")) {
                ShowSnackBar(getString(R.string.No_Transaction_available));
                adpater.notifyDataSetChanged();
                return;
            }
            JSONArray m_jArry = new JSONArray(json);
            for (int i = 0; i < m_jArry.length(); i++) {
                // getJSONObject throws when an element is not an object, which ends the loop
                // through the catch below.
                SuperValueTransferActivity.distributorDetailsArrayList.add(new DistributorDetails(m_jArry.getJSONObject(i)));
            }
            adpater.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * Called by SuperTransferStatus once remarks and TPin are checked: approves the request, which
     * moves its amount from this super distributor's balance to the distributor's.
     */
    public void superDistTransValue(String requestId, String remarks, int position) {
        answerRequest(requestId, remarks, position);
    }

    /**
     * Called by SuperTransferStatus once the TPin is checked: rejects the request.
     */
    public void superDistRejectTransValue(String requestId, int position) {
        answerRequest(requestId, null, position);
    }

    /**
     * Approves the request (remarks not null) or rejects it. On "1" the dialog is closed and the
     * row removed; after an approval the home screen is refreshed as well.
     */
    @SuppressLint("StaticFieldLeak")
    private void answerRequest(String requestId, String remarks, int position) {
        try {
            // The name is read now, while position still points at this request, because the
            // success toast needs it after the row is removed.
            String userName = SuperValueTransferActivity.distributorDetailsArrayList.get(position).Name;
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(getActivity());
                        // Only a null remarks value selects rejection; an empty remarks string
                        // still approves.
                        if (remarks != null) {
                            result = webServices.SuperDistributorApproveValueRequest(appManager.getUserKey(),
                                    appManager.getTPin(), requestId, remarks);
                        } else {
                            result = webServices.SuperDistributorRejectValueRequest(appManager.getUserKey(),
                                    appManager.getTPin(), requestId);
                        }
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    if (!isAdded()) {
                        return;
                    }
                    Log.e(TAG, "Result from answerRequest : " + result);
                    if (result.startsWith("Error")) {
                        Toast.makeText(getActivity(), getString(R.string.Unable_to_complete_your_transactions), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid TPin")) {
                        Toast.makeText(getActivity(), getString(R.string.Invalid_TPin), Toast.LENGTH_SHORT).show();
                    } else if (result.startsWith("COMMERROR")) {
                        Toast.makeText(getActivity(), getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid Input")) {
                        Toast.makeText(getActivity(), getString(R.string.Invalid_Input), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        superTransferStatus.dismiss();
                        // The row removed is the index that came from the tap, which matches the
                        // request only while the list has not changed since the dialog opened.
                        SuperValueTransferActivity.distributorDetailsArrayList.remove(position);
                        adpater.notifyDataSetChanged();
                        if (remarks != null) {
                            Toast.makeText(getActivity(), getString(R.string.Successful_Transfer) + " To " + userName, Toast.LENGTH_SHORT).show();
                            appManager.broadcastMainActivity(getActivity());
                        } else {
                            Toast.makeText(getActivity(), "Request rejected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from answerRequest : " + e.toString());
        }
    }

    private class RequestAdpater extends BaseAdapter {

        LayoutInflater inflater;

        RequestAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes straight from the shared static list, so the adapter has no copy of
            // its own to keep in step.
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
            DistributorDetails details = SuperValueTransferActivity.distributorDetailsArrayList.get(position);
            // Row views are recycled, and every text field is set on each call, so a reused row
            // never keeps another request's text.
            if (view == null) {
                view = inflater.inflate(R.layout.super_value_request_layout, null);
            }
            ((TextView) view.findViewById(R.id.requestID)).setText("Request : " + details.RequestID + " (" + details.UserID + ")");
            ((TextView) view.findViewById(R.id.amount)).setText(getString(R.string.rs) + " " + details.Amount);
            ((TextView) view.findViewById(R.id.distributorName)).setText(details.Name);
            ((TextView) view.findViewById(R.id.mobileNumber)).setText("(+91)" + details.Mobile);
            ((TextView) view.findViewById(R.id.paymentMode)).setText(details.PaymentMode + "  Ref : " + details.RefNo + " (" + details.Bank + ")");
            ((TextView) view.findViewById(R.id.paymentDate)).setText("Payment : " + details.PaymentDate);
            return view;
        }
    }

    /**
     * One pending value request, every value as received. Public because
     * SuperValueTransferActivity.distributorDetailsArrayList is declared with this type.
     */
    public static class DistributorDetails {
        String RequestID, UserID, Name, Mobile, Amount, PaymentMode, RefNo, Bank, PaymentDate;

        /**
         * getString throws JSONException when a key is missing, so one incomplete row stops the
         * whole parse. A numeric value is stored as its text.
         */
        DistributorDetails(JSONObject jo) throws JSONException {
            RequestID = jo.getString("RequestID");
            UserID = jo.getString("UserID");
            Name = jo.getString("Name");
            Mobile = jo.getString("Mobile");
            Amount = jo.getString("Amount");
            PaymentMode = jo.getString("PaymentMode");
            RefNo = jo.getString("RefNo");
            Bank = jo.getString("Bank");
            PaymentDate = jo.getString("PaymentDate");
        }
    }
}
