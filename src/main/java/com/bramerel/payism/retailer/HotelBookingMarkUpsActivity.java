/*
 * Shows, sets and clears the retailer's hotel booking mark-up through WebServices calls, each run
 * as an AsyncTask that passes the user key and TPin from AppManager. onCreate wires the views,
 * builds the note bottom sheet, and then fetches the current mark-up if the network is up. The set
 * and clear tasks show loadingDialog, keep the server reply in a field, and sort it by prefix or
 * exact text. On a reply starting with 100 they call OyoGetCurrentMarkupSet, which strips that
 * code and parses the remaining JSON into the three show* text views. The spinner's selection
 * supplies marginType, which the set call sends.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelBookingMarkUpsActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "HotelBookingMarkUpsActivity";
    Button buttonSetMarkUp, buttonClearMarkUp;
    AppCompatSpinner markUpType;
    EditText margineValue;
    /**
     * Entry of R.array.selected_hotel_markup_value at the spinner's selected index. Each set
     * request sends it as the mark-up type, so that array needs an entry for every spinner
     * position.
     */
    String marginType;
    AppManager appManager;
    Context mContext;
    BottomSheetDialog bottomSheetMarkUpNote;
    TextView showmarkupTpye, showmarkupValue, showUpdatedOn;
    /**
     * Hold the last values parsed from the current mark-up reply. If a parse fails part way,
     * fields read before the failure keep their new values.
     */
    public String markupType;
    public String amount;
    public String DateUpdate;
    ImageView set_note;
    private LoadingDialog loadingDialog;
    LinearLayout mainLayout, past_mark_up_layout;
    Snackbar snackbar;
    /**
     * Fixed text that viewMarkNoteBottomDialog places into the bottom sheet's note view.
     */
    String setNoteText = "Mark-up values entered here are for each hotel selection and the added fare will be visible across the pages such as search results, booking page etc. However, at the booking page you can edit the prices,either increase or decrease, before confirming the booking details.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_booking_mark_ups);
        markUpType = findViewById(R.id.mark_up_type);
        Toolbar my_toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);
        showmarkupTpye = findViewById(R.id.showmarkupTpye);
        showmarkupValue = findViewById(R.id.showmarkupValue);
        showUpdatedOn = findViewById(R.id.showUpdatedOn);
        margineValue = findViewById(R.id.mark_up_value);
        buttonSetMarkUp = findViewById(R.id.button_set_mark_up);
        buttonClearMarkUp = findViewById(R.id.button_clear_mark_up);
        mainLayout = findViewById(R.id.activity_bus_ticket);
        set_note = findViewById(R.id.set_note);
        set_note.setOnClickListener(this);
        past_mark_up_layout = findViewById(R.id.past_mark_up_layout);
        mContext = getApplicationContext();
        // The sheet is built once here. set_note and the sheet's close icon only show and dismiss
        // this same instance, so it has to exist before either can be clicked.
        viewMarkNoteBottomDialog();
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);



        markUpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String[] retailer_margine_type = getResources().getStringArray(R.array.selected_hotel_markup_value);
                marginType = retailer_margine_type[position];
                Log.d("marginType", marginType);
                // Index 0 is treated as the fixed-amount type and every other index gets the
                // percentage hint. Reordering the spinner entries therefore changes which hint
                // appears.
                if (position == 0) {
                    margineValue.setHint(R.string.hintfixed_markupValue);
                } else {

                    margineValue.setHint(R.string.hintpercentage_markupValue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        buttonSetMarkUp.setOnClickListener(this);
        buttonClearMarkUp.setOnClickListener(this);


        // The fetch runs last because the task's onPreExecute shows loadingDialog and its reply
        // handler writes to the show* views, all assigned above. Without a network the snackbar
        // replaces the fetch, and the shown values stay as the layout sets them.
        if (appManager.isNetworkAvailable()) {
            OyoGetCurrentMarkupSet();
        } else
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_set_mark_up:
                // Only an exactly empty field is refused, so spaces or any other text are sent to
                // the server. The refusal message appends the current hint, so it matches the
                // fixed or percentage choice in the spinner.
                if (margineValue.getText().toString().equals("")) {
                    ShowSnackBar(getString(R.string.hint_margineValue) + " " + margineValue.getHint().toString());
                    return;
                } else {
                    SetRetailerMargin();
                }

                break;
            case R.id.button_clear_mark_up:
                ClearRetailerMargin();
                break;
            case R.id.set_note:
                if (!bottomSheetMarkUpNote.isShowing()) {
                    bottomSheetMarkUpNote.show();
                }
                break;

            // The close icon lives inside the bottom sheet, and viewMarkNoteBottomDialog routes
            // its clicks to this method.
            case R.id.close_mark_up_dialog:
                if (bottomSheetMarkUpNote.isShowing()) {
                    bottomSheetMarkUpNote.dismiss();
                }
                break;

        }
    }

    /**
     * Asks the server to remove this user's mark-up. On a 100 reply it first starts a refetch, so
     * the shown values follow the server, and then confirms with a snackbar.
     */
    private void ClearRetailerMargin() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    // The reply is kept in the task's own field and is not returned, so
                    // onPostExecute reads result and not s. An exception's text takes the reply's
                    // place and is shown as is unless it starts with one of the checked prefixes.
                    result = webServices.ClearMarkUp(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from ClearRetailerMargin : " + result);
                // A null reply only closes the loading dialog.
                if (result != null) {
                    // Replies starting with Error or COMMERROR end here with a message and
                    // without calling super.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("100")) {
                        OyoGetCurrentMarkupSet();
                        ShowSnackBar(getString(R.string.cleared_successfully));
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the spinner's marginType and the field text with the user key and TPin. Its reply
     * handling mirrors ClearRetailerMargin, except that a 100 reply carries a message after the
     * code.
     */
    public void SetRetailerMargin() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    result = webServices.OyoSetMarkUp(marginType, margineValue.getText().toString(), appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from SetRetailerMargin : " + result);
                if (result != null) {
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    } else if (result.startsWith("COMMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        return;
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("100")) {

                        // Drops the three-character 100 code so the rest can be shown; a reply of
                        // 100Saved shows Saved. The field is then emptied and the current mark-up
                        // is fetched again.
                        result = result.substring(3);

                        ShowSnackBar(result);
                        margineValue.setText("");
                        OyoGetCurrentMarkupSet();

                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }


    /**
     * Fetches the mark-up now in force. Unlike the set and clear tasks, its Error and COMMERROR
     * replies end with no snackbar, so a failed refresh leaves the previous values on screen.
     */
    private void OyoGetCurrentMarkupSet() {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            return;
        }
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    WebServices webServices = new WebServices(mContext);
                    result = webServices.OyoGetCurrentMarkupSet(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from OyoGetCurrentMarkupSet : " + result);
                if (result != null) {
                    if (result.startsWith("Error")) {
                        return;
                    } else if (result.startsWith("COMMERROR")) {
                        return;
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.startsWith("100")) {
                        // Strips the 100 code, and the remainder must be a JSON object; 100{...}
                        // becomes {...}.
                        result = result.substring(3);
                        GetJSONFromOyoGetCurrentMarkupSet(result);
                    } else {
                        ShowSnackBar(result);
                    }
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }

    /**
     * Reads markupType, amount and Updateon as strings. getString throws when a key is missing,
     * and the views are written only after all three reads succeed. A missing key therefore leaves
     * the screen unchanged, and the exception is only printed.
     */
    private void GetJSONFromOyoGetCurrentMarkupSet(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            markupType = jsonObject.getString("markupType");
            amount = jsonObject.getString("amount");
            DateUpdate = jsonObject.getString("Updateon");
            showmarkupTpye.setText(markupType);
            showmarkupValue.setText(amount);
            showUpdatedOn.setText(DateUpdate);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Inflates the note layout into a bottom sheet, fills it with setNoteText and routes its close
     * icon to onClick. Any exception is only printed.
     */
    private void viewMarkNoteBottomDialog() {
        try {
            bottomSheetMarkUpNote = new BottomSheetDialog(this);
            final View dialogLayout = getLayoutInflater().inflate(R.layout.bottom_set_markup_note, null);
            bottomSheetMarkUpNote.setContentView(dialogLayout);
            TextView markUpNote = dialogLayout.findViewById(R.id.markUpNote);
            ImageView close_mark_up_dialog = dialogLayout.findViewById(R.id.close_mark_up_dialog);
            close_mark_up_dialog.setOnClickListener(this);
            markUpNote.setText(setNoteText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Anchors on mainLayout and recolors the snackbar's text view to colorAccent. Each call
     * replaces the stored snackbar reference.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
