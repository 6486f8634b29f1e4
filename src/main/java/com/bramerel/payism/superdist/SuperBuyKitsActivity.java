/*
 * Runs a two-step kit purchase screen: the user enters a kit count, then confirms it with a TPin
 * on a second panel in the same layout. The first button validates the count and swaps the entry
 * panel for the confirmation panel. The confirm button checks the TPin against the one held by
 * AppManager, then calls SuperBuyKits, which sends the request in the background and shows the
 * outcome in a ConfirmStatus dialog. Back navigation uses the visibility of kits_layout to decide
 * whether to return to the entry step or close the screen.
 */
package com.bramerel.payism.superdist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.retailer.ConfirmStatus;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implements ConfirmStatus.MakeDialogListener so the ConfirmStatus dialog can call back into this
 * screen.
 */
public class SuperBuyKitsActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener {

    /**
     * Shown for the whole time the purchase request is running and dismissed when its result
     * arrives.
     */
    private LoadingDialog loadingDialog;
    private String TAG = "SuperBuyKitsActivity ";
    private AppManager appManager;
    private EditText enterNoOfKits;
    TextView toolbarTitle, buy_Kits_view;
    /**
     * kits_layout (count entry) and are_you_sure_layout (TPin confirmation) are meant to be
     * visible one at a time, and onBackPressed uses that to choose what to do.
     */
    private LinearLayout kits_layout, are_you_sure_layout, mainLayout;
    Button confirm_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_buy_kits);

        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainLayout = findViewById(R.id.activity_buy_kits);
        toolbarTitle = findViewById(R.id.toolbar_title);
        kits_layout = findViewById(R.id.kits_layout);
        are_you_sure_layout = findViewById(R.id.are_you_sure_layout);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        enterNoOfKits = findViewById(R.id.editText_noOfKits);
        Button button = findViewById(R.id.button_buy_kits);
        buy_Kits_view = findViewById(R.id.buy_textview);
        EditText dialog_tpin = findViewById(R.id.dialog_tpin);
        // Starts on the entry step, so the first back press closes the screen.
        are_you_sure_layout.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                // The checks run in order and only the first failure is reported: empty input,
                // then a leading zero (for example "05" or "0"), then no network.
                String s = enterNoOfKits.getText().toString();
                if ((enterNoOfKits.getText().toString().equals(""))) {
                    ShowSnackBar(getString(R.string.Please_enter_no_of_kits));
                } else if (s.startsWith(String.valueOf(0))) {
                    ShowSnackBar(getString(R.string.Please_enter_numerical_value));
                }
                else if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                else {
                    kits_layout.setVisibility(View.GONE);
                    are_you_sure_layout.setVisibility(View.VISIBLE);
                    // The raw entered text goes into the prompt, so "12" reads "Are you sure you
                    // want to buy 12 Kits.?" on two lines.
                    buy_Kits_view.setText(String.format("Are you sure you want to buy \n %s Kits.?", enterNoOfKits.getText().toString()));
                    toolbarTitle.setText(getString(R.string.confirm));
                    // Clears any TPin left from an earlier visit each time the confirmation panel
                    // opens.
                    dialog_tpin.setText("");
                }

            }
        });
        dialog_tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Closes the keyboard when the TPin reaches four characters, without waiting for
                // the user to dismiss it.
                if (dialog_tpin.getText().toString().length() == 4) {
                    hideSoftKeyBoard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirm_bt = findViewById(R.id.confirm);
        confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the TPin with the one stored in AppManager before any request, so a
                // wrong TPin only shows a toast and nothing is sent.
                if (dialog_tpin.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_tpin_to_confirmation), Toast.LENGTH_SHORT).show();
                }
                else if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                }
                else if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                    SuperBuyKits(enterNoOfKits.getText().toString(), dialog_tpin.getText().toString());
                }

                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.wrong_tpin), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * From the entry step this closes the screen; from the confirmation step it goes back to entry
     * and restores the toolbar title.
     */
    @Override
    public void onBackPressed() {
        try {
            if (kits_layout.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                are_you_sure_layout.setVisibility(View.GONE);
                kits_layout.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getString(R.string.activity_buy_kits));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interface callbacks from the dialog; this screen takes no action on them.
     */
    @Override
    public void OnSuccessListener() {

    }

    @Override
    public void OnFailureListener() {

    }

    /**
     * Rechecks the network because it may have dropped between the confirm tap and this call.
     */
    private void SuperBuyKits(final String EnterNoKit,final String userTPin) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        // The confirmation panel is showing at this point, so this returns the UI to the entry
        // step instead of finishing the activity.
        onBackPressed();
        try {
            new AsyncTask<String, Integer, String>() {

                // Holds the server reply for onPostExecute, because doInBackground returns null
                // rather than the reply.
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        result = new WebServices(SuperBuyKitsActivity.this).SuperDistributorBuyKits(appManager.getUserKey(), userTPin, EnterNoKit);
                        Log.e(" no of kits--------", result);
                    } catch (Exception e) {
                        // An exception's text takes the reply's place, so it reaches the same
                        // checks in onPostExecute as a real reply.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from SuperBuyKits : " + result);

                    // Only replies starting with "1" count as success. "Invalid Input" and
                    // "COMMERROR" show a snackbar and return with no dialog. Any other reply,
                    // including exception text, opens the dialog as failed and shows that reply as
                    // its message.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                    } else {
                        Bundle bundle = new Bundle();
                        if (result.startsWith("1")) {
                            enterNoOfKits.setText("");
                            bundle.putString("RechargeStatus", "success");
                            bundle.putString("ResponseResult", getString(R.string.kits_bought_successfully));
                            // Tells the main screen a purchase went through.
                            appManager.broadcastMainActivity(SuperBuyKitsActivity.this);

                        } else {
                            if (result.equals("Invalid Input")) {
                                ShowSnackBar(getString(R.string.Invalid_Input));
                                return;
                            } else if (result.equals("COMMERROR")) {
                                ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                                return;
                            } else {
                                bundle.putString("RechargeStatus", "failed");
                                bundle.putString("ResponseResult", result);
                            }

                        }
                        ConfirmStatus showConfirmStatusDialog = new ConfirmStatus();
                        showConfirmStatusDialog.setArguments(bundle);
                        // commitAllowingStateLoss lets the dialog be added even if the activity
                        // saved its state while the request was running.
                        getSupportFragmentManager().beginTransaction().add(showConfirmStatusDialog, "confirmStatus").commitAllowingStateLoss();

                    }

                }
            }.execute();

        } catch (Exception e) {
            Log.e(TAG, "error from Enter No of Kit : " + e.toString());
        }

    }

    private void ShowSnackBar(String msg) {
        // Anchored to mainLayout and recoloured with colorPrimary through the snackbar's own text
        // view.
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // Uses the focused view's window token, so this does nothing (apart from a log) when no
        // view has focus.
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.e(TAG," HidesoftKeyBoard called");
        }
        else {
            Log.e(TAG," HidesoftKeyBoard view null");
        }

    }
}
