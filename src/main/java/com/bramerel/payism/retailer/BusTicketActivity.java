/*
 * Lets a retailer pick source and destination bus stations and a journey date, then opens
 * AvailableBusesActivity with the chosen names, station IDs and date as extras. On creation it
 * fetches the station list through WebServices in an AsyncTask. A response prefixed with "100" is
 * parsed as JSON into busStationsArrayList and into one adapter that both spinners share. Spinner
 * selections are mapped back to station IDs by name and kept in busStationID and destStationID,
 * which the search click compares before launching. The date field opens a picker bounded from now
 * to three months ahead, and two other links open the ticket view/cancel and markup screens.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusTicketActivity extends AppCompatActivity implements View.OnClickListener {
    public static String BroadCastAction = "com.bramerel.payism.retailer.BusTicketActivity";
    /**
     * Last picked day, month (zero-based, as Calendar uses) and year. They seed the date picker so
     * it reopens on the previous choice.
     */
    int dialogYear, dialogMonth, dialogDay;
    EditText dialogDate;
    /**
     * The IDs come from getBusStationID and are "-1" when a spinner name matches no loaded
     * station. journeyDate holds the dd/MM/yyyy text shown in dialogDate.
     */
    String busStationID, destStationID, journeyDate;
    ArrayAdapter<String> sourceAdapter;
    SearchableSpinner sourceSpinner, destSpinner;
    /**
     * Holds the name/ID pairs in the same order as the names added to sourceAdapter, so a selected
     * name can be resolved back to its ID.
     */
    ArrayList<BusStations> busStationsArrayList;
    Button buttonBusSearch;
    TextView ViewTicket, setMarkup;
    Context mContext;
    private String TAG = "BusTicketActivity ";
    private Toolbar myToolbar;
    private AppManager appManager;
    private Snackbar snackbar;
    private LoadingDialog loadingDialog;
    private Sql sql;
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_ticket);
        myToolbar = findViewById(R.id.my_toolbar);

        buttonBusSearch = findViewById(R.id.button_bus_search);
        ViewTicket = findViewById(R.id.ViewTicket);
        setMarkup = findViewById(R.id.set_markup);
        dialogDate = findViewById(R.id.dialog_date);

        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Application context, later passed to WebServices in the station fetch.
        mContext = getApplicationContext();
        mainLayout = findViewById(R.id.activity_bus_ticket);

        sourceSpinner = findViewById(R.id.source_spinner);
        destSpinner = findViewById(R.id.destination_spinner);


        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        sql = new Sql(getApplicationContext());
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        buttonBusSearch.setOnClickListener(this);
        ViewTicket.setOnClickListener(this);
        setMarkup.setOnClickListener(this);
        dialogDate.setOnClickListener(this);

        final Calendar c = Calendar.getInstance();
        dialogYear = c.get(Calendar.YEAR);
        dialogMonth = c.get(Calendar.MONTH);
        dialogDay = c.get(Calendar.DAY_OF_MONTH);
        // Defaults the journey date to today, so a search works without opening the picker.
        journeyDate = makeDate(dialogDay, dialogMonth, dialogYear);
        dialogDate.setText(journeyDate);


        // Create an ArrayAdapter with a default spinner layout
        sourceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                return v;
            }

            @Override
            public int getCount() {
                return (super.getCount());
            }

        };
        // Specify the layout to use when the list of choices appears
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        busStationsArrayList = new ArrayList<>();


        // Resolves the selected station name to its ID on each selection. The search compares and
        // sends the ID, not the name.
        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (sourceAdapter == null) {
                        return;
                    }
                    busStationID = getBusStationID(sourceSpinner.getSelectedItem().toString());

                    Log.d("bus_source_stationId", String.valueOf(busStationID + "," + sourceSpinner.getSelectedItem().toString()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same lookup for the destination. setSelection(1) after loading moves this spinner off
        // the first station, which the source spinner shows by default.
        destSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (sourceAdapter == null) {
                        return;
                    }
                    destStationID = getBusStationID(destSpinner.getSelectedItem().toString());
                    Log.d("bus_dest_StationId", String.valueOf(destStationID + "," + destSpinner.getSelectedItem().toString()));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Stations are fetched only when a network is available. Without one the spinners stay
        // empty and the search click stops at its null-selection check.
        if (appManager.isNetworkAvailable()) {
            GetAllStations();
        } else {
            ShowSnackBar("No any internet connection found!");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.button_bus_search:

                    // Empty spinners, as when stations never loaded, make the search do nothing
                    // visible beyond a log line.
                    if (destSpinner.getSelectedItem() == null || sourceSpinner.getSelectedItem() == null) {
                        Log.d(TAG, "source and dest is empty");
                        break;
                    }
                    // IDs are compared rather than names, so two different names that share an ID
                    // are also rejected.
                    if (busStationID.equals(destStationID)) {
                        ShowSnackBar("Source and Destination city cannot  be same.");
                        break;
                    }


                    if (dialogDate.getText().toString().equals("")) {
                        ShowSnackBar("Please Select Journey Date");
                    }
                    // The extras carry both display names, both IDs and the date text as
                    // dd/MM/yyyy.
                    Intent intent = new Intent(BusTicketActivity.this, AvailableBusesActivity.class);
                    intent.putExtra("sourceLocation", sourceSpinner.getSelectedItem().toString());
                    intent.putExtra("destLocation", destSpinner.getSelectedItem().toString());
                    intent.putExtra("sourceStationID", busStationID);
                    intent.putExtra("destStationID", destStationID);
                    intent.putExtra("journeyDate", dialogDate.getText().toString());
                    startActivity(intent);

                    break;
                case R.id.ViewTicket:
                    Intent view_ticket = new Intent(BusTicketActivity.this, BusTicketViewOrCancelActivity.class);
                    startActivity(view_ticket);
                    break;

                case R.id.dialog_date:

                    try {

                        // The listener writes back both the formatted text and the three date
                        // fields, so the next opening of the picker starts on this date.
                        DatePickerFragmentDialog datePickerFragmentDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                                journeyDate = makeDate(dayOfMonth, monthOfYear, year);
                                dialogYear = year;
                                dialogMonth = monthOfYear;
                                dialogDay = dayOfMonth;
                                dialogDate.setText(journeyDate);
                            }
                        }, dialogYear, dialogMonth, dialogDay);
                        // The bounds run from the current moment to the date maxJourneyDate
                        // computes from today's year, month and day.
                        datePickerFragmentDialog.setMinDate(Calendar.getInstance());
                        Calendar calendar = Calendar.getInstance();
                        datePickerFragmentDialog.setMaxDate(maxJourneyDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                        datePickerFragmentDialog.autoDismiss(true);
                        datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.set_markup:
                    startActivity(new Intent(BusTicketActivity.this, BusBookingMarkUpsActivity.class));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search by exact, case-sensitive name. When names repeat the first match wins, and
     * "-1" comes back when none matches, including before the list is loaded.
     */
    private String getBusStationID(String s) {
        for (int i = 0; i < busStationsArrayList.size(); i++) {
            if (busStationsArrayList.get(i).getStationName().equals(s)) {
                return busStationsArrayList.get(i).getStationId();
            }
        }
        return "-1";
    }

    private void GetAllStations() {
        sourceSpinner.setTitle("Select Source");
        destSpinner.setTitle("Select Destination");

        // The response is kept in the task's result field rather than passed through the return
        // value: doInBackground returns null and onPostExecute reads the field.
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
                    result = new WebServices(mContext).AbhiBusGetAllStations(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    // A thrown exception becomes its toString text, which starts with the
                    // exception's class name. So it matches none of the checks below and ends in
                    // the "Bus services are Not found" message.
                    result = e.toString();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String u) {
                loadingDialog.dismiss();

                Log.e(TAG, "Result from GetAllStations : " + result);

                // Checks run in order. Responses starting with Error or COMMERROR end silently,
                // and the two exact error texts are shown as they are. Only a "100" prefix counts
                // as success.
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

                if (result.startsWith("100")) {
                    // Drops the three-character status code, so "100{...}" leaves just the JSON
                    // object text for parsing.
                    result = result.substring(3);
                    GetJSONFromAllStations(result);
                } else {
                    ShowSnackBar("Bus services are Not found");
                    super.onPostExecute(u);
                }
            }
        }.execute();
    }

    private void GetJSONFromAllStations(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws JSONException on a missing key, so a response lacking status or
            // stations lands in the catch and shows no message. Only a status of exactly "success"
            // fills the lists.
            if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("success") && jsonObject.getString("stations") != null) {
                // Reading stations with getString and parsing again accepts either a nested JSON
                // array or a string holding one.
                JSONArray stationsArray = new JSONArray(jsonObject.getString("stations"));
                for (int i = 0; i < stationsArray.length(); i++) {
                    JSONObject jsonObject1 = stationsArray.getJSONObject(i);
                    BusStations busStations = new BusStations();
                    busStations.setStationId(jsonObject1.getString("Source_ID"));
                    busStations.setStationName(jsonObject1.getString("Station_Name"));


                    // Each station is appended to both the model list and the adapter in the same
                    // order, without clearing earlier entries.
                    busStationsArrayList.add(busStations);
                    sourceAdapter.add(busStations.getStationName());
                }

                sourceSpinner.setAdapter(sourceAdapter);
                // Both spinners share this adapter, so they list the same stations.
                destSpinner.setAdapter(sourceAdapter);
                sourceAdapter.notifyDataSetChanged();
                destSpinner.setSelection(1);
            } else {
                ShowSnackBar("Bus services are Not found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow hides the keyboard and closes this screen.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void broadcastMainActivity() {
        // Sends a broadcast on RetailerMainActivity's action with the flag
        // "refreshBalanceAndCharts". How the flag is handled is up to the receiver.
        Intent sendFlightDataIntent = new Intent(RetailerMainActivity.BroadCastAction);
        sendFlightDataIntent.putExtra("flag", "refreshBalanceAndCharts");
        sendBroadcast(sendFlightDataIntent);
    }

    private void ShowSnackBar(String message) {
        // Anchored to mainLayout. The message is recoloured by reaching the Material snackbar_text
        // view.
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void hideSoftKeyBoard() {
        // Acts only when some view has focus, because the keyboard is hidden through that view's
        // window token.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Today's day, the month plus three and the year are set on a lenient Calendar, which rolls
     * the month over: month index 10 plus 3 is 13, read as index 1 of the next year. A day past
     * the end of the target month overflows into the following month. Time-of-day fields keep the
     * current time.
     */
    private Calendar maxJourneyDate(int year, int month, int day) {
        Calendar journeyMaxDate = Calendar.getInstance();
        journeyMaxDate.set(Calendar.DAY_OF_MONTH, day);
        journeyMaxDate.set(Calendar.MONTH, (month + 3));
        journeyMaxDate.set(Calendar.YEAR, year);

        return journeyMaxDate;

    }

    private static String makeDate(int day, int month, int year) {
        // The month arrives zero-based, hence the +1. Day 5 and month 2 give "05/03/" followed by
        // the year, which %02d leaves whole at four digits.
        return String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + String.format("%02d", year);
    }

    /**
     * Plain name/ID holder, filled from the Station_Name and Source_ID JSON fields.
     */
    private class BusStations {
        String stationId, stationName;

        public BusStations() {
        }

        public String getStationId() {
            return stationId;
        }

        public void setStationId(String stationId) {
            this.stationId = stationId;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }
    }
}
