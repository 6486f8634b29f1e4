package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableBusesActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, DrawerLayout.DrawerListener {

    private static String TAG = "AvailableBusesActivity";
    private LoadingDialog loadingDialog;
    private AppManager appManager;
    Context mContext;
    Activity activity;
    Toolbar myToolbar;
    DrawerLayout mDrawer;

    List<String> selectedBoardingList;
    List<String> selectedDroppingList;
    List<String> selectedOperatorsList;
    List<BusOperatorsModel> busOperatorsModelList;
    List<BusDroppingModel> busDroppingModelArrayList;
    List<BusBoardingModel> busBoardingModelArrayList;
    public BusAvailabilityAdapter busAvailabilityAdapter;
    BusBoardingAdapter boardingAdapter;
    BusOperatorAdapter operatorsAdapter;
    BusDroppingAdapter droppingAdapter;

    LinearLayout buttonFilter, buttonSort;
    LinearLayout boardingPointLayout, droppingPointLayout, busOperatorsLayout, filterByLayout;
    LinearLayout applyOrResetLayout, sortFilterLayout;

    TextView menuBusOperators, menuBoardingPoints, menuDroppingPoints, menuResetButton;
    Button buttonApply, buttonReset, buttonDone;
    ListView busAvailListView, menuBoardingListView, menuOperatorsListView, menuDroppingListView;
    BottomSheetDialog bottomSheetSortBy;
    public ArrayList<BusAvailModel> busAvailModelArrayList;
    RadioButton radioFareLowToHigh, radioFareHighToLow, radioSeatsLowToHigh, radioSeatsHighToLow;
    private LinearLayout mainLayout;
    String sourceLocation, destLocation;
    private long mLastClickTime = 0;

    String sourceStationID, destStationID, journeyDate;
    String availServices = "";
    List<String> resultBoardingPoints;
    List<String> busOperators;
    List<String> busDroppings;
    List<String> busBoardings;
    boolean selectedOperators, selectedDroppings, selectedBoardings;
    int sortBy, filterBy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_buses);

        myToolbar = findViewById(R.id.my_toolbar);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        mainLayout = findViewById(R.id.activity_available_buses);

        mDrawer = findViewById(R.id.drawer_layout);
        mDrawer.addDrawerListener(this);
        // The drawer is locked closed so it cannot be swiped open. It only opens through
        // openDrawer from the filter button.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        buttonFilter = findViewById(R.id.filter_layout);
        applyOrResetLayout = findViewById(R.id.apply_or_reset_layout);
        sortFilterLayout = findViewById(R.id.sort_filter_layout);
        buttonApply = findViewById(R.id.button_apply);
        buttonReset = findViewById(R.id.button_reset);
        buttonDone = findViewById(R.id.button_done);
        buttonSort = findViewById(R.id.sort_layout);
        busAvailListView = findViewById(R.id.beneficiaryList);

        buttonFilter.setOnClickListener(this);
        buttonSort.setOnClickListener(this);
        buttonApply.setOnClickListener(this);

        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        mContext = getApplicationContext();
        activity = this;

        viewSortByBottomDialog();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        View headerView = navigationView.getHeaderView(0);

        ImageView closeFilterMenu = headerView.findViewById(R.id.close_filter_menu);
        menuBusOperators = headerView.findViewById(R.id.menu_bus_operators);
        menuBoardingPoints = headerView.findViewById(R.id.menu_boarding_points);
        menuDroppingPoints = headerView.findViewById(R.id.menu_dropping_points);
        menuResetButton = headerView.findViewById(R.id.menu_button_reset);

        boardingPointLayout = headerView.findViewById(R.id.boarding_point_layout);
        droppingPointLayout = headerView.findViewById(R.id.dropping_point_layout);
        busOperatorsLayout = headerView.findViewById(R.id.bus_operators_layout);
        filterByLayout = headerView.findViewById(R.id.filter_by_layout);

        ImageView menuBoardingBack = headerView.findViewById(R.id.menu_boarding_back);
        ImageView menuDroppingBack = headerView.findViewById(R.id.menu_dropping_back);
        ImageView menuBusOperatorsBack = headerView.findViewById(R.id.menu_bus_operators_back);

        EditText searchBoarding = headerView.findViewById(R.id.search_boarding);
        EditText searchDropping = headerView.findViewById(R.id.search_dropping);
        EditText searchOperator = headerView.findViewById(R.id.search_bus_operators);
        menuBoardingListView = headerView.findViewById(R.id.bus_boarding_list_view);
        menuOperatorsListView = headerView.findViewById(R.id.bus_operators_list_view);
        menuDroppingListView = headerView.findViewById(R.id.bus_dropping_list_view);

        TextView resetBoardingPoints = headerView.findViewById(R.id.reset_boarding_points);
        TextView resetDroppingPoints = headerView.findViewById(R.id.reset_dropping_points);
        TextView resetBusOperators = headerView.findViewById(R.id.reset_bus_operators);

        closeFilterMenu.setOnClickListener(this);
        resetBusOperators.setOnClickListener(this);
        resetBoardingPoints.setOnClickListener(this);
        resetDroppingPoints.setOnClickListener(this);
        menuBoardingBack.setOnClickListener(this);
        menuDroppingBack.setOnClickListener(this);
        menuBusOperatorsBack.setOnClickListener(this);
        menuResetButton.setOnClickListener(this);
        buttonReset.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        menuBusOperators.setOnClickListener(this);
        menuBoardingPoints.setOnClickListener(this);
        menuDroppingPoints.setOnClickListener(this);

        boardingPointLayout.setVisibility(View.GONE);
        droppingPointLayout.setVisibility(View.GONE);
        busOperatorsLayout.setVisibility(View.GONE);
        sortFilterLayout.setVisibility(View.GONE);

        resetBoardingPoints.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetDroppingPoints.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetBusOperators.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The source station ID decides whether the extras are present; the other extras are read
        // without checks.
        if (getIntent().getStringExtra("sourceStationID") != null) {
            sourceLocation = getIntent().getStringExtra("sourceLocation");
            destLocation = getIntent().getStringExtra("destLocation");
            sourceStationID = getIntent().getStringExtra("sourceStationID");
            destStationID = getIntent().getStringExtra("destStationID");
            journeyDate = getIntent().getStringExtra("journeyDate");

            myToolbar.setTitle(sourceLocation + " To " + destLocation);
            myToolbar.setSubtitle("Journey Date:" + journeyDate);
            myToolbar.setSubtitleTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryText));
        } else {
            Log.e(TAG, "Extras not found");
            finish();
        }

        // Without a network no request is made; the list stays empty and the sort and filter bar
        // stays hidden.
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar("No any internet connection found!");
        } else {
            new GetBusAvailableService().execute();
        }

        /**
         * BOARDING FILTER
         *
         * */
        searchBoarding.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The boarding adapter exists only after a successful parse. The adapter
                // lowercases the text again before matching.
                String text = searchBoarding.getText().toString().toLowerCase(Locale.getDefault());
                boardingAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        /**
         * OPERATOR FILTER
         *
         * */
        searchOperator.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The operator adapter exists only after a successful parse.
                String text = searchOperator.getText().toString().toLowerCase(Locale.getDefault());
                operatorsAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        /**
         * DROPPING FILTER
         *
         * */
        searchDropping.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The dropping adapter exists only after a successful parse.
                String text = searchDropping.getText().toString().toLowerCase(Locale.getDefault());
                droppingAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The soft keyboard is hidden before the screen finishes.
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void GetJSONFromAvailBuses(String response) {

        try {
            // A fresh response starts with no sort and no filter. Unchecking a radio button calls
            // onCheckedChanged with isChecked false, which does nothing, so no sort runs here.
            sortBy = filterBy = 0;
            selectedDroppings = selectedBoardings = selectedOperators = false;
            radioFareHighToLow.setChecked(false);
            radioFareLowToHigh.setChecked(false);
            radioSeatsLowToHigh.setChecked(false);
            radioSeatsHighToLow.setChecked(false);

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("success")
                    && jsonObject.getString("services") != null) {
                // Every list and adapter is recreated, so earlier ticks and selections are
                // discarded. Reset relies on this.
                busAvailModelArrayList = new ArrayList<>();
                resultBoardingPoints = new ArrayList<>();
                busBoardingModelArrayList = new ArrayList<>();
                busDroppingModelArrayList = new ArrayList<>();
                busOperatorsModelList = new ArrayList<>();
                busOperators = new ArrayList<>();
                busDroppings = new ArrayList<>();
                busBoardings = new ArrayList<>();

                JSONArray serviceArray = new JSONArray(jsonObject.getString("services"));
                if (serviceArray.length() <= 0) {
                    ShowSnackBar("Bus services are Not found");
                    loadingDialog.dismiss();
                    return;
                }
                // Each service is parsed in its own try, so a JSON error in one service skips only
                // that service and the rest are still listed.
                for (int i = 0; i < serviceArray.length(); i++) {
                    try {
                        JSONObject serviceObj = serviceArray.getJSONObject(i);
                        BusAvailModel busAvailModel = new BusAvailModel();

                        busAvailModel.setOperatorId(serviceObj.getString("operatorId"));
                        busAvailModel.setServiceKey(serviceObj.getString("Service_key"));
                        busAvailModel.setLayoutId(serviceObj.getString("layout_id"));
                        busAvailModel.setFare(serviceObj.getString("Fare"));
                        busAvailModel.setServiceName(serviceObj.getString("Service_Name"));
                        busAvailModel.setServiceNumber(serviceObj.getString("Service_Number"));
                        // Operator names are lowercased at parse time, so the drawer list, the
                        // filter comparison and the row text all use the same lowercase form.
                        busAvailModel.setTravelerAgentName(serviceObj.getString("Traveler_Agent_Name").toLowerCase());
                        busAvailModel.setBusTypeName(serviceObj.getString("Bus_Type_Name"));
                        busAvailModel.setStartTime(serviceObj.getString("Start_time"));
                        busAvailModel.setArrTime(serviceObj.getString("Arr_time"));
                        busAvailModel.setTravelTime(serviceObj.getString("TravelTime"));
                        busAvailModel.setSourceID(serviceObj.getString("Source_ID"));
                        busAvailModel.setDestinationID(serviceObj.getString("Destination_ID"));
                        busAvailModel.setAvailableSeats(serviceObj.getString("available_seats"));
                        busAvailModel.setJdate(serviceObj.getString("jdate"));
                        busAvailModel.setBusStartDate(serviceObj.getString("BUS_START_DATE"));
                        busAvailModel.setAmenities(serviceObj.getString("Amenities"));

                        // boarding_info is read as a string and parsed as an array. The boarding
                        // list is only set when the array is non-empty; otherwise it stays empty on
                        // the model, so the point filters skip the service.
                        JSONArray boardingInfoArray = new JSONArray(serviceObj.getString("boarding_info"));
                        if (boardingInfoArray != null && boardingInfoArray.length() > 0) {
                            List<String> boardingList = new ArrayList<>();

                            for (int k = 0; k < boardingInfoArray.length(); k++) {
                                if (boardingInfoArray.getString(k) != null && !boardingInfoArray.getString(k)
                                        .trim().isEmpty() && boardingInfoArray.getString(k) != null
                                        && !boardingInfoArray.getString(k).trim().isEmpty()) {
                                    // Each boarding entry is split on "^" and the first piece,
                                    // trimmed and lowercased, is kept as the point name. The
                                    // lowercasing here lets the filter compare points with plain
                                    // equals.
                                    String[] boardingNameSplit = boardingInfoArray.getString(k).split("\\^");
                                    boardingList.add(boardingNameSplit[0].trim().toLowerCase());
                                    busBoardings.add(boardingNameSplit[0].trim().toLowerCase());
                                }
                            }
                            busAvailModel.setBoardingInfo(boardingList);
                        }

                        JSONArray droppingInfoArray = new JSONArray(serviceObj.getString("dropping_info"));
                        if (droppingInfoArray != null && droppingInfoArray.length() > 0) {
                            List<String> droppingList = new ArrayList<>();

                            for (int j = 0; j < droppingInfoArray.length(); j++) {
                                if (droppingInfoArray.getString(j) != null && !droppingInfoArray.getString(j)
                                        .trim().isEmpty() && droppingInfoArray.getString(j) != null
                                        && !droppingInfoArray.getString(j).trim().isEmpty()) {
                                    // Dropping entries keep the second piece of the "^" split,
                                    // index 1, not the first.
                                    String[] droppingNameSplit = droppingInfoArray.getString(j).split("\\^");
                                    droppingList.add(droppingNameSplit[1].trim().toLowerCase());
                                    busDroppings.add(droppingNameSplit[1].trim().toLowerCase());
                                }
                            }
                            busAvailModel.setDroppingInfo(droppingList);
                        }

                        busAvailModel.setCancellationPolicy(serviceObj.getString("Cancellationpolicy"));
                        busAvailModel.setRetailerFare(serviceObj.getString("RetailerFare"));
                        busAvailModel.setIsRtc(serviceObj.getString("isRtc"));

                        busAvailModelArrayList.add(busAvailModel);
                        busOperators.add(busAvailModel.getTravelerAgentName());
                        // The sort and filter bar appears only once at least one service has
                        // parsed.
                        sortFilterLayout.setVisibility(View.VISIBLE);

                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is built on each parse, so its snapshot always matches the latest
                // response.
                busAvailabilityAdapter = new BusAvailabilityAdapter(getApplicationContext(), busAvailModelArrayList);
                busAvailabilityAdapter.notifyDataSetChanged();
                busAvailListView.setAdapter(busAvailabilityAdapter);

                // The HashSet drops duplicate operators so each appears once in the drawer. The
                // resulting order follows hash iteration, not response order; the same holds for
                // the dropping and boarding lists below.
                Set<String> setOperator = new HashSet<>();
                setOperator.addAll(busOperators);
                busOperators.clear();
                busOperators.addAll(setOperator);

                Iterator setOperatorIterator = busOperators.iterator();
                while (setOperatorIterator.hasNext()) {
                    busOperatorsModelList.add(new BusOperatorsModel((String) setOperatorIterator.next()));
                }

                operatorsAdapter = new BusOperatorAdapter(getApplicationContext(), busOperatorsModelList);
                operatorsAdapter.notifyDataSetChanged();
                menuOperatorsListView.setAdapter(operatorsAdapter);

                Set<String> setDroppingString = new HashSet<>();
                setDroppingString.addAll(busDroppings);
                busDroppings.clear();
                busDroppings.addAll(setDroppingString);

                Iterator droppingIterator = busDroppings.iterator();
                while (droppingIterator.hasNext()) {
                    busDroppingModelArrayList.add(new BusDroppingModel((String) droppingIterator.next()));
                }
                droppingAdapter = new BusDroppingAdapter(getApplicationContext(), busDroppingModelArrayList);
                droppingAdapter.notifyDataSetChanged();
                menuDroppingListView.setAdapter(droppingAdapter);

                Set<String> setBoardingString = new HashSet<>();
                setBoardingString.addAll(busBoardings);
                busBoardings.clear();
                busBoardings.addAll(setBoardingString);

                Iterator boardingIterator = busBoardings.iterator();
                while (boardingIterator.hasNext()) {
                    busBoardingModelArrayList.add(new BusBoardingModel((String) boardingIterator.next()));
                }
                boardingAdapter = new BusBoardingAdapter(getApplicationContext(), busBoardingModelArrayList);
                boardingAdapter.notifyDataSetChanged();
                menuBoardingListView.setAdapter(boardingAdapter);

            } else {
                ShowSnackBar("Bus services are Not found");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingDialog.dismiss();
    }

    private boolean isContainBoardingPoint(List<BusBoardingModel> boardingModelList, BusBoardingModel busBoardingModel) {
        boolean isContain = false;
        for (BusBoardingModel listModel : boardingModelList) {
            if (listModel.getBoardingPoint().toLowerCase().equals(busBoardingModel.getBoardingPoint().toLowerCase())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    private boolean isContainDroppingPoint(List<BusDroppingModel> busDroppingModelList, String droppingModel) {
        boolean isContain = false;
        for (BusDroppingModel listModel : busDroppingModelList) {
            if (listModel.getDroppingPoint().trim().toLowerCase().equals(droppingModel.trim().toLowerCase())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    private boolean isContainOperator(List<BusOperatorsModel> busOperatorsModelsList, String operatorsModel) {
        boolean isContain = false;
        for (BusOperatorsModel listModel : busOperatorsModelsList) {
            if (listModel.getOperatorName().trim().toLowerCase().equals(operatorsModel.trim().toLowerCase())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * True when the operator equals any entry in the list after trimming and lowercasing both
     * sides; an empty list gives false.
     */
    public boolean isContainAvailOperators(String operators, List<String> list) {
        boolean isContain = false;
        for (String aString : list) {
            if ((aString.trim()).toLowerCase().equals(operators.trim().toLowerCase())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * True when the bus's points and the selected points share at least one entry by exact equals.
     * Both sides were trimmed and lowercased at parse time. The copy keeps retainAll from changing
     * the bus's own list.
     */
    public boolean isContainAvailBoardingPoint(List<String> list1, List<String> list2) {
        Set<String> set1 = new HashSet<>(list1);
        set1.retainAll(list2);
        boolean result = set1.size() > 0;
        return result;
    }

    /**
     * Same intersection test as for boarding points, applied to dropping points.
     */
    public boolean isContainAvailDroppingPoint(List<String> list1, List<String> list2) {
        Set<String> set1 = new HashSet<>(list1);
        set1.retainAll(list2);
        boolean result = set1.size() > 0;
        return result;
    }

    public static class BusAvailModel implements Parcelable, Comparable {
        private String operatorId;
        private String serviceKey;
        private String serviceName;
        private String serviceNumber;
        private String travelerAgentName;
        private String busTypeName;
        private String startTime;
        private String arrTime;
        private String travelTime;
        private String sourceID;
        private String destinationID;
        private String fare;
        private String retailerFare;
        private String availableSeats;
        private String jdate;
        private String busStartDate;
        private String layoutId;
        private String amenities;
        private List<String> boardingInfo = new ArrayList<>();
        private List<String> droppingInfo = new ArrayList<>();
        private String cancellationPolicy;
        private Object isPartialCancellation;
        private String isRtc;

        BusAvailModel() {
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them. A new parcelled
         * field has to be added in both places at the same position.
         */
        BusAvailModel(Parcel in) {
            operatorId = in.readString();
            serviceKey = in.readString();
            serviceName = in.readString();
            serviceNumber = in.readString();
            travelerAgentName = in.readString();
            busTypeName = in.readString();
            startTime = in.readString();
            arrTime = in.readString();
            travelTime = in.readString();
            sourceID = in.readString();
            destinationID = in.readString();
            fare = in.readString();
            retailerFare = in.readString();
            availableSeats = in.readString();
            jdate = in.readString();
            busStartDate = in.readString();
            layoutId = in.readString();
            amenities = in.readString();
            cancellationPolicy = in.readString();
            isRtc = in.readString();
        }

        public static final Creator<BusAvailModel> CREATOR = new Creator<BusAvailModel>() {
            @Override
            public BusAvailModel createFromParcel(Parcel in) {
                return new BusAvailModel(in);
            }

            @Override
            public BusAvailModel[] newArray(int size) {
                return new BusAvailModel[size];
            }
        };

        public String getRetailerFare() {
            return retailerFare;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getServiceKey() {
            return serviceKey;
        }

        public void setServiceKey(String serviceKey) {
            this.serviceKey = serviceKey;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceNumber() {
            return serviceNumber;
        }

        public void setServiceNumber(String serviceNumber) {
            this.serviceNumber = serviceNumber;
        }

        public String getTravelerAgentName() {
            return travelerAgentName;
        }

        public void setTravelerAgentName(String travelerAgentName) {
            this.travelerAgentName = travelerAgentName;
        }

        public String getBusTypeName() {
            return busTypeName;
        }

        public void setBusTypeName(String busTypeName) {
            this.busTypeName = busTypeName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getArrTime() {
            return arrTime;
        }

        public void setArrTime(String arrTime) {
            this.arrTime = arrTime;
        }

        public String getTravelTime() {
            return travelTime;
        }

        public void setTravelTime(String travelTime) {
            this.travelTime = travelTime;
        }

        public String getSourceID() {
            return sourceID;
        }

        public void setSourceID(String sourceID) {
            this.sourceID = sourceID;
        }

        public String getDestinationID() {
            return destinationID;
        }

        public void setDestinationID(String destinationID) {
            this.destinationID = destinationID;
        }

        public String getFare() {
            return fare;
        }

        public void setFare(String fare) {
            this.fare = fare;
        }

        public String getAvailableSeats() {
            return availableSeats;
        }

        public void setAvailableSeats(String availableSeats) {
            this.availableSeats = availableSeats;
        }

        public String getJdate() {
            return jdate;
        }

        public void setJdate(String jdate) {
            this.jdate = jdate;
        }

        public String getBusStartDate() {
            return busStartDate;
        }

        public void setBusStartDate(String busStartDate) {
            this.busStartDate = busStartDate;
        }

        public String getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(String layoutId) {
            this.layoutId = layoutId;
        }

        public String getAmenities() {
            return amenities;
        }

        public void setAmenities(String amenities) {
            this.amenities = amenities;
        }

        public List<String> getBoardingInfo() {
            return boardingInfo;
        }

        public void setBoardingInfo(List<String> boardingInfo) {
            this.boardingInfo = boardingInfo;
        }

        public List<String> getDroppingInfo() {
            return droppingInfo;
        }

        public void setDroppingInfo(List<String> droppingInfo) {
            this.droppingInfo = droppingInfo;
        }

        public String getCancellationPolicy() {
            return cancellationPolicy;
        }

        public void setCancellationPolicy(String cancellationPolicy) {
            this.cancellationPolicy = cancellationPolicy;
        }

        public Object getIsPartialCancellation() {
            return isPartialCancellation;
        }

        public void setIsPartialCancellation(Object isPartialCancellation) {
            this.isPartialCancellation = isPartialCancellation;
        }

        public String getIsRtc() {
            return isRtc;
        }

        public void setIsRtc(String isRtc) {
            this.isRtc = isRtc;
        }

        /**
         * The write order here defines the read order in the Parcel constructor above.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(operatorId);
            parcel.writeString(serviceKey);
            parcel.writeString(serviceName);
            parcel.writeString(serviceNumber);
            parcel.writeString(travelerAgentName);
            parcel.writeString(busTypeName);
            parcel.writeString(startTime);
            parcel.writeString(arrTime);
            parcel.writeString(travelTime);
            parcel.writeString(sourceID);
            parcel.writeString(destinationID);
            parcel.writeString(fare);
            parcel.writeString(retailerFare);
            parcel.writeString(availableSeats);
            parcel.writeString(jdate);
            parcel.writeString(busStartDate);
            parcel.writeString(layoutId);
            parcel.writeString(amenities);
            parcel.writeString(cancellationPolicy);
            parcel.writeString(isRtc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void setRetailerFare(String retailerFare) {
            this.retailerFare = retailerFare;
        }

        /**
         * Orders by retailer fare parsed as a double after trimming, so "450.5" sorts before
         * "1200". A fare that does not parse throws NumberFormatException out of the sort.
         */
        public static Comparator<BusAvailModel> busSeatFareLowToHigh = new Comparator<BusAvailModel>() {
            @Override
            public int compare(BusAvailModel busAvailModel, BusAvailModel t1) {
                Double fare1 = Double.parseDouble(busAvailModel.getRetailerFare().trim());
                Double fare2 = Double.parseDouble(t1.getRetailerFare().trim());
                return Double.compare(fare1, fare2);
            }
        };

        /**
         * Same parsing as busSeatFareLowToHigh with the arguments swapped, so the highest fare
         * comes first.
         */
        public static Comparator<BusAvailModel> busSeatFareHighToLow = new Comparator<BusAvailModel>() {
            @Override
            public int compare(BusAvailModel busAvailModel, BusAvailModel t1) {
                Double fare1 = Double.parseDouble(busAvailModel.getRetailerFare().trim());
                Double fare2 = Double.parseDouble(t1.getRetailerFare().trim());
                return Double.compare(fare2, fare1);
            }
        };

        /**
         * Orders by available seats parsed as an int. The sign of the difference gives the order,
         * e.g. 12 against 30 gives -18, so 12 comes first.
         */
        public static Comparator<BusAvailModel> AvailBusSeatsLowToHigh = new Comparator<BusAvailModel>() {
            @Override
            public int compare(BusAvailModel busAvailModel, BusAvailModel t1) {
                int seats1 = Integer.valueOf(busAvailModel.getAvailableSeats().trim());
                int seats2 = Integer.valueOf(t1.getAvailableSeats().trim());
                return seats1 - seats2;
            }
        };

        /**
         * Same parsing as AvailBusSeatsLowToHigh with the arguments swapped, so the most seats
         * come first.
         */
        public static Comparator<BusAvailModel> AvailBusSeatsHighToLow = new Comparator<BusAvailModel>() {
            @Override
            public int compare(BusAvailModel busAvailModel, BusAvailModel t1) {
                int seats1 = Integer.valueOf(busAvailModel.getAvailableSeats().trim());
                int seats2 = Integer.valueOf(t1.getAvailableSeats().trim());
                return seats2 - seats1;
            }
        };

        /**
         * The natural ordering treats every service as equal; sorting always goes through the
         * comparators above.
         */
        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }

    /**
     * checkBoxValue is the tick shown in the drawer and may still be pending. isSelected is the
     * value last committed by Apply. BusDroppingModel and BusOperatorsModel keep the same two-flag
     * rule.
     */
    public static class BusBoardingModel implements Comparable {
        String boardingPoint;
        boolean isSelected = false;
        boolean checkBoxValue = false;

        BusBoardingModel(String boardingPoint) {
            this.boardingPoint = boardingPoint;
        }

        boolean getCheckBoxValue() {
            return checkBoxValue;
        }

        public void setCheckBoxValue(boolean checkBoxValue) {
            this.checkBoxValue = checkBoxValue;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        String getBoardingPoint() {
            return boardingPoint;
        }

        public void setBoardingPoint(String boardingPoint) {
            this.boardingPoint = boardingPoint;
        }

        /**
         * Natural ordering treats every boarding point as equal.
         */
        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }

    public static class BusDroppingModel implements Comparable {
        String droppingPoint;
        boolean isSelected = false;
        boolean checkBoxValue;

        BusDroppingModel(String droppingPoint) {
            this.droppingPoint = droppingPoint;
        }

        boolean getCheckBoxValue() {
            return checkBoxValue;
        }

        public void setCheckBoxValue(boolean checkBoxValue) {
            this.checkBoxValue = checkBoxValue;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        String getDroppingPoint() {
            return droppingPoint;
        }

        public void setDroppingPoint(String droppingPoint) {
            this.droppingPoint = droppingPoint;
        }

        /**
         * Natural ordering treats every dropping point as equal.
         */
        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }

    public static class BusOperatorsModel implements Comparable {
        String operatorName;
        boolean isSelected = false;
        boolean checkBoxValue;

        BusOperatorsModel(String operatorName) {
            this.operatorName = operatorName;
        }

        boolean getCheckBoxValue() {
            return checkBoxValue;
        }

        public void setCheckBoxValue(boolean checkBoxValue) {
            this.checkBoxValue = checkBoxValue;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        String getOperatorName() {
            return operatorName;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }

        /**
         * Natural ordering treats every operator as equal.
         */
        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }

    /**
     * Coming back to this screen shows the plain list. Closing the drawer here also leads to
     * onDrawerClosed, which reverts pending ticks.
     */
    @Override
    protected void onResume() {
        if (mDrawer.isDrawerOpen(Gravity.END)) {
            mDrawer.closeDrawer(Gravity.END);
        }
        if (bottomSheetSortBy.isShowing()) {
            bottomSheetSortBy.dismiss();
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        try {

            // Clicks within 500 ms of the last accepted one are ignored. Otherwise a double tap
            // would, for example, open and close the drawer at once. elapsedRealtime is unaffected
            // by wall-clock changes.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()) {

                /* ---------------HEADER---------------*/
                case R.id.filter_layout:

                    menuDrawerClose();
                    break;

                case R.id.sort_layout:
                    bottomSheetSortBy.show();
                    break;

                /* ---------------MENU---------------*/
                case R.id.close_filter_menu:
                    menuDrawerClose();
                    break;

                case R.id.button_reset:
                case R.id.menu_button_reset:
                    // Reset parses the last successful response again, which clears sort, filters
                    // and ticks. isFilterPointCheckBox then sets the category labels back to no
                    // counts.
                    loadingDialog.show();
                    GetJSONFromAvailBuses(availServices);
                    isFilterPointCheckBox();
                    break;

                // Order matters. The drawer only starts closing here, while busAvailabilityFilter
                // commits the ticks and filters at once. When onDrawerClosed later reverts to the
                // committed state, the just-applied ticks are already committed and survive.
                case R.id.button_apply:
                    menuDrawerClose();
                    busAvailabilityFilter();
                    break;

                case R.id.menu_bus_operators:
                    menuOperatorsVisible();
                    break;

                case R.id.menu_dropping_points:
                    menuDroppingVisible();
                    break;

                case R.id.menu_boarding_points:
                    menuBoardingVisible();
                    break;

                // Done returns to the category menu and keeps the pending ticks, updating their
                // counts. Nothing is filtered until Apply.
                case R.id.button_done:
                    menuBarVisible();
                    isFilterPointCheckBox();
                    break;

                // Back from a sub-list reverts the pending ticks to the committed state, unlike
                // Done.
                case R.id.menu_boarding_back:
                case R.id.menu_dropping_back:
                case R.id.menu_bus_operators_back:
                    isBoardingPointSelected();
                    menuBarVisible();
                    break;

                // Clears only the pending ticks. isSelected is unchanged until Apply, so closing
                // the drawer without applying brings the earlier ticks back.
                case R.id.reset_bus_operators:
                    for (int j = 0; j < busOperatorsModelList.size(); j++) {
                        busOperatorsModelList.get(j).setCheckBoxValue(false);
                    }
                    operatorsAdapter.notifyDataSetChanged();
                    break;

                case R.id.reset_boarding_points:
                    for (int j = 0; j < busBoardingModelArrayList.size(); j++) {
                        busBoardingModelArrayList.get(j).setCheckBoxValue(false);
                    }
                    boardingAdapter.notifyDataSetChanged();
                    break;

                case R.id.reset_dropping_points:
                    for (int j = 0; j < busDroppingModelArrayList.size(); j++) {
                        busDroppingModelArrayList.get(j).setCheckBoxValue(false);
                    }
                    droppingAdapter.notifyDataSetChanged();
                    break;

                /* ---------------SORT---------------*/
                case R.id.close_sort_by_dialog:
                    if (bottomSheetSortBy.isShowing()) {
                        bottomSheetSortBy.dismiss();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the filter drawer at the END edge: closes it if open, otherwise opens it.
     */
    private void menuDrawerClose() {
        if (mDrawer.isDrawerOpen(Gravity.END)) {
            mDrawer.closeDrawer(Gravity.END);
        } else {
            mDrawer.openDrawer(Gravity.END);
        }
    }

    /**
     * Returns to the top category menu. Apply and Reset come back and Done is hidden but still
     * takes its space.
     */
    private void menuBarVisible() {
        appManager.hideSoftKeyBoard(this);
        boardingPointLayout.setVisibility(View.GONE);
        droppingPointLayout.setVisibility(View.GONE);
        busOperatorsLayout.setVisibility(View.GONE);

        buttonDone.setVisibility(View.INVISIBLE);
        filterByLayout.setVisibility(View.VISIBLE);
        applyOrResetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the boarding list. Apply and Reset are made INVISIBLE, not GONE, so the layout
     * keeps their space while Done is visible.
     */
    private void menuBoardingVisible() {
        filterByLayout.setVisibility(View.GONE);
        busOperatorsLayout.setVisibility(View.GONE);
        droppingPointLayout.setVisibility(View.GONE);
        applyOrResetLayout.setVisibility(View.INVISIBLE);
        boardingPointLayout.setVisibility(View.VISIBLE);

        buttonDone.setVisibility(View.VISIBLE);
    }

    private void menuDroppingVisible() {
        filterByLayout.setVisibility(View.GONE);
        busOperatorsLayout.setVisibility(View.GONE);
        boardingPointLayout.setVisibility(View.GONE);
        applyOrResetLayout.setVisibility(View.INVISIBLE);
        droppingPointLayout.setVisibility(View.VISIBLE);

        buttonDone.setVisibility(View.VISIBLE);
    }

    private void menuOperatorsVisible() {
        filterByLayout.setVisibility(View.GONE);
        boardingPointLayout.setVisibility(View.GONE);
        droppingPointLayout.setVisibility(View.GONE);
        busOperatorsLayout.setVisibility(View.VISIBLE);
        applyOrResetLayout.setVisibility(View.INVISIBLE);

        buttonDone.setVisibility(View.VISIBLE);
    }

    /**
     * filterBy becomes 1 when any category has a committed value. The adapter gets 1 when either a
     * sort or a filter is active, and 0 to show the full list.
     */
    private void busAvailabilityFilter() {
        isApplyFilter();

        int fil1 = 0;
        if (selectedBoardingList.size() > 0 || selectedOperatorsList.size() > 0 || selectedDroppingList.size() > 0) {
            fil1 = 1;
        }

        filterBy = fil1;
        busAvailabilityAdapter.filter(sortBy != 0 || filterBy != 0 ? 1 : 0);
    }

    /**
     * Works in the opposite direction to isApplyFilter: checkBoxValue is restored from isSelected,
     * which drops ticks made since the last Apply. The selected lists and counts are rebuilt from
     * the committed values.
     */
    private void isBoardingPointSelected() {
        try {
            selectedBoardingList = new ArrayList<>();
            selectedOperatorsList = new ArrayList<>();
            selectedDroppingList = new ArrayList<>();
            for (BusBoardingModel boardingModel : busBoardingModelArrayList) {
                if (boardingModel.isSelected()) {
                    boardingModel.setCheckBoxValue(true);
                    selectedBoardingList.add(boardingModel.getBoardingPoint());
                } else {
                    boardingModel.setCheckBoxValue(false);
                }
            }
            for (BusDroppingModel droppingModel : busDroppingModelArrayList) {
                if (droppingModel.isSelected()) {
                    droppingModel.setCheckBoxValue(true);
                    selectedDroppingList.add(droppingModel.getDroppingPoint());
                } else {
                    droppingModel.setCheckBoxValue(false);
                }
            }
            for (BusOperatorsModel busOperatorsModel : busOperatorsModelList) {
                if (busOperatorsModel.isSelected()) {
                    busOperatorsModel.setCheckBoxValue(true);
                    selectedOperatorsList.add(busOperatorsModel.getOperatorName());
                } else {
                    busOperatorsModel.setCheckBoxValue(false);
                }
            }

            boardingAdapter.notifyDataSetChanged();
            droppingAdapter.notifyDataSetChanged();
            operatorsAdapter.notifyDataSetChanged();

            ViewNoOfValuesSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the pending ticks without committing them, only so the counts beside each category
     * label match what is ticked.
     */
    private void isFilterPointCheckBox() {
        try {

            selectedBoardingList = new ArrayList<>();
            selectedOperatorsList = new ArrayList<>();
            selectedDroppingList = new ArrayList<>();

            for (BusBoardingModel boardingModel : busBoardingModelArrayList) {
                if (boardingModel.getCheckBoxValue()) {
                    selectedBoardingList.add(boardingModel.getBoardingPoint());
                }
            }
            for (BusDroppingModel droppingModel : busDroppingModelArrayList) {
                if (droppingModel.getCheckBoxValue()) {
                    selectedDroppingList.add(droppingModel.getDroppingPoint());
                }
            }
            for (BusOperatorsModel busOperatorsModel : busOperatorsModelList) {
                if (busOperatorsModel.getCheckBoxValue()) {
                    selectedOperatorsList.add(busOperatorsModel.getOperatorName());
                }
            }
            ViewNoOfValuesSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits the drawer ticks by copying each checkBoxValue into isSelected and collecting the
     * committed values. This must run before busAvailabilityFilter reads the selected lists.
     */
    private void isApplyFilter() {
        try {
            selectedBoardingList = new ArrayList<>();
            selectedOperatorsList = new ArrayList<>();
            selectedDroppingList = new ArrayList<>();
            for (BusBoardingModel boardingModel : busBoardingModelArrayList) {
                if (boardingModel.getCheckBoxValue()) {
                    boardingModel.setSelected(true);
                    selectedBoardingList.add(boardingModel.getBoardingPoint());
                } else {
                    boardingModel.setSelected(false);
                }
            }
            for (BusDroppingModel droppingModel : busDroppingModelArrayList) {
                if (droppingModel.getCheckBoxValue()) {
                    droppingModel.setSelected(true);
                    selectedDroppingList.add(droppingModel.getDroppingPoint());
                } else {
                    droppingModel.setSelected(false);
                }
            }
            for (BusOperatorsModel busOperatorsModel : busOperatorsModelList) {
                if (busOperatorsModel.getCheckBoxValue()) {
                    busOperatorsModel.setSelected(true);
                    selectedOperatorsList.add(busOperatorsModel.getOperatorName());
                } else {
                    busOperatorsModel.setSelected(false);
                }
            }
            ViewNoOfValuesSelected();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each category label shows its count in blue parentheses when at least one value is selected,
     * e.g. two boarding points show (2). With none, only the plain label shows.
     */
    private void ViewNoOfValuesSelected() {
        if (selectedBoardingList.size() > 0) {
            menuBoardingPoints.setText(Html.fromHtml("Boarding Points" + "\n" +
                    "<font color=#2196F3>(" + selectedBoardingList.size() + ")</font>"));
        } else {
            menuBoardingPoints.setText("Boarding Points");
        }

        if (selectedDroppingList.size() > 0) {
            menuDroppingPoints.setText(Html.fromHtml("Dropping Points" + "\n" +
                    "<font color=#2196F3>(" + selectedDroppingList.size() + ")</font>"));
        } else {
            menuDroppingPoints.setText("Dropping Points");
        }
        if (selectedOperatorsList.size() > 0) {
            menuBusOperators.setText(Html.fromHtml("Bus Operators" + "\n" +
                    "<font color=#2196F3>(" + selectedOperatorsList.size() + ")</font>"));
        } else {
            menuBusOperators.setText("Bus Operators");
        }
    }

    public class BusBoardingAdapter extends BaseAdapter {
        public List<BusBoardingModel> busBoardingModelList = null;
        private ArrayList<BusBoardingModel> arraylist;
        private LayoutInflater inflater;
        private Context mContext;

        public BusBoardingAdapter(Context context, List<BusBoardingModel> busModelList) {
            mContext = context;
            busBoardingModelList = new ArrayList<>(busModelList);
            inflater = LayoutInflater.from(mContext);
            // Snapshot of every boarding point at construction. filter always searches this full
            // set, never the list it has already narrowed.
            arraylist = new ArrayList<>();
            arraylist.addAll(busBoardingModelList);
        }

        public class ViewHolder {
            TextView txtItemName;
            ImageView imgvCheck;
            ImageView imgChecked;
            RelativeLayout filterItemLayout;
        }

        @Override
        public int getCount() {
            return busBoardingModelList.size();
        }

        @Override
        public BusBoardingModel getItem(int position) {
            return busBoardingModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.operator_filter_item, null);
                holder.txtItemName = convertView.findViewById(R.id.filter_item);
                holder.imgvCheck = convertView.findViewById(R.id.imgvCheck);
                holder.filterItemLayout = convertView.findViewById(R.id.filter_item_layout);
                holder.imgChecked = convertView.findViewById(R.id.ic_checked_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Recycled rows are reset to the same image visibility on every bind.
                holder.imgChecked.setVisibility(View.INVISIBLE);
                holder.imgvCheck.setVisibility(View.VISIBLE);

                final BusBoardingModel busBoardingModel = busBoardingModelList.get(position);
                // The tick drives the selected state of the check image, which selects its
                // drawable.
                if (busBoardingModel.getCheckBoxValue()) {
                    holder.imgvCheck.setSelected(true);
                } else {
                    holder.imgvCheck.setSelected(false);
                    busBoardingModel.setCheckBoxValue(false);
                }
                holder.txtItemName.setText(busBoardingModel.getBoardingPoint());

                holder.imgChecked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusBoardingModel bookModule = busBoardingModelList.get(position);

                    }
                });

                // A tap anywhere on the row acts like a tap on the tick image.
                holder.filterItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imgvCheck.performClick();
                    }
                });

                // Toggles the pending tick of the row at this position; the loop only acts when i
                // equals position. The new state shows on the next getView pass. Listeners are set
                // again on every bind, so a recycled row always toggles its current position.
                holder.imgvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < busBoardingModelList.size(); i++) {
                            BusBoardingModel bookModule = busBoardingModelList.get(position);
                            if (i == position) {
                                if (bookModule.getCheckBoxValue()) {
                                    bookModule.setCheckBoxValue(false);
                                } else {
                                    bookModule.setCheckBoxValue(true);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.imgvCheck.setTag(busBoardingModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        void filter(String charText) {
            try {
                charText = charText.toLowerCase();
                // busBoardingModelList is the adapter's own copy, so loops over
                // busBoardingModelArrayList in the activity still see every row. arraylist holds
                // the same model objects, so ticks on hidden rows stay on those objects. Empty
                // text restores every row.
                busBoardingModelList.clear();
                if (charText.length() == 0) {
                    busBoardingModelList.addAll(arraylist);
                } else {
                    for (BusBoardingModel wp : arraylist) {
                        if (wp.getBoardingPoint().toLowerCase().contains(charText)) {
                            busBoardingModelList.add(wp);
                        }
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class BusDroppingAdapter extends BaseAdapter {
        public List<BusDroppingModel> busDroppingModelList = null;
        private ArrayList<BusDroppingModel> arraylist;
        private LayoutInflater inflater;
        private Context mContext;

        public BusDroppingAdapter(Context context, List<BusDroppingModel> busModelList) {
            mContext = context;
            busDroppingModelList = new ArrayList<>(busModelList);
            inflater = LayoutInflater.from(mContext);
            // Full snapshot of dropping points; filter searches this, never the narrowed
            // busDroppingModelList.
            arraylist = new ArrayList<>();
            arraylist.addAll(busDroppingModelList);
        }

        public class ViewHolder {
            TextView txtItemName;
            ImageView imgvCheck;
            ImageView imgChecked;
            RelativeLayout filterItemLayout;
        }

        @Override
        public int getCount() {
            return busDroppingModelList.size();
        }

        @Override
        public BusDroppingModel getItem(int position) {
            return busDroppingModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.dropping_filter_list_item, null);
                holder.txtItemName = convertView.findViewById(R.id.filter_item);
                holder.imgvCheck = convertView.findViewById(R.id.imgvCheck);
                holder.filterItemLayout = convertView.findViewById(R.id.filter_item_layout);
                holder.imgChecked = convertView.findViewById(R.id.ic_checked_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                final BusDroppingModel busDroppingModel = busDroppingModelList.get(position);
                if (busDroppingModel.getCheckBoxValue()) {
                    holder.imgvCheck.setSelected(true);
                } else {
                    holder.imgvCheck.setSelected(false);
                }
                holder.txtItemName.setText(busDroppingModel.getDroppingPoint());

                holder.imgChecked.setVisibility(View.INVISIBLE);
                holder.imgvCheck.setVisibility(View.VISIBLE);

                holder.imgChecked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                holder.filterItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imgvCheck.performClick();
                    }
                });

                // Same toggle as in the boarding list, acting only on the row at this bind's
                // position.
                holder.imgvCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < busDroppingModelList.size(); i++) {
                            BusDroppingModel bookModule = busDroppingModelList.get(position);
                            if (i == position) {
                                if (bookModule.getCheckBoxValue()) {
                                    bookModule.setCheckBoxValue(false);
                                } else {
                                    bookModule.setCheckBoxValue(true);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.imgvCheck.setTag(busDroppingModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        void filter(String charText) {
            try {
                charText = charText.toLowerCase();
                busDroppingModelList.clear();
                if (charText.length() == 0) {
                    busDroppingModelList.addAll(arraylist);
                } else {
                    for (BusDroppingModel wp : arraylist) {
                        if (wp.getDroppingPoint().toLowerCase().contains(charText)) {
                            busDroppingModelList.add(wp);
                        }
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class BusOperatorAdapter extends BaseAdapter {
        public List<BusOperatorsModel> operatorsModelList = null;
        private ArrayList<BusOperatorsModel> arraylist;
        private LayoutInflater inflater;
        private Context mContext;

        public BusOperatorAdapter(Context context, List<BusOperatorsModel> busModelList) {
            mContext = context;
            operatorsModelList = new ArrayList<>(busModelList);
            inflater = LayoutInflater.from(mContext);
            // Full snapshot of operators; filter searches this, never the narrowed
            // operatorsModelList.
            arraylist = new ArrayList<>();
            arraylist.addAll(operatorsModelList);
        }

        public class ViewHolder {
            TextView txtItemName;
            ImageView imgvCheck;
            ImageView imgChecked;
            RelativeLayout filterItemLayout;
        }

        @Override
        public int getCount() {
            return operatorsModelList.size();
        }

        @Override
        public BusOperatorsModel getItem(int position) {
            return operatorsModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.operator_filter_item, null);
                holder.txtItemName = convertView.findViewById(R.id.filter_item);
                holder.imgvCheck = convertView.findViewById(R.id.imgvCheck);
                holder.filterItemLayout = convertView.findViewById(R.id.filter_item_layout);
                holder.imgChecked = convertView.findViewById(R.id.ic_checked_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                final BusOperatorsModel busOperatorsModel = operatorsModelList.get(position);
                if (busOperatorsModel.getCheckBoxValue()) {
                    holder.imgvCheck.setSelected(true);
                } else {
                    holder.imgvCheck.setSelected(false);
                }
                holder.txtItemName.setText(busOperatorsModel.getOperatorName());

                holder.imgChecked.setVisibility(View.INVISIBLE);
                holder.imgvCheck.setVisibility(View.VISIBLE);

                holder.imgChecked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                holder.filterItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imgvCheck.performClick();
                    }
                });

                // Same toggle as in the boarding list, acting only on the row at this bind's
                // position.
                holder.imgvCheck.setOnClickListener(v -> {
                    for (int i = 0; i < operatorsModelList.size(); i++) {
                        BusOperatorsModel bookModule = operatorsModelList.get(position);
                        if (i == position) {
                            if (bookModule.getCheckBoxValue()) {
                                bookModule.setCheckBoxValue(false);
                            } else {
                                bookModule.setCheckBoxValue(true);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
                holder.imgvCheck.setTag(busOperatorsModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        void filter(String charText) {
            try {
                charText = charText.toLowerCase();
                operatorsModelList.clear();
                if (charText.length() == 0) {
                    operatorsModelList.addAll(arraylist);
                } else {
                    for (BusOperatorsModel wp : arraylist) {
                        if (wp.getOperatorName().toLowerCase().contains(charText)) {
                            operatorsModelList.add(wp);
                        }
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class BusAvailabilityAdapter extends BaseAdapter {
        List<BusAvailModel> mBusAvailModelList = new ArrayList<>();
        Context context;
        LayoutInflater inflater;
        List<BusAvailModel> busAvailModelList;
        String travelHours = "", travelMins = "";
        TextView travelerAgentName, busTypeName, fare,
                availableSeats, startTime, arrTime;
        LinearLayout verify, verified;

        /**
         * The list passed in is kept by reference and becomes the displayed list.
         * mBusAvailModelList gets its own copy of the entries at this moment, and every later
         * filter starts from that copy.
         */
        BusAvailabilityAdapter(Context context, ArrayList<BusAvailModel> arraylist) {
            this.context = context;
            busAvailModelList = arraylist;
            mBusAvailModelList.addAll(busAvailModelList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return busAvailModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return busAvailModelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.bus_item_list_layout, null);
                }
                BusAvailModel busAvailModel = busAvailModelList.get(position);
                travelerAgentName = convertView.findViewById(R.id.traveler_agent_name);
                busTypeName = convertView.findViewById(R.id.bus_type_name);
                fare = convertView.findViewById(R.id.fare);
                availableSeats = convertView.findViewById(R.id.available_seats);
                startTime = convertView.findViewById(R.id.start_time);
                arrTime = convertView.findViewById(R.id.arr_time);
                verify = convertView.findViewById(R.id.benef_verify);
                verified = convertView.findViewById(R.id.benef_verified);

                travelerAgentName.setText(busAvailModel.getTravelerAgentName());
                busTypeName.setText(busAvailModel.getBusTypeName());
                availableSeats.setText(busAvailModel.getAvailableSeats() + " seats");
                startTime.setText(busAvailModel.getStartTime());

                // Travel time arrives as hours and minutes separated by a colon. "08:30" becomes
                // "8hrs30min" and "10:00" becomes "10hrs". Only one leading zero is dropped, so
                // "00:45" becomes "0hrs45min". Text with no colon is taken as hours alone. The
                // literal text "null" is treated as no value.
                travelHours = busAvailModel.getTravelTime();
                if (travelHours != null && !travelHours.equals("null")) {
                    String[] split = travelHours.split(":");
                    if (split.length > 0) {
                        if (split[0].startsWith("0"))
                            travelHours = split[0].substring(1);
                        else travelHours = split[0];
                        if (split.length > 1 && !split[1].equals("00"))
                            travelMins = split[1] + "min";
                        else travelMins = "";
                        travelHours = travelHours + "hrs" + travelMins;
                    }
                } else {
                    travelHours = "";
                }
                // The arrival time and the formatted duration share one text view, separated by a
                // comma.
                arrTime.setText(String.format("%s,%s", busAvailModel.getArrTime(), travelHours));
                fare.setText(getResources().getString(R.string.rs) + " " + busAvailModel.getRetailerFare());

                // The row keeps its current model as a tag, so the click listener opens the seat
                // screen for the service bound most recently, even on a recycled row.
                convertView.setTag(busAvailModel);

                convertView.setOnClickListener(view -> {
                    BusAvailModel _busAvailModel = (BusAvailModel) view.getTag();

                    Intent intent = new Intent(AvailableBusesActivity.this, SeatReservationActivity.class);
                    // The model travels as a Parcelable. boardingInfo, droppingInfo and
                    // isPartialCancellation are not written, so they arrive empty (null for
                    // isPartialCancellation) on the receiving side.
                    intent.putExtra("aBusAvailModel", _busAvailModel);
                    intent.putExtra("sourceLocation", sourceLocation);
                    intent.putExtra("destLocation", destLocation);
                    startActivity(intent);

                });

            } catch (Exception e) {
                e.getMessage();
                return null;
            }
            return convertView;
        }

        /**
         * Rebuilds the visible list from the full snapshot mBusAvailModelList. pos 0 shows every
         * parsed service in response order. Any other value applies the committed filters and then
         * the sort. Within one category a service matches if it has any of the selected values.
         * Across categories, every non-empty category must match.
         */
        void filter(int pos) {
            try {
                // busAvailModelList is the same ArrayList the activity holds in
                // busAvailModelArrayList, so clearing it here also empties that field. Only
                // mBusAvailModelList keeps every parsed service.
                busAvailModelList.clear();
                if (pos != 0) {
                    if (filterBy != 0) {
                        if (selectedBoardingList.size() > 0 && selectedDroppingList.size() > 0 && selectedOperatorsList.size() > 0) {
                            for (BusAvailModel busAvailModel : mBusAvailModelList) {
                                if (isContainAvailOperators(busAvailModel.getTravelerAgentName(), selectedOperatorsList)
                                        && isContainAvailBoardingPoint(busAvailModel.getBoardingInfo(), selectedBoardingList)
                                        && isContainAvailDroppingPoint(busAvailModel.getDroppingInfo(), selectedDroppingList)) {
                                    busAvailModelList.add(busAvailModel);
                                }
                            }
                        } else if (selectedBoardingList.size() > 0 && selectedDroppingList.size() > 0) {
                            for (BusAvailModel busAvailModel : mBusAvailModelList) {
                                if (isContainAvailBoardingPoint(busAvailModel.getBoardingInfo(), selectedBoardingList)
                                        && isContainAvailDroppingPoint(busAvailModel.getDroppingInfo(), selectedDroppingList)) {
                                    busAvailModelList.add(busAvailModel);
                                }
                            }
                        } else if (selectedBoardingList.size() > 0 && selectedOperatorsList.size() > 0) {
                            for (BusAvailModel busAvailModel : mBusAvailModelList) {
                                if (isContainAvailOperators(busAvailModel.getTravelerAgentName(), selectedOperatorsList)
                                        && isContainAvailBoardingPoint(busAvailModel.getBoardingInfo(), selectedBoardingList)) {
                                    busAvailModelList.add(busAvailModel);
                                }
                            }
                        } else if (selectedDroppingList.size() > 0 && selectedOperatorsList.size() > 0) {
                            for (BusAvailModel busAvailModel : mBusAvailModelList) {
                                if (isContainAvailOperators(busAvailModel.getTravelerAgentName(), selectedOperatorsList)
                                        && isContainAvailDroppingPoint(busAvailModel.getDroppingInfo(), selectedDroppingList)) {
                                    busAvailModelList.add(busAvailModel);
                                }
                            }
                        } else if (selectedOperatorsList.size() > 0 && selectedBoardingList.size() == 0 && selectedDroppingList.size() == 0) {
                            for (BusAvailModel busAvailModel : mBusAvailModelList) {
                                if (isContainAvailOperators(busAvailModel.getTravelerAgentName(), selectedOperatorsList)) {
                                    busAvailModelList.add(busAvailModel);
                                }
                            }
                        } else if (selectedOperatorsList.size() == 0 && selectedBoardingList.size() > 0 && selectedDroppingList.size() == 0) {
                            for (BusAvailModel busAvailModel : mBusAvailModelList) {
                                if (isContainAvailBoardingPoint(busAvailModel.getBoardingInfo(), selectedBoardingList)) {
                                    busAvailModelList.add(busAvailModel);
                                }
                            }
                        } else if (selectedOperatorsList.size() == 0 && selectedBoardingList.size() == 0 && selectedDroppingList.size() > 0) {
                            for (BusAvailModel busAvailModel : mBusAvailModelList) {
                                if (isContainAvailDroppingPoint(busAvailModel.getDroppingInfo(), selectedDroppingList)) {
                                    busAvailModelList.add(busAvailModel);
                                }
                            }
                        }
                    } else {
                        // With no filter, the sort below still needs rows, so every service is
                        // copied in first. busAvailabilityFilter only passes a non-zero pos when
                        // sortBy or filterBy is set.
                        if (sortBy != 0) {
                            busAvailModelList.addAll(mBusAvailModelList);
                        }
                    }
                    // sortBy codes are set in onCheckedChanged: 1 is fare ascending, 2 fare
                    // descending, 3 seats ascending and 4 seats descending. 0 keeps the filtered
                    // order. Collections.sort is stable, so rows that compare equal keep that
                    // order.
                    switch (sortBy) {
                        case 1:
                            Collections.sort(busAvailModelList, BusAvailModel.busSeatFareLowToHigh);
                            break;

                        case 2:
                            Collections.sort(busAvailModelList, BusAvailModel.busSeatFareHighToLow);
                            break;

                        case 3:
                            Collections.sort(busAvailModelList, BusAvailModel.AvailBusSeatsLowToHigh);
                            break;

                        case 4:
                            Collections.sort(busAvailModelList, BusAvailModel.AvailBusSeatsHighToLow);
                            break;
                    }

                } else {
                    busAvailModelList.addAll(mBusAvailModelList);
                }
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BUS SORT BOTTOM SHEET
     */
    private void viewSortByBottomDialog() {
        try {
            // The sort sheet is built once here, and its radio buttons report to this activity.
            // GetJSONFromAvailBuses unchecks them, so this must run before any response is parsed.
            bottomSheetSortBy = new BottomSheetDialog(this);
            View dialog = getLayoutInflater().inflate(R.layout.activity_bus_sort_by_drawer, null);
            bottomSheetSortBy.setContentView(dialog);

            radioFareLowToHigh = dialog.findViewById(R.id.fare_low_to_high);
            radioFareHighToLow = dialog.findViewById(R.id.fare_high_to_low);
            radioSeatsLowToHigh = dialog.findViewById(R.id.seats_low_to_high);
            radioSeatsHighToLow = dialog.findViewById(R.id.seats_high_to_low);
            ImageView closeSortBy = dialog.findViewById(R.id.close_sort_by_dialog);

            closeSortBy.setOnClickListener(this);
            radioFareLowToHigh.setOnCheckedChangeListener(this);
            radioFareHighToLow.setOnCheckedChangeListener(this);
            radioSeatsLowToHigh.setOnCheckedChangeListener(this);
            radioSeatsHighToLow.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sort buttons report through the CompoundButton overload below, so this overload has
     * nothing to do.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    /**
     * Only a newly checked button acts. The other three are unchecked by hand so that only one
     * sort stays checked, and those calls come back here with false and are ignored. The sheet
     * closes and the list is filtered and sorted at once, keeping the current filters.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            try {
                switch (compoundButton.getId()) {
                    case R.id.fare_low_to_high:
                        sortBy = 1;
                        radioFareHighToLow.setChecked(false);
                        radioSeatsLowToHigh.setChecked(false);
                        radioSeatsHighToLow.setChecked(false);
                        break;

                    case R.id.fare_high_to_low:
                        sortBy = 2;
                        radioFareLowToHigh.setChecked(false);
                        radioSeatsLowToHigh.setChecked(false);
                        radioSeatsHighToLow.setChecked(false);
                        break;

                    case R.id.seats_low_to_high:
                        sortBy = 3;
                        radioFareLowToHigh.setChecked(false);
                        radioFareHighToLow.setChecked(false);
                        radioSeatsHighToLow.setChecked(false);
                        break;

                    case R.id.seats_high_to_low:
                        sortBy = 4;
                        radioFareLowToHigh.setChecked(false);
                        radioFareHighToLow.setChecked(false);
                        radioSeatsLowToHigh.setChecked(false);
                        break;
                }
                bottomSheetSortBy.dismiss();
                busAvailabilityFilter();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View view, float v) {
    }

    @Override
    public void onDrawerOpened(@NonNull View view) {
    }

    /**
     * Every close, including the one started by Apply, by back or by onResume, reverts pending
     * ticks to the committed state. The soft keyboard is hidden and the top category menu is
     * restored.
     */
    @Override
    public void onDrawerClosed(@NonNull View view) {
        isBoardingPointSelected();
        appManager.hideSoftKeyBoard(this);
        menuBarVisible();
    }

    @Override
    public void onDrawerStateChanged(int i) {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    /**
     * The request runs off the main thread. Everything that touches views happens in
     * onPostExecute.
     */
    public class GetBusAvailableService extends AsyncTask<String, Integer, String> {
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed either at the end of GetJSONFromAvailBuses or in the failure
            // branch of onPostExecute.
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                WebServices ws = new WebServices(mContext);
                String userKey = appManager.getUserKey();
                String tPin = appManager.getTPin();

                result = ws.AbhiBusGetAvailableService(userKey, tPin, sourceStationID, destStationID, journeyDate);

            } catch (Exception e) {
                // The exception text is stored as the reply. It does not start with "100", so
                // onPostExecute treats it as a failure.
                result = e.toString();
            }
            return null;
        }

        /**
         * doInBackground returns null, so the reply is read from the result field. A "100" prefix
         * marks success and those three characters are stripped before parsing, e.g. "100[...]"
         * becomes "[...]". The stripped reply is stored only after parsing and is what Reset
         * parses again.
         */
        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG, "Result from GetBusList : " + result);
            try {
                if (result != null && result.startsWith("100")) {
                    result = result.substring(3);
                    GetJSONFromAvailBuses(result);
                    availServices = result;
                } else {
                    loadingDialog.dismiss();
                    // A null reply, or one starting with "Error", gets the communication message.
                    // Known error texts are shown as they are, and anything else is reported as no
                    // services.
                    if (result != null && !result.startsWith("Error")) {
                        if (result.startsWith("COMMERROR")) {
                            ShowSnackBar("Unable to communicate with server");
                        } else if (result.equals("Invalid Input")) {
                            ShowSnackBar("Invalid Input");
                        } else if (result.equals("Invalid TPin")) {
                            ShowSnackBar("Invalid TPin");
                        } else {
                            ShowSnackBar("Bus Services Not Available.");
                        }
                    } else {
                        ShowSnackBar("Unable to communicate with server");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(s);
        }
    }

    /**
     * The snackbar is anchored to the main layout and its text is recoloured before showing.
     */
    private void ShowSnackBar(String msg) {
        Snackbar snackBar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);
        TextView textView;
        View snackBarView = snackBar.getView();
        textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        snackBar.show();
    }

    /**
     * Back closes an open filter drawer first and only leaves the screen when it is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(Gravity.END)) {
            mDrawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    private void hideSoftKeyBoard() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
