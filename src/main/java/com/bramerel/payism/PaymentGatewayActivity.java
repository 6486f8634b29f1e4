/*
 * Opens the payment gateway page in a WebView. The URL is the fixed gateway address with the user
 * key from AppManager appended, and it is loaded half a second after creation. A loading dialog
 * appears whenever a page starts and closes when progress reaches 100 or the page finishes. A page
 * whose title contains "404" hides the WebView and shows a snackbar. Scripts on the page can close
 * the activity through the "PayismAndroid" object.
 */
package com.bramerel.payism;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

public class PaymentGatewayActivity extends AppCompatActivity {

    private WebView myWebView;
    private String TAG = "PaymentGatewayActivity ";

    /**
     * The address ends in "UserKey=", so the key appended in onCreate becomes that query
     * parameter's value.
     */
    private String currentUrl = "https://www.gateway.example/AndroidPaymentGateway/InitiateRequest.aspx?UserKey=";

    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;
    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_gateway);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        loadingDialog = new LoadingDialog(PaymentGatewayActivity.this, R.style.ThemeDialogCustom);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        myWebView = findViewById(R.id.webView);

        //Inject User Key of Payism in URL
        currentUrl = currentUrl + appManager.getUserKey();

        //Make Request to Page
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler posts to the main thread's queue, so this runs after onCreate
                // returns. By then JavaScript, both clients and the script interface are all set
                // up.
                myWebView.loadUrl(currentUrl);
            }
        }, 500);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    loadingDialog.dismiss();
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This runs for every navigation, including links that shouldOverrideUrlLoading
                // keeps inside the WebView.
                loadingDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = myWebView.getTitle();
                // The title is the only failure check. A page titled "404 Not Found" hides the
                // WebView, while other error pages stay visible.
                if (title != null && title.contains("404")) {
                    myWebView.setVisibility(View.GONE);
                    ShowSnackBar("Unable to load page.");
                }
                loadingDialog.dismiss();
                Log.i(TAG, "Page Finished ");
                super.onPageFinished(view, url);
            }

        });

        // Scripts reach the interface as window.PayismAndroid, and only its @JavascriptInterface
        // methods are callable.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "PayismAndroid");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The keyboard is hidden before closing so the soft keyboard isn't left open after the
            // activity goes away.
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void finishActivity() {
            finish();
        }
    }

    private void ShowSnackBar(final String s) {
        Snackbar snackbar = Snackbar.make(mainLayout, s, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // This looks up Material's own id for the snackbar's message view so only the text color
        // changes.
        int snackbarTextId = com.google.android.material.R.id.snackbar_text;
        TextView textView = sbView.findViewById(snackbarTextId);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
