/*
 * Lets a user enter a lead id, fetch that lead's tracking status from a web service, and show the
 * returned fields in a panel. onCreate binds the views and listeners. The search button checks the
 * input and the network, then GetDetails runs the call on an AsyncTask and sorts the reply by its
 * text. A reply starting with "100" is passed to GetLeadsTrackingStatus, which parses the JSON
 * into the fields and text views. Messages go through ShowSnackBar onto mainLayout, so mainLayout
 * must be bound before any message is shown. The details panel starts hidden and is made visible
 * only by a "100" reply.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLoanLeadStausActivity extends AppCompatActivity {
    public Toolbar myToolbar;
    public Sql sql;
    public AppManager appManager;
    public ProgressBar mProgress;
    Context mContext;
    /**
     * Values of the last parsed lead, overwritten on each parse; they stay null until the first
     * reply is parsed.
     */
    String leadId,fullName,emailId,mobileNo,city,leadstate,updateon;
    public LoadingDialog loadingDialog;
    public Snackbar snackbar;
    public LinearLayout mainLayout;
    TextView showLeadId,showfullName,showemailId,showmobileNo,showCity,showLead_State,showUpdatedOn;
    private EditText editTextLead_id;
    private Button searchButton;
    LinearLayout leadDetails;



    /**
     * Log tag taken from the runtime class name; both log calls in GetDetails use it.
     */
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perloanlead_staus);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        mContext = getApplicationContext();
        mProgress = (ProgressBar) findViewById(R.id.movie_progress);

        // Built with the activity rather than the application context because it is shown as a
        // dialog window over this screen while the lookup runs.
        loadingDialog = new LoadingDialog(PersonalLoanLeadStausActivity.this, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(PersonalLoanLeadStausActivity.this);
        sql = new Sql(getApplicationContext());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(mContext);
        appManager.disableAutoFill(PersonalLoanLeadStausActivity.this);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        leadDetails = (LinearLayout) findViewById(R.id.leadDetails);
        // Hidden until a "100" reply arrives, so an empty panel is never shown on entry.
        leadDetails.setVisibility(View.GONE);

        showLeadId = (TextView) findViewById(R.id.showLeadId);
        showfullName = (TextView) findViewById(R.id.showfullName);
        showemailId = (TextView) findViewById(R.id.showemailId);
        showmobileNo = (TextView) findViewById(R.id.showmobileNo);
        showCity = (TextView) findViewById(R.id.showCity);
        showLead_State = (TextView) findViewById(R.id.showLead_State);
        showUpdatedOn = (TextView) findViewById(R.id.showUpdatedOn);

        editTextLead_id = (EditText) findViewById(R.id.Lead_id);
        searchButton = (Button) findViewById(R.id.show_trackStatus);

        editTextLead_id.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The keyboard is hidden when the text length becomes exactly six. Typing a
                // seventh character or deleting back below six does not hide it again, because
                // only length six matches.
                if ((editTextLead_id.getText().toString().length() == 6)) {
                    hideSoftKeyBoard();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text, then fewer than six characters (so "12345" gets
                // the valid-id hint), then network. Any input of six or more characters passes to
                // the search.
                if (editTextLead_id.getText().toString().equals("")) {
                    ShowSnackBar (getString(R.string.hintleadid_tocontinue));
                } else if (editTextLead_id.getText().toString().length() < 6) {
                    ShowSnackBar (getString(R.string.hintvalid_leadid_tocontinue));
                } else if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                } else {
                    hideSoftKeyBoard();
                    if (appManager.isNetworkAvailable())
                        GetDetails();
                    else
                        ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
            }
        });

    }

    /**
     * Runs one lookup per call on a new AsyncTask. The reply travels through the task's result
     * field instead of the return value.
     */
    private void GetDetails() {
        try {
            new AsyncTask<String, Integer, String>() {

                String result = "";
                String leadIdString;

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    // The id is read on the UI thread when the task starts, so later edits to the
                    // box do not change the request.
                    leadIdString = editTextLead_id.getText().toString();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        WebServices ws = new WebServices(getApplicationContext());
                        // The typed id is sent together with the user key and TPin held by
                        // appManager.
                        result = ws.GetLeadsTrackingStatus(leadIdString, appManager.getUserKey(), appManager.getTPin());

                    } catch (Exception e) {
                        // The exception text becomes the reply, so onPostExecute handles it like
                        // any other reply. It usually reaches the final branch that shows the text
                        // as is.
                        result = e.toString();
                    }
                    // onPostExecute ignores its parameter and reads the result field instead.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetLeadsTrackingStatus : " + result);
                    // Matching is case-sensitive, so "COMMERROR" is not caught by the "Error"
                    // prefix. Any reply that matches no branch is shown verbatim.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.hintlead_trackingstatus));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // strip the "100" success code before parsing the JSON payload
                        result = result.substring(3);
                        // The panel is shown before parsing; a malformed payload hides it again
                        // and shows a message instead.
                        leadDetails.setVisibility(View.VISIBLE);
                        // For example, the reply "100{...}" becomes "{...}" after substring(3) and
                        // is parsed here.
                        GetLeadsTrackingStatus(result);
                    } else {
                        ShowSnackBar(result);
                    }
                }
            }.execute();
        } catch (Exception ex) {
            Log.e(TAG, "error from GetLeadsTrackingStatus : " + ex.toString());
        }
    }

    /**
     * Each getString throws JSONException when its key is missing. If that happens partway
     * through, the fields already assigned keep their new values, but no text view has been
     * changed yet.
     */
    private void GetLeadsTrackingStatus(String result) {

        try {

            JSONObject jsonObject = new JSONObject(result);
            leadId = jsonObject.getString("leadId");
            fullName = jsonObject.getString("fullName");
            emailId = jsonObject.getString("emailId");
            mobileNo = jsonObject.getString("mobileNo");
            city = jsonObject.getString("city");
            leadstate = jsonObject.getString("leadstate");
            updateon = jsonObject.getString("updateon");

            // The text views are written only after all seven keys have been read, so a partial
            // payload never reaches the screen.
            showLeadId.setText(leadId);
            showfullName.setText(fullName);
            showemailId.setText(emailId);
            showmobileNo.setText(mobileNo);
            showCity.setText(city);
            showLead_State.setText(leadstate);
            showUpdatedOn.setText(updateon);

        } catch (JSONException ex) {
            ex.printStackTrace();
            // Hides the panel again and replaces it with the same message used for an "Error"
            // reply.
            leadDetails.setVisibility(View.GONE);
            ShowSnackBar(getString(R.string.hintlead_trackingstatus));
        }
    }

    /**
     * Uses the window token of the focused view. If no view has focus, nothing happens.
     */
    private void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        int id = item.getItemId();
        // The toolbar up arrow hides the keyboard first, then leaves the screen.
        if (id == android.R.id.home) {
            hideSoftKeyBoard();
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowSnackBar(String s) {

        // The snackbar is anchored to mainLayout and lasts LENGTH_LONG. Each call replaces the
        // reference stored in the snackbar field.
        snackbar = Snackbar.make(mainLayout, s, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Recolors the message by finding the snackbar's own text view through its snackbar_text
        // id.
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
