/*
 * Shows a web chat page inside a WebView. The page address is a fixed base plus the current user's
 * ID from AppManager as the Q query value. onCreate sets up JavaScript, the navigation client and
 * the file-chooser client, then loads the page half a second later. A loading dialog is shown at
 * each page start and dismissed when a page finishes. File picks requested by the page go out with
 * request code 101, and onActivityResult hands the chosen Uri back to whichever stored callback is
 * waiting.
 */
package com.bramerel.payism.retailer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.google.android.material.snackbar.Snackbar;

public class ChatActivity extends AppCompatActivity {
    private String TAG = "ChatActivity ";
    private LinearLayout mainLayout;
    /**
     * Base chat address; onCreate appends the query string to it, so it only holds the full
     * address after that step.
     */
    private String currentUrl = "https://www.chat-portal.example/OnlineChat/Chat.aspx";
    private WebView myWebView;
    private LoadingDialog loadingDialog;
    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(ChatActivity.this);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_bajaj_finance);
        myWebView = findViewById(R.id.webView);
        // Builds the final address, for example base + "?Q=" + the ID returned by
        // getBankitUserID().
        currentUrl += "?Q=" + appManager.getBankitUserID();

        // The load is posted with a 500 ms delay, so the JavaScript setting and both clients set
        // further down in onCreate are in place before the first request starts.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                myWebView.loadUrl(currentUrl);
            }
        }, 500);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // On its own, this client closes the loading dialog once progress reaches 100.
        myWebView.setWebChromeClient(new WebChromeClient() {
            //            Hide the wait dialog on page loading progressbar is 100
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    loadingDialog.dismiss();
                }
                super.onProgressChanged(view, progress);
            }
        });
        // Navigation client: shows the loading dialog when a page starts and checks the result
        // when it finishes.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            //            Loading new Url.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows is loaded in this same WebView; returning true tells
                // the WebView the navigation was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

//            Page loaded.

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page whose title contains "404" counts as a failed load: the WebView is hidden
                // and a snackbar is shown instead. The dialog is dismissed either way.
                String title = myWebView.getTitle();
                if (title != null && title.contains("404")) {
                    myWebView.setVisibility(View.GONE);
                    ShowSnackBar("Unable to load chat page.");
                }
                loadingDialog.dismiss();
                Log.i(TAG, "Page Finished ");
                super.onPageFinished(view, url);
            }
        });

        // The two openFileChooser overloads carry no @Override and keep a single-Uri callback.
        // onShowFileChooser keeps the Uri[] callback. All three start the picker with request code
        // 101.
        myWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Intent i = new Intent("android.intent.action.GET_CONTENT");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 101);
                Log.i("DEBUG", "Open file Chooser");
                mUploadMessage = uploadMsg;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 101);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback
                    <Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A still-pending single-Uri callback is answered with null before the new pick
                // starts, so the earlier request does not stay open.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                afterLolipop = filePathCallback;
                // The picker intent is built from the page's own chooser parameters rather than a
                // fixed image type.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 101);
                } catch (ActivityNotFoundException e) {
                    mUploadMessage = null;
                    Toast.makeText(ChatActivity.this, "Error", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        });
    }

    // Callbacks waiting for the picked file
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Holds the multi-file callback from onShowFileChooser until onActivityResult answers it.
     */
    private ValueCallback<Uri[]> afterLolipop;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The keyboard is hidden before finishing so it does not stay on screen after this
            // activity closes.
            hideSoftKeyBoard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * method used to show SnackBar
     * */
    private void ShowSnackBar(String message) {
        // The snackbar is anchored to mainLayout, and its text is recoloured with colorAccent.
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick is also delivered, so the page can open the chooser again
        if (requestCode == 101) {
            // Result is null when there is no intent or the pick was not RESULT_OK, so the
            // single-Uri callback receives null on cancel.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
            } else if (afterLolipop != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult turns the result code and intent into the Uri[] value for the page.
                // The field is cleared afterwards so a later result cannot answer the same request
                // twice.
                afterLolipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                afterLolipop = null;
            }
            // The single-Uri callback is cleared after every code-101 result, whichever branch
            // ran.
            mUploadMessage = null;
        }
    }

    private void hideSoftKeyBoard() {
        // Only when some view holds focus is there a window token to hide the keyboard from.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
