/*
 * Lets a retailer choose a city, check-in and check-out dates and room, adult and child counts,
 * then searches for hotels and opens a results screen with the answer. onCreate wires the views,
 * sets check-in to today (makeDate then sets check-out to the next day) and loads the city list in
 * the background when a network is available. The counter buttons all go through onClick to the
 * getAdd/getSub methods, which treat the room, adult and child TextViews as the source of truth
 * and rewrite them to keep the counts consistent. searchForHotel validates the form, fills the
 * public static fields (counts and the single/double/extra-bed split) and starts
 * HotelAvailability, which reads those fields and passes them to AvailableHotelsActivity as Intent
 * extras.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.apiutilities.HotelItemModel;
import com.bramerel.payism.app.SearchableSpinner;
import com.google.android.material.snackbar.Snackbar;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method handles every clickable view registered in onCreate and switches on the view
 * id.
 */
public class SearchForHotelActivity extends AppCompatActivity implements  View.OnClickListener {
    
    TextView  ViewDetails;
    Context mContext;
    LinearLayout mainLayout;
    /**
     * Passed unchanged to the hotel search call and forwarded as the hotelsCount extra.
     */
    public static int hotelsCount = 20;
    public static String amount;
    private ArrayAdapter<String> cityAdapter;

    public static String markupType;
    EditText hotelscount;
private String TAG = getClass().getSimpleName();
private AppManager appManager;
    Button decreaseRoom,decreasechild,increaseadult,increaseRoom, increasechild, decreaseadult,search;
    TextView tvRoom,tvAdult,tvChild,checkInDate,checkOutDate, setMarkup;
    DatePickerFragmentDialog CheckInDatePicker,CheckOutDatePicker;
    int mCheckinDay, mCheckinMonth, mCheckinYear, mCheckoutDay, mCheckoutMonth, mCheckoutYear;
    long millisCheckin, checkInHour, millisCheckout, checkOutHour;
    /**
     * Dates are held as dd/MM/yyyy strings. This is the form sent to the service and the form
     * isDateAfter parses.
     */
    String checkInDateString, checkOutDateString,city, CityName, NoOfRooms;
    /**
     * Public static fields are set from the adult and child TextViews by the counter methods and
     * searchForHotel, and then read when the search request is built.
     */
    public static String NoOfAdults;
    public static String NoOfChildren;
    /**
     * ShowRoom and ShowGuest keep the room and guest totals as they were before searchForHotel
     * reuses noOfRooms and totalGuest as working counters. This is why the extras use them.
     */
    public int noOfRooms, totalGuest, audlt, children, ShowRoom, ShowGuest;
    EditText editText_singleRm,editText_doubleRm,editText_extraBad;
    /**
     * Room split computed by searchForHotel. All three are reset to 0 at the start of every
     * search.
     */
    public static int singleRm, doubleRm, extraBed;

    SearchableSpinner citySpinner;

    /**
     * Filled in step with cityAdapter, so index i in this list and position i in the spinner refer
     * to the same city.
     */
    ArrayList<City> cityArrayList;
    LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_retailer_search_for_hotel);

        ViewDetails = findViewById(R.id.ViewDetails);
        setMarkup = findViewById(R.id.set_markup);
        checkInDate= findViewById(R.id.check_in_date);
        checkOutDate= findViewById(R.id.check_out_date);
        citySpinner = findViewById(R.id.city);
        editText_singleRm = findViewById(R.id.singleRm);
        mainLayout = findViewById(R.id.retailer_search_for_hotel);
        editText_doubleRm = findViewById(R.id.doubleRm);
        editText_extraBad = findViewById(R.id.extraBed);

        tvRoom = findViewById(R.id.tv_noOfrooms);
        tvAdult = findViewById(R.id.tv_noOfadults);
        tvChild = findViewById(R.id.tv_noOfchild);
        increaseadult = findViewById(R.id.increaseadult);
        increaseRoom = findViewById(R.id.increaseRoom);
        decreaseRoom = findViewById(R.id.decreaseRoom);
        increasechild = findViewById(R.id.increasechild);
        decreasechild = findViewById(R.id.decreasechild);
        decreaseadult = findViewById(R.id.decreaseadult);
        hotelscount = findViewById(R.id.hotelscount);
        search = findViewById(R.id.search);

        // Both overrides only delegate to ArrayAdapter, so the adapter behaves as a plain string
        // list. GetJSONFromCityList fills it.
        cityAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                 return super.getCount();
            }

        };

        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityArrayList=new ArrayList<>();

        citySpinner.setTitle("Select City");

        citySpinner.setAdapter(cityAdapter);

        loadingDialog=new LoadingDialog(this,R.style.ThemeDialogCustom);
        appManager = new AppManager(this);

        setSupportActionBar(findViewById(R.id.my_toolbar));

        if (getSupportActionBar() != null) {
             getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Click Objects
        setMarkup.setOnClickListener( this);
        ViewDetails.setOnClickListener( this);
        checkInDate.setOnClickListener( this);
        checkOutDate.setOnClickListener( this);
        increaseRoom.setOnClickListener( this);
        decreaseRoom.setOnClickListener(this);
        increaseadult.setOnClickListener( this);
        decreaseadult.setOnClickListener(this);
        increasechild.setOnClickListener( this);
        decreasechild.setOnClickListener(this);
        search.setOnClickListener( this);


        // Seeds check-in with today. Because checkOutDateString is still null at this point,
        // makeDate also sets check-out to tomorrow, so both date strings are non-empty before any
        // search.
        Calendar cal = Calendar.getInstance();
        mCheckinYear = cal.get(Calendar.YEAR);
        mCheckinMonth = cal.get(Calendar.MONTH);
        mCheckinDay = cal.get(Calendar.DAY_OF_MONTH);
        makeDate(mCheckinDay, mCheckinMonth, mCheckinYear);

        // The city list loads only once, here. Without a network the spinner stays empty, and
        // searchForHotel then stops at its city check.
        if (appManager.isNetworkAvailable()) {
            ShowCityList();

        } else {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        }

    }

    /**
     * Takes a zero-based month, as Calendar and the date picker give it, and builds the check-in
     * string with a one-based month. For example, day 5 and month 0 give "05/01/" followed by the
     * year. It then keeps check-out strictly after check-in.
     */
    @SuppressLint("SetTextI18n")
    private void makeDate(int day, int month, int year) {

        month++; // Calendar months are zero-based

        final Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        millisCheckin = c.getTimeInMillis();

        long tempTime = millisCheckin;
        // Milliseconds divided down to whole hours since the epoch.
        tempTime = tempTime / 1000 / 60 / 60;
        checkInHour = tempTime;

        // %02d only pads, so a four-digit year is unchanged.
        checkInDateString = String.format("%02d", day) + "/" + String.format("%02d", month) + "/" + String.format("%02d", year);

         // Check-out is not yet set (first call from onCreate), so it defaults to the day after
         // check-in.
         if (checkOutDateString == null) {
            checkInDate.setText(Html.fromHtml(appManager.getColoredSpanned(getString(R.string.check_in_date), "#000000") + " <br/> " + appManager.getColoredSpanned(checkInDateString, "#2196F3")));
            SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy");
            Calendar c2 = Calendar.getInstance();
            try {
                // If parsing fails, the error is only printed and c2 keeps the current time, so
                // check-out becomes the day after today.
                c2.setTime(mdformat.parse(checkInDateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c2.add(Calendar.DATE, 1);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            checkOutDateString = sdf.format(new Date(c2.getTimeInMillis()));
            mCheckoutYear = c2.get(Calendar.YEAR);
            mCheckoutDay = c2.get(Calendar.DAY_OF_MONTH);
            // The mCheckout fields keep Calendar's zero-based month so the check-out picker opens
            // on this date.
            mCheckoutMonth = c2.get(Calendar.MONTH);

            checkOutDate.setText(Html.fromHtml(appManager.getColoredSpanned(getString(R.string.check_out_date), "#000000") + " <br/> " + appManager.getColoredSpanned(checkOutDateString, "#2196F3")));


        }else   if (!isDateAfter(checkInDateString, checkOutDateString)) {
            checkInDate.setText(Html.fromHtml(appManager.getColoredSpanned(getString(R.string.check_in_date), "#000000") + " <br/> " + appManager.getColoredSpanned(checkInDateString, "#2196F3")));

            SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy");
            Calendar c2 = Calendar.getInstance();
            try {
                c2.setTime(mdformat.parse(checkInDateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c2.add(Calendar.DATE, 1);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            checkOutDateString = sdf.format(new Date(c2.getTimeInMillis()));
            mCheckoutYear = c2.get(Calendar.YEAR);
            mCheckoutDay = c2.get(Calendar.DAY_OF_MONTH);
            mCheckoutMonth = c2.get(Calendar.MONTH);
            checkOutDate.setText(Html.fromHtml(appManager.getColoredSpanned(getString(R.string.check_out_date), "#000000") + " <br/> " + appManager.getColoredSpanned(checkOutDateString, "#2196F3")));
        }else {
            checkInDate.setText(Html.fromHtml(appManager.getColoredSpanned(getString(R.string.check_in_date), "#000000") + " <br/> " + appManager.getColoredSpanned(checkInDateString, "#2196F3")));
        }

    }

    /**
     * Same zero-based month handling as makeDate. It does not compare with check-in itself; the
     * picker's minimum date from minHotelDate keeps the choice at least one day after check-in.
     * The label text here is a literal, not a string resource.
     */
    @SuppressLint("SetTextI18n")
    private void makeCheckOutDate(int day, int month, int year) {
        month++; // Calendar months are zero-based
        final Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        millisCheckout = c.getTimeInMillis();

        long tempTime = millisCheckout;
        tempTime = tempTime / 1000 / 60 / 60;
        checkOutHour = tempTime;

        checkOutDateString = String.format("%02d", day) + "/" + String.format("%02d", month) + "/" + String.format("%02d", year);
        checkOutDate.setText(Html.fromHtml(appManager.getColoredSpanned("CheckOut Date", "#000000") + " <br/> " + appManager.getColoredSpanned(checkOutDateString, "#2196F3")));
    }

    /**
     * Decrements rooms with a floor of 1, then applies the shared rule: when adults are at least
     * the rooms, guests must fit between 1 and 3 per room, otherwise the decrement is undone. For
     * example, 2 rooms with 2 adults and 4 children go to 1 room, and 6 guests exceed 3, so the
     * count returns to 2.
     */
    private void getSubRoom() {
        int noOfroom = Integer.parseInt(tvRoom.getText().toString());
        noOfroom=noOfroom-1;
        tvRoom.setText(String.valueOf(noOfroom));

        if (noOfroom < 1)
        {
            noOfroom = 1;
            tvRoom.setText(String.valueOf(noOfroom));
        }

        NoOfRooms = tvRoom.getText().toString();
        noOfRooms = Integer.parseInt(NoOfRooms);
        NoOfChildren=tvChild.getText().toString();
        int adultValue = Integer.parseInt(tvAdult.getText().toString());
        totalGuest = adultValue + Integer.parseInt(NoOfChildren);

        // Each room needs an adult. When adults are fewer than rooms, the room count is forced
        // down to the adult count.
        if(adultValue>=Integer.parseInt(NoOfRooms)){
            int noofroommax = noOfRooms * 3;
            if( noOfRooms <= totalGuest && totalGuest <= noofroommax)
                tvRoom.setText(String.valueOf(noOfRooms));
            else{
                tvRoom.setText(String.valueOf(noOfRooms + 1));

            }
        }

        else{
            tvRoom.setText(String.valueOf(adultValue));
        }
    }

    /**
     * Increments rooms, then rechecks. Reaching 7 restores the previous text and shows the
     * six-room limit. If there are more guests than 3 per room, one more room is added. For
     * example, 1 room with 2 adults and 5 children goes to 2 rooms, and 7 guests are more than 6,
     * so the count shows 3.
     */
    private void getAddRoom() {
        String adultmax = tvAdult.getText().toString();
        String childmax = tvChild.getText().toString();
        String noOfroom = tvRoom.getText().toString();
        int noOfadult = Integer.parseInt(adultmax);
        int childAdult =Integer.parseInt(childmax);
        int currentRoomCount= Integer.parseInt(noOfroom);
        int currentRoomCount1=currentRoomCount+1;
        tvRoom.setText(String.valueOf(currentRoomCount1));

        NoOfRooms = (tvRoom.getText().toString());
        noOfRooms = Integer.parseInt(NoOfRooms);

        NoOfChildren=tvChild.getText().toString();
        int adultValue = Integer.parseInt(tvAdult.getText().toString());
        totalGuest = adultValue + Integer.parseInt(NoOfChildren);

        if(adultValue>=Integer.parseInt(NoOfRooms)) {
            int noofroommax = noOfRooms * 3;
            // The check against 7 happens after the increment, so 6 is the highest count this
            // method leaves in place.
            if (noOfRooms == 7) {
                /* select only six Rooms */
                tvRoom.setText(noOfroom);
               ShowSnackBar(getString(R.string.textmax_sixrooms_allowed));
            }

            else {
                if( noOfRooms <= totalGuest && totalGuest <= noofroommax){
                    tvRoom.setText(String.valueOf(noOfRooms));
                  }
                else {
                    tvRoom.setText(String.valueOf(currentRoomCount));
                    tvRoom.setText(String.valueOf(noOfRooms + 1));
                }
            }
        }
        else{
            tvRoom.setText(String.valueOf(adultValue));
        }
    }
    /**
     * Adds a child and rejects the addition when guests would exceed 3 per room. For example, 1
     * room with 1 adult and 2 children gives 4 guests after the click, so children return to 2.
     * The local children shadows the field of the same name.
     */
    private void getAddChild() {
        String childmax = tvChild.getText().toString();
        String adultmax = tvAdult.getText().toString();
        int children = Integer.parseInt(childmax);
        int adult = Integer.parseInt(adultmax);
        tvChild.setText(String.valueOf(children + 1));

        NoOfRooms=(tvRoom.getText().toString());
        noOfRooms=Integer.parseInt(NoOfRooms);
        NoOfChildren=tvChild.getText().toString();
        int adultValue = Integer.parseInt(tvAdult.getText().toString());
        totalGuest = adultValue+Integer.parseInt(NoOfChildren);

        if(adultValue>=Integer.parseInt(NoOfRooms)) {
            int noofroommax = noOfRooms * 3;
            if( noOfRooms <= totalGuest && totalGuest <= noofroommax){
                tvRoom.setText(String.valueOf(noOfRooms));
            }
            else {
                tvChild.setText(String.valueOf(children));
                tvRoom.setText(String.valueOf(noOfRooms));
            }
        }
        else {
            tvRoom.setText(String.valueOf(adultValue));
        }

    }
    /**
     * Removes a child with a floor of 0, records the new guest total in ShowGuest, then applies
     * the same room rule. Outside the 1-to-3-per-room range it removes a room.
     */
    private void getSubChild() {

        int children = Integer.parseInt(tvChild.getText().toString());
        children=children-1;
        tvChild.setText(String.valueOf(children));
        if (children < 0)
        {
            children = 0;
            tvChild.setText(String.valueOf(children));
        }
        NoOfChildren=tvChild.getText().toString();

        NoOfRooms=(tvRoom.getText().toString());
        noOfRooms=Integer.parseInt(NoOfRooms);

        int adultValue = Integer.parseInt(tvAdult.getText().toString());
        totalGuest = adultValue+Integer.parseInt(NoOfChildren);
        ShowGuest=totalGuest;

        if( adultValue>=Integer.parseInt(NoOfRooms)) {
            int noofroommax = noOfRooms * 3;
            if (noOfRooms <= totalGuest && totalGuest <= noofroommax) {

                tvRoom.setText(String.valueOf(noOfRooms));
            } else {
                tvRoom.setText(String.valueOf(noOfRooms - 1));

            }
        }
        else{
            tvRoom.setText(String.valueOf(adultValue));
        }
    }

    /**
     * Adds an adult and rebalances rooms. Reaching 19 adults, or 19 guests when the rooms cannot
     * hold them, restores the previous adult text from noOfHoum and shows the limit message.
     * Otherwise guests above 3 per room add a room. For example, 1 room with 3 adults goes to 4
     * adults, 4 is more than 3, so rooms become 2.
     */
    private void getAddAdult() {
        String noOfHoum = tvAdult.getText().toString();
        int currentGuestCount= Integer.parseInt(noOfHoum);
        currentGuestCount=currentGuestCount+1;
        tvAdult.setText(String.valueOf(currentGuestCount));

        NoOfChildren=(tvChild.getText().toString());
        NoOfRooms=(tvRoom.getText().toString());
       noOfRooms=Integer.parseInt(NoOfRooms);
        // ShowRoom is taken before any room change below, so it holds the count read at the start
        // of this click.
        ShowRoom=noOfRooms;

        // Updates the static NoOfAdults that HotelAvailability sends.
        NoOfAdults=(tvAdult.getText().toString());

        /* Add Adult Count*/
        int adultValue = Integer.parseInt(NoOfAdults);
        totalGuest = Integer.parseInt(NoOfChildren) + adultValue ;
        ShowGuest=totalGuest;

        if(adultValue>=Integer.parseInt(NoOfRooms))
        {
            if(adultValue==19)
            {
                tvAdult.setText(String.valueOf(noOfHoum));
                ShowSnackBar(getString(R.string.textmax_sixrooms_allowed));
            }
            else
            {
                if( noOfRooms <= totalGuest && totalGuest <= noOfRooms * 3)
                    tvRoom.setText(NoOfRooms);
                else
                {
                    if(totalGuest==19)
                    { tvAdult.setText(noOfHoum);
                        tvRoom.setText(NoOfRooms);
                        ShowSnackBar(getString(R.string.textmax_sixrooms_allowed));
                    }
                    else
                    { tvRoom.setText(String.valueOf(noOfRooms + 1));}
                }
            }
        }
        else
        {
            tvRoom.setText(String.valueOf(adultValue));
        }
    }

    /* Subtract Adult Count */
    private void getSubAdult(){
        int adultValue = Integer.parseInt(tvAdult.getText().toString());
        int a = adultValue - 1;
        tvAdult.setText(String.valueOf(a));
        if (a == 0)
            tvAdult.setText(String.valueOf(1));

        NoOfChildren=(tvChild.getText().toString());
        NoOfRooms=(tvRoom.getText().toString());
        noOfRooms=Integer.parseInt(NoOfRooms);
        int newAdultValue = Integer.parseInt(tvAdult.getText().toString());
        int childValue = Integer.parseInt(NoOfChildren);
        totalGuest = newAdultValue + childValue;
        ShowGuest=totalGuest;

        if( newAdultValue>=Integer.parseInt(NoOfRooms)) {
            int noofroommax = noOfRooms * 3;

            if (noOfRooms <= totalGuest && totalGuest <= noofroommax) {

                tvRoom.setText(String.valueOf(noOfRooms));
            } else {
                tvRoom.setText(String.valueOf(noOfRooms - 1));

            }
        }
        else{
            if(childValue==0)
            {
                tvRoom.setText(String.valueOf(newAdultValue));
            }
            else
                tvAdult.setText(String.valueOf(adultValue));

        }
    }

    /**
     * Runs the hotel search off the main thread using the fields searchForHotel just set
     * (CityName, the date strings, NoOfRooms, NoOfAdults, NoOfChildren), so it must be called
     * after searchForHotel fills them. The answer is kept in the result field rather than
     * returned, so onPostExecute reads result and its parameter s is always null.
     */
    private void HotelAvailability() {
        try {
            new AsyncTask<String, Integer, String>() {
                String result = "";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {

                    try {
                        result = new WebServices(getApplicationContext()).searchHotel(CityName, checkInDateString, checkOutDateString,NoOfRooms,NoOfAdults, NoOfChildren,SearchForHotelActivity.hotelsCount,appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        // A thrown exception becomes its toString text, which normally matches
                        // none of the known prefixes, so onPostExecute shows it in the snackbar.
                        result = e.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from HotelsAvailability : " + result);

                    try {


                        // Response prefixes decide the outcome: "Error" and "COMERROR" show fixed
                        // messages, "100" means success with the payload after those three
                        // characters, and anything else is shown as-is.
                        if (result.startsWith("Error")) {
                            ShowSnackBar("Unable to Get The Hotels");
                        } else if (result.startsWith("100")) {
                            String data = result.substring(3);
                            try {

                                // The payload is handed over unparsed as the AvailableHotels
                                // extra. Counts go as strings, with room and guest totals taken
                                // from ShowRoom and ShowGuest rather than the working counters
                                // that searchForHotel overwrote.
                                Intent intent = new Intent(SearchForHotelActivity.this, AvailableHotelsActivity.class);
                                intent.putExtra("AvailableHotels", data);
                                intent.putExtra("cityName", citySpinner.getSelectedItem().toString());
                                intent.putExtra("checkInDate", checkInDateString);
                                intent.putExtra("checkOutDate", checkOutDateString);
                                intent.putExtra("noOfRooms", String.valueOf(ShowRoom));
                                intent.putExtra("noOfAdults",String.valueOf(NoOfAdults));
                                intent.putExtra("noOfChildren", String.valueOf(NoOfChildren));
                                intent.putExtra("noOfGuests", String.valueOf(ShowGuest));
                                intent.putExtra("adults",String.valueOf(audlt));
                                intent.putExtra("children", String.valueOf(children));
                                intent.putExtra("singleRm", String.valueOf(singleRm));
                                intent.putExtra("doubleRm", String.valueOf(doubleRm));
                                intent.putExtra("extraBed", String.valueOf(extraBed));
                                intent.putExtra("hotelsCount", String.valueOf(hotelsCount));

                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, " Error while HotelsAvailability " + e.toString());
                            }

                        } else if (result.startsWith("COMERROR")) {
                            ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                        } else {
                            ShowSnackBar(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onPostExecute(s);
                }
            }.execute();

        } catch (Exception e) {
            Log.e(TAG, "error from HotelsAvailability : " + e.toString());
        }

    }

    /**
     * Expects a JSON array whose objects each have all seven keys. A missing key or bad JSON
     * throws, ends the loop early and is only logged. An empty string shows a snackbar and returns
     * before parsing.
     */
    private void GetJSONFromHotelsAvailability(String response) {
        try {
            if (response.equals("")) {
                ShowSnackBar("HotelsAvailability");
                return;
            }
            List<HotelItemModel> hotelList = new ArrayList<HotelItemModel>();

            JSONArray array = new JSONArray(response);


            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);
                HotelItemModel model = new HotelItemModel();
                model.setCurrency_code(jsonObject.getString("currency_code"));
                model.setHotelID(jsonObject.getString("HotelID"));
                model.setHotelKey(jsonObject.getString("HotelKey"));
                model.setHotelName(jsonObject.getString("HotelName"));
                model.setHotelAddress(jsonObject.getString("HotelAddress"));
                model.setImageLink(jsonObject.getString("ImageLink"));
                model.setRate_per_night(jsonObject.getString("rate_per_night"));
                hotelList.add(model);
            }
        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromHotelsAvailability " + e.toString());
        }
    }

    /**
     * Fetches the city list in the background with the stored user key and TPin, using the same
     * pattern as HotelAvailability: the answer goes through the result field and the returned
     * value is null.
     */
    private void ShowCityList() {
        new AsyncTask<String, Integer, String>() {
            String result;

            @Override
            protected void onPreExecute() {
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {

                try {
                    result = new WebServices(getApplicationContext()).ShowCityList(appManager.getUserKey(), appManager.getTPin());
                } catch (Exception e) {
                    result = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e(TAG, "Result from GetCity : " + result);
                loadingDialog.dismiss();
                // "Error" and "COMERROR" are prefix checks, while "Invalid TPin" and "Invalid
                // Input" must match exactly. Any other text is treated as the JSON city array.
                if (result.startsWith("Error")){

                    ShowSnackBar("City not found.");

                }else if (result.equals("Invalid TPin")){
                    ShowSnackBar(getString(R.string.Invalid_TPin));

                }else if (result.equals("Invalid Input")){
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMERROR")) {

                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }
                else {
                    GetJSONFromCityList(result);
                }

                super.onPostExecute(s);
            }
        }.execute();

    }

    /**
     * Each object's HotelCity goes into both cityArrayList and the spinner adapter. If parsing
     * fails partway, the cities added before the failure stay in the list and the error is only
     * logged.
     */
    private void GetJSONFromCityList(String response) {
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                City city = new City();
                city.setHotelCity(jsonObject.getString("HotelCity"));
                cityArrayList.add(city);
                cityAdapter.add(city.getHotelCity());

            }

        } catch (Exception e) {
            Log.e(TAG, " Error while GetJSONFromCityList " + e.toString());
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button hides the keyboard, then closes this screen.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(SearchForHotelActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ViewDetails:
                if (appManager.isNetworkAvailable()) {
                    Intent viewdetails = new Intent(this, RetailerMyBookingsActivity.class);
                    startActivity(viewdetails);
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                break;

            case R.id.set_markup:
                if (appManager.isNetworkAvailable()) {
                    Intent viewdetails = new Intent(this, HotelBookingMarkUpsActivity.class);
                    startActivity(viewdetails);
                } else {
                    ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                }
                break;

            // The check-in picker cannot go earlier than today. It opens on the last chosen
            // check-in date, and on today the first time.
            case R.id.check_in_date:
                try {

                  CheckInDatePicker =  DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog dialog, int year, int month, int day) {
                            // The picker gives a zero-based month, which makeDate expects. The
                            // stored fields reopen the picker on this date and set the earliest
                            // check-out date.
                            makeDate(day, month, year);
                            mCheckinYear = year;
                            mCheckinMonth = month;
                            mCheckinDay = day;
                        }
                    }, mCheckinYear, mCheckinMonth, mCheckinDay);

                    CheckInDatePicker.setMinDate(Calendar.getInstance());
                    CheckInDatePicker.autoDismiss(true);
                    CheckInDatePicker.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.check_out_date:
                try {
                     CheckOutDatePicker = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog dialog, int year, int month, int day) {
                            makeCheckOutDate(day,month, year);
                            mCheckoutYear = year;
                            mCheckoutMonth = month;
                            mCheckoutDay = day;
                        }
                    }, mCheckoutYear, mCheckoutMonth, mCheckoutDay);

                    // The earliest check-out is the day after the current check-in, computed by
                    // minHotelDate.
                    CheckOutDatePicker.setMinDate(minHotelDate(mCheckinYear,mCheckinMonth,mCheckinDay));
                    CheckOutDatePicker.autoDismiss(true);
                    CheckOutDatePicker.show(getSupportFragmentManager(), "tag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                 break;

            case R.id.increaseRoom:
                getAddRoom();
                break;

            case R.id.decreaseRoom:
                getSubRoom();
                break;

            case R.id.increaseadult:
                getAddAdult();
                break;

            case R.id.decreaseadult:
                getSubAdult();
                break;
            case R.id.increasechild:
                getAddChild();
                break;

            case R.id.decreasechild:
                getSubChild();
                break;
            case  R.id.search:
                searchForHotel();
                break;

        }


    }

    /**
     * Validates the form, then derives the room split. Rooms equal to guests means every room is
     * single. Otherwise guests are placed two per room until guests or rooms run out. Guests left
     * over with rooms still free become singles, and guests left over with no rooms free become
     * extra beds. For example, 2 rooms with 5 guests give 2 doubles, 0 rooms free and 1 guest left
     * over, so extraBed is 1.
     */
    private void searchForHotel() {

        int charCount=2;
        if (citySpinner.getSelectedItem()==null) {

            ShowSnackBar(getString(R.string.city_empty));
            return;
        }

        // Both strings are set by makeDate in onCreate, so here they are non-null. A check-out
        // string equal to check-in is rejected as the same day.
        if (checkInDateString.isEmpty()) {
            ShowSnackBar(getString(R.string.Select_chechinDate));
            return;
        }
       if (checkOutDateString.isEmpty()) {
            ShowSnackBar(getString(R.string.Select_chechoutDate));
            return;
        }
       else  if (checkInDateString.equalsIgnoreCase(checkOutDateString)) {
            ShowSnackBar(getString(R.string.Checkout_greaterthan_checkinDate));
            return;
        }
else {
            CityName = citySpinner.getSelectedItem().toString();

            NoOfRooms =(tvRoom.getText().toString());
            noOfRooms=Integer.parseInt(NoOfRooms);
            ShowRoom=noOfRooms;

            NoOfChildren=tvChild.getText().toString();
            NoOfAdults=tvAdult.getText().toString();

            audlt = Integer.parseInt(NoOfAdults);
            children = Integer.parseInt(NoOfChildren);
            totalGuest = audlt + children;
            ShowGuest=totalGuest;

            singleRm=0;
            doubleRm = 0;
            extraBed = 0;

            // With 3 rooms and 4 guests the loop runs twice, giving 2 doubles with 1 room free and
            // 0 guests left, so no singles or extra beds are added.
            if (totalGuest==noOfRooms)
            {
                singleRm = totalGuest;
            }
            else if (totalGuest >= charCount)
            {
                // Fill rooms two guests at a time until guests or rooms run out
                int doubleRep =0;
                int guestCount = totalGuest;

                // The loop counts down totalGuest and noOfRooms, which is why ShowGuest and
                // ShowRoom are captured first. An odd guest total can leave totalGuest at -1, and
                // then neither singles nor extra beds are set.
                for (int i=0;i<guestCount;i=i+2){
                    doubleRep++;
                    totalGuest=totalGuest-2;

                    if(noOfRooms==doubleRep)
                        break;
                }
                doubleRm=doubleRep;
                noOfRooms=noOfRooms-doubleRep;
                if(noOfRooms>0 && totalGuest>0)
                {
                    singleRm = totalGuest;
                }
                else if(noOfRooms==0 && totalGuest>0)
                {
                    extraBed=totalGuest;
                }

            }

            if (appManager.isNetworkAvailable()) {
                HotelAvailability();

            } else {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            }
    }
    }

    /**
     * Sets the day, then month plus 3, then the year on today's Calendar. A month past December
     * rolls into the following year when the time is computed.
     */
    private long maxHotelDate( int year, int month,int day){

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month + 3);
        cal.set(Calendar.YEAR, year);

        return  cal.getTimeInMillis();
    }


    /**
     * Takes a zero-based month and keeps the current time of day. Adding one day rolls across
     * month and year ends, so day 31 of month 11 becomes day 1 of month 0 in the next year.
     */
    private long minHotelDate( int year, int month,int day){

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month );
        cal.set(Calendar.YEAR, year);
        cal.add(Calendar.DAY_OF_MONTH, 1);

        return  cal.getTimeInMillis();
    }
    /**
     * Shows a long snackbar anchored to the main layout, with its text recoloured to the primary
     * colour through the Material snackbar_text view.
     */
    private void ShowSnackBar(String errorMsg) {

        Snackbar snackbar = Snackbar.make(mainLayout, errorMsg, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        TextView snackText = (TextView) snackbarView.findViewById(R.id.snackbar_text);

        snackText.setTextColor((getResources().getColor(R.color.colorPrimary)));

        snackbar.show();
    }
    /**
     * Holds one city name parsed from the city list response.
     */
    private class City {

        String HotelCity;

        void setHotelCity(String hotelCity) {
            HotelCity = hotelCity;
        }

        String getHotelCity() {

            return HotelCity;
        }
    }

    /**
     * Strict comparison of two dd/MM/yyyy strings: equal dates give false, and an unparseable or
     * null string also gives false. makeDate relies on this to reset check-out in those cases.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd/MM/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);

            Date date2 = df.parse(endDate);
            Date startingDate = df.parse(startDate);
            return date2.after(startingDate);

        } catch (Exception e) {
            return false;
        }
    }

}
