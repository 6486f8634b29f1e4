/*
 * Lets a retailer view and set a mark-up for bus bookings. A spinner picks the mark-up type, an
 * edit field takes the value, and a button sends both to the web service. onCreate wires the views
 * and at once loads the current mark-up through GetMarginDetails; a successful SetRetailerMargin
 * clears the field and reloads it. Both calls run as AsyncTasks that share the loading dialog,
 * keep the raw reply in a field, and branch on its prefix in onPostExecute, where a "100" prefix
 * marks success. A bottom sheet built once in onCreate shows a fixed note about mark-ups.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class BusBookingMarkUpsActivity extends AppCompatActivity implements View.OnClickListener, ConfirmStatus.MakeDialogListener {

    String TAG = "BusBookingMarkUpsActivity";
    Context mContext;
    EditText margineValue;
    /**
     * Code sent to the server for the chosen type, taken from apiUtils.selected_markup_value at
     * the index of the selected spinner item; it stays null until the spinner reports its first
     * selection.
     */
    String marginType;
    Button buttonSetMarkUp;
    Snackbar snackbar;

    AppCompatSpinner markUpType;
    private LoadingDialog loadingDialog;
    LinearLayout mainLayout;
    TextView pastMarkupFor, pastMarkupType, pastMarkupValue, pastUpdatedOn;
    LinearLayout past_mark_up_layout;
    AppManager appManager;

    ImageView set_note;
    BottomSheetDialog bottomSheetMarkUpNote;
    String htmlText = " %s ";
    /**
     * Text placed in the bottom sheet by viewMarkNoteBottomDialog.
     */
    String setNoteText = "Mark-up values entered here are for each seat selection and the added fare will be visible across the pages such as search results, booking page etc. However, at the booking page you can edit the prices,either increase or decrease, before confirming the ticket details.";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_ticket_margin);
        markUpType = findViewById(R.id.mark_up_type);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        margineValue = findViewById(R.id.mark_up_value);
        buttonSetMarkUp = findViewById(R.id.button_set_mark_up);

        pastMarkupFor = findViewById(R.id.past_markup_for);
        pastMarkupType = findViewById(R.id.past_markup_type);
        pastMarkupValue = findViewById(R.id.past_markup_value);
        pastUpdatedOn = findViewById(R.id.past_updated_on);
        mainLayout = findViewById(R.id.activity_bus_ticket);
        past_mark_up_layout = findViewById(R.id.past_mark_up_layout);
        set_note = findViewById(R.id.set_note);
        // Past mark-up details stay hidden until they are loaded
        past_mark_up_layout.setVisibility(View.GONE);

        set_note.setOnClickListener(this);
        buttonSetMarkUp.setOnClickListener(this);
        // The application context feeds AppManager, WebServices and the snackbar colour, while
        // dialogs are built with the activity itself.
        mContext = getApplicationContext();
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(this);
        setSupportActionBar(toolbar);

        // The sheet is built here, before any click can reach onClick, because the set_note and
        // close cases call methods on bottomSheetMarkUpNote directly.
        viewMarkNoteBottomDialog();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        ApiUtils apiUtils = new ApiUtils();


        ArrayAdapter<String> conditionAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Labels come from apiUtils.select_markup, while the listener reads codes from
        // apiUtils.selected_markup_value by the same position, so the two arrays must stay in the
        // same order.
        conditionAdapter.addAll(apiUtils.select_markup);
        markUpType.setAdapter(conditionAdapter);
        markUpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                String[] selected_markup_value = apiUtils.selected_markup_value;
                marginType = selected_markup_value[position];
                Log.d("marginType", marginType);
                // Position 0 is treated as the fixed mark-up and every other position as a
                // percentage; only the hint changes here, and that hint is reused in the
                // empty-field prompt.
                if (position == 0) {
                    margineValue.setHint("Fixed Markup Value");
                } else {
                    margineValue.setHint("Percentage(%) Markup Value");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Loads the stored mark-up so the past mark-up panel can be filled when the screen opens.
        GetMarginDetails();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_set_mark_up:
                // An empty field stops the request with a prompt built from the current hint, e.g.
                // "Please Enter Fixed Markup Value"; any other text is sent as typed.
                if (margineValue.getText().toString().equals("")) {
                    ShowSnackBar("Please Enter" + " " + margineValue.getHint().toString());
                    return;
                }
                SetRetailerMargin();
                break;
            case R.id.set_note:
                if (!bottomSheetMarkUpNote.isShowing()) {

                    bottomSheetMarkUpNote.show();
                }
                break;
            // The close icon inside the bottom sheet also routes here, because
            // viewMarkNoteBottomDialog registers this activity as its listener.
            case R.id.close_mark_up_dialog:
                if (bottomSheetMarkUpNote.isShowing()) {
                    bottomSheetMarkUpNote.dismiss();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            //code to add function of back button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void SetRetailerMargin() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
            return;
        }
        // The reply travels in the result field rather than the return value; doInBackground
        // returns null, so onPostExecute ignores its parameter s.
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
                    WebServices ws = new WebServices(mContext);
                    result = ws.AbhiBusSetRetailerMargin(appManager.getUserKey(), appManager.getTPin(), marginType, margineValue.getText().toString());

                } catch (Exception e) {
                    // A thrown exception becomes its toString text, which falls through the checks
                    // below to the final snackbar unless it matches one of the prefixes.
                    result = e.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from SetRetailerMargin : " + result);
                // Replies starting with "Error" or "COMMERROR" end silently after logging; only
                // the exact texts "Invalid Input" and "Invalid TPin" produce a message.
                if (result == null || result.startsWith("Error")) {
                    return;
                }
                if (result.startsWith("COMMERROR")) {
                    return;
                }
                if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                    return;
                }
                if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                    return;
                }
                // A "100" prefix means success and the rest is the message, e.g. "100Mark-up
                // updated" shows "Mark-up updated"; the field is cleared and the details are
                // reloaded so the past panel shows the new value.
                if (result.startsWith("100")) {
                    result = result.substring(3);
                    ShowSnackBar(result);
                    margineValue.setText("");
                    GetMarginDetails();
                    return;
                }

                // Any other reply is shown to the user verbatim.
                ShowSnackBar(result);

                super.onPostExecute(s);
            }
        }.execute();
    }

    private void GetMarginDetails() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
            return;
        }
        // Same flow as SetRetailerMargin, except that a success reply carries JSON instead of a
        // message.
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
                    WebServices ws = new WebServices(mContext);
                    result = ws.AbhiBusGetMarginDetails(appManager.getUserKey(), appManager.getTPin());

                } catch (Exception e) {
                    result = e.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from MarginDetails : " + result);
                if (result == null || result.startsWith("Error")) {
                    return;
                }
                if (result.startsWith("COMMERROR")) {
                    return;
                }
                if (result.equals("Invalid Input")) {
                    ShowSnackBar("Invalid Input");
                    return;
                }
                if (result.equals("Invalid TPin")) {
                    ShowSnackBar("Invalid TPin");
                    return;
                }
                // After removing "100", the remainder is handed to marginDetailsJSON, which
                // decides whether the past panel is shown.
                if (result.startsWith("100")) {
                    result = result.substring(3);
                    marginDetailsJSON(result);
                    return;
                }
                // Any reply not matched above hides the past panel, so stale values are not left
                // on screen.
                past_mark_up_layout.setVisibility(View.GONE);

                ShowSnackBar(result);

                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Expects the keys margineType, margineValue and description, plus lastUpdatedDate when a
     * mark-up exists; a missing key throws JSONException, which is only printed, leaving the panel
     * as it was. The local margineValue shadows the EditText field inside this method.
     */
    private void marginDetailsJSON(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String margineType = jsonObject.getString("margineType");
            String margineValue = jsonObject.getString("margineValue");
            String description = jsonObject.getString("description");
            // A type of "-1" means no mark-up is stored, so the panel is hidden and the server's
            // description is shown instead.
            if (margineType.equals("-1")) {
                past_mark_up_layout.setVisibility(View.GONE);

                ShowSnackBar(description);
                return;
            }

            String last_updated_date = jsonObject.getString("lastUpdatedDate");
            past_mark_up_layout.setVisibility(View.VISIBLE);

            pastMarkupFor.setText(getString(R.string.bus_booking));
            // "F" is displayed as a fixed amount prefixed with R.string.rs, and any other code as
            // a percentage. Both are rounded to whole numbers with Math.round, so "12.6" shows as
            // 13 and "12.4" as 12.
            if (margineType.equals("F")) {
                pastMarkupType.setText("Fixed");
                if (margineValue != null) {
                    pastMarkupValue.setText(String.valueOf(getString(R.string.rs) + ' ' + Math.round(Double.parseDouble(margineValue))));
                }
            } else {
                pastMarkupType.setText("Percentage");
                if (margineValue != null) {
                    pastMarkupValue.setText(String.valueOf(Math.round(Double.parseDouble(margineValue))) + " " + "%");
                }
            }
            pastUpdatedOn.setText(last_updated_date);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Each call makes a fresh long snackbar anchored to mainLayout, with its text coloured
     * colorAccent, and replaces the snackbar field.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Callback from ConfirmStatus.MakeDialogListener; success closes the activity, and failure
     * does nothing.
     */
    @Override
    public void OnSuccessListener() {
        finish();
    }

    @Override
    public void OnFailureListener() {

    }

    /**
     * Inflates the note layout once and sets the fixed note text; if building the sheet fails, the
     * exception is only printed.
     */
    private void viewMarkNoteBottomDialog() {
        try {
            bottomSheetMarkUpNote = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_set_markup_note, null);
            bottomSheetMarkUpNote.setContentView(sheetView);

            TextView mark_up_note = sheetView.findViewById(R.id.markUpNote);
            ImageView close_button = sheetView.findViewById(R.id.close_mark_up_dialog);
            close_button.setOnClickListener(this);
            mark_up_note.setText(setNoteText);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
