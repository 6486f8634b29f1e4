/*
 * Builds a flight search form where the user picks a source and destination station, a journey
 * date, passenger counts, a cabin class and a direct-flights option, then opens
 * AvailableFlightsActivity with those choices. On creation, when the network is available, it
 * parses an embedded station list and makes its first two entries the default source and
 * destination. Station changes come back through a non-exported broadcast receiver that is
 * registered in onCreate and unregistered in onDestroy. Journey date, station and passenger state
 * is kept in activity fields that the click handlers update and SearchForFlight reads.
 */
package com.bramerel.payism.retailer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AboutPayismActivity;
import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightBookingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The same action string is used to register the receiver and is checked again in onReceive,
     * so senders of station picks must use exactly this value.
     */
    public static String BroadCastAction = "com.bramerel.payism.retailer.FlightStationsActivity";
    DatePickerFragmentDialog CheckInDatePicker;
    LoadingDialog loadingDialog;
    Context mContext;
    TextView sourceStation, destStation,
            decreaseAdult, textNoOfAdults, increaseAdult,
            decreaseChild, textNoOfChild, increaseChild,
            decreaseInfants, textNoOfInfants, increaseInfants,
            journeyDate, knowledgeCenter, ViewDetails, setMarkup;

    AppCompatCheckBox showDirectFlights;
    AppCompatSpinner flightTimeSpinner, classTypeSpinner;
    LinearLayout mainLayout, dest_linear_layout, source_linear_layout;
    Button search;
    private String TAG = getClass().getSimpleName();
    private AppManager appManager;
    /**
     * Month is zero-based, as Calendar returns it; makeDate adds one only for display.
     */
    int mCheckinDay, mCheckinMonth, mCheckinYear;
    /**
     * Boxed counters start at one adult and no children or infants; totalMembers is recalculated
     * from the three counts on every button press rather than kept up to date.
     */
    Integer noOfAdults = 1, noOfChild = 0, noOfInfants = 0, totalMembers = 0;

    /**
     * Order matters: the class spinner's getView indexes this array by position, and the selected
     * entry's text is passed on as the class type.
     */
    String[] classTypes = {
            "All",
            "Economy",
            "Premium Economy", 
            "Business", 
            "Premium Business", 
            "First"};
    /**
     * Indexed by position in the flight-time spinner's getView, so its order must match the order
     * of the entries added to that adapter.
     */
    String[] flightTimings = {
            "Any Time", 
            "Morning Flights", 
            "Afternoon Flights", 
            "Evening Flights", 
            "Night Flights"};

    /**
     * InIt must run first because makeDate, the adapters and GetJSONFromAllStations all use
     * appManager and the views that InIt binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_booking_activity);
        InIt();

        // The date defaults to today, which is also the earliest date the picker allows.
        Calendar c = Calendar.getInstance();
        mCheckinYear = c.get(Calendar.YEAR);
        mCheckinMonth = c.get(Calendar.MONTH);
        mCheckinDay = c.get(Calendar.DAY_OF_MONTH);
        makeDate(mCheckinDay, mCheckinMonth, mCheckinYear);

        textNoOfAdults.setText(String.valueOf(noOfAdults));

        // getView ignores the simple_spinner_item layout and reuses or creates a plain TextView
        // that shows a black "Class Type" label above the selected class in blue; the dropdown
        // rows still use the standard layout set below.
        ArrayAdapter<String> metalTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView grid;
                if (convertView == null) {
                    grid = new TextView(getContext());
                } else {
                    grid = (TextView) convertView;
                }

                grid.setTextSize(14);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8, 0, 0, 0);
                grid.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                // The text comes from classTypes[position], not from the adapter item, so the
                // array and the adapter contents must hold the same entries in the same order.
                grid.setText(Html.fromHtml("Class Type <br/>" + appManager.getColoredSpanned(classTypes[position], "#2196F3")));
                return grid;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        metalTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classTypeSpinner.setAdapter(metalTypeAdapter);
        // Items are added after setAdapter; notifyDataSetChanged makes the spinner redraw with the
        // six class entries.
        metalTypeAdapter.addAll(classTypes);
        metalTypeAdapter.notifyDataSetChanged();

        // Same pattern as the class spinner, with a "Flight Time" label and the text taken from
        // flightTimings by position.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView grid;
                if (convertView == null) {
                    grid = new TextView(getContext());
                } else {
                    grid = (TextView) convertView;
                }

                grid.setTextSize(14);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(8, 0, 0, 0);
                grid.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                grid.setText(Html.fromHtml("Flight Time <br/>" + appManager.getColoredSpanned(flightTimings[position], "#2196F3")));
                return grid;
            }

            @Override
            public int getCount() {
                return super.getCount();
            }
        };
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        flightTimeSpinner.setAdapter(categoryAdapter);
        categoryAdapter.addAll(flightTimings);
        categoryAdapter.notifyDataSetChanged();

        // Offline, no defaults are set: flightStations and flightFromID stay null, so the station
        // pickers do nothing and Search only shows the connection message.
        if (appManager.isNetworkAvailable()) {
            GetJSONFromAllStations(json);
        } else {
            ShowSnackBar("No any internet connection found!");
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app; onDestroy
        // must unregister this same receiver instance.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(BroadCastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Binds every view, routes all clickable views to this activity's onClick, and creates the
     * loading dialog and AppManager that later methods depend on.
     */
    private void InIt() {
        ViewDetails = findViewById(R.id.ViewDetails);
        setMarkup = findViewById(R.id.set_markup);
        journeyDate = findViewById(R.id.journey_date); 
        source_linear_layout = findViewById(R.id.source_linear_layout); 
        dest_linear_layout = findViewById(R.id.dest_linear_layout);
        sourceStation = findViewById(R.id.source_station); 
        destStation = findViewById(R.id.dest_station); 
        mainLayout = findViewById(R.id.retailer_search_for_hotel); 
        search = findViewById(R.id.search); 
        flightTimeSpinner = findViewById(R.id.flight_time_spinner); 
        showDirectFlights = findViewById(R.id.show_direct_flights);
        knowledgeCenter = findViewById(R.id.knowledge_center); 

        decreaseAdult = findViewById(R.id.decrease_adult);
        textNoOfAdults = findViewById(R.id.tv_no_of_adults);
        increaseAdult = findViewById(R.id.increase_adult);

        decreaseChild = findViewById(R.id.decrease_child);
        textNoOfChild = findViewById(R.id.tv_no_of_child);
        increaseChild = findViewById(R.id.increase_child);

        decreaseInfants = findViewById(R.id.decrease_infants);
        textNoOfInfants = findViewById(R.id.tv_no_of_infants);
        increaseInfants = findViewById(R.id.increase_infants);

        classTypeSpinner = findViewById(R.id.class_type_spinner);
        Toolbar mToolbar = findViewById(R.id.my_toolbar);

        source_linear_layout.setOnClickListener(this);
        dest_linear_layout.setOnClickListener(this);
        decreaseAdult.setOnClickListener(this);
        increaseAdult.setOnClickListener(this);

        decreaseChild.setOnClickListener(this);
        increaseChild.setOnClickListener(this);

        decreaseInfants.setOnClickListener(this);
        increaseInfants.setOnClickListener(this);

        setMarkup.setOnClickListener(this);
        ViewDetails.setOnClickListener(this);
        journeyDate.setOnClickListener(this);
        search.setOnClickListener(this);
        knowledgeCenter.setOnClickListener(this);

        // Underlines the knowledge-center text so it reads as a link.
        knowledgeCenter.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        appManager = new AppManager(this);
        appManager.disableAutoFill(this);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.source_linear_layout:
                // The picker opens only after a station list has been parsed; the "goingFlight"
                // extra tells it which side is being chosen, and the choice returns through the
                // broadcast receiver with the matching "FromOrTo" value.
                if (flightStations != null) {
                    startActivity(new Intent(FlightBookingActivity.this, FlightStationsActivity.class)
                            .putExtra("goingFlight", "From"));
                }
                break;
            case R.id.dest_linear_layout:
                if (flightStations != null) {
                    startActivity(new Intent(FlightBookingActivity.this, FlightStationsActivity.class)
                            .putExtra("goingFlight", "To"));
                }
                break;
            case R.id.search:
                SearchForFlight();
                break;
            case R.id.journey_date:
                try {
                    // The callback calls makeDate first to update the label and journeyDateString,
                    // then stores the picked values so the next opening of the picker starts on
                    // that date.
                    CheckInDatePicker = DatePickerFragmentDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
                        makeDate(dayOfMonth, monthOfYear, year);
                        mCheckinYear = year;
                        mCheckinMonth = monthOfYear;
                        mCheckinDay = dayOfMonth;
                    }, mCheckinYear, mCheckinMonth, mCheckinDay);
                    // Past dates cannot be chosen; the earliest selectable day is the current day.
                    CheckInDatePicker.setMinDate(Calendar.getInstance());

                    CheckInDatePicker.autoDismiss(true);
                    CheckInDatePicker.show(getSupportFragmentManager(), "tag");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_markup:
                if (appManager.isNetworkAvailable()) {
                    startActivity(new Intent(FlightBookingActivity.this, HotelBookingMarkUpsActivity.class));
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                break;
            case R.id.knowledge_center:
                startActivity(new Intent(FlightBookingActivity.this, AboutPayismActivity.class)
                        .putExtra("goTo", "AKC"));
                break;
            case R.id.ViewDetails:
                if (appManager.isNetworkAvailable()) {
                    // The Intent is wrapped in a second Intent copy before starting; both target
                    // FlightQueuesActivity.
                    Intent dialogActivity = new Intent(FlightBookingActivity.this, FlightQueuesActivity.class);
                    startActivity(new Intent(dialogActivity));
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                break;
            case R.id.increase_adult:
                IncreaseAdults();
                break;
            case R.id.decrease_adult:
                DecreaseAdults();
                break;
            case R.id.increase_child:
                IncreaseChild();
                break;
            case R.id.decrease_child:
                DecreaseChild();
                break;
            case R.id.increase_infants:
                IncreaseInfants();
                break;
            case R.id.decrease_infants:
                DecreaseInfants();
                break;

            default:
                break;
        }
    }

    private void SearchForFlight() {
        // Stations are compared by ID, not by name. flightFromID is set by GetJSONFromAllStations
        // or by a broadcast pick; offline at open it stays null.
        if (flightFromID == null) {
            ShowSnackBar("No any internet connection found!");
            return;
        }
        // Picking the same station on both sides is rejected here, for example "BOM" for both
        // source and destination.
        if (flightFromID.equals(flightToId)) {
            ShowSnackBar("The Departure and Destination Cities cannot be same. Please re-select.");
            return;
        }

        // Station names, not IDs, are passed on; the date goes as dd/MM/yyyy text, the counts as
        // Integer extras, and the class as the selected spinner text such as "Economy".
        Intent i = new Intent(this, AvailableFlightsActivity.class);
        i.putExtra("flightFrom", flightFrom);
        i.putExtra("flightTo", flightTo);
        i.putExtra("journeyDate", journeyDateString);
        i.putExtra("noOfAdults", noOfAdults);
        i.putExtra("noOfChild", noOfChild);
        i.putExtra("noOfInfants", noOfInfants);
        i.putExtra("classType", classTypeSpinner.getSelectedItem().toString());
        i.putExtra("isDirectFlight", showDirectFlights.isChecked());
        startActivity(i);
    }

    /**
     * The check runs before the increment, so the total can reach 9 but not pass it: with 2
     * adults, 4 children and 2 infants the total is 8, one more adult is added, and the next press
     * is refused.
     */
    private void IncreaseAdults() {
        totalMembers = noOfAdults + noOfChild + noOfInfants;
        if ( totalMembers < 9) {
            noOfAdults += 1;
            textNoOfAdults.setText(String.valueOf(noOfAdults));
        } else {
            ShowSnackBar("Total number of Passengers must not exceed 9");
        }
    }

    /**
     * At least one adult always remains. Infants are reset to zero whenever an adult is removed,
     * which keeps infants no more than adults without recounting them.
     */
    private void DecreaseAdults() {
        totalMembers = noOfAdults + noOfChild + noOfInfants;
        if (noOfAdults > 1) {
            noOfAdults -= 1;
            noOfInfants = 0;
            textNoOfAdults.setText(String.valueOf(noOfAdults));
            textNoOfInfants.setText(String.valueOf(noOfInfants));
        }
    }

    /**
     * Uses the same limit of 9 passengers as IncreaseAdults; children have no per-adult limit.
     */
    private void IncreaseChild() {
        totalMembers = noOfAdults + noOfChild + noOfInfants;
        if ( totalMembers < 9) {
            noOfChild += 1;
            textNoOfChild.setText(String.valueOf(noOfChild));
        } else {
            ShowSnackBar("Total number of Passengers must not exceed 9");
        }
    }

    private void DecreaseChild() {
        totalMembers = noOfAdults + noOfChild + noOfInfants;
        // Stops at zero, so the count never goes negative.
        if (noOfChild > 0) {
            noOfChild -= 1;
            textNoOfChild.setText(String.valueOf(noOfChild));
        }
    }

    /**
     * Two rules apply in order: the total must be below 9, then infants must be fewer than adults.
     * With 2 adults and 2 infants, a third infant is refused even if the total is only 4.
     */
    private void IncreaseInfants() {
        totalMembers = noOfAdults + noOfChild + noOfInfants;
        if (totalMembers < 9) {
            if (noOfInfants < noOfAdults) {
                noOfInfants += 1;
                textNoOfInfants.setText(String.valueOf(noOfInfants));
            } else {
                ShowSnackBar("Number of infants should not exceed the number of adult(s)");
            }
        } else {
            ShowSnackBar("Total number of Passengers must not exceed 9");
        }
    }

    private void DecreaseInfants() {
        totalMembers = noOfAdults + noOfChild + noOfInfants;
        // Stops at zero; lowering infants never affects the other counts.
        if (noOfInfants > 0) {
            noOfInfants -= 1;
            textNoOfInfants.setText(String.valueOf(noOfInfants));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow hides the keyboard and closes the activity instead of going
            // through parent navigation.
            case android.R.id.home:
                appManager.hideSoftKeyBoard(FlightBookingActivity.this);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Embedded station list in the same shape GetJSONFromAllStations expects: a "status" of
     * "success" and a "stations" array whose entries have Source_ID, Station_Name and
     * Country_Name.
     */
    String json = "{\"status\":\"success\",\"stations\":[{\"Source_ID\":\"AAE\",\"Station_Name\":\"Annaba\",\"Country_Name\":\"Algeria\"},{\"Source_ID\":\"AAL\",\"Station_Name\":\"Aalborg\",\"Country_Name\":\"Denmark\"},{\"Source_ID\":\"AAN\",\"Station_Name\":\"Al Ain\",\"Country_Name\":\"United Arab Emirates\"},{\"Source_ID\":\"ABA\",\"Station_Name\":\"Abakan\",\"Country_Name\":\"Russian Federation\"},{\"Source_ID\":\"BGF\",\"Station_Name\":\"Bangui\",\"Country_Name\":\"Central African Republic\"},{\"Source_ID\":\"BGR\",\"Station_Name\":\"Bangor\",\"Country_Name\":\"United States\"},{\"Source_ID\":\"BGU\",\"Station_Name\":\"Bangassou\",\"Country_Name\":\"Central African Republic\"},{\"Source_ID\":\"BKK\",\"Station_Name\":\"Bangkok\",\"Country_Name\":\"Thailand\"},{\"Source_ID\":\"BLR\",\"Station_Name\":\"Bangalore\",\"Country_Name\":\"India\"},{\"Source_ID\":\"ZYL\",\"Station_Name\":\"Sylhet\",\"Country_Name\":\"Bangladesh\"},{\"Source_ID\":\"BOM\",\"Station_Name\":\"Mumbai\",\"Country_Name\":\"India\"},{\"Source_ID\":\"GOA\",\"Station_Name\":\"Genoa\",\"Country_Name\":\"Italy\"},{\"Source_ID\":\"GOI\",\"Station_Name\":\"Goa\",\"Country_Name\":\"India\"},{\"Source_ID\":\"CTU\",\"Station_Name\":\"Chengdu\",\"Country_Name\":\"China\"},{\"Source_ID\":\"MAA\",\"Station_Name\":\"Chennai\",\"Country_Name\":\"India\"},{\"Source_ID\":\"MGL\",\"Station_Name\":\"Manchengladbach\",\"Country_Name\":\"Germany\"},{\"Source_ID\":\"BIH\",\"Station_Name\":\"Bishop\",\"Country_Name\":\"United States\"},{\"Source_ID\":\"OBO\",\"Station_Name\":\"Obihiro\",\"Country_Name\":\"Japan\"},{\"Source_ID\":\"HYD\",\"Station_Name\":\"Hyderabad\",\"Country_Name\":\"India\"},{\"Source_ID\":\"CKS\",\"Station_Name\":\"Carajas\",\"Country_Name\":\"Brazil\"},{\"Source_ID\":\"TTR\",\"Station_Name\":\"Tana Toraja\",\"Country_Name\":\"Indonesia\"},{\"Source_ID\":\"RJA\",\"Station_Name\":\"Rajahmundry\",\"Country_Name\":\"India\"},{\"Source_ID\":\"WVB\",\"Station_Name\":\"Walvis Bay\",\"Country_Name\":\"Namibia\"},{\"Source_ID\":\"YDI\",\"Station_Name\":\"Davis Inlet\",\"Country_Name\":\"Canada\"},{\"Source_ID\":\"SKB\",\"Station_Name\":\"St Kitts\",\"Country_Name\":\"St. Kitts and Nevis\"},{\"Source_ID\":\"TGV\",\"Station_Name\":\"Targovishte\",\"Country_Name\":\"Bulgaria\"}]}";
    /**
     * Static, so the parsed stations array text is shared across instances of this activity in the
     * same process; a non-null value is what enables the station pickers.
     */
    static String flightStations;

    private void GetAllStations() {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... entries) {
                try {
                    result = new WebServices(mContext).AbhiBusGetAllStations(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from GetAllStations : " + result);
                if (result != null && !result.startsWith("Error")) {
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
                        result = result.substring(3);
                        GetJSONFromAllStations(result);
                    } else {
                        ShowSnackBar("Bus services are Not found");
                        super.onPostExecute(unused);
                    }
                }
            }
        }.execute();
    }

    /**
     * Parses the response, keeps the raw "stations" array text in flightStations, and uses entry 0
     * as the default source and entry 1 as the default destination. With the embedded list this
     * shows "Annaba(AAE),Algeria" as From and "Aalborg(AAL),Denmark" as To.
     */
    private void GetJSONFromAllStations(String busStations) {
        JSONObject mJsonObject;
        JSONObject j;
        try {
            mJsonObject = new JSONObject(busStations);
            // org.json getString throws JSONException when a key is missing, so a response without
            // "status" or "stations" goes to the catch block and sets nothing.
            if (mJsonObject.getString("status") != null && mJsonObject.getString("status").equals("success")) {
                if (mJsonObject.getString("stations") != null) {
                    // flightStations is assigned before the array is parsed, so the pickers are
                    // enabled even if reading the entries fails afterwards.
                    flightStations = mJsonObject.getString("stations");
                    JSONArray jsonArray = new JSONArray(flightStations);
                    // The first two stations become the default source and destination
                    for (int i = 0; i < 2; i++) {
                        j = jsonArray.getJSONObject(i);
                        if (i == 0) {
                            flightFromID = j.getString("Source_ID");
                            flightFrom = j.getString("Station_Name");
                            flightFromCountry = j.getString("Country_Name");
                            sourceStation
                                    .setText(Html.fromHtml(appManager.getColoredSpanned("From", "#000000") + " <br/> " + appManager.getColoredSpanned(flightFrom + "(" + flightFromID + ")," + flightFromCountry, "#2196F3")));
                        }
                        if (i == 1) {
                            flightToId = j.getString("Source_ID");
                            flightTo = j.getString("Station_Name");
                            flightToCountry = j.getString("Country_Name");
                            destStation
                                    .setText(Html.fromHtml(appManager.getColoredSpanned("To", "#000000") + " <br/> " + appManager.getColoredSpanned(flightTo + "(" + flightToId + ")," + flightToCountry, "#2196F3")));
                        }
                    }
                } else {
                    ShowSnackBar("Flight services are not found");
                }
            } else {
                ShowSnackBar("Flight services are not found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Filled by makeDate each time a date is set.
     */
    long millisCheckin, fromHour;
    String journeyDateString;

    String city;
    /**
     * Source and destination are compared by these IDs in SearchForFlight; they are set by
     * GetJSONFromAllStations or by the broadcast receiver.
     */
    String flightFromID, flightToId;
    String flightFrom, flightTo;
    String flightFromCountry, flightToCountry;

    /**
     * Takes a zero-based month and shows it one-based: day 5, month 0 becomes "05/01/" followed by
     * the year. %02d only pads, so a four-digit year is printed in full.
     */
    private void makeDate(int dayOfMonth, int mon, int yearCheckin) {
        int month = mon + 1;
        Calendar myCalender = Calendar.getInstance();
        // The Calendar keeps the current time of day, so millisCheckin is the chosen date at the
        // moment of the call, not at midnight.
        myCalender.set(yearCheckin, mon, dayOfMonth);
        millisCheckin = myCalender.getTimeInMillis();
        fromHour = millisCheckin / (60 * 60 * 1000);

        journeyDateString = (String.format("%02d", dayOfMonth) + "/" + String.format("%02d", month) + "/" + String.format("%02d", yearCheckin));
        journeyDate
                .setText(Html.fromHtml(appManager.getColoredSpanned("Journey Date", "#000000") + " <br/> " + appManager.getColoredSpanned(journeyDateString, "#2196F3")));
    }

    /**
     * Messages are anchored to mainLayout and their text is recolored with colorPrimary by looking
     * up the Snackbar's own text view.
     */
    private void ShowSnackBar(String s) {
        Snackbar snackbar = Snackbar.make(mainLayout, s, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView snackText = (TextView) sbView.findViewById(R.id.snackbar_text);
        snackText.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the activity would stay referenced by
        // the receiver after it is destroyed.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Applies a station chosen in the picker: "FromOrTo" decides which side is updated, and the
     * stored ID, name and country are shown as "Name(ID),Country". A value other than "From" or
     * "To" changes nothing and is only logged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action registered in onCreate is handled; any other action is ignored.
            if (action != null && action.equals(BroadCastAction)) {
                String goingFlight = intent.getStringExtra("FromOrTo");
                String stationName = intent.getStringExtra("stationName");
                String stationId = intent.getStringExtra("stationId");
                String stationCountry = intent.getStringExtra("stationCountry");

                if ("From".equals(goingFlight)) {
                    flightFromID = stationId;
                    flightFrom = stationName;
                    flightFromCountry = stationCountry;
                    sourceStation
                            .setText(Html.fromHtml(appManager.getColoredSpanned("From", "#000000") + " <br/> " + appManager.getColoredSpanned(flightFrom + "(" + flightFromID + ")," + flightFromCountry, "#2196F3")));
                } else if ("To".equals(goingFlight)) {
                    flightToId = stationId;
                    flightTo = stationName;
                    flightToCountry = stationCountry;
                    destStation
                            .setText(Html.fromHtml(appManager.getColoredSpanned("To", "#000000") + " <br/> " + appManager.getColoredSpanned(flightTo + "(" + flightToId + ")," + flightToCountry, "#2196F3")));

                }
                Log.i(TAG, " broadcast stationName : " + stationName);
                Log.i(TAG, " broadcast stationId : " + stationId);
                Log.i(TAG, " broadcast goingFlight : " + goingFlight);
            }

        }
    };
}
