/*
 * Fetches the current user's collect details from the server and shows them as a QR image with a
 * name and the VPA value. onCreate binds the views and then, one second later on the main-thread
 * Handler, calls getEcpasCollect. That method runs the web-service call on a background AsyncTask.
 * On the UI thread, a reply starting with "100" is parsed by getDataFromJSON, which renders the
 * QRCODESVG markup in the WebView and swaps the generating layout for the scan layout; any other
 * reply goes into qr_mg.
 */
package com.bramerel.payism.retailer;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;

import org.json.JSONObject;

public class EcapsCollectActivity extends AppCompatActivity {

    private Sql sql;
    private AppManager appManager;
    private LoadingDialog loadingDialog;
    private String TAG = "EcapsCollectActivity ";

    private ImageView qr_imageview;
    private LinearLayout generate_qr_layout;
    private TextView qr_mg;
    private ConstraintLayout scanLayout;
    private TextView textView, textView1;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread and may touch views; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ecaps_collect);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        this.setTitle(R.string.title_activity_retailer_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        loadingDialog = new LoadingDialog(EcapsCollectActivity.this, R.style.ThemeDialogCustom);
        appManager.disableAutoFill(EcapsCollectActivity.this);
        sql = new Sql(getApplicationContext());
        myWebView = (WebView) findViewById(R.id.webView);
        qr_mg = findViewById(R.id.qr_mg);
        generate_qr_layout = findViewById(R.id.generate_qr_layout);
        scanLayout = findViewById(R.id.scanLayout);
        textView = findViewById(R.id.textView);
        textView1 = findViewById(R.id.textView1);

        // The one-second delay runs after onCreate has bound every view that the fetch and its
        // result handling use.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getEcpasCollect();
            }
        }, 1000);


    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable and message, so a delayed fetch is dropped
        // if the activity closes within that first second.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private WebView myWebView;
    private void getEcpasCollect() {
        // A one-element array lets the anonymous task write the reply in doInBackground and read
        // it in onPostExecute; doInBackground returns null, so s is unused.
        final String[] result = new String[1];
        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(EcapsCollectActivity.this.getApplicationContext());
                    result[0] = webServices.EcapsCollectGetVPA(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    // Exception text neither starts with "100" nor equals "COMMERROR", so it falls
                    // through to the last branch and is shown in qr_mg.
                    result[0] = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from getEcpasCollect : " + result[0]);
                // For example, a reply "100{...}" passes, and substring(3) strips the
                // three-character status, leaving the JSON "{...}".
                if (result[0].startsWith("100")) {
                    result[0] = result[0].substring(3);
                    // Below KitKat a successful reply updates nothing on screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getDataFromJSON(result[0]);
                    }
                } else if (result[0].equals("COMMERROR")) {
                    qr_mg.setText("Communication Error, Please try again later.");
                } else {
                    qr_mg.setText(result[0]);
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void getDataFromJSON(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String QRCODESVG = jsonObject.getString("QRCODESVG");

            // The markup is wrapped in a div and loaded as UTF-8 HTML with no base URL.
            myWebView.loadDataWithBaseURL(null, "<div>" + QRCODESVG + "</div>", "text/html", "UTF-8", null);
            generate_qr_layout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.VISIBLE);

            textView.setText(appManager.getName());
            textView1.setText(jsonObject.getString("VPA"));

            Log.e(TAG, "getDataFromJSON: " + appManager.getName());

        } catch (Exception e) {
            // getString throws when a key is missing. If "VPA" is the missing key, the layouts
            // have already been swapped by this point; if "QRCODESVG" is missing, they stay as
            // they were.
            qr_mg.setText("Unable to get details.");
            Log.e(TAG, "getDataFromJSON: ERROR: " + e.toString());
        }
    }


}
