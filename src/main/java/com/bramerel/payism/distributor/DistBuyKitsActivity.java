/*
 * Lets a distributor buy a number of kits in two steps on one screen: an entry layout takes the
 * count, then a confirmation layout takes a PIN, and the Back button and toolbar Up both step back
 * through these layouts via onBackPressed. The confirm button compares the typed PIN with
 * appManager.getTPin() and only on a match calls BuyKits. BuyKits sends the count and PIN through
 * WebServices.DistributorBuyKits on a background task and sorts the returned string by prefix or
 * exact value. Outcomes are shown either as a snackbar or as a ConfirmStatus dialog fragment
 * carrying a status and a message.
 */
package com.bramerel.payism.distributor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
 * Implements ConfirmStatus.MakeDialogListener, but both callbacks below are empty, so the dialog's
 * buttons trigger nothing here.
 */
public class DistBuyKitsActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener {

    Button confirm_bt;
    TextView buy_Kits_view, toolbarTitle;
    private EditText enterNoOfKits;
    private LinearLayout mainLayout, kits_layout, are_you_sure_layout;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private String TAG = "DistBuyKitsActivity ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_buy_kits);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mainLayout = findViewById(R.id.activity_buy_kits);
        toolbarTitle = findViewById(R.id.toolbar_title);

        kits_layout = findViewById(R.id.kits_layout);
        are_you_sure_layout = findViewById(R.id.are_you_sure_layout);

        appManager = new AppManager(getApplicationContext());
        new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        enterNoOfKits = findViewById(R.id.editText_noOfKits);
        Button BuyKits_button = findViewById(R.id.button_buy_kits);

        buy_Kits_view = findViewById(R.id.buy_textview);
        final EditText dialog_tpin = findViewById(R.id.dialog_tpin);

        // Start on the entry step; onBackPressed decides what to do purely from which of the two
        // layouts is visible, so exactly one of them must be shown at a time.
        are_you_sure_layout.setVisibility(View.GONE);

        //Buy Kit When Click
        BuyKits_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appManager.hideSoftKeyBoard(DistBuyKitsActivity.this);
                String noOfKits = enterNoOfKits.getText().toString();
                // Checks run in order, and the first failure shows its snackbar and stops.
                if (enterNoOfKits.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.Please_enter_no_of_kits));
                } else if (noOfKits.startsWith(String.valueOf(0))) {
                    ShowSnackBar(getString(R.string.Please_enter_numerical_value));
                } else if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                } else {
                    // Swap to the confirmation step; the count field keeps its text, and BuyKits
                    // later reads it from there.
                    kits_layout.setVisibility(View.GONE);
                    are_you_sure_layout.setVisibility(View.VISIBLE);
                    buy_Kits_view.setText(String.format("Are you sure you want to buy \n %s Kits.?", enterNoOfKits.getText().toString()));
                    toolbarTitle.setText(getString(R.string.confirm));
                    // Clears any PIN left from an earlier confirmation so it cannot be submitted
                    // again by accident.
                    dialog_tpin.setText("");
                }
            }
        });

        //Hides KeyBoard Automatically
        dialog_tpin.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Runs on every edit, so the keyboard also hides when deleting back down from five
                // characters to four.
                if (dialog_tpin.getText().toString().length() == 4) {
                    appManager.hideSoftKeyBoard(DistBuyKitsActivity.this);
                }
            }
        });


        //Confirms the purchase after checking the TPin
        confirm_bt = findViewById(R.id.confirm);
        confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_tpin.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_tpin_to_confirmation), Toast.LENGTH_SHORT).show();
                } else if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_any_internet_connection_found), Toast.LENGTH_SHORT).show();
                } else {
                    // The same typed PIN that matched locally is also sent to the server with the
                    // request.
                    if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                        BuyKits(enterNoOfKits.getText().toString(), dialog_tpin.getText().toString());
                    } else Toast.makeText(getApplicationContext(), getString(R.string.wrong_tpin), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Inside the confirmation step this returns to the entry step and restores its title
        // instead of closing the activity.
        if (kits_layout.getVisibility() == View.VISIBLE) finish();
        else {
            are_you_sure_layout.setVisibility(View.GONE);
            kits_layout.setVisibility(View.VISIBLE);
            toolbarTitle.setText(getString(R.string.activity_buy_kits));
        }
    }

    // Dialog Button Interface...
    @Override
    public void OnSuccessListener() {
    }

    @Override
    public void OnFailureListener() {
    }

    /**
     * Only reached from the confirm button, that is, while the confirmation layout is shown. The
     * onBackPressed call below therefore swaps back to the entry layout rather than finishing.
     */
    private void BuyKits(String EnterNoKit, String TPin) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            onBackPressed();
            try {
                @SuppressLint("StaticFieldLeak")
                AsyncTask<String, Integer, String> runner = new AsyncTask<String, Integer, String>() {
                    // Carries the response to onPostExecute, because doInBackground returns null.
                    // An exception's toString text is stored here too; such text matches none of
                    // the checks below, so it ends up in the failed dialog as the message.
                    String result = "";

                    @Override
                    protected void onPreExecute() {
                        loadingDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            WebServices web = new WebServices(DistBuyKitsActivity.this);
                            result = web.DistributorBuyKits(appManager.getUserKey(), TPin, EnterNoKit);
                            Log.e("no of kits-------", result);
                        } catch (Exception e) {
                            result = e.toString();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String Data) {
                        loadingDialog.dismiss();
                        Log.e(TAG, "Result from BuyKits : " + result);
                        // "Error" is tested first. After that, any result that begins with the
                        // digit 1 counts as success, for example "1" or "1|ok".
                        if (result.startsWith("Error")) {
                            ShowSnackBar(getString(R.string.Unable_to_complete_your_transactions));
                        } else {
                            Bundle args = new Bundle();
                            if (result.startsWith("1")) {
                                // Only a success clears the count field; on every other outcome
                                // the field keeps its text so the user can retry.
                                enterNoOfKits.setText("");
                                args.putString("RechargeStatus", "success");
                                args.putString("ResponseResult", getString(R.string.kits_bought_successfully));
                                appManager.broadcastMainActivity(DistBuyKitsActivity.this);
                            } else {
                                // These two exact responses return before the fragment is built,
                                // so they get only a snackbar and no dialog.
                                if (result.equals("Invalid Input")) {
                                    ShowSnackBar(getString(R.string.Invalid_Input));
                                    return;
                                } else if (result.equals("COMMERROR")) {
                                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                                    return;
                                }
                                // For any other response, the raw server text becomes the dialog
                                // message.
                                args.putString("RechargeStatus", "failed");
                                args.putString("ResponseResult", result);
                            }
                            ConfirmStatus newFragment = new ConfirmStatus();
                            newFragment.setArguments(args);
                            // The dialog fragment is added without a container under the tag
                            // "confirmStatus". commitAllowingStateLoss lets it be added even if
                            // the response arrives after the activity has saved its state.
                            getSupportFragmentManager().beginTransaction().add(newFragment, "confirmStatus").commitAllowingStateLoss();
                        }
                    }
                };
                runner.execute();
            } catch (Exception e) {
                Log.e(TAG, "error from Enter No of Kit : " + e.toString());
            }
        }
    }

    private void ShowSnackBar(String message) {
        // Anchored on the root layout; the message text is recoloured to colorPrimary.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }
}
