/*
 * Lets the user pick a flight station from a list and hands the choice back to the booking screen
 * by broadcast. onCreate reads a JSON array string from the static
 * FlightBookingActivity.flightStations, turns each entry into a FlightStations object and stores
 * them in two lists: sStationsArrayList keeps the full set, while StationsArrayList is the list
 * the adapter actually shows. Typing in the toolbar search box rebuilds StationsArrayList from the
 * full set through filter, and tapping a row broadcasts that station together with the goingFlight
 * extra, then closes the screen.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightStationsActivity extends AppCompatActivity {

    private LinearLayout mainLayout;
    /**
     * List of stations; its rows are supplied by BusDroppingAdapter.
     */
    ListView beneficiaryListView;
    private AppManager appManager;
    /**
     * Rows currently shown; filter clears and refills it, so the adapter must only read it, never
     * keep a copy.
     */
    public ArrayList<FlightStations> StationsArrayList;
    /**
     * Full, unfiltered station set, filled once in onCreate and used as the source for every
     * filter pass.
     */
    public ArrayList<FlightStations> sStationsArrayList;
    public BusDroppingAdapter adapter;
    EditText searchStation;
    /**
     * Direction label from the intent, used in the search hint and sent back as "FromOrTo" so the
     * receiver knows which field to fill.
     */
    String goingFlight;
    String stations;
    Context mContext;
    Activity activity;
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_dropping_point_layout);
        // Must run first: it binds searchStation, mainLayout and the list view used below, and
        // ShowSnackBar needs mainLayout and mContext.
        InIt();
        try {

            stations = FlightBookingActivity.flightStations;
            goingFlight = getIntent().getStringExtra("goingFlight");

            StationsArrayList = new ArrayList<>();
            sStationsArrayList = new ArrayList<>();
            searchStation.setHint(goingFlight + ": Search for Flight");

            // With no station data the method returns before the adapter and the text watcher are
            // set, so filter is never reached with a null adapter.
            if (stations == null) {
                ShowSnackBar("Flight services are not found");
                return;
            }

            // Each element must carry "Source_ID", "Station_Name" and "Country_Name"; getString
            // throws on a missing key, which sends control to the catch and closes the activity.
            JSONArray jsonArray = new JSONArray(stations);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                FlightStations droppingPoints = new FlightStations();
                droppingPoints.setStationId(jsonObject.getString("Source_ID"));
                droppingPoints.setStationName(jsonObject.getString("Station_Name"));
                droppingPoints.setStationCountry(jsonObject.getString("Country_Name"));
                StationsArrayList.add(droppingPoints);
            }
            // Copy taken after parsing so the full set survives the clear() calls in filter.
            sStationsArrayList.addAll(StationsArrayList);
            adapter = new BusDroppingAdapter(getApplicationContext());
            beneficiaryListView.setAdapter(adapter);
            // Added only after the adapter exists, because filter calls
            // adapter.notifyDataSetChanged.
            searchStation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = searchStation.getText().toString().toLowerCase(Locale.getDefault());
                    filter(text);
                }
            });

        } catch (Exception e) {
            finish();
            // finish() runs before logging, so any parse or setup failure closes the screen
            // instead of showing a partial list.
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void InIt() {
        Toolbar mainToolbar = findViewById(R.id.my_toolbar);
        searchStation = mainToolbar.findViewById(R.id.search_boarding);
        mainLayout = findViewById(R.id.activity_money_transfer);
        beneficiaryListView = findViewById(R.id.beneficiaryList);
        setSupportActionBar(mainToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        mContext = getApplicationContext();
        activity = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Hides the keyboard first, since the search field sits in the toolbar and may still
            // have focus when the screen closes.
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive substring match against the same "Name(ID),Country" text each row displays.
     * For example, a station named "Alpha" with ID "A1" in "Beta" becomes "alpha(a1),beta", so
     * typing "(a1" or "beta" keeps it, while an empty query restores the full list.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            StationsArrayList.clear();
            if (charText.length() == 0) {
                StationsArrayList.addAll(sStationsArrayList);
            } else {
                for (FlightStations wp : sStationsArrayList) {
                    if ((wp.getStationName() + "(" + wp.getStationId() + ")," + wp.getStationCountry()).toLowerCase(Locale.getDefault()).contains(charText)) {
                        StationsArrayList.add(wp);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over StationsArrayList; each row shows one station and returns it to the booking
     * screen when tapped.
     */
    public class BusDroppingAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        TextView droppingPoint, droppingTime;

        BusDroppingAdapter(Context pContext) {
            context = pContext;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return StationsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return StationsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    // Reuses convertView when the list offers one and only inflates a row when it
                    // is null.
                    convertView = inflater.inflate(R.layout.bus_dropping_item_list_layout, null);
                }
                try {

                    FlightStations droppingPoints = StationsArrayList.get(position);
                    // The row's station is stored as its tag, so the click listener reads whatever
                    // station the recycled view currently shows instead of a captured position.
                    convertView.setTag(droppingPoints);
                    droppingPoint = (convertView).findViewById(R.id.dropping_point);
                    droppingTime = (convertView).findViewById(R.id.dropping_time);
                    droppingPoint.setText(String.format("%s(%s),%s", droppingPoints.getStationName(), droppingPoints.getStationId(), droppingPoints.getStationCountry()));
                    // The second text view of this row layout is not used for stations and is
                    // hidden.
                    droppingTime.setVisibility(View.GONE);

                    // Return the chosen station to the booking screen
                    convertView.setOnClickListener(view -> {
                        FlightStations listId = (FlightStations) view.getTag();
                        Intent returnIntent = new Intent(FlightBookingActivity.BroadCastAction);
                        returnIntent.putExtra("stationName", listId.getStationName());
                        returnIntent.putExtra("stationId", listId.getStationId());
                        returnIntent.putExtra("stationCountry", listId.getStationCountry());
                        returnIntent.putExtra("FromOrTo", goingFlight);
                        sendBroadcast(returnIntent);
                        finish();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // If the outer block fails, null is returned as the row view.
                return null;
            }
            return convertView;
        }
    }

    /**
     * Plain holder for one parsed station: the ID, name and country strings from the JSON entry.
     */
    public static class FlightStations {

        String stationId;
        String stationName;
        String stationCountry;

        public String getStationCountry() {
            return stationCountry;
        }

        public void setStationCountry(String stationCountry) {
            this.stationCountry = stationCountry;
        }

        String getStationId() {
            return stationId;
        }

        void setStationId(String stationId) {
            this.stationId = stationId;
        }

        String getStationName() {
            return stationName;
        }

        void setStationName(String stationName) {
            this.stationName = stationName;
        }

    }

    /**
     * Shows a long snackbar on mainLayout with the text in the accent colour.
     */
    private void ShowSnackBar(String text) {
        Snackbar snackbar = Snackbar.make(mainLayout, text, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }
}
