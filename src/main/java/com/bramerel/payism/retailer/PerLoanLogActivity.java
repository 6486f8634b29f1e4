/*
 * Shows a paged log of personal-loan leads fetched from a web service. onCreate wires a
 * RecyclerView to the inner footer-loading adapter, which reads the activity's shared row list
 * directly, and then asks for the first batch one second later through the handler. Each request
 * runs WebServices.GetLeadsLog on an AsyncTask. A reply starting with "100" is parsed as JSON into
 * PersonalLoanDetails rows that replace the shared list; other replies become snackbar messages.
 * Scrolling to the end asks for more rows only once a nonzero lead count has been stored from an
 * earlier reply.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.FooterLoaderAdapter;
import com.bramerel.payism.app.RecyclerViewScrollListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerLoanLogActivity extends AppCompatActivity {

    String TAG = getClass().getSimpleName();
    private LinearLayout mainLayout;
    private AppManager appManager;
    private Sql sql;
    private LoadingDialog loadingDialog;
    private RecyclerView mRecyclerView;
    private Toolbar myToolbar;
    /**
     * Lead count string taken from the "LeadsCount" object of the last parsed reply. It stays null
     * until a reply with at least one array entry has been parsed, and that keeps onLoadMore from
     * requesting more rows before the first load.
     */
    String leadCount;
    /**
     * Created in onCreate on the UI thread, so the delayed requests run on the main looper.
     * onDestroy clears it.
     */
    private Handler mHandler;
    private Snackbar snackbar;
    /**
     * Rows shown on screen. bindYourViewHolder reads this field directly, so GetDataFromJSON both
     * reassigns it and passes the same list to setItems.
     */
    private List<PersonalLoanDetails> personalLoanDetailsArrayList;
    private PerLoanLogAdpater adpater;
    TextView show_moreLeadsLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perloan_log);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        //Load Objects
        mRecyclerView = findViewById(R.id.main_recycler);
        loadingDialog = new LoadingDialog(PerLoanLogActivity.this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_perloan_log);
        adpater = new PerLoanLogAdpater(getApplicationContext());
        personalLoanDetailsArrayList = new ArrayList();
        mHandler = new Handler();
        // Layout Managers:
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adpater = new PerLoanLogAdpater(this);
        adpater.setHasStableIds(true);
        // Starts empty, so the first bind pass shows nothing until the first reply is parsed.
        adpater.setItems(personalLoanDetailsArrayList);
        mRecyclerView.setAdapter(adpater);

        mRecyclerView.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onScrollDown(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollUp(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onLoadMore() {
                // Paging needs a count from an earlier reply. Null means nothing has been parsed
                // yet, and "0" stops further requests. With leadCount "25" and 10 rows shown, the
                // next request asks for 20.
                if (leadCount != null) {
                    if (Integer.valueOf(leadCount) != 0) {
                        loadMoreData();
                    }
                }
            }
        });
        showPersonalLoanLog();

    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed requests so a queued PerLoanLog does not start after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadMoreData() {
        // Defers the footer change out of the scroll callback to the RecyclerView's next pass.
        mRecyclerView.post(() -> {
                adpater.showLoading(true);
                adpater.notifyDataSetChanged();
                mHandler.postDelayed(() -> {
                            // Asks for the current row count plus ten, so 20 rows shown leads to a
                            // request for 30. The reply replaces the whole list, not just the
                            // newest rows.
                            PerLoanLog(personalLoanDetailsArrayList.size() + 10);
                        }

                        , 1000);
                loadingDialog.dismiss();
        });

    }

    private void showPersonalLoanLog() {
        if (appManager.isNetworkAvailable()) {
            // The first request starts one second later. The loading dialog is shown right after
            // the AsyncTask starts, and onPostExecute dismisses it.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The list is still empty here, so the first request asks for 10 leads.
                    PerLoanLog(personalLoanDetailsArrayList.size() + 10);
                    loadingDialog.show();
                }
            }, 1000);
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    /**
     * Fetches up to LeadCount leads off the UI thread and handles the reply back on the UI thread.
     * The task's own return value is unused; the reply travels in the result field.
     */
    private void PerLoanLog(int LeadCount) {
        try {
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        // An exception is turned into its toString text. That text is shown by the
                        // final branch unless it happens to match one of the prefixes checked
                        // below.
                        result = new WebServices(PerLoanLogActivity.this).GetLeadsLog(LeadCount, appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    // The footer spinner is cleared on every outcome, success or not.
                    adpater.showLoading(false);
                    adpater.notifyDataSetChanged();
                    Log.e(TAG, "Result from GetLeadsLog : " + result);
                        // Prefix checks such as "Error" and "COMMERROR" run before the "100"
                        // success branch. The two TPin and input replies must match exactly.
                        if (result.startsWith("Error")) {
                            ShowSnackBar(getString(R.string.Unable_to_get_LeadsLog));
                        } else if (result.equals("Invalid TPin")) {
                            ShowSnackBar(getString(R.string.Invalid_TPin));
                        } else if (result.equals("Invalid Input")) {
                            ShowSnackBar(getString(R.string.Invalid_Input));
                        } else if (result.startsWith("COMMERROR")) {
                            ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        } else if (result.startsWith("100")) {
                            // Strips the three-character code, so "100{...}" becomes "{...}"
                            // before parsing.
                            String result1 = result.substring(3);
                            GetDataFromJSON(result1);
                            //LeadsLog Success
                        } else {
                            //Some other Error
                            ShowSnackBar(result);
                        }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from GetLeadsLog : " + e.toString());
        }
    }

    /**
     * Builds a fresh list from the reply's leadsAvailabilitydetails array and swaps it in for the
     * shared list, so each reply is the full set of rows to show. A JSONException on the top-level
     * object, the array or the count only prints a stack trace and leaves the old rows on screen.
     */
    private void GetDataFromJSON(String result) {
        try {
            List<PersonalLoanDetails> newList = new ArrayList();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("leadsAvailabilitydetails");
            for (int i = 0; i < jsonArray.length(); i++) {
                PersonalLoanDetails personalLoanDetails = new PersonalLoanDetails();
                JSONObject leadsAvailabilitydetails = jsonArray.getJSONObject(i);
                // If a key is missing, filling stops at that field, but the row is still added:
                // fields set before the missing key are kept and the rest stay null.
                try {
                    personalLoanDetails.setSerialNo(leadsAvailabilitydetails.getString("Sno"));
                    personalLoanDetails.setLeadId(leadsAvailabilitydetails.getString("leadId"));
                    personalLoanDetails.setFullName(leadsAvailabilitydetails.getString("fullName"));
                    personalLoanDetails.setEmailId(leadsAvailabilitydetails.getString("emailId"));
                    personalLoanDetails.setMobileNo(leadsAvailabilitydetails.getString("mobileNo"));
                    personalLoanDetails.setStatus(leadsAvailabilitydetails.getString("status"));
                    personalLoanDetails.setStage(leadsAvailabilitydetails.getString("stage"));
                    personalLoanDetails.setCreatedAt(leadsAvailabilitydetails.getString("createdAt"));
                } catch (Exception e) {
                    Log.e(TAG, "error from leadsAvailabilitydetails : " + e.toString());
                }
                // Read again for every entry with the same value. An empty array leaves leadCount
                // unchanged, and a missing "LeadsCount" aborts the parse before the list is
                // swapped.
                JSONObject LeadsCount = jsonObject.getJSONObject("LeadsCount");
                leadCount = LeadsCount.getString("leadcount");
                newList.add(personalLoanDetails);
            }
            personalLoanDetailsArrayList = newList;
            adpater.setItems(personalLoanDetailsArrayList);
            adpater.showLoading(false);
            adpater.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen after hiding the keyboard.
        switch (item.getItemId()) {
            case android.R.id.home:
                hideSoftKeyBoard();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void ShowSnackBar(String message) {
        // Anchored to mainLayout. The text colour is set through the snackbar's own snackbar_text
        // view.
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {

        // getCurrentFocus returns null when no view has focus; then there is no window token to
        // hide the keyboard from.
        View viewInput = this.getCurrentFocus();
        if (viewInput != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(viewInput.getWindowToken(), 0);
        }
    }

    /**
     * Binds rows by reading the outer personalLoanDetailsArrayList rather than its own items, so
     * the two must hold the same rows.
     */
    public class PerLoanLogAdpater extends FooterLoaderAdapter<PersonalLoanDetails> {
        PerLoanLogAdpater(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
            View v = mInflater.inflate(R.layout.perloan_log_layout, parent, false);
            return new DemoViewHolder(v);
        }

        @Override
        public void bindYourViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DemoViewHolder) {
                final DemoViewHolder h = (DemoViewHolder) holder;

                // Guards against binding while the list is empty. Otherwise the position indexes
                // straight into the shared list.
                if (personalLoanDetailsArrayList.size() > 0) {
                    PersonalLoanDetails data = personalLoanDetailsArrayList.get(position);
                    h.showSerialNo.setText(data.getSerialNo());
                    h.showLeadId.setText(data.getLeadId());
                    h.showfullName.setText(data.getFullName());
                    h.showemailId.setText(data.getEmailId());
                    h.showmobileNo.setText(data.getMobileNo());
                    h.showStage.setText(data.getStage());
                    h.showLead_State.setText(data.getStatus());
                    h.showUpdatedOn.setText(data.getCreatedAt());
                }

            }
        }

        @Override
        public long getYourItemId(int position) {
            // Position doubles as the stable id enabled in onCreate, so ids follow positions
            // rather than leads.
            return position;
        }

        public class DemoViewHolder extends RecyclerView.ViewHolder {
            TextView showSerialNo, showLeadId, showfullName, showemailId, showmobileNo, showStage, showLead_State, showUpdatedOn;

            DemoViewHolder(View itemView) {
                super(itemView);

                showSerialNo = itemView.findViewById(R.id.showSerialNo);
                showLeadId = itemView.findViewById(R.id.showLeadId);
                showfullName = itemView.findViewById(R.id.showfullName);
                showemailId = itemView.findViewById(R.id.showemailId);
                showmobileNo = itemView.findViewById(R.id.showmobileNo);
                showStage = itemView.findViewById(R.id.showStage);
                showLead_State = itemView.findViewById(R.id.showLead_State);
                showUpdatedOn = itemView.findViewById(R.id.showUpdatedOn);
            }
        }
    }

    /**
     * One lead's fields, all kept as the strings read from the JSON reply.
     */
    private class PersonalLoanDetails {
        String leadId, fullName, emailId, mobileNo, status, stage, createdAt, serialNo;


        public String getLeadId() {
            return leadId;
        }

        public void setLeadId(String leadId) {
            this.leadId = leadId;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getEmailId() {
            return emailId;
        }

        public void setEmailId(String emailId) {
            this.emailId = emailId;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStage() {
            return stage;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }
}
