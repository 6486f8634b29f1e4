/*
 * Fetches privacy-policy HTML from WebServices.PrivacyPolicyAPI and shows it in a WebView that
 * ignores long presses. onCreate sets up the toolbar and loading dialog, then starts the request
 * only when the network is available and otherwise shows a snackbar. The AsyncTask shows the
 * dialog before the call and dismisses it afterwards. It maps error replies to toasts, and for a
 * reply starting with "100" it strips that code and loads the rest as HTML.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

public class PerLoanPrivacyPolicyAPIActivity extends AppCompatActivity {

    WebView termConditionView;
    LinearLayout faqMainLayout;
    AppManager appManager;
    Context mContext;
    String TAG = getClass().getSimpleName();
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_loan_privacy_policy_api);
        termConditionView = findViewById(R.id.faq_web_view);
        //main layout
        faqMainLayout = findViewById(R.id.faq_main_layout);
        loadingDialog = new LoadingDialog(PerLoanPrivacyPolicyAPIActivity.this, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Returning true consumes the long press, so no selection or context menu starts. Together
        // with setLongClickable(false) and no haptic feedback, long presses on the content have no
        // effect.
        termConditionView.setOnLongClickListener(v -> {
            return true;
        });
        termConditionView.setLongClickable(false);
        termConditionView.setHapticFeedbackEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        try {
            // This local AppManager, built with the activity context, shadows the field only
            // inside this block. The field is still used by PrivacyPolicyCondition and the up
            // arrow.
            AppManager appManager = new AppManager(this);
            appManager.disableAutoFill(this);
            if (appManager.isNetworkAvailable()) {
                PrivacyPolicyCondition();
            } else {
                showSnackBar(getString(R.string.activity_no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Snackbar anchored to faqMainLayout, with its text coloured through the snackbar_text view.
     */
    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(faqMainLayout, message, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void PrivacyPolicyCondition() {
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
                    try {
                        // Runs on a background thread. An exception becomes its toString text in
                        // result, which onPostExecute shows as a toast unless it matches a known
                        // prefix.
                        result = new WebServices(getApplicationContext()).PrivacyPolicyAPI(appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                        Log.e(TAG, "error from doInBackground : " + e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from PrivacyPolicyAPI : " + result);
                    // The error prefixes and the exact TPin and input replies are checked before
                    // the "100" success branch.
                    if (result.startsWith("Error")) {
                        Toast.makeText(getApplicationContext(), "PrivacyPolicyAPI not found.", Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid TPin")) {
                        Toast.makeText(getApplicationContext(), R.string.Invalid_TPin, Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid Input")) {
                        Toast.makeText(getApplicationContext(), R.string.Invalid_Input, Toast.LENGTH_SHORT).show();
                    } else if (result.startsWith("COMMERROR")) {
                        Toast.makeText(getApplicationContext(), R.string.Unable_to_communicate_with_server, Toast.LENGTH_SHORT).show();
                    } else if (result.startsWith("100")) {
                        result = result.substring(3);
                        // A null base URL with text/html and UTF-8 renders the returned markup
                        // directly. For example, "100<p>Policy</p>" loads "<p>Policy</p>".
                        termConditionView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                    } else {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(s);
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from CancellationChargeDetails : " + e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow hides the keyboard through AppManager and then closes the screen.
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
