/*
 * Fetches the distributors for the key and TPin held by AppManager and shows them in a list, with
 * one row per distributor. onCreate sets up the list and calls showTransactionLog, which checks
 * the network and posts MyDistributor after a one-second delay. MyDistributor runs the request in
 * an AsyncTask. On a "100"-prefixed reply it passes the rest to GetDataFromJSON, which fills the
 * list and notifies the adapter; other replies become snackbar messages. Tapping a row opens
 * SuperRetailerListActivity with that distributor's key and mobile number.
 */
package com.bramerel.payism.superdist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewChainActivity extends AppCompatActivity {
    private String TAG  = "ViewChainActivity ";
    private ListView logListView;
    private AppManager appManager;
    private Toolbar myToolbar;
    private Sql sql;
    private Snackbar snackbar;
    private LinearLayout mainLayout;
    private LoadingDialog loadingDialog;
    /**
     * Backs both the adapter and the row click handler, so a clicked position indexes the same
     * entry that was drawn.
     */
    private ArrayList<DistributorDetails> distributorDetailsArrayList;
    private DistributorAdpater adpater;
    /**
     * Created along with the activity on the main thread, so the delayed runnable, and the
     * AsyncTask it starts, run from the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_chain);

        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        sql = new Sql(getApplicationContext());
        logListView = findViewById(R.id.logListView);
        loadingDialog = new LoadingDialog(ViewChainActivity.this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_view_chain);
        // The adapter reads distributorDetailsArrayList through the outer field on every call, so
        // creating it before the list is assigned is harmless.
        adpater = new DistributorAdpater(getApplicationContext());
        distributorDetailsArrayList = new ArrayList<>();
        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Intent intent = new Intent(ViewChainActivity.this , SuperRetailerListActivity.class);
                // Passes the row's user key and mobile number under the extras "Key" and "Mob".
                intent.putExtra("Key",distributorDetailsArrayList.get(i).getUserKey());
                intent.putExtra("Mob",distributorDetailsArrayList.get(i).getUserMob());
                startActivity(intent);
            }
        });
        logListView.setAdapter(adpater);
        showTransactionLog();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed fetch so it cannot start a request or show the loading dialog
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
  
    /**
     * Without a network no request is posted and only a snackbar is shown; nothing retries later.
     */
    private void showTransactionLog() {
        if (appManager.isNetworkAvailable()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    MyDistributor();
                }
            }, 1000);
        } else
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
    }

    private void MyDistributor() {
        try {
            new AsyncTask<String, Integer, String>() {
                // The reply is kept in this field rather than returned: doInBackground returns
                // null, so onPostExecute ignores its argument and reads result.
                String result = "";

                @Override
                protected void onPreExecute() {
                    // The loading dialog is shown before the request and dismissed first thing in
                    // onPostExecute, whatever the reply.
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        WebServices webServices = new WebServices(ViewChainActivity.this);
                        result = webServices.SuperDistributorShowAllDistributors(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        // The exception's text, which starts with its class name, becomes the
                        // reply; it normally matches none of the known prefixes and is shown as it
                        // is by the final else.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from MyDistributor : " + result);
                    // Replies are matched in order: prefixes for server and communication errors,
                    // exact text for TPin and input errors, and "100" for success; anything else
                    // is shown raw.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // Drops the three-character success code, so "100[...]" leaves the JSON
                        // array text "[...]".
                        result = result.substring(3);
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    } else
                        ShowSnackBar(result);

                }
            }.execute();
        } catch (Exception e) {
            // Only catches failures in creating or starting the task; errors in the request itself
            // are caught inside doInBackground.
            Log.e(TAG, "error from MyDistributor : " + e.toString());
        }
    }

    private void ShowSnackBar(String Message) {
        // A long snackbar on the root layout; its message view is looked up by the Material
        // library's snackbar_text id so the text can be recoloured.
        snackbar = Snackbar.make(mainLayout, Message, Snackbar.LENGTH_LONG);
        TextView notification = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        notification.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }
    
    private void GetDataFromJSON(String jsonString) {
        try {
            // A success code with nothing after it means no distributors, so it is reported
            // instead of parsed.
            if(jsonString.equals("")){
                ShowSnackBar(getString(R.string.No_Transaction_available));
                return;
            }
            JSONArray jsonArray = new JSONArray(jsonString);
            // Each object must carry all eleven keys. getString throws on a missing one and the
            // catch below logs it; entries added before that stay in the list, but
            // notifyDataSetChanged is skipped.
            for(int i = 0 ; i < jsonArray.length() ; i++){
                DistributorDetails details = new DistributorDetails();
                JSONObject object = jsonArray.getJSONObject(i);
                details.setFirstName (object.getString("FirstName"));
                details.setLastName (object.getString("LastName"));
                details.setCompanyName (object.getString("CompanyName"));
                details.setUserMob (object.getString("UserMob"));
                details.setUserRole (object.getString("UserRole"));
                details.setUserKey(object.getString("UserKey"));
                details.setUserID(object.getString("UserID"));
                details.setCurrentBalance(object.getString("CurrentBalance"));
                details.setMemberSince(object.getString("MemberSince"));
                details.setNoOfRetailers(object.getString("NoOfRetailers"));
                details.setChainBalance(object.getString("ChainBalance"));
                // Appends without clearing the list; each onCreate starts with a new empty list
                // and fetches once.
                distributorDetailsArrayList.add(details);
            }
            adpater.notifyDataSetChanged();
        } catch (Exception e){
            Log.e(TAG," Error while GetDataFromJSON : "+e.toString());
        }
    }

    /**
     * Holds one distributor's fields exactly as the server sent them, all as strings, including
     * balances and counts.
     */
    private class DistributorDetails {
        String FirstName , LastName , CompanyName , UserMob , UserRole , UserKey , UserID , CurrentBalance , MemberSince , NoOfRetailers , ChainBalance;
        public void setFirstName(String firstName) {
            this.FirstName = firstName;
        }

        public void setLastName(String lastName) {
            this.LastName = lastName;
        }

        public void setCompanyName(String companyName) {
            this.CompanyName = companyName;
        }

        public void setUserMob(String userMob) {
            this.UserMob = userMob;
        }

        public void setUserRole(String userRole) {
            this.UserRole = userRole;
        }

        public void setUserKey(String userKey) {
            this.UserKey = userKey;
        }

        public void setUserID(String userID) {
            this.UserID = userID;
        }

        public void setCurrentBalance(String currentBalance) {this.CurrentBalance = currentBalance;}

        public void setMemberSince(String memberSince){this.MemberSince = memberSince;}

        public void setNoOfRetailers(String noOfRetailers){this.NoOfRetailers = noOfRetailers;}

        public void setChainBalance(String chainBalance){this.ChainBalance = chainBalance;}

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

    /**
     * Binds DistributorDetails entries to rows of R.layout.distributor_layout, reusing recycled
     * rows when the list offers them.
     */
    private class DistributorAdpater extends BaseAdapter{
        LayoutInflater inflater;
        TextView userId , userName , mobile , activatedOn , balance ,noOfRetailers;
        public DistributorAdpater(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return distributorDetailsArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return distributorDetailsArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler works from the position, not from this id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try{
                DistributorDetails details = distributorDetailsArrayList.get(i);
                // Inflates only when no recycled row is given; with a null parent, the layout
                // root's own layout parameters are not applied.
                if (view == null)
                    view = inflater.inflate(R.layout.distributor_layout, null);
                // These view fields are shared across calls and overwritten each time, so they
                // only ever hold the row currently being bound.
                userId = (TextView) view.findViewById(R.id.userID);
                userName = (TextView) view.findViewById(R.id.distributorName);
                mobile = (TextView) view.findViewById(R.id.mobileNumber);
                activatedOn = (TextView) view.findViewById(R.id.activatedOn);
                balance = (TextView) view.findViewById(R.id.currentBalance);
                noOfRetailers = (TextView) view.findViewById(R.id.numberOfRetailers);

                userId.setText(details.getUserID());
                userName.setText(details.getFirstName()+" "+details.getLastName());
                // The country prefix is fixed text placed before the stored number.
                mobile.setText("(+91)"+details.getUserMob());
                activatedOn.setText(details.getMemberSince());
                balance.setText(getString(R.string.rs)+" "+details.getCurrentBalance());
                // Shows the retailer count followed by the chain balance in brackets: "4" and
                // "250" give "4 (", then the R.string.rs text, then " 250)".
                noOfRetailers.setText(details.getNoOfRetailers()+" ("+getString(R.string.rs)+" "+details.getChainBalance()+")");

            } catch (Exception e){
                // Any failure while binding returns null for this row instead of a view.
                Log.e(TAG," Error while MarginAdpater (getView) : "+e.toString());
                return null;
            }
            return view;
        }
    }
}
