/*
 * Lets a user move kits to one of their distributors through a two-step form on a single screen.
 * On creation it fetches the available kit count at once, and half a second later the distributor
 * list, from WebServices. The distributor list fills a spinner whose first entry is a "Choose
 * Distributor" placeholder. Step one (layoutStep1) collects distributor, kit count and remarks;
 * TransferKits checks them, resolves the distributor's key and swaps to step two (layoutStep2),
 * which echoes the choices and asks for the TPin. A matching TPin runs Transfer, whose outcome
 * appears in an SDKitManageStatus dialog; when that dialog closes, onDismiss clears the form only
 * if the reply was "1".
 */
package com.bramerel.payism.superdist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class KitManagementActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Choose is both the spinner placeholder text and the value TransferKits compares against to
     * detect that nothing was picked; DistributorKey starts as "0" and holds the key TransferKits
     * last resolved, which the confirm click passes to Transfer.
     */
    private String TAG = "KitManagementActivity ", Choose = "Choose Distributor", DistributorKey = "0";
    private AppManager appManager;
    Sql sql;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    Snackbar snackbar;
    private Spinner distributor;
    private EditText kits, remarks;
    private TextView availableKits;
    Button transferButton;
    /**
     * Written by Transfer and read by clearViews after the status dialog closes, so it links the
     * request's outcome to whether the form is reset.
     */
    String transferResult = "";
    /**
     * Only GetDataFromJSON appends to these lists. distributorList backs the spinner adapter and
     * holds the placeholder at index 0, so spinner entry i+1 is the display name of
     * distributorDetailsArrayList entry i.
     */
    private ArrayList<DistributorDetails> distributorDetailsArrayList;
    private ArrayList<String> distributorList;
    private ArrayAdapter<String> adapter;
    TextView toolbarTitle, dialog_distributor, dialog_kit, dialog_remarks;
    EditText dialogTpin;
    Button confirmBt;
    LinearLayout layoutStep1, layoutStep2;
    /**
     * Runs the delayed distributor fetch posted in onCreate; onDestroy removes its callbacks so a
     * pending fetch does not start after the activity is gone.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kit_management);
        // Must run before the listeners and adapter below, which use the views and appManager that
        // inItViews assigns.
        inItViews();
        dialogTpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the TPin field holds four characters the keyboard is hidden; the value is
                // not submitted until the confirm button is pressed.
                if(dialogTpin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(KitManagementActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmBt.setOnClickListener(this);
        distributorDetailsArrayList = new ArrayList<DistributorDetails>();
        distributorList = new ArrayList<String>();
        // The placeholder goes in before the adapter is built, so it sits at position 0, the
        // position clearViews resets the spinner to.
        distributorList.add(Choose);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, distributorList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distributor.setAdapter(adapter);
        transferButton.setOnClickListener(this);
        AvailableKits();
        // The distributor list is requested 500 ms after the kit count, and only if a connection
        // exists at that moment. If the network is missing, nothing is shown for the list, though
        // AvailableKits has already shown the no-connection snackbar.
        handler.postDelayed(() -> {
            if (appManager.isNetworkAvailable()) {
                MyDistributor();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void inItViews() {
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainLayout = findViewById(R.id.activity_kit_management);
        toolbarTitle = findViewById(R.id.toolbar_title);
        layoutStep1 = findViewById(R.id.layout_step1);
        layoutStep2 = findViewById(R.id.layout_step2);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(KitManagementActivity.this);
        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        distributor = findViewById(R.id.distributors);
        kits = findViewById(R.id.kit);
        remarks = findViewById(R.id.remarks);
        availableKits = findViewById(R.id.kitsAvailable);
        transferButton = findViewById(R.id.button_transferKits);
        dialog_distributor = findViewById(R.id.dialog_distributor);
        dialog_kit = findViewById(R.id.dialog_kit);
        dialog_remarks = findViewById(R.id.dialog_remarks);
        dialogTpin = findViewById(R.id.dialog_tpin);
        confirmBt = findViewById(R.id.confirm);
        // Step two starts hidden so the screen opens on the entry form.
        layoutStep2.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(KitManagementActivity.this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // From step one Back leaves the activity; from step two it only returns to the form and
        // restores the title, keeping the entered values.
        if (layoutStep1.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            layoutStep2.setVisibility(View.GONE);
            layoutStep1.setVisibility(View.VISIBLE);
            toolbarTitle.setText(getString(R.string.activity_kit_management));
        }
    }

    /**
     * Asks for the kit count with the stored user key and TPin. The reply is checked against the
     * known error texts in order; any other reply is shown verbatim as the count. After an error
     * reply the label keeps "Loading..." and a snackbar explains.
     */
    private void AvailableKits() {
        if (appManager.isNetworkAvailable()) {
            try {
                new AsyncTask<String, Integer, String>() {
                    String result = "";

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        availableKits.setText("Loading...");
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // The reply is kept in the task's own field, and an exception's text is
                        // stored in its place; onPostExecute reads that field and ignores its
                        // parameter.
                        try {
                            WebServices webServices = new WebServices(getApplicationContext());
                            result = webServices.SuperDistributorShowAvailableKits(appManager.getUserKey(), appManager.getTPin());
                        } catch (Exception e) {
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        Log.e(TAG, "Result from AvailableKits : " + result);
                        if (result.startsWith("Error")) {
                            ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                        } else if (result.equals("Invalid TPin")) {
                            ShowSnackBar(getString(R.string.Invalid_TPin));
                        } else if (result.equals("Invalid Input")) {
                            ShowSnackBar(getString(R.string.Invalid_Input));
                        } else if (result.startsWith("COMMERROR")) {
                            ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        } else {
                            availableKits.setText(result);
                            super.onPostExecute(s);
                        }
                    }
                }.execute();
            } catch (Exception e) {
                Log.e(TAG, "error from AvailableKits : " + e.toString());
            }
        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }
    }

    private void MyDistributor() {
        try {
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    // The loading dialog stays up until onPostExecute dismisses it, whatever the
                    // reply.
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        result = webServices.SuperDistributorShowAllDistributors(appManager.getUserKey(), appManager.getTPin());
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
                        GetDataFromJSON(result);
                        super.onPostExecute(s);
                    } else {
                        ShowSnackBar(result);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from MyDistributor : " + e.toString());
        }
    }

    /**
     * Turns the distributor JSON array into DistributorDetails entries and spinner names. Each
     * object must carry all eleven keys, because getString throws on a missing one. That exception
     * is caught below and logged, so entries added before the failing object stay in both lists
     * while the adapter is not notified.
     */
    private void GetDataFromJSON(String json) {
        try {
            if (json.equals("")) {
                ShowSnackBar("No Transaction available");
            } else {
                JSONArray jsonArray = new JSONArray(json);
                for (int index = 0; index < jsonArray.length(); index++) {
                    DistributorDetails distributorDetails = new DistributorDetails();
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    distributorDetails.setFirstName(jsonObject.getString("FirstName"));
                    distributorDetails.setLastName(jsonObject.getString("LastName"));
                    distributorDetails.setCompanyName(jsonObject.getString("CompanyName"));
                    distributorDetails.setUserMob(jsonObject.getString("UserMob"));
                    distributorDetails.setUserRole(jsonObject.getString("UserRole"));
                    distributorDetails.setUserKey(jsonObject.getString("UserKey"));
                    distributorDetails.setUserID(jsonObject.getString("UserID"));
                    distributorDetails.setCurrentBalance(jsonObject.getString("CurrentBalance"));
                    distributorDetails.setMemberSince(jsonObject.getString("MemberSince"));
                    distributorDetails.setNoOfRetailers(jsonObject.getString("NoOfRetailers"));
                    distributorDetails.setChainBalance(jsonObject.getString("ChainBalance"));
                    distributorDetailsArrayList.add(distributorDetails);
                    // The display name is FirstName, a space and LastName, the exact string
                    // TransferKits matches to find a distributor's key.
                    distributorList.add(jsonObject.getString("FirstName") + " " + jsonObject.getString("LastName"));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetDataFromJSON : " + e.toString());
        }
    }

    /**
     * Checks step one and moves to step two. The TPin field is emptied first so step two always
     * opens blank, even after an earlier visit.
     */
    private void TransferKits() {
        dialogTpin.setText("");
        if (distributor.getSelectedItem().toString().equals(Choose)) {
            ShowSnackBar(getString(R.string.Please_choose_distributor));
        } else {
            // Matching is by display name and the first match wins, so if two distributors are
            // both named "A B", the first one's key is used.
            for (int index = 0; index < distributorDetailsArrayList.size(); index++) {
                if (distributor.getSelectedItem().toString().equals(distributorDetailsArrayList.get(index).getFirstName() + " " + distributorDetailsArrayList.get(index).getLastName())) {
                    DistributorKey = distributorDetailsArrayList.get(index).getUserKey();
                    Log.e(TAG, " Distributor Key " + DistributorKey);
                    break;
                }
            }
            // Only emptiness is checked here; the kit text is sent as typed.
            if (kits.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_kit));
            } else if (remarks.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_remarks));
            } else if (appManager.isNetworkAvailable()) {
                // Copies the current choices into step two's read-only fields before hiding step
                // one, so the user confirms what will be sent.
                toolbarTitle.setText(getString(R.string.confirm));
                dialog_distributor.setText(distributor.getSelectedItem().toString());
                dialog_kit.setText(kits.getText().toString());
                dialog_remarks.setText(remarks.getText().toString());
                layoutStep1.setVisibility(View.GONE);
                layoutStep2.setVisibility(View.VISIBLE);
            } else {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_transferKits:
                if (appManager.isNetworkAvailable()) {
                    TransferKits();
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                break;
            case R.id.confirm:
                // The TPin is compared with the one appManager stores, before any request is made;
                // a wrong or empty entry only shows a toast.
                if (dialogTpin.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Tpin to confirmation", Toast.LENGTH_SHORT).show();
                } else if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                } else if (dialogTpin.getText().toString().equals(appManager.getTPin())) {
                    // Spinner text, kits and remarks are read again at confirm time; the key comes
                    // from the last TransferKits run.
                    Transfer(distributor.getSelectedItem().toString(), DistributorKey, kits.getText().toString(), remarks.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "Wrong Tpin", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sends the transfer and shows the result dialog. onBackPressed runs first, and since step two
     * is visible it switches back to the form before the request starts. A reply of "1" is
     * reported as success; any other reply that is not a known error goes to the dialog as a
     * failure message.
     */
    private void Transfer(String Distributor, String DistributorKey, String Kit, String Remark) {
        try {
            onBackPressed();
            new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                    // Resetting here stops clearViews from acting on a "1" left by an earlier
                    // transfer while this one is running.
                    transferResult = "";
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices webServices = new WebServices(getApplicationContext());
                        transferResult = webServices.SuperDistributorTransferKits(appManager.getUserKey(), appManager.getTPin(), DistributorKey, Kit, Remark);
                    } catch (Exception e) {
                        transferResult = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from Transfer : " + transferResult);
                    if (transferResult.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                    } else if (transferResult.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (transferResult.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (transferResult.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else {
                        // These four keys must match the ones SDKitManageStatus.onCreate reads.
                        Bundle bundle = new Bundle();
                        if (transferResult.equals("1")) {
                            bundle.putString("RechargeStatus", "success");
                            bundle.putString("ResponseResult", getString(R.string.kits_bought_successfully));
                        } else {
                            bundle.putString("RechargeStatus", "failed");
                            bundle.putString("ResponseResult", transferResult);
                        }
                        bundle.putString("Distributor", Distributor);
                        bundle.putString("Kit", Kit);
                        SDKitManageStatus sdKitManageStatus = new SDKitManageStatus();
                        sdKitManageStatus.setArguments(bundle);
                        // commitAllowingStateLoss lets the dialog be added even if the activity
                        // has already saved its state, for example when the app went to the
                        // background during the request. Its dismissal calls back into onDismiss
                        // here.
                        getSupportFragmentManager().beginTransaction().add(sdKitManageStatus, "sdKitManageStatus").commitAllowingStateLoss();
                        super.onPostExecute(s);
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from Transfer : " + e.toString());
        }
    }

    /**
     * Builds a new long snackbar on mainLayout each call, tinting its text with colorPrimary; the
     * snackbar field always refers to the latest one.
     */
    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * One distributor's fields, kept as the strings the JSON reply gives.
     */
    private class DistributorDetails {
        String FirstName, LastName, CompanyName, UserMob, UserRole, UserKey, UserID, CurrentBalance, MemberSince, NoOfRetailers, ChainBalance;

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

    // Called when the transfer status dialog is dismissed
    @Override
    public void onDismiss(DialogInterface dialog) {
        clearViews();
    }

    /**
     * Resets the form only after a reply of "1", so after a failure the entries stay for another
     * try. Selection 0 is the placeholder, so TransferKits will ask for a distributor again.
     */
    private void clearViews() {
        if (!transferResult.equals("1")) {
            return;
        }
        distributor.setSelection(0);
        kits.getText().clear();
        remarks.getText().clear();
    }
}
