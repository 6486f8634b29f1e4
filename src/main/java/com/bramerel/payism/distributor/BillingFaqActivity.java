/*
 * Shows billing FAQ content fetched from the server in a WebView. On creation the activity sets up
 * its toolbar with an up button and turns off long presses on the WebView. If the network is
 * available, it runs a background request with the stored user key and TPin; otherwise it shows a
 * snackbar. The reply is a single string whose prefix or exact value decides whether a toast is
 * shown or the rest is rendered as HTML.
 */
package com.bramerel.payism.distributor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class BillingFaqActivity extends AppCompatActivity {

    String TAG = getClass().getSimpleName();

    WebView payGlobalView;
    LinearLayout faqMainLayout;
    private LoadingDialog loadingDialog;

    AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing_faq_payism);

        payGlobalView = findViewById(R.id.faq_web_view);
        faqMainLayout = findViewById(R.id.faq_main_layout);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Returning true consumes the long press, so the WebView never starts text selection or a
        // context menu; the next two lines drop long-click handling and its vibration too.
        payGlobalView.setOnLongClickListener(v -> true);
        payGlobalView.setLongClickable(false);
        payGlobalView.setHapticFeedbackEnabled(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //enable back button
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // An exception from the network check or from starting the task is only printed, which
        // leaves the page empty.
        try {
            if (new AppManager(BillingFaqActivity.this).isNetworkAvailable()) {
                callBillingFaq();
            } else {
                showSnackBar(getString(R.string.activity_no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showSnackBar(String message) {
        // R.id.snackbar_text is the Material library's id for the message view, looked up so the
        // text can take the primary color.
        Snackbar snackbar = Snackbar.make(faqMainLayout, message, Snackbar.LENGTH_SHORT);
        TextView txtv = snackbar.getView().findViewById(R.id.snackbar_text);
        txtv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    private void callBillingFaq() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<String, Integer, String> killReInitiate = new AsyncTask<String, Integer, String>() {
            // Carries the reply across threads: doInBackground writes it and onPostExecute reads
            // it, so the task's own return value is always null.
            String result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    result = new WebServices(getApplicationContext()).BillingFAQ(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    // The exception's string form is then run through the same checks as a server
                    // reply.
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                try {
                    Log.e(TAG, "Result from when click on Re-Initiate : " + result);

                    // Checks run in order and the first match wins, so a reply that begins with
                    // "Error" is never compared with the later cases.
                    if (result.startsWith("Error")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.Unable_to_communicate_with_server), Toast.LENGTH_LONG).show();
                    } else if (result.equals("Invalid TPin")) {
                        Toast.makeText(getApplicationContext(), "Invalid TPin", Toast.LENGTH_SHORT).show();
                    } else if (result.startsWith("COMMERROR")) {
                        Toast.makeText(getApplicationContext(), "Unable to communicate with server", Toast.LENGTH_SHORT).show();
                    } else if (result.equals("Invalid Input")) {
                        Toast.makeText(getApplicationContext(), "Invalid Input", Toast.LENGTH_SHORT).show();
                    } else if (result.equals("anyType{}")) {
                        Toast.makeText(getApplicationContext(), "Re-Initiate Transactions Not Found", Toast.LENGTH_SHORT).show();
                    } else if (result.startsWith("100")) {
                        // A reply starting with "100" carries HTML after that code; for example
                        // "100<h1>FAQ</h1>" becomes "<h1>FAQ</h1>", which is loaded with no base
                        // URL.
                        result = result.substring(3);
                        payGlobalView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                    } else {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(s);
            }
        };
        killReInitiate.execute();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up button hides the keyboard and closes this screen; any other item gets
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(BillingFaqActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
