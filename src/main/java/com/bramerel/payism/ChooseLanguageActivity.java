/*
 * Lets the user pick an app language from a spinner, then routes them into the app after two
 * server checks. Each spinner selection maps its index to a language code, applies it through
 * LocaleHelper and wires the ViewDetails button. Tapping that button with a network present starts
 * a chain of AsyncTasks: GetAllProducts stores the product list in AppManager.Products, then
 * checkPrivacyPolicy either opens the terms screen or calls switchActivity, which picks a home
 * screen from KYC state and role. Each task keeps the server reply in a result field set on the
 * background thread and read in onPostExecute.
 */
package com.bramerel.payism;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.payism.app.ApiUtils;
import com.bramerel.payism.app.LocaleHelper;
import com.bramerel.payism.distributor.DistMainActivity;
import com.bramerel.payism.retailer.AddRetailerDetailsActivity;
import com.bramerel.payism.retailer.RetailerMainActivity;
import com.bramerel.payism.superdist.SuperDistMainActivity;
import com.google.android.material.snackbar.Snackbar;

public class ChooseLanguageActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    Spinner spinnerctrl;
    private String TAG = "ChooseLanguageActivity ";
    AppManager appManager;
    private LoadingDialog loadingDialog;
    Sql sql;
    LinearLayout mainLayout;
    Context mContext;
    ApiUtils apiUtils;
    TextView ViewDetails;
    private Snackbar snackbar;
    /**
     * Set by switchActivity just before the distributor kit check starts and never cleared here,
     * so checkPrivacyPolicy leaves finishing the activity to that task.
     */
    private boolean kitCheckPending;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Each time the activity attaches, its base context is passed through
        // LocaleHelper.onAttach with "en", before any spinner choice is applied.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    Spinner multiLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_multi_language);
        // Any exception during setup is only printed; the activity stays on screen with whatever
        // fields were assigned before the failure.
        try {
            appManager = new AppManager(getApplicationContext());
            mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
            sql = new Sql(getApplicationContext());
            mContext = getApplicationContext();
            loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
            apiUtils = new ApiUtils();
            multiLanguage = findViewById(R.id.language);

            // Both overrides only delegate to ArrayAdapter, so the rows and the count come
            // straight from the items added below.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    return view;
                }

                @Override
                public int getCount() {
                    return super.getCount();
                }

            };
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            multiLanguage.setAdapter(arrayAdapter);

            // The listener maps by index, not by text, so the order of apiUtils.languages must
            // match the switch cases: position 2 must be Hindi for "hi" to be applied.
            arrayAdapter.addAll(apiUtils.languages);

            multiLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The keyboard is hidden first; the switch then turns the position into a
                    // language code and shows a toast naming it. A position above 8 matches no
                    // case and changes nothing.
                    appManager.hideSoftKeyBoard(ChooseLanguageActivity.this);
                    switch (position) {
                        case 0: //"English"
                            setLocale("en");
                            appManager.showToast("You have selected English");
                            break;
                        case 1: //"Gujarati"
                            setLocale("gu");
                            appManager.showToast("You have selected Gujarati");
                            break;
                        case 2: //"Hindi"
                            setLocale("hi");
                            appManager.showToast("You have selected Hindi");
                            break;
                        case 3: //"Kannada"
                            setLocale("kn");
                            appManager.showToast("You have selected Kannada");
                            break;
                        case 4: //"Malayalam"
                            setLocale("ml");
                            appManager.showToast("You have selected Malayalam");
                            break;
                        case 5: //"Marathi"
                            setLocale("mr");
                            appManager.showToast("You have selected Marathi");
                            break;
                        case 6: //"Tamil"
                            setLocale("ta");
                            appManager.showToast("You have selected Tamil");
                            break;
                        case 7: //"Telugu"
                            setLocale("te");
                            appManager.showToast("You have selected Telugu");
                            break;
                        case 8: //"Punjabi"
                            setLocale("pa");
                            appManager.showToast("You have selected Punjabi");
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LocaleHelper.setLocale returns a context for the chosen language, whose resources are then
     * refreshed.
     */
    private void setLocale(String lang) {
        Context context = LocaleHelper.setLocale(ChooseLanguageActivity.this, lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // Writes that context's configuration back into its own resources with the current display
        // metrics, so lookups through those resources use the new locale.
        res.updateConfiguration(conf, dm);
        // The ViewDetails button gets its click listener only here, so it does nothing until the
        // spinner has reported a selection; each later selection sets the same listener again.
        ViewDetails = findViewById(R.id.ViewDetails);
        ViewDetails.setOnClickListener(ChooseLanguageActivity.this);
    }

    /**
     * Lowercases the role and maps it to a code: "SuperDistributor" becomes "superdistributor" and
     * code 2, which opens SuperDistMainActivity. Any other role keeps -1 and starts nothing.
     */
    private void switchActivity(String role) {
        int role_code=-1;
        switch(role.toLowerCase()){
            case "retailer":
                role_code=0;
                break;
            case "distributor":
                role_code=1;
                break;
            case "superdistributor":
                role_code=2;
                break;

        }
        // The KYC check comes before the role: while getIsUpdatedKYC is false, every role, unknown
        // ones included, is sent to AddRetailerDetailsActivity.
        if (!appManager.getIsUpdatedKYC()) {
            startActivity(new Intent(this, AddRetailerDetailsActivity.class));
            return;
        }
        switch (role_code) {
            case 0:
                startActivity(new Intent(this, RetailerMainActivity.class));
                break;
            case 1:
                // Must be set before this method returns, because checkPrivacyPolicy reads the
                // flag right after calling switchActivity to decide whether to finish.
                kitCheckPending = true;
                new distributorBuyKitCheck().execute();
                break;
            case 2:
                startActivity(new Intent(this, SuperDistMainActivity.class));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ViewDetails:
                // Without a network the fetch is skipped and only a toast is shown, so the user
                // stays on this screen.
                if (!appManager.isNetworkAvailable()) {
                    showToast(getString(R.string.No_any_internet_connection_found));
                } else {

                    GetAllProducts();
                }

                break;
        }
    }

    /**
     * Fetches the product list with the stored user key and TPin, and goes on to the
     * privacy-policy check only on a usable reply.
     */
    private void GetAllProducts() {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(getApplicationContext()).
                            GetAllProducts(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                // Returns null; the reply reaches onPostExecute through the result field, which
                // holds the exception text if the call threw.
                return null;
            }

            @Override
            protected void onPostExecute(String x) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetAllProducts : " + result);
                // Cleared before the checks, so any failed fetch leaves AppManager.Products empty
                // instead of keeping an older list.
                AppManager.Products = "";
                // Checked in order: "Error…" gives the no-internet toast, "-1" a generic failure,
                // "Invalid TPin" is shown as it is, and "COMMERROR…" the server-communication
                // message. Any other reply is stored as the product list and starts the privacy
                // check.
                if (result.startsWith("Error")) {
                    showToast(getString(R.string.No_any_internet_connection_found));
                } else if (result.equals("-1")) {
                    showToast("Unable to get data.");
                } else if (result.equals("Invalid TPin")) {
                    showToast(result);
                } else if (result.startsWith("COMMERROR")) {
                    showToast(getString(R.string.Unable_to_communicate_with_server));
                } else {
                    AppManager.Products = result;

                    checkPrivacyPolicy();
                }
                super.onPostExecute(x);
            }
        }.execute();
    }

    private void checkPrivacyPolicy() {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    result = new WebServices(getApplicationContext()).
                            CheckPrivacyPolicy(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String x) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from checkPrivacyPolicy : " + result);
                // A reply of "0" opens TermsAndConditionActivity; any other reply, including
                // exception text, goes on to the role-based home screen.
                if (result.equals("0")) {
                    startActivity(new Intent(ChooseLanguageActivity.this,
                            TermsAndConditionActivity.class));
                } else {
                    switchActivity(appManager.getUserRole());
                }
                // Called on both paths, so Back never returns to the language picker. While the
                // kit check runs, the kit-check task finishes the activity instead.
                if (!kitCheckPending) {
                    finish();
                }
                super.onPostExecute(x);
            }
        }.execute();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Runs only for distributors: it stores the kit-purchase reply through setDrCanBuyKits and
     * then opens DistMainActivity.
     */
    private class distributorBuyKitCheck extends AsyncTask<String, Integer, String> {

        String result;

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                result = new WebServices(getApplicationContext()).
                        DistributorBuyKitCheck(appManager.getUserKey(), appManager.getTPin());

            } catch (Exception e) {
                result = e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String x) {
            loadingDialog.dismiss();
            Log.i(TAG, "Result from Distributor BuyKitCheck " + result);
            // The raw reply is stored whatever it holds, exception text included, and
            // DistMainActivity is opened in every case.
            appManager.setDrCanBuyKits(result);
            startActivity(new Intent(ChooseLanguageActivity.this,
                    DistMainActivity.class));
            // Finishes here because checkPrivacyPolicy skipped its own finish() while
            // kitCheckPending was set.
            finish();

            super.onPostExecute(x);
        }

    }
}
