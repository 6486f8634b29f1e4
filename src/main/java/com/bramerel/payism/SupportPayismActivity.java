/*
 * Shows the support web page inside the app. onCreate sets up the toolbar and, when a network is
 * available, loads PAYISM_SUPPORT_URL from ApiUtils into a WebView with JavaScript on. myWebClient
 * shows the loading dialog while each page loads, keeps links under that URL inside the view and
 * closes the activity for any other link. Back steps through the WebView history before leaving,
 * and the toolbar's up arrow closes the screen.
 */
package com.bramerel.payism;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

public class SupportPayismActivity extends AppCompatActivity {

    WebView payGlobalView;
    LinearLayout aboutPayismMainLayout;
    LoadingDialog loadingDialog;
    ApiUtils apiUtils;
    Toolbar myToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_payism);

        payGlobalView = (WebView) findViewById(R.id.payism_web_view);
        aboutPayismMainLayout = (LinearLayout) findViewById(R.id.about_payism_main_layout);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        try {
            // apiUtils is assigned just below, before loadUrl, and myWebClient reads it whenever a
            // link is followed, so it is set before any navigation reaches the client.
            payGlobalView.setWebViewClient(new myWebClient());
            payGlobalView.getSettings().setJavaScriptEnabled(true);

            AppManager manager = new AppManager(SupportPayismActivity.this);
            apiUtils = new ApiUtils();
            if (manager.isNetworkAvailable()) {
                payGlobalView.loadUrl(apiUtils.PAYISM_SUPPORT_URL);
            } else {
                // Offline, nothing is loaded; this snackbar is the only feedback and the page
                // stays blank.
                showSnackBar(getString(R.string.activity_no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when no history is left does the activity
        // handle it and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && payGlobalView.canGoBack()) {
            payGlobalView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A prefix match: a link made of PAYISM_SUPPORT_URL plus a sub-path loads here, while
            // a link to any other address finishes the activity instead of opening it. Returning
            // true means the WebView never loads the URL on its own.
            if (url.startsWith(apiUtils.PAYISM_SUPPORT_URL)) {
                view.loadUrl(url);
            } else {
                finish();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismissed when each page finishes, pairing with the show in onPageStarted.
            loadingDialog.dismiss();
        }
    }

    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar
                .make(aboutPayismMainLayout, message, Snackbar.LENGTH_SHORT);
        // Changing message text color
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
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
}
