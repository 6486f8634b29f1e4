/*
 * Shows the bundled terms-of-use page in a WebView and records the user's acceptance with the
 * server. onCreate wires the WebView callbacks to a shared loading dialog, then loads the page
 * after a short delay. Tapping the agree button runs acceptPrivacyPolicy on a background task. On
 * a "1" reply the task stores the acceptance in AppManager, routes to a screen for the user's role
 * through switchActivity, and closes this activity. Any other reply shows a snackbar and keeps the
 * screen open.
 */
package com.bramerel.payism;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.retailer.AddRetailerDetailsActivity;
import com.bramerel.payism.retailer.RetailerMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;
import com.google.android.material.snackbar.Snackbar;

public class TermsAndConditionActivity extends AppCompatActivity {
    private String TAG = "TermsAndConditionActivity ";

    private AppManager appManager;

    private LoadingDialog loadingDialog;
    LinearLayout mainLayout;
    private WebView myWebView;
    /**
     * Written in onCreate and read later by the delayed runnable that starts the page load.
     */
    String currentUrl = "";
    private Button agreeButton;
    LinearLayout agreeButtonLayout;


    private Boolean isShownLayout = false;

    /**
     * Back presses are consumed without calling super, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Add back click
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_bajaj_finance);
        myWebView = findViewById(R.id.webView);
        agreeButton = findViewById(R.id.agreeButton);
        agreeButtonLayout = findViewById(R.id.agreeButtonLayout);

        currentUrl = "file:///android_asset/terms_of_use.html";

        // Load the page after a 500 ms delay
        Handler mHandler = new Handler();
        // The runnable runs only after onCreate returns, so the WebView clients set below are
        // attached before loading starts and see its first onPageStarted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myWebView.loadUrl(currentUrl);
            }
        }, 500);

        // Enable the javascript
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {


                // onPageStarted shows the loading dialog; progress reaching 100 is one of the
                // points that hides it, alongside onPageFinished.
                if (progress == 100) {
                    loadingDialog.dismiss();
                }
                super.onProgressChanged(view, progress);
            }
        });
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            // Each link is loaded inside this same WebView, and returning true stops the system
            // from handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);

                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }


            // Runs after each page load, so the dialog is also dismissed for failed or error
            // pages.
            public void onPageFinished(WebView view, String url) {

                String title = myWebView.getTitle();
                // The title is checked as text, so a page titled "404 Not Found" hides the WebView
                // and shows a message, while any title without "404" is shown as normal.
                if (title != null && title.contains("404")) {

                    myWebView.setVisibility(View.GONE);
                    ShowSnackBar("Unable to load page.");


                }

                loadingDialog.dismiss();
                Log.i(TAG, "Page loading Finished ");

                super.onPageFinished(view, url);

            }
        });

        // The lambda only forwards the tap; all network work happens in acceptPrivacyPolicy.
        agreeButton.setOnClickListener(v -> {
            acceptPrivacyPolicy();
        });
    }

    /**
     * Shows the loading dialog, calls the web service off the main thread, then acts on the reply
     * back on the main thread.
     */
    private void acceptPrivacyPolicy() {
        new AsyncTask<String, Integer, String>() {
            // Holds the outcome for onPostExecute, because doInBackground returns null and the
            // callback's own parameter is therefore null.
            String result;

            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            protected String doInBackground(String... arg0) {

                try {
                    WebServices webServices = new WebServices(getApplicationContext());
                    // The user key and TPin stored in AppManager identify the user to the service.
                    result = webServices.AcceptPrivacyPolicy(appManager.getUserKey(), appManager.getTPin());
                    // The role match ignores case, so "Distributor" or "DISTRIBUTOR" also triggers
                    // the kit-purchase check, and its reply is stored in AppManager.
                    if (appManager.getUserRole().equalsIgnoreCase("distributor"))
                        appManager.setDrCanBuyKits(webServices.DistributorBuyKitCheck(appManager.getUserKey(), appManager.getTPin()));

                } catch (Exception e) {
                    // The exception text replaces the reply, so the "1" check below fails and the
                    // error snackbar is shown.
                    result = e.toString();
                }
                return null;
            }

            protected void onPostExecute(String result) {

                Log.e(TAG, "Result from acceptPrivacyPolicy : " + this.result);
                loadingDialog.dismiss();

                // Only the exact reply "1" counts as accepted; any other text, including an
                // exception message, takes the else branch.
                if (this.result.equals("1")) {
                    // The next screen is started before finish(), so this activity leaves the back
                    // stack once the new one is up.
                    switchActivity(appManager.getUserRole());
                    appManager.setAcceptTerms(true);
                    finish();
                } else {
                    ShowSnackBar("Something wrong, Please try again later.");
                }


                super.onPostExecute(result);
            }


        }.execute();


    }

    /**
     * A user with KYC not yet updated always goes to the details screen, whatever the role;
     * otherwise the lowercased role picks the home screen. For example, "SuperDistributor" becomes
     * "superdistributor" and opens SuperDistMainActivity.
     */
    private void switchActivity(String userRole) {
        String retailer = userRole.toLowerCase();
        if (!appManager.getIsUpdatedKYC()) {
            // go to profile update screen
            startActivity(new Intent(this, AddRetailerDetailsActivity.class));
            return;
        }
        // There is no default case, so an unmatched role starts nothing, and the caller still
        // finishes this activity.
        switch (retailer) {
            case "retailer":
                startActivity(new Intent(this, RetailerMainActivity.class));
                break;
            case "distributor":
                startActivity(new Intent(this, DistMainActivity.class));
                break;
            case "superdistributor":
                startActivity(new Intent(this, SuperDistMainActivity.class));
                break;
        }
    }

    /**
     * The snackbar is anchored to mainLayout and its text is recoloured through the Material
     * library's snackbar_text view id.
     */
    private void ShowSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        TextView mainTextView = (snackbar.getView()).findViewById(R.id.snackbar_text);
        mainTextView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
