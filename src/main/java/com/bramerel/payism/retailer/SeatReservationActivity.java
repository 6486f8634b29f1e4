/*
 * Shows a bus's seat map for one trip, lets the user pick seats, and passes the selection to the
 * boarding-point screen. onCreate reads the trip parcel and starts a background request. A
 * response starting with "100" is parsed into a Seatlayout, and totalSeat then turns each deck's
 * seat strings into SeatModel lists and calls the two deck builders, which draw tables of
 * clickable seat cells. Each click toggles a seat by the state color kept in the grid arrays,
 * updates the running fare totals and, through selectedSeatNumber, the six comma-joined selection
 * strings. The bottom sheets read these totals, and startBoardingActivity packs the strings and
 * totals into Intent extras.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the fare bar, the expand icon, the booking button and the
 * journey-sheet buttons; onClick tells them apart by view id.
 */
public class SeatReservationActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "SeatReservationActivity";
    BottomSheetDialog bottomSheetBusInfo, bottomJourneyDetails;
    LinearLayout lowerUpperButtons, bottomTripDetailLayout, journeyDetails;
    ImageView icExpandLess;
    AppCompatTextView totalFare;
    TabLayout lowerUpperDeckTabLayout;
    Button proceedBooking;
    RelativeLayout mainLayout;
    View bottomJourneyView;
    AppManager appManager;
    Seatlayout seatlayout;
    ViewGroup lowerDeckView, upperDeckView;
    private LoadingDialog loadingDialog;
    TextView selectedTextSates;

    /**
     * operatorId, serviceId, the two station ids, journeyDate, layoutId and seatFare are copied
     * from the parcel in onCreate and become the seat-layout request arguments. The two location
     * names are only shown and forwarded.
     */
    String operatorId, layoutId, seatFare, retailerMarginFare, serviceId, sourceStationID, destStationID, journeyDate, sourceLocation, destLocation;
    /**
     * Trip parcel from the launching Intent; both bottom sheets read it, and it is forwarded to
     * the boarding activity.
     */
    AvailableBusesActivity.BusAvailModel busAvailModel;
    Context mContext;
    LinearLayout seatLayoutView;
    Toolbar myToolbar;
    /**
     * Color ints loaded in onCreate that also act as seat states. Click handlers compare a grid
     * entry's color with these values to decide whether a seat is unavailable, free or selected,
     * so the four color resources must resolve to different values.
     */
    public int seatAvailIcon, seatSelect, seatNotAvail, seatForLadies;
    /**
     * Seats currently selected across both decks; checked against the layout's maxNumberOfSeats
     * before each new selection.
     */
    int selectedNoOfSeats;
    /**
     * For each deck, entry i holds seat i's trimmed row and column joined as text, so row 3,
     * column 2 gives "32". The grid builders look up a cell by that key and use its index as the
     * view id.
     */
    String[] LowerSeatRowColumns, UpperSeatRowColumns;

    /**
     * Entry i holds the current state color of seat i on that deck. Click handlers replace entries
     * in place to mark a seat selected or free again.
     */
    ArrayList<SeatModel> LowGridArray = new ArrayList<>();
    ArrayList<SeatModel> UpperGridArray = new ArrayList<>();
    /**
     * Full seat records per deck, in the same index order as the seat strings and the row-column
     * keys.
     */
    List<SeatModel> LowerSeatModelList = new ArrayList<>();
    List<SeatModel> UpperSeatModelList = new ArrayList<>();
    /**
     * Comma-joined selection strings. selectedSeatNumber rebuilds them on every toggle, and
     * startBoardingActivity packs them into the booking extra.
     */
    StringBuilder NoOfSeatsBuilder, seatFareListBuilder, seatTypeIdsBuilder, seatTypesListBuilder, serviceTaxListBuilder, gendersListBuilder;
    String travelHours = "", travelMins = "";
    /**
     * Running totals over the selected seats: base fares, fares with the retailer margin added,
     * and service fees. Selecting a seat adds its values and deselecting subtracts them.
     */
    double totalSeatFareAmount, totalMarginFareAmount, TotalServiceFee;
    /**
     * Parallel lists, one entry per selected seat at the same index in each list, maintained by
     * selectedSeatNumber.
     */
    ArrayList<String> seatNumbersList;
    ArrayList<String> seatFareListList;
    ArrayList<String> seatTypeIdsList;
    ArrayList<String> seatTypesList;
    ArrayList<String> serviceTaxList;
    ArrayList<String> gendersList;


    /**
     * Sets up the views, colors and toolbar, reads the trip parcel and starts the seat-layout
     * fetch. If the parcel is missing, or reading it throws, the activity finishes without
     * fetching anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_seat_layout_activity);
        mContext = getApplicationContext();
        NoOfSeatsBuilder = new StringBuilder();
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        loadingDialog = new LoadingDialog(SeatReservationActivity.this, R.style.ThemeDialogCustom);

        myToolbar = findViewById(R.id.my_toolbar);
        lowerUpperButtons = findViewById(R.id.busDeckSelectionButtons);
        lowerUpperDeckTabLayout = findViewById(R.id.lower__upper_deck_buttons);
        proceedBooking = findViewById(R.id.proceed_booking);
        icExpandLess = findViewById(R.id.ic_expand_less);
        totalFare = findViewById(R.id.total_fare);
        bottomTripDetailLayout = findViewById(R.id.bottom_trip_detail_layout);
        selectedTextSates = findViewById(R.id.selected_seates);
        journeyDetails = findViewById(R.id.journey_details);
        mainLayout = findViewById(R.id.bus_seat_layout);
        seatLayoutView = findViewById(R.id.seat_layout_view);
        lowerDeckView = findViewById(R.id.lower_deck_view_layout);
        upperDeckView = findViewById(R.id.upper_deck_view_layout);


        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        myToolbar.setTitle("Select Your Seat");
        icExpandLess.setOnClickListener(this);
        totalFare.setOnClickListener(this);
        proceedBooking.setOnClickListener(this);

        seatAvailIcon = getResources().getColor(R.color.colorPrimary);
        seatSelect = getResources().getColor(R.color.colorAccent);
        seatNotAvail = getResources().getColor(R.color.placeholder_grey);
        seatForLadies = getResources().getColor(R.color.colorPink);

        try {

            busAvailModel = getIntent().getParcelableExtra("aBusAvailModel");

            if (busAvailModel != null) {
                operatorId = busAvailModel.getOperatorId();
                serviceId = busAvailModel.getServiceKey();
                layoutId = busAvailModel.getLayoutId();
                seatFare = busAvailModel.getFare();
                retailerMarginFare = busAvailModel.getRetailerFare();
                sourceStationID = busAvailModel.getSourceID();
                destStationID = busAvailModel.getDestinationID();
                journeyDate = busAvailModel.getJdate();
                sourceLocation = getIntent().getStringExtra("sourceLocation");
                destLocation = getIntent().getStringExtra("destLocation");

                myToolbar.setSubtitle(busAvailModel.getTravelerAgentName());

                // Without a network connection only a snackbar appears, and the seat map is never
                // requested.
                if (!appManager.isNetworkAvailable()) {
                    ShowSnackBar("No any internet connection found!");
                } else {
                    GetBusGetSeatLayout();
                }

            } else {
                Log.e(TAG, "Extras not found");
                this.finish();
            }

        } catch (Exception e) {
            this.finish();
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }

        // Tab 0 shows the lower deck and tab 1 the upper deck; any other position falls back to
        // the lower deck.
        lowerUpperDeckTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        upperDeckView.setVisibility(View.GONE);
                        lowerDeckView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        lowerDeckView.setVisibility(View.GONE);
                        upperDeckView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        upperDeckView.setVisibility(View.GONE);
                        lowerDeckView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Fetches the seat layout off the main thread and shows the loading dialog from onPreExecute
     * until onPostExecute dismisses it.
     */
    private void GetBusGetSeatLayout() {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // The response is stored in the task's result field, not returned. doInBackground
                // returns null, so onPostExecute reads the field and ignores its argument. A
                // thrown exception becomes its toString text, which matches none of the known
                // prefixes and so leads to the not-available snackbar.
                try {
                    result = new WebServices(mContext).AbhiBusGetSeatLayout(
                            appManager.getUserKey(),
                            appManager.getTPin(),
                            operatorId,
                            serviceId,
                            sourceStationID,
                            destStationID,
                            journeyDate,
                            layoutId,
                            seatFare);
                } catch (Exception ex) {
                    result = ex.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String aString) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from BusGetSeatLayout : " + result);

                // Responses that are null, start with "Error" or "COMMERROR", or equal "Invalid
                // Input" or "Invalid TPin" end here with no message to the user. Any other text
                // without the "100" prefix shows the not-available snackbar.
                if (result == null || result.startsWith("Error"))
                    return;
                else if (result.startsWith("COMMERROR"))
                    return;
                else if (result.equals("Invalid Input"))
                    return;
                else if (result.equals("Invalid TPin"))
                    return;
                else if (result.startsWith("100")) {
                    // Drops the three-character "100" status code and leaves the JSON body, so
                    // "100{...}" becomes "{...}".
                    result = result.substring(3);

                    GetJSONFromSeatLayout(result);

                    result = result.substring(Math.min(3, result.length()));
                } else {
                    ShowSnackBar("Bus Services Not Available.");
                    return;
                }

                super.onPostExecute(aString);
            }
        }.execute();
    }


    /**
     * Parses the layout JSON into a new Seatlayout and, on success, draws the decks. The
     * seatlayout, TotalSeatList and retailerMargineDetails values are read with getString and
     * parsed again, so each may arrive as nested JSON text or as an object. A missing key throws
     * JSONException, which ends parsing with only a log entry and leaves the seat map empty.
     */
    private void GetJSONFromSeatLayout(String response) {
        try {
            JSONObject jObject;
            jObject = new JSONObject(response);
            // Only a status of exactly "success" continues; any other status shows the not-found
            // snackbar.
            if (jObject.getString("status") != null && jObject.getString("status").equals("success")) {
                if (jObject.getString("seatlayout") != null) {
                    JSONObject layoutObject = new JSONObject(jObject.getString("seatlayout"));
                    seatlayout = new Seatlayout();
                    seatlayout.setOperatorId(layoutObject.getString("operatorId"));
                    seatlayout.setSourceStationID(layoutObject.getString("sourceStationID"));
                    seatlayout.setDestinationStationID(layoutObject.getString("destinationStationID"));
                    seatlayout.setRoute(layoutObject.getString("route"));
                    seatlayout.setJourneyDate(layoutObject.getString("JourneyDate"));
                    seatlayout.setServiceID(layoutObject.getString("ServiceID"));
                    seatlayout.setSeatLayoutID(layoutObject.getString("SeatLayoutID"));
                    seatlayout.setUpperTotalRows(layoutObject.getString("upperTotalRows"));
                    seatlayout.setUpperTotalColumns(layoutObject.getString("upperTotalColumns"));
                    seatlayout.setLowerTotalRows(layoutObject.getString("lowerTotalRows"));
                    seatlayout.setLowerTotalColumns(layoutObject.getString("lowerTotalColumns"));
                    seatlayout.setLowerDividerRow(layoutObject.getString("lowerDividerRow"));
                    seatlayout.setUpperDividerRow(layoutObject.getString("upperDividerRow"));
                    seatlayout.setMaxNumberOfSeats(layoutObject.getString("maxNumberOfSeats"));
                    seatlayout.setTentativeSeats(layoutObject.getString("tentativeSeats"));
                    //Getting List<String> seatlayout

                    JSONObject SeatLayouts = new JSONObject(layoutObject.getString("TotalSeatList"));

                    Gson gson = new Gson();

                    // Gson needs a TypeToken to keep the List<String> element type. Each element
                    // is one comma-separated seat string that totalSeat splits later.
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    seatlayout.setLowerdeckSeatNos((List<String>) gson.fromJson(String.valueOf(SeatLayouts.getString("lowerdeck_seat_nos")), type));
                    seatlayout.setUpperdeckSeatNos((List<String>) gson.fromJson(String.valueOf(SeatLayouts.getString("upperdeck_seat_nos")), type));

                    seatlayout.setSeatLayoutUniqueId(layoutObject.getString("seatLayoutUniqueId"));
                    seatlayout.setIsAcSeat(layoutObject.getString("isAcSeat"));

                    JSONObject MargineObject = new JSONObject(layoutObject.getString("retailerMargineDetails"));

                    // The margin type selects how click handlers add the margin: "F" adds the
                    // value as a flat amount and "P" adds that percentage of the fare. A value of
                    // "-1" means no margin.
                    seatlayout.setMarginType(MargineObject.getString("margineType"));
                    seatlayout.setMarginValue(MargineObject.getString("margineValue"));

                    //Hide & Shown UpperLower Button
                    if (seatlayout.getLowerTotalRows().equals("0") || seatlayout.getUpperTotalRows().equals("0")) {
                        // With zero rows on either deck only one deck remains, so the lower/upper
                        // tabs are hidden. They show only when both decks have rows.
                        lowerUpperButtons.setVisibility(View.GONE);
                    } else {
                        lowerUpperButtons.setVisibility(View.VISIBLE);
                    }

                    // Build the seat views from the parsed layout

                    totalSeat();

                } else {
                    ShowSnackBar("Bus Service Seats are Not found");
                }

            } else {
                ShowSnackBar("Bus Service Seats are Not found");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Turns each deck's seat strings into SeatModel records, row-column keys and grid colors, then
     * builds that deck's view. A deck whose list is null or empty gets no view. Each string splits
     * on commas into at least nine fields: name, row, column, type, availability, gender, fare,
     * seat type id and service tax. For example, "L4, 2, 3,SL,Y,F,650,5," gives key "23", a
     * service tax of "0" and the ladies color. It also resets the selection lists, so it must run
     * before any seat click.
     */
    public void totalSeat() {
        LowerSeatModelList = new ArrayList<>();
        UpperSeatModelList = new ArrayList<>();
        seatNumbersList = new ArrayList<>();
        seatFareListList = new ArrayList<>();
        seatTypeIdsList = new ArrayList<>();
        seatTypesList = new ArrayList<>();
        serviceTaxList = new ArrayList<>();
        gendersList = new ArrayList<>();


        List<String> lowerdeckSeatNos = seatlayout.getLowerdeckSeatNos();
        List<String> upperdeckSeatNos = seatlayout.getUpperdeckSeatNos();

        if (lowerdeckSeatNos != null && lowerdeckSeatNos.size() > 0) {
            LowerSeatRowColumns = new String[lowerdeckSeatNos.size()];

            for (int i = 0; i < lowerdeckSeatNos.size(); i++) {

                SeatModel seatModel = new SeatModel();
                // The -1 limit keeps trailing empty fields, so a string ending in a comma still
                // has a ninth element for the service tax. A string with fewer than nine fields
                // would throw ArrayIndexOutOfBoundsException.
                String[] parts = lowerdeckSeatNos.get(i).split(",", -1);

                //Set SeatName
                seatModel.setSeatName(parts[0]);
                //Set SeatRow
                seatModel.setSeatRow(parts[1].trim());
                //Set SeatColumn
                seatModel.setSeatColumn(parts[2].trim());

                LowerSeatRowColumns[i] = String.valueOf(parts[1].trim() + parts[2].trim());
                //Set Seat Type
                seatModel.setSeatType(parts[3]);
                //Seat Available or Not
                seatModel.setSeatAvail(parts[4]);
                //Set Ladies Seat or Not
                seatModel.setSeatGender(parts[5]);
                //Set Fare All Seats
                seatModel.setSeatFare(parts[6]);
                //Set SeatTypeId For All Seats
                seatModel.setSeatTypeId(parts[7]);

                // A blank or empty service tax becomes "0", so Double.parseDouble on a click can
                // read it.
                if (parts[8] == null || parts[8].trim().isEmpty())
                    parts[8] = "0";
                //Set Service tax Fee
                seatModel.setSeatserviceTax(parts[8]);

                // Availability "Y" with gender "M" gives the available color, "Y" with any other
                // gender gives the ladies color, and any other availability gives the unavailable
                // color.
                seatModel.setColor(parts[4].trim().equals("Y") ? (parts[5].trim().equals("M") ? seatAvailIcon : seatForLadies) : seatNotAvail);


                LowerSeatModelList.add(seatModel);

                // Grid entries are added in the same order as the records, with the loop index as
                // position, so the same index refers to the same seat in the grid and in the list.
                LowGridArray.add(parts[4].trim().equals("Y") ? (parts[5].trim().equals("M") ? new SeatModel(seatAvailIcon, String.valueOf(i)) : new SeatModel(seatForLadies, String.valueOf(i))) : new SeatModel(seatNotAvail, String.valueOf(i)));
            }

            // Row and column counts arrive as strings; a non-numeric value throws
            // NumberFormatException here.
            addSeatLowerView(lowerDeckView, LowerSeatModelList, Integer.parseInt(seatlayout.getLowerTotalRows()), Integer.parseInt(seatlayout.getLowerTotalColumns()));
        }

        if (upperdeckSeatNos != null && upperdeckSeatNos.size() > 0) {
            UpperSeatRowColumns = new String[upperdeckSeatNos.size()];

            for (int i = 0; i < upperdeckSeatNos.size(); i++) {

                SeatModel seatModel = new SeatModel();
                // Uses the same nine-field layout, blank-tax default and color rules as the lower
                // deck.
                String[] Uparts = upperdeckSeatNos.get(i).split(",", -1);

                //Set SeatName
                seatModel.setSeatName(Uparts[0]);
                //Set SeatRow
                seatModel.setSeatRow(Uparts[1].trim());
                //Set SeatColumn
                seatModel.setSeatColumn(Uparts[2].trim());
                //Set Value At Matrix
                UpperSeatRowColumns[i] = String.valueOf(Uparts[1].trim() + Uparts[2].trim());
                //Set Seat Type
                seatModel.setSeatType(Uparts[3]);
                //Seat Available or Not
                seatModel.setSeatAvail(Uparts[4]);
                //Set Ladies Seat or Not
                seatModel.setSeatGender(Uparts[5]);
                //Set Fare All Seats
                seatModel.setSeatFare(Uparts[6]);
                //Set SeatTypeId For All Seats
                seatModel.setSeatTypeId(Uparts[7]);

                if (Uparts[8] == null || Uparts[8].trim().isEmpty())
                    Uparts[8] = "0";

                seatModel.setSeatserviceTax(Uparts[8]);

                seatModel.setColor(Uparts[4].trim().equals("Y") ? (Uparts[5].trim().equals("M") ? seatAvailIcon : seatForLadies) : seatNotAvail);


                UpperSeatModelList.add(seatModel);

                // UpperGridArray index i tracks the state color of UpperSeatModelList entry i, as
                // on the lower deck.
                UpperGridArray.add(Uparts[4].trim().equals("Y") ? (Uparts[5].trim().equals("M") ? new SeatModel(seatAvailIcon, String.valueOf(i)) : new SeatModel(seatForLadies, String.valueOf(i))) : new SeatModel(seatNotAvail, String.valueOf(i)));
            }

            addSeatUpperView(upperDeckView, UpperSeatModelList, Integer.parseInt(seatlayout.getUpperTotalRows()), Integer.parseInt(seatlayout.getUpperTotalColumns()));
        }
    }

    /**
     * Builds the lower deck as a steering-wheel table with a seat table placed below it. The outer
     * loop makes one TableRow per column number y, and the inner loop walks row numbers x across
     * that TableRow. A seat at row x, column y therefore lands in table row y, cell x. Each cell
     * is either an inflated seat view or an ImageView spacer. The BELOW rule takes effect when
     * viewGroup is a RelativeLayout.
     */
    private void addSeatLowerView(ViewGroup viewGroup, List<SeatModel> modelList, int totalRows, int totalColumns) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        TableLayout tl = new TableLayout(mContext);
        // The id lets the seat table's RelativeLayout.BELOW rule refer to this steering table.
        tl.setId(1100);
        TableRow tr = new TableRow(mContext);
        ImageView imageSteering = new ImageView(mContext);
        imageSteering.setRotation(180);
        imageSteering.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.steering));
        tr.addView(imageSteering);

        tl.addView(tr);
        viewGroup.addView(tl);

        TableLayout seatTableLayout2 = new TableLayout(mContext);

        params.addRule(RelativeLayout.BELOW, tl.getId());

        for (int y = 1; y <= totalColumns; y++) {
            TableRow taxiTableRow1 = new TableRow(mContext);

            for (int x = 1; x <= totalRows; x++) {
                // The key is the row number followed by the column number as text, matching
                // LowerSeatRowColumns; x=2, y=3 looks up "23".
                if (Arrays.asList(LowerSeatRowColumns).contains(String.valueOf(x) + y)) {
                    if (Arrays.asList(LowerSeatRowColumns).contains(String.valueOf(x) + y)) {

                        // The seat's index in the key array becomes the view id. The click handler
                        // uses v.getId() to index both modelList and LowGridArray, and indexOf
                        // returns the first matching key.
                        final int IdValue = Arrays.asList(LowerSeatRowColumns).indexOf(String.valueOf(x) + y);

                        LayoutInflater inflater1 = LayoutInflater.from(SeatReservationActivity.this);
                        View v1 = inflater1.inflate(R.layout.seatrow_grid, taxiTableRow1, false);
                        AppCompatTextView SeatNumber = v1.findViewById(R.id.seat_number);
                        // The cell starts with the color currently held in this seat's grid entry.
                        SeatNumber.setBackgroundColor(LowGridArray.get(IdValue).getColor());
                        SeatNumber.setId(IdValue);

                        SeatNumber.setText(String.valueOf(modelList.get(IdValue).getSeatName()));
                        SeatNumber.setTag(modelList.get(IdValue).getSeatName());

                        taxiTableRow1.addView(v1);

                        // Toggles the seat, with its grid color deciding the action: an
                        // unavailable seat does nothing, a free seat is selected unless the limit
                        // is reached, and a selected seat is deselected. Fare and service tax are
                        // parsed on every click. An unparsable value throws NumberFormatException
                        // before anything changes, and the catch below only prints it.
                        SeatNumber.setOnClickListener(v -> {
                            try {
                                int setColor = LowGridArray.get(v.getId()).getColor();
                                double Fare = Double.parseDouble(modelList.get(v.getId()).getSeatFare().trim());
                                double ServiceFee = Double.parseDouble(modelList.get(v.getId()).getSeatserviceTax().trim());
                                // Without a usable margin, the margined amount equals the base
                                // fare.
                                double MargineAmount = Fare;

                                // With type "F" and value 20, a fare of 500 becomes 520. With "P"
                                // and 10 it becomes 500 * 10 / 100 + 500 = 550. Any other type
                                // leaves the fare unchanged.
                                if (seatlayout.getMarginType() != null && seatlayout.getMarginValue() != null && !seatlayout.getMarginValue().equals("-1")) {
                                    double getMarginValue = Double.parseDouble(seatlayout.getMarginValue().trim());
                                    switch (seatlayout.getMarginType()) {
                                        case "F":
                                            MargineAmount = (getMarginValue + Fare);
                                            break;
                                        case "P":
                                            double percentageCalculation = Fare * getMarginValue / 100;
                                            MargineAmount = percentageCalculation + Fare;
                                    }
                                }

                                if (setColor == seatNotAvail) {
                                    Log.d(TAG, "Not Available");
                                } else if (setColor == seatAvailIcon || setColor == seatForLadies) {
                                    // Once the count equals the layout's maxNumberOfSeats, further
                                    // free seats only show a toast.
                                    if (selectedNoOfSeats == Integer.parseInt(seatlayout.getMaxNumberOfSeats())) {
                                        Toast.makeText(SeatReservationActivity.this, "Please select maximum of 6 seats per a ticket", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Totals change before the label is refreshed. The
                                        // displayed total is Math.round of margined fares plus
                                        // service fees, so 550 + 27.5 = 577.5 shows as 578.
                                        totalMarginFareAmount = totalMarginFareAmount + MargineAmount;
                                        totalSeatFareAmount = totalSeatFareAmount + Fare;
                                        TotalServiceFee = TotalServiceFee + ServiceFee;

                                        selectedNoOfSeats++;
                                        selectedSeatNumber(modelList, v.getId(), true);
                                        totalFare.setText(String.valueOf(String.format(getString(R.string.total_fare_amount), String.valueOf(getString(R.string.rs) + " " + Math.round((totalMarginFareAmount + TotalServiceFee))))));

                                        // Removing and adding at the same index replaces the entry
                                        // in place, which keeps grid indices aligned with the
                                        // cells' view ids.
                                        LowGridArray.remove(v.getId());
                                        LowGridArray.add(v.getId(), new SeatModel(seatSelect, String.valueOf(v.getId())));
                                        SeatNumber.setBackgroundColor(seatSelect);

                                        bottomTripDetailLayout.setVisibility(View.VISIBLE);
                                    }

                                } else if (setColor == seatSelect) {
                                    // Deselecting subtracts the same margined, base and fee
                                    // amounts, recomputed from the seat's strings, so the totals
                                    // return to their earlier values up to floating-point
                                    // rounding.
                                    totalMarginFareAmount = totalMarginFareAmount - MargineAmount;
                                    totalSeatFareAmount = totalSeatFareAmount - Fare;
                                    TotalServiceFee = TotalServiceFee - ServiceFee;

                                    selectedNoOfSeats--;
                                    selectedSeatNumber(modelList, v.getId(), false);
                                    totalFare.setText(String.valueOf(String.format(getString(R.string.total_fare_amount), String.valueOf(getString(R.string.rs) + " " + Math.round((totalMarginFareAmount + TotalServiceFee))))));
                                    // The trip bar hides only when no seat is left selected on
                                    // either deck.
                                    if (selectedNoOfSeats == 0) {
                                        bottomTripDetailLayout.setVisibility(View.GONE);
                                    }
                                    LowGridArray.remove(v.getId());
                                    // The grid entry goes back to the available color even for a
                                    // ladies seat, which still counts as free on the next click.
                                    // The cell background is restored from the record, so a ladies
                                    // seat shows the ladies color again.
                                    LowGridArray.add(v.getId(), new SeatModel(seatAvailIcon, String.valueOf(v.getId())));
                                    SeatNumber.setBackgroundColor(modelList.get(v.getId()).getColor());

                                }

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else if (Arrays.asList(LowerSeatRowColumns).contains(String.valueOf(x) + y + 1)) {
                    // This is a spacer for a position with no seat where the key made of x, y and
                    // 1 joined as text exists; x=2, y=3 tests "231". Because that key is present
                    // in this branch, the spacer gets its minimum size only when x equals the
                    // lower divider row.
                    ImageView imageView = new ImageView(mContext);
                    if (x == Integer.parseInt(seatlayout.getLowerDividerRow()) || !Arrays.asList(LowerSeatRowColumns).contains(String.valueOf(x) + y + 1)) {
                        imageView.setMinimumHeight(1);
                        imageView.setMinimumWidth(40);
                    }

                    taxiTableRow1.addView(imageView);

                } else {
                    ImageView imageView = new ImageView(mContext);
                    // This is a spacer for every other empty position. The joined-key test is
                    // false here, so the 1 by 40 minimum size always applies and leaves a gap.
                    if (x == Integer.parseInt(seatlayout.getLowerDividerRow()) || !Arrays.asList(LowerSeatRowColumns).contains(String.valueOf(x) + y + 1)) {
                        imageView.setMinimumHeight(1);
                        imageView.setMinimumWidth(40);
                    }

                    taxiTableRow1.addView(imageView);
                }

            }
            seatTableLayout2.addView(taxiTableRow1);
        }
        // The seat table is added with the BELOW params so it sits under the steering table.
        viewGroup.addView(seatTableLayout2, params);

    }//End Lower Seat View

    /**
     * Builds the upper deck like the lower deck, with its own key array, grid colors, divider row
     * and 45-wide spacers. Everything runs inside a try block. If a spacer cell meets a
     * non-numeric divider row, the seat table is never added and only the steering row remains.
     */
    private void addSeatUpperView(ViewGroup viewGroup, List<SeatModel> modelList, int totalRows, int totalColumns) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            TableLayout tl = new TableLayout(mContext);
            tl.setId(1101);
            TableRow tr = new TableRow(mContext);
            ImageView imageSteering = new ImageView(mContext);
            imageSteering.setRotation(180);
            imageSteering.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.steering));
            // The steering image is invisible rather than gone, so it still takes space and the
            // upper seats start at the same height as the lower ones.
            imageSteering.setVisibility(View.INVISIBLE);

            tr.addView(imageSteering);

            tl.addView(tr);
            viewGroup.addView(tl);

            TableLayout seatTableLayout3 = new TableLayout(mContext);
            params.addRule(RelativeLayout.BELOW, tl.getId());

            for (int y = 1; y <= totalColumns; y++) {
                TableRow taxiTableRow1 = new TableRow(mContext);

                for (int x = 1; x <= totalRows; x++) {
                    // The key is the row number followed by the column number as text, the same
                    // scheme as on the lower deck.
                    if (Arrays.asList(UpperSeatRowColumns).contains(String.valueOf(x) + y)) {
                        if (Arrays.asList(UpperSeatRowColumns).contains(String.valueOf(x) + y)) {

                            // The index in UpperSeatRowColumns becomes the view id, which the
                            // click handler uses to index modelList and UpperGridArray.
                            final int IdValue = Arrays.asList(UpperSeatRowColumns).indexOf(String.valueOf(x) + y);
                            LayoutInflater inflater1 = LayoutInflater.from(SeatReservationActivity.this);

                            View v1 = inflater1.inflate(R.layout.seatrow_grid, taxiTableRow1, false);

                            AppCompatTextView SeatNumber = v1.findViewById(R.id.seat_number);

                            SeatNumber.setBackgroundColor(UpperGridArray.get(IdValue).getColor());
                            SeatNumber.setId(IdValue);

                            SeatNumber.setText(String.valueOf(modelList.get(IdValue).getSeatName()));
                            SeatNumber.setTag(modelList.get(IdValue).getSeatName());

                            taxiTableRow1.addView(v1);

                            // Applies the lower deck's toggle rules and margin arithmetic to
                            // UpperGridArray. The seat count, the totals and the selection lists
                            // are shared by both decks.
                            SeatNumber.setOnClickListener(v -> {
                                try {
                                    int setColor = UpperGridArray.get(v.getId()).getColor();
                                    double Fare = Double.parseDouble(modelList.get(v.getId()).getSeatFare().trim());
                                    double ServiceFee = Double.parseDouble(modelList.get(v.getId()).getSeatserviceTax().trim());
                                    double MargineAmount = Fare;

                                    Log.d("getMarginValue", seatlayout.getMarginValue());

                                    // As on the lower deck, "-1" means no margin. A value that
                                    // is not a number throws NumberFormatException, which is
                                    // caught below, so the click does nothing.
                                    if (seatlayout.getMarginType() != null && seatlayout.getMarginValue() != null && !seatlayout.getMarginValue().equals("-1")) {
                                        double getMarginValue = Double.parseDouble(seatlayout.getMarginValue().trim());
                                        if (seatlayout.getMarginType().equals("F")) {
                                            MargineAmount = (getMarginValue + Fare);
                                        } else if (seatlayout.getMarginType().equals("P")) {
                                            double percentageCalculation = Fare * getMarginValue / 100;
                                            MargineAmount = percentageCalculation + Fare;
                                        }
                                    }

                                    // A seat in the unavailable color ignores the click.
                                    if (setColor == seatNotAvail) {

                                    } else if (setColor == seatAvailIcon || setColor == seatForLadies) {
                                        if (selectedNoOfSeats == Integer.valueOf(seatlayout.getMaxNumberOfSeats())) {
                                            Toast.makeText(SeatReservationActivity.this, "Please select maximum of 6 seats per a ticket", Toast.LENGTH_SHORT).show();
                                        } else {
                                            totalMarginFareAmount = totalMarginFareAmount + MargineAmount;
                                            totalSeatFareAmount = totalSeatFareAmount + Fare;
                                            TotalServiceFee = TotalServiceFee + ServiceFee;
                                            selectedNoOfSeats++;
                                            selectedSeatNumber(modelList, v.getId(), true);
                                            totalFare.setText(String.valueOf(String.format(getString(R.string.total_fare_amount), String.valueOf(getString(R.string.rs) + " " + Math.round((totalMarginFareAmount + TotalServiceFee))))));

                                            UpperGridArray.remove(v.getId());
                                            UpperGridArray.add(v.getId(), new SeatModel(seatSelect, String.valueOf(v.getId())));
                                            SeatNumber.setBackgroundColor(seatSelect);

                                            bottomTripDetailLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else if (setColor == seatSelect) {
                                        // Deselecting reverses the selection step: count, totals,
                                        // selection lists and label all drop this seat.
                                        selectedNoOfSeats--;
                                        totalMarginFareAmount = totalMarginFareAmount - MargineAmount;
                                        totalSeatFareAmount = totalSeatFareAmount - Fare;
                                        TotalServiceFee = TotalServiceFee - ServiceFee;

                                        selectedSeatNumber(modelList, v.getId(), false);
                                        totalFare.setText(String.valueOf(String.format(getString(R.string.total_fare_amount), String.valueOf(getString(R.string.rs) + " " + Math.round((totalMarginFareAmount + TotalServiceFee))))));

                                        if (selectedNoOfSeats == 0) {
                                            bottomTripDetailLayout.setVisibility(View.GONE);
                                        }
                                        UpperGridArray.remove(v.getId());
                                        UpperGridArray.add(v.getId(), new SeatModel(seatAvailIcon, String.valueOf(v.getId())));
                                        // The grid entry resets to the available color, while the
                                        // cell takes the record's original color, as on the lower
                                        // deck.
                                        SeatNumber.setBackgroundColor(modelList.get(v.getId()).getColor());
                                    }

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            });

                        }
                    } else if (Arrays.asList(UpperSeatRowColumns).contains(String.valueOf(x) + y + 1)) {
                        //Empty Space
                        ImageView imageView = new ImageView(mContext);
                        // The key tested is x, y and 1 joined as text. It exists in this branch,
                        // so the spacer is sized only on the upper divider row.
                        if (x == Integer.parseInt(seatlayout.getUpperDividerRow()) || !Arrays.asList(UpperSeatRowColumns).contains(String.valueOf(x) + y + 1)) {
                            imageView.setMinimumHeight(1);
                            imageView.setMinimumWidth(45);
                        }

                        taxiTableRow1.addView(imageView);

                    } else {
                        //Hide View
                        ImageView imageView = new ImageView(mContext);
                        // The joined key is absent here, so every such spacer gets the 1 by 45
                        // minimum size.
                        if (x == Integer.parseInt(seatlayout.getUpperDividerRow()) || !Arrays.asList(UpperSeatRowColumns).contains(String.valueOf(x) + y + 1)) {
                            imageView.setMinimumHeight(1);
                            imageView.setMinimumWidth(45);
                        }

                        taxiTableRow1.addView(imageView);
                    }

                }
                seatTableLayout3.addView(taxiTableRow1);


            }

            viewGroup.addView(seatTableLayout3, params);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the seat-info menu, whose item opens the legend and cancellation-policy sheet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.seat_available_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow finishes this activity.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.nav_seat_info) {
            bottomTotalFareLayout();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a new bottom sheet with the seat legend and cancellation policy on each menu tap. The
     * sheet is shown before it is filled, so an exception while formatting the policy leaves it
     * open without policy text; the catch only prints the trace.
     */
    private void bottomTotalFareLayout() {
        try {

            bottomSheetBusInfo = new BottomSheetDialog(SeatReservationActivity.this);
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_info_layout, null);

            bottomSheetBusInfo.setContentView(view);
            bottomSheetBusInfo.show();
            TabLayout legendTab = view.findViewById(R.id.legend_policies);

            LinearLayout seatLegendLayout = view.findViewById(R.id.seat_legends_layout);
            LinearLayout cancelPolicyHead = view.findViewById(R.id.cacel_policy_head_layout);
            LinearLayout cancelPolicyLayout = view.findViewById(R.id.cancel_policies_layout);
            TextView cancelPolicyText = view.findViewById(R.id.cancel_policies_text);
            cancelPolicyText.setMovementMethod(new ScrollingMovementMethod());

            if (busAvailModel.getCancellationPolicy() != null) {
                String cancellationPolicy = busAvailModel.getCancellationPolicy();
                // The policy has two halves split on "--", each a "#*#*"-separated list, paired by
                // position into lines. For example, "0-12 hrs#*#*12-24 hrs--100%#*#*50%" gives
                // "0-12 hrs  100%" and "12-24 hrs  50%". The second half needs at least as many
                // entries as the first, or the indexing throws.
                String[] parts = cancellationPolicy.split("--");
                StringBuilder cancellationPolicyBuilder = new StringBuilder();
                if (parts[0].contains("#*#*")) {
                    String[] textPolicySplit1 = parts[0].split("\\#\\*\\#\\*");
                    String[] textPolicySplit2 = parts[1].split("\\#\\*\\#\\*");
                    for (int i = 0; i < textPolicySplit1.length; i++) {
                        cancellationPolicyBuilder.append(textPolicySplit1[i]).append("  ").append(textPolicySplit2[i]).append("\n");
                    }
                } else {
                    // Without the "#*#*" separator, the heading is hidden and the first half is
                    // shown as it is.
                    cancelPolicyHead.setVisibility(View.GONE);
                    if (parts[0] != null)
                        cancellationPolicyBuilder.append(parts[0]);
                    else
                        cancellationPolicyBuilder.append("Cancellation Not Allowed");
                }

                cancelPolicyText.setText(cancellationPolicyBuilder.toString());
            }

            // Tab 0 shows the seat legend and tab 1 the cancellation policy; other positions fall
            // back to the legend.
            legendTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    switch (tab.getPosition()) {
                        case 0:
                            cancelPolicyLayout.setVisibility(View.GONE);
                            seatLegendLayout.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            seatLegendLayout.setVisibility(View.GONE);
                            cancelPolicyLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            cancelPolicyLayout.setVisibility(View.GONE);
                            seatLegendLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new journey-details sheet from the current totals and selection without showing it;
     * onClick shows it after this call. Each call replaces bottomJourneyDetails, so the sheet
     * reflects the latest selection.
     */
    private void bottomJourneyDetailsLayout() {
        try {

            bottomJourneyView = getLayoutInflater().inflate(R.layout.bottom_journey_details_layout, null);
            bottomJourneyDetails = new BottomSheetDialog(SeatReservationActivity.this);
            bottomJourneyDetails.setContentView(bottomJourneyView);

            Button proceedJourney = bottomJourneyView.findViewById(R.id.proceed_journey);
            TextView journeySeateNumber = bottomJourneyView.findViewById(R.id.journey_seat_numbers);
            TextView journeyTotalAmount = bottomJourneyView.findViewById(R.id.total_amount);
            TextView journeyEachSeatFare = bottomJourneyView.findViewById(R.id.each_seat_fare);
            TextView journeyTripFromTo = bottomJourneyView.findViewById(R.id.journey_from_to);
            TextView journeyBusSeatType = bottomJourneyView.findViewById(R.id.bus_seat_type);
            TextView journeyServiceFee = bottomJourneyView.findViewById(R.id.journey_service_fee);
            ImageView closeJourneyDetails = bottomJourneyView.findViewById(R.id.close_journey_details);

            AppCompatTextView journeyTotalFare = bottomJourneyView.findViewById(R.id.journey_total_fare);

            // Shows the seat names as selectedSeatNumber last joined them, for example "L1,L3".
            journeySeateNumber.setText(NoOfSeatsBuilder.toString());
            // The header total is rounded to a whole number, while the total line further down
            // shows the unrounded sum.
            journeyTotalFare.setText(String.valueOf(getString(R.string.rs) + " " + Math.round((totalMarginFareAmount + TotalServiceFee))));

            travelHours = busAvailModel.getTravelTime();
            // Travel time "05:30" becomes "5hrs30min", and "12:00" becomes "12hrs". Only one
            // leading zero is removed, so "00:45" gives "0hrs45min". A value without a colon is
            // taken as hours alone.
            String[] timeParts = travelHours.split(":");

            if (timeParts.length > 0) {

                if (timeParts[0].startsWith("0")) {
                    travelHours = timeParts[0].substring(1);
                } else {
                    travelHours = timeParts[0];
                }

                if (timeParts.length > 1 && !timeParts[1].equals("00"))
                    travelMins = timeParts[1] + "min";

                travelHours = travelHours + "hrs" + travelMins;

            }

            journeyTripFromTo.setText(String.format("%s-%s\n%s-%s,%s\n%s", sourceLocation, destLocation, busAvailModel.getStartTime(), busAvailModel.getArrTime(), travelHours, busAvailModel.getJdate()));
            journeyBusSeatType.setText(String.format("%s\n%s", busAvailModel.getTravelerAgentName(), busAvailModel.getBusTypeName()));

            // Rounds the service fee to two decimals: 37.456 gives 3745.6, which rounds to 3746
            // and shows as 37.46.
            long serviceFeeRoundOff = Math.round(TotalServiceFee * 100);
            double serviceFeeConvert = (double) serviceFeeRoundOff / 100;

            journeyServiceFee.setText(String.valueOf(getString(R.string.rs) + " " + serviceFeeConvert));
            // Shows the base fare summed over all selected seats, printed as Java prints a double,
            // for example 1100.0.
            journeyEachSeatFare.setText(String.valueOf(getString(R.string.rs) + " " + totalSeatFareAmount));
            journeyTotalAmount.setText(String.valueOf(getString(R.string.rs) + " " + (totalMarginFareAmount + TotalServiceFee)));

            // All three views route to onClick, which tells them apart by view id.
            proceedJourney.setOnClickListener(this);
            closeJourneyDetails.setOnClickListener(this);
            journeyTotalFare.setOnClickListener(this);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches clicks by view id. The journey-sheet ids exist only after
     * bottomJourneyDetailsLayout has created the sheet and set these listeners, so
     * bottomJourneyDetails is set whenever those cases run. Each tap on ic_expand_less rebuilds
     * the sheet before showing it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.journey_total_fare:
                if (bottomJourneyDetails.isShowing()) {
                    bottomJourneyDetails.dismiss();
                }
                break;
            case R.id.ic_expand_less:
                bottomJourneyDetailsLayout();
                if (!bottomJourneyDetails.isShowing()) {
                    bottomJourneyDetails.show();
                }
                break;
            case R.id.close_journey_details:
                if (bottomJourneyDetails.isShowing()) {
                    bottomJourneyDetails.dismiss();
                }
                break;
            case R.id.proceed_booking:
                startBoardingActivity();
                break;
            case R.id.proceed_journey:
                if (bottomJourneyDetails.isShowing()) {
                    bottomJourneyDetails.dismiss();
                }
                startBoardingActivity();
                break;
        }
    }

    /**
     * Adds or removes one seat in the six parallel selection lists, then rebuilds all six
     * comma-joined strings and the selected-seats label. Removal matches by seat name, so a name
     * must identify one seat across both decks. For example, selecting L1 and then L3 gives
     * "L1,L3", and deselecting L1 then leaves "L3".
     */
    private void selectedSeatNumber(List<SeatModel> modelList, int position, boolean isSelected) {
        // The builders are replaced on every call, so they hold the full current selection rather
        // than appending to earlier text.
        NoOfSeatsBuilder = new StringBuilder();
        seatFareListBuilder = new StringBuilder();
        seatTypeIdsBuilder = new StringBuilder();
        seatTypesListBuilder = new StringBuilder();
        serviceTaxListBuilder = new StringBuilder();
        gendersListBuilder = new StringBuilder();

        if (isSelected) {
            seatNumbersList.add(modelList.get(position).getSeatName());
            seatFareListList.add(modelList.get(position).getSeatFare());
            seatTypeIdsList.add(modelList.get(position).getSeatTypeId());
            seatTypesList.add(modelList.get(position).getSeatType());
            serviceTaxList.add(modelList.get(position).getSeatserviceTax());
            gendersList.add(modelList.get(position).getSeatGender().trim());


        } else if (!isSelected) {
            // Removes the matching index from all six lists together, which keeps them aligned.
            for (int i = 0; i < seatNumbersList.size(); i++) {
                if (seatNumbersList.get(i).equals(modelList.get(position).getSeatName())) {
                    seatNumbersList.remove(i);
                    seatFareListList.remove(i);
                    seatTypeIdsList.remove(i);
                    seatTypesList.remove(i);
                    serviceTaxList.remove(i);
                    gendersList.remove(i);
                }
            }
        }

        // Commas go only between entries, never after the last one; with no seats left, every
        // string is empty.
        if (seatNumbersList != null && seatNumbersList.size() > 0) {
            for (int j = 0; j < seatNumbersList.size(); j++) {
                NoOfSeatsBuilder.append(seatNumbersList.get(j));
                seatFareListBuilder.append(seatFareListList.get(j));
                seatTypeIdsBuilder.append(seatTypeIdsList.get(j));
                seatTypesListBuilder.append(seatTypesList.get(j));
                serviceTaxListBuilder.append(serviceTaxList.get(j));
                gendersListBuilder.append(gendersList.get(j));

                if (!(j == (seatNumbersList.size() - 1))) {
                    NoOfSeatsBuilder.append(",");
                    seatFareListBuilder.append(",");
                    seatTypeIdsBuilder.append(",");
                    seatTypesListBuilder.append(",");
                    serviceTaxListBuilder.append(",");
                    gendersListBuilder.append(",");
                }
            }
        }

        selectedTextSates.setText(NoOfSeatsBuilder.toString());
    }

    /**
     * Packs the selection and totals into extras for BusBoardingPointActivity. It relies on
     * selectedSeatNumber having run at least once, because that method creates the five field
     * builders other than NoOfSeatsBuilder.
     */
    private void startBoardingActivity() {
        StringBuilder sendRequestBookTicket = new StringBuilder();
        // Seat fields joined by "#*#*", each field a comma-separated list per seat
        sendRequestBookTicket.append(NoOfSeatsBuilder.toString()).append("#*#*")
                .append(seatFareListBuilder.toString()).append("#*#*")
                .append(seatTypeIdsBuilder.toString()).append("#*#*")
                .append(seatTypesListBuilder.toString()).append("#*#*")
                .append(serviceTaxListBuilder.toString()).append("#*#*")
                .append(gendersListBuilder.toString());

        Intent intent = new Intent(SeatReservationActivity.this, BusBoardingPointActivity.class);

        // With seats L1 and L3 at fares 500 and 600, this extra begins "L1,L3#*#*500,600#*#*",
        // followed by the type ids, types, taxes and genders.
        intent.putExtra("bookTicketDetail", sendRequestBookTicket.toString());
        intent.putExtra("selectedNoOfSeats", String.valueOf(selectedNoOfSeats));
        intent.putExtra("seatLayoutUniqueId", seatlayout.getSeatLayoutUniqueId());
        intent.putExtra("isAcSeat", seatlayout.getIsAcSeat());
        intent.putExtra("aBusAvailModel", busAvailModel);
        intent.putExtra("sourceLocation", sourceLocation);
        intent.putExtra("destLocation", destLocation);
        intent.putExtra("totalSeatFareAmount", String.valueOf(totalSeatFareAmount));

        // The margin total is margined fares minus base fares, rounded to two decimals: 1155.0
        // minus 1100.0 gives 55.0. With no margin configured the two totals are equal and the
        // result is 0. With nothing selected the margined total is 0 and the subtraction is
        // skipped.
        double computeMarginFare = 0.0;
        if (totalMarginFareAmount != 0.0) {
            computeMarginFare = (totalMarginFareAmount - totalSeatFareAmount);
        }
        long marginFeeRoundOff = Math.round(computeMarginFare * 100);
        double marginFeeConvert = (double) marginFeeRoundOff / 100;
        intent.putExtra("totalMargin", String.valueOf(marginFeeConvert));
        // The service fee is sent unrounded, unlike the margin.
        intent.putExtra("totalServiceFee", String.valueOf(TotalServiceFee));

        startActivity(intent);
    }

    /**
     * The literal text "null" counts as no message. The text view is found by the Material
     * snackbar_text id so its color can be changed.
     */
    private void ShowSnackBar(String message) {
        if (message.equals("null"))
            return;

        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Holds the parsed layout response. Every numeric value stays a string and is parsed where it
     * is used, such as the row counts in totalSeat and the maximum seat count on each click.
     * GetJSONFromSeatLayout creates a new instance on each successful parse.
     */
    private class Seatlayout {

        private String message;
        private String operatorId;
        private String sourceStationID;
        private String destinationStationID;
        private String route;
        private String journeyDate;
        private String serviceID;
        private String seatLayoutID;
        private String upperTotalRows;
        private String upperTotalColumns;
        private String lowerTotalRows;
        private String lowerTotalColumns;
        private String lowerDividerRow;
        private String upperDividerRow;
        private String maxNumberOfSeats;
        private String tentativeSeats;
        /**
         * One comma-separated seat string per seat, split field by field in totalSeat.
         */
        private List<String> lowerdeckSeatNos = null;
        private List<String> upperdeckSeatNos = null;
        private String seatLayoutUniqueId;
        /**
         * marginType and marginValue come from the retailerMargineDetails object and set the
         * margin added on each seat click.
         */
        private String isAcSeat, marginValue, marginType;

        public String getMarginType() {
            return marginType;
        }

        public void setMarginType(String marginType) {
            this.marginType = marginType;
        }

        public String getMarginValue() {
            return marginValue;
        }

        public void setMarginValue(String marginValue) {
            this.marginValue = marginValue;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getSourceStationID() {
            return sourceStationID;
        }

        public void setSourceStationID(String sourceStationID) {
            this.sourceStationID = sourceStationID;
        }

        public String getDestinationStationID() {
            return destinationStationID;
        }

        public void setDestinationStationID(String destinationStationID) {
            this.destinationStationID = destinationStationID;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public String getJourneyDate() {
            return journeyDate;
        }

        public void setJourneyDate(String journeyDate) {
            this.journeyDate = journeyDate;
        }

        public String getServiceID() {
            return serviceID;
        }

        public void setServiceID(String serviceID) {
            this.serviceID = serviceID;
        }

        public String getSeatLayoutID() {
            return seatLayoutID;
        }

        public void setSeatLayoutID(String seatLayoutID) {
            this.seatLayoutID = seatLayoutID;
        }

        public String getUpperTotalRows() {
            return upperTotalRows;
        }

        public void setUpperTotalRows(String upperTotalRows) {
            this.upperTotalRows = upperTotalRows;
        }

        public String getUpperTotalColumns() {
            return upperTotalColumns;
        }

        public void setUpperTotalColumns(String upperTotalColumns) {
            this.upperTotalColumns = upperTotalColumns;
        }

        public String getLowerTotalRows() {
            return lowerTotalRows;
        }

        public void setLowerTotalRows(String lowerTotalRows) {
            this.lowerTotalRows = lowerTotalRows;
        }

        public String getLowerTotalColumns() {
            return lowerTotalColumns;
        }

        public void setLowerTotalColumns(String lowerTotalColumns) {
            this.lowerTotalColumns = lowerTotalColumns;
        }

        public String getLowerDividerRow() {
            return lowerDividerRow;
        }

        public void setLowerDividerRow(String lowerDividerRow) {
            this.lowerDividerRow = lowerDividerRow;
        }

        public String getUpperDividerRow() {
            return upperDividerRow;
        }

        public void setUpperDividerRow(String upperDividerRow) {
            this.upperDividerRow = upperDividerRow;
        }

        public String getMaxNumberOfSeats() {
            return maxNumberOfSeats;
        }

        public void setMaxNumberOfSeats(String maxNumberOfSeats) {
            this.maxNumberOfSeats = maxNumberOfSeats;
        }

        /**
         * Returns the string stored by setTentativeSeats, typed as Object.
         */
        public Object getTentativeSeats() {
            return tentativeSeats;
        }

        public void setTentativeSeats(String tentativeSeats) {
            this.tentativeSeats = tentativeSeats;
        }

        public String getSeatLayoutUniqueId() {
            return seatLayoutUniqueId;
        }

        public void setSeatLayoutUniqueId(String seatLayoutUniqueId) {
            this.seatLayoutUniqueId = seatLayoutUniqueId;
        }

        public String getIsAcSeat() {
            return isAcSeat;
        }

        public void setIsAcSeat(String isAcSeat) {
            this.isAcSeat = isAcSeat;
        }

        public List<String> getLowerdeckSeatNos() {
            return lowerdeckSeatNos;
        }

        public void setLowerdeckSeatNos(List<String> lowerdeckSeatNos) {
            this.lowerdeckSeatNos = lowerdeckSeatNos;
        }

        public List<String> getUpperdeckSeatNos() {
            return upperdeckSeatNos;
        }

        public void setUpperdeckSeatNos(List<String> upperdeckSeatNos) {
            this.upperdeckSeatNos = upperdeckSeatNos;
        }
    }

    /**
     * Serves two roles. In the seat lists it is a full record, built with the no-argument
     * constructor and setters. In the grid arrays it is an entry from the two-argument constructor
     * that carries only a state color and a position.
     */
    private class SeatModel {

        public String position;
        public Bitmap image;
        private int color;
        /**
         * All parsed seat fields stay strings; fare and service tax are parsed to double on each
         * click.
         */
        String seatName, seatRow, seatColumn, seatType, seatAvail, seatGender, seatFare, seatTypeId, seatServiceTax, gender;

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setColor(int color) {
            this.color = color;
        }

        SeatModel() {

        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        /**
         * Returns the position field, which setTitle also writes.
         */
        public String getTitle() {
            return position;
        }

        public void setTitle(String title) {
            this.position = title;
        }

        String getSeatName() {
            return seatName;
        }

        void setSeatName(String seatName) {
            this.seatName = seatName;
        }

        String getSeatRow() {
            return seatRow;
        }

        void setSeatRow(String seatRow) {
            this.seatRow = seatRow;
        }

        String getSeatColumn() {
            return seatColumn;
        }

        public void setSeatColumn(String seatColumn) {
            this.seatColumn = seatColumn;
        }

        public String getSeatType() {
            return seatType;
        }

        public void setSeatType(String seatType) {
            this.seatType = seatType;
        }

        public String getSeatAvail() {
            return seatAvail;
        }

        public void setSeatAvail(String seatAvail) {
            this.seatAvail = seatAvail;
        }

        public String getSeatGender() {
            return seatGender;
        }

        public void setSeatGender(String seatGender) {
            this.seatGender = seatGender;
        }

        public String getSeatFare() {
            return seatFare;
        }

        public void setSeatFare(String seatFare) {
            this.seatFare = seatFare;
        }

        public String getSeatserviceTax() {
            return seatServiceTax;
        }

        public void setSeatserviceTax(String seatServiceTax) {
            this.seatServiceTax = seatServiceTax;
        }

        public String getSeatTypeId() {
            return seatTypeId;
        }

        public void setSeatTypeId(String seatTypeId) {
            this.seatTypeId = seatTypeId;
        }


        /**
         * Grid-entry constructor: the color marks the seat's state, and position is its index as
         * text.
         */
        public SeatModel(int color, String position) {
            this.color = color;
            this.position = position;
        }

        /**
         * For a full seat record, this is the color set in totalSeat from availability and gender.
         * Click handlers use it to restore a deselected cell.
         */
        public int getColor() {
            return color;
        }
    }
}
