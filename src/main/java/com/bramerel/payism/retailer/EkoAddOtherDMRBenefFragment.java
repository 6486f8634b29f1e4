/*
 * Shows a sender's saved payees from two web-service lists and lets the user register a chosen
 * payee again for that sender, with or without verification. When the fragment first becomes
 * visible, the first list is loaded. That task's completion parses it and then starts the second
 * load, so the two requests never overlap. Each row's buttons store the tapped payee in the shared
 * field transRecipientList. The add request then reads that field in the background. A success
 * reply finishes the host activity with RESULT_OK.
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

public class EkoAddOtherDMRBenefFragment extends Fragment implements AddBeneficiaryWithVerify {
    /**
     * Log tag used by every Log.e call in this class.
     */
    public String TAG = "MaxMoneyTransferActivity";
    /**
     * Set in onAttach. Used for inflaters, web-service clients, resources and toasts, so it must
     * be set before onCreateView runs.
     */
    Context mContext;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    Toolbar myToolbar;
    NonScrollListView bankItBenefListView, itzBenefListView;
    int REQUEST_CODE = 101;
    private String mobile;
    /**
     * Guards setUserVisibleHint so the lists load only once per fragment instance, however often
     * the fragment becomes visible again.
     */
    private boolean _hasLoadedOnce = false;
    private Snackbar snackbar;
    private ScrollView mainLayout;
    Activity activity;
    /**
     * Backing lists read directly by the two adapters on every getCount and getView call. They are
     * refilled in place, and each adapter is notified after the list changes.
     */
    private ArrayList<RecipientList> bankItListArrayList, itzListArrayList;
    BankItAdapter bankItAdapter;
    ItzAdapter itzAdapter;

    /**
     * Keeps the context for later calls. The activity field is set only when the context is an
     * Activity; back navigation, the broadcast and the add-success path all call methods on it.
     */
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.mContext = activity;
        if (activity instanceof Activity) {
            this.activity =(Activity) activity;
        }
    }

    /**
     * The mobile number is stored under the key "SenderMobile", which is the key onCreate reads
     * back.
     */
    public static EkoAddOtherDMRBenefFragment newInstance(String sMobile) {
        Bundle arguments = new Bundle();
        arguments.putString("SenderMobile", sMobile);
        EkoAddOtherDMRBenefFragment fragment = new EkoAddOtherDMRBenefFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Copies the sender mobile from the arguments. If it is absent, only an error is logged and
     * mobile stays null, and that null is later passed to every web-service call.
     */
    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null && getArguments().getString("SenderMobile") != null) {
            this.mobile =getArguments().getString("SenderMobile");
        } else {
            Log.e(TAG,"Extras not found");
        }
    }


    /**
     * Inflates the layout and builds both adapters and their empty backing lists before any load
     * can start, because the adapters index into those lists as soon as they are attached.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.eko_other_dmr_layout,container,false);
        loadingDialog = new LoadingDialog(getActivity(), R.style.ThemeDialogCustom);
        mainLayout = (ScrollView) rootView.findViewById(R.id.activity_money_transfer);
        bankItBenefListView = (NonScrollListView) rootView.findViewById(R.id.bankItBenefListView);
        itzBenefListView =(NonScrollListView) rootView.findViewById(R.id.itzBenefListView);
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(getActivity());

        bankItAdapter = new BankItAdapter(mContext);
        bankItListArrayList = new ArrayList<>();
        bankItBenefListView.setAdapter(bankItAdapter);

        itzAdapter = new ItzAdapter(mContext);
        itzListArrayList = new ArrayList<>();
        itzBenefListView.setAdapter(itzAdapter);
        return rootView;
    }

    /**
     * Loads only when isVisible() is already true, meaning the fragment is added, not hidden and
     * its view is attached. A visibility hint that arrives before the view exists loads nothing.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (visible && !this._hasLoadedOnce) {
                RefreshListView();
                this._hasLoadedOnce = true;
            }
        }
    }

    /**
     * The toolbar home button closes the whole host activity, not just this fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds rows of bankItListArrayList into the shared row layout. Its two buttons carry the
     * row's RecipientList as a view tag, so the click handlers know which payee was tapped.
     */
    private class  BankItAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        LayoutInflater inflater;
        TextView name, verifyTransBenef, transBenef;
        TextView benefIfsc, bankName, account, benefMobile;

        BankItAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bankItListArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return bankItListArrayList.get(position);
        }

        /**
         * Every row reports id 0, so nothing here may depend on item ids.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row view when one is given, but looks up every child again on each
         * call. The adapter's TextView fields therefore refer only to the most recently bound row.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {
                RecipientList recipientList = bankItListArrayList.get(position);

                if (view == null) {
                    view = inflater.inflate(R.layout.add_benef_to_other_trans, null);
                }
                name = (TextView)  view.findViewById(R.id.benef_name);
                benefIfsc = (TextView) view.findViewById(R.id.benef_ifsc);
                bankName = (TextView)  view.findViewById(R.id.benef_bank_name);
                account = (TextView) view.findViewById(R.id.benef_account);
                benefMobile = (TextView)  view.findViewById(R.id.mobile);
                transBenef = (TextView) view.findViewById(R.id.transBenef);
                verifyTransBenef = (TextView) view.findViewById(R.id.verifyTransBenef);

                name.setText(recipientList.getRecipientName());
                benefIfsc.setText(recipientList.getIfsc());
                bankName.setText(recipientList.getBank());
                account.setText(recipientList.getAccount());
                benefMobile.setText(recipientList.getRecipientMobile());

                // Tagging both buttons with this row's object is what lets the shared click
                // lambdas below pick the right payee even after the row view is recycled.
                transBenef.setTag(recipientList);
                verifyTransBenef.setTag(recipientList);
                // Sets the list's item-click listener again on each bind. Its onItemClick body is
                // empty, so taps act only through the two buttons.
                bankItBenefListView.setOnItemClickListener(this);

                // Remembers the tapped payee, then opens the verify dialog as a child fragment. A
                // verified add comes back through onAddBeneficiaryWithVerify, which sends "YES".
                verifyTransBenef.setOnClickListener(v -> {
                    transRecipientList = (RecipientList) v.getTag();
                    MaxVerifyBeneficiary dialog = new MaxVerifyBeneficiary();
                    dialog.show(getChildFragmentManager(), "Beneficiary");
                });

                // Adds the tapped payee without verification, so the request is sent with "NO".
                transBenef.setOnClickListener(v -> {
                    transRecipientList = (RecipientList) v.getTag();
                    addOtherDMRBeneficiary("NO");
                });

                return view;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    /**
     * Same binding and button behaviour as BankItAdapter, but reads itzListArrayList and is
     * attached to the second list view.
     */
    private class  ItzAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        LayoutInflater inflater;
        TextView name, verifyTransBenef, transBenef;
        TextView benefIfsc, bankName, account, benefMobile;

        ItzAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return itzListArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return itzListArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are bound exactly as in BankItAdapter.getView; a button tap here also overwrites
         * transRecipientList.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {
                RecipientList recipientList = itzListArrayList.get(position);

                if (view == null) {
                    view = inflater.inflate(R.layout.add_benef_to_other_trans, null);
                }
                name = (TextView)  view.findViewById(R.id.benef_name);
                benefIfsc = (TextView) view.findViewById(R.id.benef_ifsc);
                bankName = (TextView)  view.findViewById(R.id.benef_bank_name);
                account = (TextView) view.findViewById(R.id.benef_account);
                benefMobile = (TextView)  view.findViewById(R.id.mobile);
                transBenef = (TextView) view.findViewById(R.id.transBenef);
                verifyTransBenef = (TextView) view.findViewById(R.id.verifyTransBenef);

                name.setText(recipientList.getRecipientName());
                benefIfsc.setText(recipientList.getIfsc());
                bankName.setText(recipientList.getBank());
                account.setText(recipientList.getAccount());
                benefMobile.setText(recipientList.getRecipientMobile());

                transBenef.setTag(recipientList);
                verifyTransBenef.setTag(recipientList);
                itzBenefListView.setOnItemClickListener(this);

                verifyTransBenef.setOnClickListener(v -> {
                    transRecipientList = (RecipientList) v.getTag();
                    MaxVerifyBeneficiary dialog = new MaxVerifyBeneficiary();
                    dialog.show(getChildFragmentManager(), "Beneficiary");
                });

                transBenef.setOnClickListener(v -> {
                    transRecipientList = (RecipientList) v.getTag();
                    addOtherDMRBeneficiary("NO");
                });

                return view;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    /**
     * Holder for one payee. The two parsers fill only name, bank, account, IFSC and mobile, and
     * those are the only fields the adapters and the add request read.
     */
    private class RecipientList{
        String Ifsc;
        String Bank;
        String RecipientName;
        String Account;
        String RecipientMobile;
        String Channel;
        String AllowedChannel;
        String AvailableChannel;
        String RecipientID;
        String RecipientIdType;
        String IsRblbcRecipient;
        String AccountType;
        String IsOtpRequired;
        String IfscStatus;

        String IsVerified;
        String IsSelfAccount;

        public void setAccount(String account) {
            Account = account;
        }

        public void setAccountType(String accountType) {
            AccountType = accountType;
        }

        public void setAllowedChannel(String allowedChannel) {
            AllowedChannel = allowedChannel;
        }

        public void setAvailableChannel(String availableChannel) {
            AvailableChannel = availableChannel;
        }

        public void setBank(String bank) {
            Bank = bank;
        }

        public void setChannel(String channel) {
            Channel = channel;
        }

        public void setIfsc(String ifsc) {
            Ifsc = ifsc;
        }

        public void setIfscStatus(String ifscStatus) {
            IfscStatus = ifscStatus;
        }

        public void setIsOtpRequired(String isOtpRequired) {
            IsOtpRequired = isOtpRequired;
        }

        public void setIsRblbcRecipient(String isRblbcRecipient) {
            IsRblbcRecipient = isRblbcRecipient;
        }

        public void setIsSelfAccount(String isSelfAccount) {
            IsSelfAccount = isSelfAccount;
        }

        public void setIsVerified(String isVerified) {
            IsVerified = isVerified;
        }

        public void setRecipientID(String recipientID) {
            RecipientID = recipientID;
        }

        public void setRecipientIdType(String recipientIdType) {
            RecipientIdType = recipientIdType;
        }

        public void setRecipientMobile(String recipientMobile) {
            RecipientMobile = recipientMobile;
        }

        public void setRecipientName(String recipientName) {
            RecipientName = recipientName;
        }

        public String getAccount() {
            return Account;
        }

        public String getAccountType() {
            return AccountType;
        }

        public String getAllowedChannel() {
            return AllowedChannel;
        }

        public String getAvailableChannel() {
            return AvailableChannel;
        }

        public String getBank() {
            return Bank;
        }

        public String getChannel() {
            return Channel;
        }

        public String getIfsc() {
            return Ifsc;
        }

        public String getIfscStatus() {
            return IfscStatus;
        }

        public String getIsOtpRequired() {
            return IsOtpRequired;
        }

        public String getIsRblbcRecipient() {
            return IsRblbcRecipient;
        }

        public String getIsSelfAccount() {
            return IsSelfAccount;
        }

        public String getIsVerified() {
            return IsVerified;
        }

        public String getRecipientID() {
            return RecipientID;
        }

        public String getRecipientIdType() {
            return RecipientIdType;
        }

        public String getRecipientMobile() {
            return RecipientMobile;
        }

        public String getRecipientName() {
            return RecipientName;
        }

    }

    /**
     * Empties the first list and redraws it before the request, so stale rows vanish while
     * loading. Its completion always chains to GetItzRecepients, even when parsing fails.
     */
    private void GetBankItRecepients() {
        if (bankItListArrayList != null && bankItListArrayList.size() > 0)
            bankItListArrayList.clear();
        bankItAdapter.notifyDataSetChanged();

        // The response is kept in the task's result field rather than returned: doInBackground
        // returns null, and onPostExecute reads the field and ignores its argument.
        @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            String result;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices ws = new WebServices(mContext);
                    // Runs off the main thread with the stored user key, TPin and sender mobile.
                    // An exception is stored as its toString text, which the parser skips because
                    // it lacks the "100" prefix.
                    result = ws.EkoGetBankItBeneficiary(appManager.getUserKey(), appManager.getTPin(), mobile);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // The dialog is dismissed here and shown again by the next task's onPreExecute, so
                // it blinks once between the two loads.
                loadingDialog.dismiss();
                try {

                   Log.e(TAG, "Result from BankItGetRecepients : " + result);
                   // No error strings are checked for this list. Any reply not starting with "100"
                   // simply leaves it empty.
                   GetBankItJSONFromResult(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // the ITZ list is loaded after the BankIt list
                GetItzRecepients();

                super.onPostExecute(s);
            }
        };
        task.execute();


    }


    /**
     * Payee selected by the most recent button tap in either list. addOtherDMRBeneficiary reads it
     * when its background work runs, so a later tap changes which payee is sent.
     */
    RecipientList transRecipientList;

    /**
     * Loads the second list. Unlike the first load, it maps known error replies to snackbar
     * messages before parsing, and it dismisses the loading dialog only after handling the reply.
     */
    private void GetItzRecepients() {
        if (itzListArrayList != null && itzListArrayList.size() > 0)
            itzListArrayList.clear();
        itzAdapter.notifyDataSetChanged();

        @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            String result;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices ws = new WebServices(mContext);
                    result = ws.EkoGetITZBeneficiary(appManager.getUserKey(), appManager.getTPin(), mobile);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                try {

                    Log.e(TAG, "Result from GetItzJSONFromResult : " + result);

                    // Checked in order: a reply starting with "Error" shows no message and leaves
                    // the list empty; the exact strings "Invalid TPin" and "Invalid Input" and the
                    // "COMMERROR" prefix each show their own message; anything else goes to the
                    // parser.
                    if (result.startsWith("Error")) {

                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else  {
                        GetItzJSONFromResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dismissed after the try block, so the dialog closes even when handling throws.
                loadingDialog.dismiss();

                super.onPostExecute(s);
            }
        };
        task.execute();

    }

    /**
     * Parses a reply of the form "100" followed by a JSON array. For example, "100[{...},{...}]"
     * becomes "[{...},{...}]" after substring(3) and yields two rows. Any other prefix adds
     * nothing, but the adapter is still notified.
     */
    private void GetBankItJSONFromResult(String result) {
        try {
            if (result.startsWith("100")) {
                result = result.substring(3);
                JSONArray transactionHistory = new JSONArray(result);

                for (int i = 0; i < transactionHistory.length(); ++i) {
                    JSONObject entry = transactionHistory.getJSONObject(i);
                    RecipientList recipientList = new RecipientList();


                    // getString throws if a key is missing. The catch then skips
                    // notifyDataSetChanged, and rows added before the bad entry stay in the list.
                    recipientList.setRecipientName(entry.getString("BenefName"));
                    recipientList.setBank(entry.getString("BankName"));
                    recipientList.setAccount(entry.getString("AccountNumber"));
                    recipientList.setIfsc(entry.getString("IfscCode"));
                    recipientList.setRecipientMobile(entry.getString("BenefMobile"));

                    bankItListArrayList.add(recipientList);
                }

            }

            // Redraws the first list after all rows are added, or after nothing was added when the
            // prefix did not match.
            bankItAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            Log.e(TAG, " Error while ItzGetJSONFromResult " + ex.toString());
        }
    }

    /**
     * Same "100"-prefix array format as the first parser, but the payee mobile is read from the
     * key "MobileNumber" instead of "BenefMobile".
     */
    private void GetItzJSONFromResult(String result) {
        try {
            if (result.startsWith("100")) {
                result = result.substring(3);
                JSONArray transactionHistory = new JSONArray(result);

                for (int i = 0; i < transactionHistory.length(); ++i) {
                    JSONObject entry = transactionHistory.getJSONObject(i);
                    RecipientList recipientList = new RecipientList();

                    recipientList.setRecipientName(entry.getString("BenefName"));
                    recipientList.setBank(entry.getString("BankName"));
                    recipientList.setAccount(entry.getString("AccountNumber"));
                    recipientList.setIfsc(entry.getString("IfscCode"));
                    recipientList.setRecipientMobile(entry.getString("MobileNumber"));



                    itzListArrayList.add(recipientList);
                }

            }

            // Notified only when parsing completes without an exception.
            itzAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            Log.e(TAG, " Error while ItzGetJSONFromResult " + ex.toString());
        }


    }

    /**
     * Single entry point for a reload. It starts only the first request, because the second is
     * chained from the first one's completion.
     */
    private void RefreshListView() {
        GetBankItRecepients();
    }

    /**
     * Anchored to mainLayout, so it works only after onCreateView has run. The message text is
     * recoloured with the accent colour before showing.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Sends an app-wide broadcast to the action defined by RetailerMainActivity, with flag
     * "refreshBalanceAndCharts" as the extra for receivers to act on.
     */
    public void broadcastMainActivity() {
        Intent intent = new Intent(RetailerMainActivity.BroadCastAction);
        intent.putExtra("flag", "refreshBalanceAndCharts");
        activity.sendBroadcast(intent);
    }

    /**
     * Callback from the verify dialog: after verification, the payee stored in transRecipientList
     * is added with status "YES".
     */
    @Override
    public void onAddBeneficiaryWithVerify() {
        addOtherDMRBeneficiary("YES");
    }

    /**
     * Sends transRecipientList for the current sender with VerifyStatus "YES" or "NO". It returns
     * early with a snackbar when no network is found, so no task or dialog starts.
     */
    private void addOtherDMRBeneficiary(String VerifyStatus) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }

        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            String result ="",BankCode = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices ws = new WebServices(mContext);
                    // Reads transRecipientList on the background thread, so it must have been set
                    // by a row button before this task runs.
                    result = ws.EkoAddOtherDMRBeneficiary(appManager.getUserKey(), appManager.getTPin(),
                            transRecipientList.getRecipientName(), mobile, transRecipientList.getIfsc(),
                            transRecipientList.getAccount(), transRecipientList.getRecipientMobile(), VerifyStatus);
                } catch (Exception ex) {
                    // The "Error " prefix sends this case to the first branch below.
                    result = "Error " + ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                // Stops after dismissing the dialog if the fragment was detached meanwhile,
                // because getString, ShowSnackBar and activity all need an attached fragment.
                if (!isAdded()) {
                    return;
                }

                Log.e(TAG, "Result from AddBeneficiaryWithVerify : " + result);

                // The "Error" prefix is tested first, so a wrapped exception is reported as a
                // communication failure rather than shown raw.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("100")) {
                    Toast.makeText(mContext, result.substring(3), Toast.LENGTH_SHORT).show();
                    // Reports success to whatever started the host activity, then closes it, which
                    // also removes this fragment.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // Any other reply is shown to the user word for word.
                    ShowSnackBar(result);
                }


                super.onPostExecute(s);
            }
        };
        task.execute();
    }

}
