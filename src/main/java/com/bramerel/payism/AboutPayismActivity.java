/*
 * Shows one of two fixed web pages inside a WebView, chosen by the "goTo" intent extra, and keeps
 * browsing confined to that page's address. onCreate resolves the extra to a full URL and stores
 * it in goTo, which myWebClient then uses as the allowed prefix for every link the page follows.
 * When offline, a snackbar appears instead of a page load, and the back key walks the WebView
 * history before leaving the screen.
 */
package com.bramerel.payism;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.snackbar.Snackbar;

public class AboutPayismActivity extends AppCompatActivity {
    WebView payGlobalView;
    LinearLayout aboutPayismMainLayout;
    /**
     * Holds the full base URL once onCreate resolves it; myWebClient compares each requested link
     * against it, so it must be set before the first page loads.
     */
    String goTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_payism);

        payGlobalView = (WebView) findViewById(R.id.payism_web_view);
        aboutPayismMainLayout = (LinearLayout)findViewById(R.id.about_payism_main_layout);
        try {
            payGlobalView.setWebViewClient(new myWebClient());
            payGlobalView.getSettings().setJavaScriptEnabled(true);
            AppManager appManager = new AppManager(AboutPayismActivity.this);
            ApiUtils apiUtils = new ApiUtils();

            goTo = getIntent().getStringExtra("goTo");

            // Only "AKC" selects AIRLINE_KN_CENTER; any other value picks PAYISM_GLOBAL_URL. A
            // missing extra leaves goTo null, so this call throws, and the catch below only prints
            // the trace, leaving the page blank.
            if(goTo.equals("AKC")){
                goTo = apiUtils.AIRLINE_KN_CENTER;
            }else {
                goTo = apiUtils.PAYISM_GLOBAL_URL;
            }

            if (!appManager.isNetworkAvailable()) {
                showSnackBar(getString(R.string.activity_no_internet));
                return;
            }
            payGlobalView.loadUrl(goTo);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history first; only when there is no earlier page
        // does the key reach the activity and close it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && payGlobalView.canGoBack()) {
            payGlobalView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(aboutPayismMainLayout, message, Snackbar.LENGTH_SHORT);
        View sanckBarView = snackbar.getView();
        TextView textView = (TextView) sanckBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stay inside the target site; any other link closes the screen
            if (url.startsWith(goTo)) {
                view.loadUrl(url);
            } else {
                finish();
            }
            // Returning true stops the WebView from loading the link itself, so the loadUrl above
            // is the only load for allowed links.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
