/*
 * Shows a sender's saved beneficiaries, fetched by one of two web service calls chosen by the
 * ViewBenefService extra ("SELECT" or "MAXIMA"). onCreate reads the extras, builds both adapters
 * and empty backing lists in static fields, attaches the matching adapter and posts a delayed
 * fetch. The fetch runs an AsyncTask whose onPostExecute checks the raw reply text, then hands it
 * to a parser that fills the static list and notifies the adapter. The static helpers reach the
 * views, dialog and data only through static fields, so onCreate must set those first. The four
 * error replies end with only a log line, while a "no beneficiary" reply hides the list and shows
 * a snackbar.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewOldBeneficiaryActivity extends AppCompatActivity {

    /**
     * Envelope of the MAXIMA reply. onCreate makes one instance, and each parsed object overwrites
     * its fields, so only the last object's values survive.
     */
    private static com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.Recipient recipient;
    private Toolbar myToolbar;
    /**
     * Holds the ViewBenefService extra. "SELECT" and "MAXIMA" pick both the adapter and the fetch;
     * any other value leaves the list without an adapter, and the delayed run then finishes the
     * activity.
     */
    private String viewBenefService;
    /**
     * The most recent snackbar from ShowLimit or ShowSnackBar. The OK action in ShowLimit
     * dismisses whichever snackbar is stored here at the moment it is tapped.
     */
    private static Snackbar snackbar;
    private static AppManager appManager;
    /**
     * Application context, used by the static helpers for system services, strings and colors, and
     * passed to WebServices from the background thread.
     */
    static Context mContext;
    /**
     * The running activity, read by hideSoftKeyBoard to find the focused view.
     */
    static Activity activity;
    private static String TAG = "ViewOldBeneficiaryActivity";
    private static com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.RecipientAdapter adapter;
    private static com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.MaxRecipientAdapter maxAdapter;
    private static LoadingDialog loadingDialog;
    private static LinearLayout mainLayout;
    private static ListView beneficiaryListView;
    /**
     * Backing data of RecipientAdapter. onCreate replaces it with an empty list and
     * GetJSONFromRecipient appends to it; the adapter reads this field on every call, so it sees
     * the replacement.
     */
    private static ArrayList<com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.RecipientList> recipientListArrayList;
    /**
     * Backing data of MaxRecipientAdapter, replaced in onCreate and appended to by
     * GetMaxJSONFromRecipient, in the same way as recipientListArrayList.
     */
    private static ArrayList<com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.MaxRecipientList> maxRecipientListArrayList;
    private TextView notAvailabilty;
    /**
     * Sender mobile from the SenderMobile extra, sent with both web service requests.
     */
    private static String senderMobile;
    TextView refundProcess;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_old_benef);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        notAvailabilty = (TextView) findViewById(R.id.not_availabilty);
        setSupportActionBar(myToolbar);
        recipient = new com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.Recipient();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        mContext = getApplicationContext();
        activity = this;

        // The SenderMobile extra decides whether the screen can run. Without it the activity
        // finishes before any view or list is set up, and the return keeps the rest of onCreate
        // from running.
        if (getIntent().getStringExtra("SenderMobile") != null) {
            senderMobile = getIntent().getStringExtra("SenderMobile");
            viewBenefService = getIntent().getStringExtra("ViewBenefService");
        } else {
            Log.e(TAG, "Extras not found");
            finish();
            return;
        }

        // Shown in each task's onPreExecute and dismissed at the start of its onPostExecute.
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout) findViewById(R.id.activity_money_transfer);
        beneficiaryListView = (ListView) findViewById(R.id.beneficiaryList);
        // Both adapters are built every time, but only the one that matches viewBenefService is
        // attached below.
        adapter = new com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.RecipientAdapter(getApplicationContext());
        maxAdapter = new ViewOldBeneficiaryActivity.MaxRecipientAdapter(getApplicationContext());
        // Fresh empty lists, so each new activity instance starts with no rows even though these
        // fields are static.
        recipientListArrayList = new ArrayList<>();
        maxRecipientListArrayList = new ArrayList<>();

        if (viewBenefService.equals("SELECT")) {
            beneficiaryListView.setAdapter(adapter);
        } else if (viewBenefService.equals("MAXIMA")) {
            beneficiaryListView.setAdapter(maxAdapter);
        }

        // The handler field binds to the main looper, so the fetch starts on the main thread one
        // second after onCreate. The loading dialog is shown from there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a network the fetch never starts and only a snackbar appears, so the
                // list stays empty.
                if (appManager.isNetworkAvailable()) {
                    if (viewBenefService.equals("SELECT")) {
                        GetRecepients();
                    } else if (viewBenefService.equals("MAXIMA")) {
                        GetMaxRecepients();
                    } else {
                        finish();
                    }
                } else {
                    ShowSnackBar("No any internet connection found!");
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed fetch, so closing the screen within the first second never
        // starts a request.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Fetches the MAXIMA list through WebServices.GetRecepients. The reply text travels in the
     * task's result field: doInBackground always returns null, and onPostExecute ignores its
     * argument.
     */
    private void GetMaxRecepients() {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> transaction = new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(mContext).GetRecepients(appManager.getUserKey(), appManager.getTPin(), senderMobile);
                } catch (Exception ex) {
                    // An exception is turned into its text so onPostExecute still has a string to
                    // test. That text begins with the exception class name, so it matches none of
                    // the error checks and goes on to parsing, where the parse fails and is only
                    // logged.
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                // Dismissing first means every outcome below closes the dialog, including the
                // early returns.
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetRecepients : " + result);

                // The checks run in order: the four error forms return with only the log line,
                // "-1" means the sender has no beneficiary and hides the list, and anything else
                // is treated as data.
                if (result.startsWith("Error")) {
                    return;
                } else if (result.startsWith("COMMERROR")) {
                    return;
                } else if (result.equals("Invalid Input")) {
                    return;
                } else if (result.equals("Invalid TPin")) {
                    return;
                } else if (result.equals("-1")) {
                    beneficiaryListView.setVisibility(View.GONE);
                    ShowSnackBar("Add Beneficiary");
                    return;
                } else {
                    beneficiaryListView.setVisibility(View.VISIBLE);
                }
                // The reply is a single JSON object. Wrapping it in brackets lets
                // GetMaxJSONFromResult read it as a one-element array, so {...} becomes [{...}].
                GetMaxJSONFromResult("[" + result + "]");
                super.onPostExecute(s);
            }
        };

        transaction.execute();
    }

    /**
     * Reads the bracketed MAXIMA envelope into the shared recipient object and passes its data
     * field on. getString turns a nested object into its JSON text, which GetMaxJSONFromRecipient
     * parses again. A missing key throws, and the catch only logs, so the list stays as it was.
     */
    private static void GetMaxJSONFromResult(String result) {

        try {
            JSONArray jsonArray = new org.json.JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mainJsonObject = jsonArray.getJSONObject(i);

                recipient.setMessage(mainJsonObject.getString("message"));
                recipient.setResponseType(mainJsonObject.getString("response_type_id"));
                recipient.setResponseStatusID(mainJsonObject.getString("response_status_id"));
                recipient.setStatus(mainJsonObject.getString("status"));
                recipient.setData(mainJsonObject.getString("data"));
            }
            // Runs once after the loop, so if there are several objects only the last one's data
            // is used.
            GetMaxJSONFromRecipient(recipient.getData());
        } catch (Exception ex) {
            Log.e(TAG, " Error while GetJSONFromResult " + ex.toString());
        }
    }

    /**
     * Reads recipient_list from the data object and appends one MaxRecipientList per entry. Each
     * entry must carry all fifteen keys read below. The first missing key throws, which stops the
     * loop and skips notifyDataSetChanged, although rows added before it stay in the list.
     */
    private static void GetMaxJSONFromRecipient(String data) {

        try {
            // Wrapping the text in brackets and taking element 0 turns the JSON text of data back
            // into an object.
            JSONObject mainJsonObject = new org.json.JSONArray("[" + data + "]").getJSONObject(0);
            JSONArray jsonArray = new org.json.JSONArray(mainJsonObject.getString("recipient_list"));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                MaxRecipientList maxRecipientList = new MaxRecipientList();
                maxRecipientList.setIsVerified(jsonObject.getString("is_verified"));
                maxRecipientList.setIsOtpRequired(jsonObject.getString("is_otp_required"));
                maxRecipientList.setRecipientID(jsonObject.getString("recipient_id"));
                maxRecipientList.setRecipientMobile(jsonObject.getString("recipient_mobile"));
                maxRecipientList.setRecipientName(jsonObject.getString("recipient_name"));
                maxRecipientList.setAllowedChannel(jsonObject.getString("allowed_channel"));
                maxRecipientList.setIsSelfAccount(jsonObject.getString("is_self_account"));
                maxRecipientList.setIsRblbcRecipient(jsonObject.getString("is_rblbc_recipient"));
                maxRecipientList.setAccount(jsonObject.getString("account"));
                maxRecipientList.setIfscStatus(jsonObject.getString("ifsc_status"));
                maxRecipientList.setBank(jsonObject.getString("bank"));
                maxRecipientList.setChannel(jsonObject.getString("channel"));
                maxRecipientList.setAvailableChannel(jsonObject.getString("available_channel"));
                maxRecipientList.setIfsc(jsonObject.getString("ifsc"));
                maxRecipientList.setAccountType(jsonObject.getString("account_type"));

                maxRecipientListArrayList.add(maxRecipientList);
            }
            // Makes the ListView re-read maxRecipientListArrayList. This runs on the main thread
            // because the chain starts in onPostExecute.
            maxAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            Log.e(TAG, " Error while GetJSONFromRecipient " + ex.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow hides the keyboard and closes the screen; every other item gets
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the SELECT list through WebServices.GetBeneficiaryList. As in GetMaxRecepients, the
     * reply travels in the task's result field and not through doInBackground's return value.
     */
    private static void GetRecepients() {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> transaction = new AsyncTask<String, Integer, String>() {

            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(mContext).GetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetRecepients : " + result);

                if (result.startsWith("Error")) {
                    return;
                } else if (result.startsWith("COMMERROR")) {
                    return;
                } else if (result.equals("Invalid Input")) {
                    return;
                } else if (result.equals("Invalid TPin")) {
                    return;
                } else if (!result.startsWith("100")) {
                    beneficiaryListView.setVisibility(View.GONE);
                    ShowSnackBar("Add Beneficiary");
                    return;
                } else {
                    beneficiaryListView.setVisibility(View.VISIBLE);
                }

                // Drop the "100" status prefix before parsing the list
                result = result.substring(3);

                // After the cut, a reply such as "100[{...}]" has become "[{...}]", the array that
                // GetJSONFromRecipient parses.
                GetJSONFromRecipient(result);
                super.onPostExecute(s);
            }
        };

        transaction.execute();
    }

    /**
     * Appends one RecipientList per array entry, and all twelve keys are required. A missing key
     * throws, which stops the loop and skips both the notify and the limit snackbar, while rows
     * already added remain.
     */
    private static void GetJSONFromRecipient(String result) {

        try {
            JSONArray jsonArray = new org.json.JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                RecipientList recipientList = new RecipientList();
                recipientList.setIMPSLimit(jsonObject.getString("IMPSLimit"));
                recipientList.setSenderID(jsonObject.getString("SenderID"));
                recipientList.setSenderName(jsonObject.getString("SenderName"));
                recipientList.setProcessingBankName(jsonObject.getString("processingBankName"));
                recipientList.setProcessingBankId(jsonObject.getString("processingBankId"));
                recipientList.setSenderMobileNo(jsonObject.getString("senderMobileNo"));
                recipientList.setBenefID(jsonObject.getString("BenefID"));
                recipientList.setBenefName(jsonObject.getString("BenefName"));
                recipientList.setBankName(jsonObject.getString("BankName"));
                recipientList.setMobileNumber(jsonObject.getString("MobileNumber"));
                recipientList.setAccountNumber(jsonObject.getString("AccountNumber"));
                recipientList.setVerified(jsonObject.getString("IsVerified"));

                recipientListArrayList.add(recipientList);
            }
            adapter.notifyDataSetChanged();

            // The limit is taken from the first entry only. An empty array makes getJSONObject(0)
            // throw, so the catch logs and no limit is shown.
            if (jsonArray.getJSONObject(0).getString("IMPSLimit") != null) {
                ShowLimit(jsonArray.getJSONObject(0).getString("IMPSLimit"));
            }

        } catch (Exception ex) {
            Log.e(TAG, " Error while GetJSONFromRecipient " + ex.toString());
        }
    }

    /**
     * Shows the limit in a snackbar that stays until its OK action is tapped, with the rs string
     * resource placed before the amount.
     */
    private static void ShowLimit(String limit) {

        snackbar = Snackbar.make(mainLayout, "Your account limit is " + mContext.getString(R.string.rs) + " " + limit, Snackbar.LENGTH_INDEFINITE);

        View sbView = snackbar.getView();

        // Recolors the snackbar's own message view, found through the material library's
        // snackbar_text id.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));

        snackbar.setAction("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(mContext.getResources().getColor(R.color.dark_green));
        snackbar.show();
    }

    /**
     * A long-duration snackbar on mainLayout, with the same accent text color as ShowLimit but no
     * action.
     */
    private static void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Hides the keyboard only when some view in the activity holds focus, because the window token
     * comes from that view.
     */
    private static void hideSoftKeyBoard() {

        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Row data for the SELECT list, one per entry of the GetBeneficiaryList reply. Every value is
     * kept as the raw string from the JSON.
     */
    private static class RecipientList {

        String MobileNumber;
        String AccountNumber;
        String BankName;
        String BenefID;
        String BenefName;
        String IMPSLimit;
        String processingBankId;
        String processingBankName;
        String SenderID;
        String SenderName;
        String senderMobileNo;
        /**
         * Raw IsVerified value. RecipientAdapter treats only the exact text "True" as verified.
         */
        private String verified;

        public String getVerified() {
            return verified;
        }

        public void setMobileNumber(String MobileNumber) {
            this.MobileNumber = MobileNumber;
        }

        public void setAccountNumber(String AccountNumber) {
            this.AccountNumber = AccountNumber;
        }

        public void setBankName(String BankName) {
            this.BankName = BankName;
        }

        public void setBenefID(String BenefID) {
            this.BenefID = BenefID;
        }

        public void setBenefName(String BenefName) {
            this.BenefName = BenefName;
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

        public void setSenderID(String SenderID) {
            this.SenderID = SenderID;
        }

        public void setSenderMobileNo(String senderMobileNo) {
            this.senderMobileNo = senderMobileNo;
        }

        public void setSenderName(String SenderName) {
            this.SenderName = SenderName;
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
     * Row data for the MAXIMA list. GetMaxJSONFromRecipient sets every field except
     * RecipientIdType, which stays null.
     */
    private static class MaxRecipientList {

        String Account;
        String AccountType;
        String AllowedChannel;
        String AvailableChannel;
        String Bank;
        String Channel;
        String Ifsc;
        String IfscStatus;
        String IsOtpRequired;
        String IsRblbcRecipient;
        String IsSelfAccount;
        String IsVerified;
        String RecipientID;
        String RecipientIdType;
        String RecipientMobile;
        String RecipientName;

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
     * Holds the top-level fields of the MAXIMA reply, and in this activity only getData is read
     * back. It is an inner class, so an instance needs the activity, which is why onCreate creates
     * the one stored in recipient.
     */
    private class Recipient {

        String Status;
        String Data;
        String Message;
        String ResponseStatusID;
        String ResponseType;

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public void setData(String Data) {
            this.Data = Data;
        }

        public void setMessage(String Message) {
            this.Message = Message;
        }

        public void setResponseStatusID(String ResponseStatusID) {
            this.ResponseStatusID = ResponseStatusID;
        }

        public void setResponseType(String ResponseType) {
            this.ResponseType = ResponseType;
        }

        public String getResponseType() {
            return ResponseType;
        }

        public String getData() {
            return Data;
        }

        public String getMessage() {
            return Message;
        }

        public String getResponseStatusID() {
            return ResponseStatusID;
        }

        public String getStatus() {
            return Status;
        }
    }

    /**
     * Binds recipientListArrayList to old_benf_item_layout rows. getCount and getItem read the
     * static list directly, and every row reports id 0.
     */
    private class RecipientAdapter extends BaseAdapter {

        TextView account;
        TextView bank;
        TextView mobile;
        TextView name;
        LinearLayout verified;
        LinearLayout verify;
        Context context;
        LayoutInflater inflater;

        public RecipientAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return recipientListArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return recipientListArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, but their child views are looked up again on each call and
            // kept in the adapter's fields, which therefore point at the last bound row. Any
            // exception while binding makes the method return null instead of a row.
            try {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.old_benf_item_layout, null);
                }
                RecipientList list = recipientListArrayList.get(position);
                name = (TextView) convertView.findViewById(R.id.benef_name);
                mobile = (TextView) convertView.findViewById(R.id.benef_mobile);
                bank = (TextView) convertView.findViewById(R.id.benef_bank);
                account = (TextView) convertView.findViewById(R.id.benef_account);

                verify = (LinearLayout) convertView.findViewById(R.id.benef_verify);
                verified = (LinearLayout) convertView.findViewById(R.id.benef_verified);

                name.setText(list.getBenefName());
                mobile.setText(list.getMobileNumber());
                bank.setText(list.getBankName());
                account.setText(list.getAccountNumber());

                // Only the exact text "True" shows the verified layout; "true", "1" or any other
                // value shows the verify layout instead.
                if(list.getVerified().equals("True")) {
                    verified.setVisibility(View.VISIBLE);
                    verify.setVisibility(View.GONE);
                } else {
                    verified.setVisibility(View.GONE);
                    verify.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                return null;
            }

            return convertView;
        }
    }

    /**
     * Same binding as RecipientAdapter, but it reads maxRecipientListArrayList into
     * max_money_transfer_layout rows and takes the name, mobile, bank and account from the MAXIMA
     * fields.
     */
    private class MaxRecipientAdapter extends BaseAdapter {

        TextView account;
        TextView bank;
        TextView mobile;
        TextView name;
        LinearLayout verified;
        LinearLayout verify;
        Context context;
        LayoutInflater inflater;

        public MaxRecipientAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return maxRecipientListArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return maxRecipientListArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.max_money_transfer_layout, null);
                }

                com.bramerel.payism.retailer.ViewOldBeneficiaryActivity.MaxRecipientList maxRecipientList = maxRecipientListArrayList.get(position);

                name = (TextView) convertView.findViewById(R.id.benef_name);
                mobile = (TextView) convertView.findViewById(R.id.benef_mobile);
                bank = (TextView) convertView.findViewById(R.id.benef_bank);
                account = (TextView) convertView.findViewById(R.id.benef_account);

                verify = (LinearLayout) convertView.findViewById(R.id.benef_verify);
                verified = (LinearLayout) convertView.findViewById(R.id.benef_verified);

                name.setText(maxRecipientList.getRecipientName());
                mobile.setText(maxRecipientList.getRecipientMobile());
                bank.setText(maxRecipientList.getBank());
                account.setText(maxRecipientList.getAccount());

                // Here verification is marked by the exact string "1"; any other value shows the
                // verify layout.
                if(maxRecipientList.getIsVerified().equals("1")) {
                    verified.setVisibility(View.VISIBLE);
                    verify.setVisibility(View.GONE);
                } else {
                    verified.setVisibility(View.GONE);
                    verify.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                return null;
            }

            return convertView;
        }
    }
}
