/*
 * Shows a scrolling list of hotels built from a search response passed in the launching Intent,
 * and fetches more of them when the user scrolls to the end. The setup reads the Intent, parses
 * the JSON into HotelItemModel objects, fills the header views and hands the list to the inner
 * adapter. When the user scrolls to the end, a delayed background search repeats the original
 * query with a larger count, and the response is parsed by the same method. The parser replaces
 * the whole list each time rather than appending to it. Tapping a card opens the details screen,
 * passing along the current Intent's extras.
 */
package com.bramerel.payism.retailer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.apiutilities.HotelItemModel;
import com.bramerel.payism.app.FooterLoaderAdapter;
import com.bramerel.payism.app.RecyclerViewScrollListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableHotelsActivity extends AppCompatActivity {

    /**
     * Holds the hotels currently shown; the parser swaps in a new list on each response, and the
     * adapter's bind method reads this field directly rather than its own copy.
     */
    private List<HotelItemModel> hotelItemModelList = new ArrayList<>();
    String TAG = getClass().getSimpleName();
    LinearLayout activity_value_received;
    Sql sql;
    AppManager appManager;
    Context mContext;
    Activity activity;
    TextView check_in_date;
    String cityName, checkInDate, checkOutDate, noOfRooms, noOfAdults, noOfChildren, noOfGuests;
    TextView no_of_rooms;
    TextView no_of_guests;
    LinearLayout checkdatelayout;
    LinearLayout mainLayout;
    TextView check_out_date;
    Toolbar myToolbar;
    LoadingDialog loadingDialog;
    /**
     * Taken from the response's hotel count; scrolling to the end loads more only while this
     * parses to a non-zero number.
     */
    String hotelCount = "5";

    private RecyclerView mRecyclerView;
    private HotelAdapter mAdapter;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_activity_main);
        inItViews();

        // By this point the setup step has already parsed the first response and set the items, so
        // this call passes the same list again.
        mAdapter.setItems(hotelItemModelList);
        mRecyclerView.setAdapter(mAdapter);
        // Only the end-of-list callback does work; the scroll-direction callbacks are left empty.
        mRecyclerView.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onScrollDown(RecyclerView mRecyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollUp(RecyclerView mRecyclerView, int dx, int dy) {

            }

            @Override
            public void onLoadMore() {
                // A count of "0" stops further fetches, so a response reporting no hotels ends
                // paging.
                if (hotelCount != null && Integer.valueOf(hotelCount) != 0)
                    loadMoreData();

            }

        });


    }

    private void loadMoreData() {
        // Posting to the RecyclerView defers the footer change until the current scroll or layout
        // pass has finished.
        mRecyclerView.post(() -> {
            mAdapter.showLoading(true);
            mAdapter.notifyDataSetChanged();
            // Waits ten seconds, then asks for ten more hotels than are held now. For example,
            // with 10 shown the request count is 20. Pending runs are cancelled in onDestroy.
            mHandler.postDelayed(() -> GetMoreHotel(hotelItemModelList.size() + 10), 10000);
        });
    }

    /**
     * The adapter and handler must exist before the Intent's response is parsed, because the
     * parser calls mAdapter at once.
     */
    private void inItViews() {
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        check_in_date = appBarLayout.findViewById(R.id.check_in_date);
        check_out_date = appBarLayout.findViewById(R.id.check_out_date);
        no_of_rooms = appBarLayout.findViewById(R.id.no_of_rooms);
        no_of_guests = appBarLayout.findViewById(R.id.no_of_guests);
        loadingDialog = new LoadingDialog(AvailableHotelsActivity.this, R.style.ThemeDialogCustom);
        activity_value_received = findViewById(R.id.activity_value_received);
        checkdatelayout = findViewById(R.id.check_time_layout);
        sql = (new Sql(getApplicationContext()));
        mContext = getApplicationContext();
        appManager = new AppManager(getApplicationContext());
        setSupportActionBar(myToolbar);
        mRecyclerView = findViewById(R.id.main_recycler);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        mContext = getApplicationContext();
        activity = AvailableHotelsActivity.this;


        mHandler = new Handler();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HotelAdapter(this);
        // Stable ids come from getYourItemId, which returns the position, so an id follows a slot
        // rather than a particular hotel.
        mAdapter.setHasStableIds(true);

        // The first search result comes in as a raw string extra; the search fields below are kept
        // so that later page loads can repeat the same query.
        String result = getIntent().getStringExtra("AvailableHotels");
        if (result != null) {

            // Parsed before the header text is set; an empty string shows a snackbar instead of a
            // list.
            GetJSONFromHotelsAvailability(result);

            cityName = getIntent().getStringExtra("cityName");
            checkInDate = getIntent().getStringExtra("checkInDate");
            checkOutDate = getIntent().getStringExtra("checkOutDate");
            noOfRooms = getIntent().getStringExtra("noOfRooms");
            noOfAdults = getIntent().getStringExtra("noOfAdults");
            noOfChildren = getIntent().getStringExtra("noOfChildren");
            noOfGuests = getIntent().getStringExtra("noOfGuests");

            check_in_date.setText(checkInDate);
            check_out_date.setText(checkOutDate);
            no_of_rooms.setText(noOfRooms);
            no_of_guests.setText(noOfGuests);
            myToolbar.setTitle(cityName);
        } else {
            // Without the result extra there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        int id = item.getItemId();
        // The Up arrow hides the keyboard before closing so that it does not stay open over the
        // previous screen.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        } else if (id == R.id.nav_search_for_hotel) {
            // Goes through startHotelActivity so that the search screen receives this screen's
            // extras too.
            startHotelActivity(new Intent(this, SearchAvailableHotelsActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_for_hotel, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed load-more runnable so that it cannot start a fetch after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Supplies the hotel rows to FooterLoaderAdapter, which manages the loading footer toggled by
     * showLoading.
     */
    public class HotelAdapter extends FooterLoaderAdapter<HotelItemModel> {

        HotelAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
            return new DemoViewHolder(mInflater.inflate(R.layout.hotel_item_list, parent, false));
        }

        @Override
        public void bindYourViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only hotel rows are bound here; any other holder type passes through untouched.
            if (holder instanceof DemoViewHolder) {

                DemoViewHolder hotelVH = (DemoViewHolder) holder;
                // Indexes the activity's list by position and does nothing while the list is
                // empty.
                if (hotelItemModelList.size() > 0) {
                    HotelItemModel hotelItemModelz = hotelItemModelList.get(position);
                    Log.d("availHotels", String.valueOf(hotelItemModelz.getHotelID() + hotelItemModelz.getHotelName()));
                    // The model is stored on the card so that the click listener reads the hotel
                    // bound to this row at click time, even after the holder is recycled.
                    hotelVH.mHotelCardView.setTag(hotelItemModelz);

                    hotelVH.mHotelName.setText(hotelItemModelz.getHotelName());
                    hotelVH.mHotelAddress.setText(hotelItemModelz.getHotelAddress());
                    // Shows the currency code and the marked-up price, separated by two spaces,
                    // e.g. a code and 1200 become "code  1200".
                    hotelVH.mHotelRentPrice.setText(String.format("%s  %s", hotelItemModelz.getCurrency_code(), hotelItemModelz.getRetailerMarkedUpPayismPrice()));
                    hotelVH.MarkedUpInflatedPrice.setText(String.format("%s  %s", hotelItemModelz.getCurrency_code(), hotelItemModelz.getRetailerMarkedUpInflatedPrice()));
                    // ORs in the strike-through flag so that the inflated price appears struck out
                    // while other paint flags stay as they were.
                    hotelVH.MarkedUpInflatedPrice.setPaintFlags(hotelVH.MarkedUpInflatedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                    // Sends the tagged model to the details screen under the "hotelDetails" key,
                    // along with the current Intent's extras.
                    hotelVH.mHotelCardView.setOnClickListener(v -> {
                        HotelItemModel tag = (HotelItemModel) v.getTag();
                        Intent intent = new Intent(AvailableHotelsActivity.this, RetailerHotelDetailsActivity.class);
                        intent.putExtra("hotelDetails", tag);
                        startHotelActivity(intent);
                    });


//                    load Image
                    appManager.loadImage(hotelItemModelz.getImageLink())
                        .listener(new RequestListener<String, GlideDrawable>() {

                            // Both callbacks hide the spinner whether the image loads or fails.
                            // Returning false lets Glide go on to set the image or error drawable
                            // on the target itself.
                            @Override
                            @SuppressWarnings("unchecked")
                            public boolean onException(Exception e, String model,
                                                       Target<GlideDrawable> target, boolean isFirstResource) {
                                hotelVH.mProgress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                hotelVH.mProgress.setVisibility(View.GONE);
                                return false;
                            }
                        })

                        .into(hotelVH.mPosterImg);
                }
            }
        }

        /**
         * The position doubles as the row id.
         */
        @Override
        public long getYourItemId(int position) {
            return position;
        }

        /**
         * Caches the row's views once. policies_list and the date views are looked up here, but
         * the bind method does not fill them.
         */
        public class DemoViewHolder extends RecyclerView.ViewHolder {
            private TextView mHotelRentPrice, mHotelAddress, mHotelName, MarkedUpInflatedPrice;

            private ImageView mPosterImg;
            private ProgressBar mProgress;
            private CardView mHotelCardView;
            public TextView policies_list;
            TextView checkInDate;
            TextView checkOutDate;

            DemoViewHolder(View itemView) {
                super(itemView);
                mHotelRentPrice = itemView.findViewById(R.id.hotel_rent_price);
                MarkedUpInflatedPrice = itemView.findViewById(R.id.actualPrice);
                mHotelCardView = itemView.findViewById(R.id.hotel_card_view);
                mHotelAddress = itemView.findViewById(R.id.hotel_address);
                mHotelName = itemView.findViewById(R.id.hotel_name);
                mPosterImg = itemView.findViewById(R.id.movie_poster);
                mProgress = itemView.findViewById(R.id.movie_progress);
                policies_list = itemView.findViewById(R.id.policies_list);
                checkInDate = itemView.findViewById(R.id.check_in_date);
                checkOutDate = itemView.findViewById(R.id.check_out_date);
            }
        }
    }

    /**
     * Turns a response string into a fresh hotel list, then refreshes the adapter and hides its
     * footer. Each field group has its own try block, so a missing key drops only the rest of that
     * group and the hotel is still added. Failures outside those blocks are logged by the outer
     * catch.
     */
    private void GetJSONFromHotelsAvailability(String result) {
        try {

            // An empty response shows a snackbar with the literal text "HotelsAvailability", and
            // the list stays as it was.
            if (result.equals("")) {
                ShowSnackBar("HotelsAvailability");
            } else {

                // A new list replaces the old one, so each response defines the full set of hotels
                // shown, not an extra page.
                hotelItemModelList = new ArrayList<>();
                JSONObject object = new JSONObject(result);
                JSONArray jsonArray = object.getJSONArray("hotelAvailabilitydetails");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HotelItemModel hotelItemModel = new HotelItemModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing key here stops the setters that follow it within this block,
                    // leaving those fields unset on the model.
                    try {


                        hotelItemModel.setHotelName(jsonObject.getString("HotelName"));
                        hotelItemModel.setHotelAddress(jsonObject.getString("HotelAddress"));
                        hotelItemModel.setImageLink(jsonObject.getString("ImageLink"));
                        hotelItemModel.setRate_per_night(jsonObject.getString("rate_per_night"));
                        hotelItemModel.setCurrency_code(jsonObject.getString("currency_code"));
                        hotelItemModel.setHotelKey(jsonObject.getString("HotelKey"));
                        hotelItemModel.setHotelID(jsonObject.getString("HotelID"));
                        hotelItemModel.setCancellationPolicy(jsonObject.getString("CancellationPolicy"));
                        hotelItemModel.setMealPlan(jsonObject.getString("mealPlan"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_1", e.getMessage());
                    }
                    try {
                        // The restriction string holds entries joined by "_SEP_". Each entry is
                        // trimmed in two passes to the text after known prefixes. For example,
                        // "translation missing: en.Restriction.NAMES.x" becomes
                        // "Restriction.NAMES.x" after the first pass and "x" after the second.
                        String[] split = jsonObject.getString("RestrictionList").split("_SEP_");
                        for (int j = 0; j < split.length; j++) {
                            // The check is a plain substring test, but String.split takes a regex,
                            // so each dot in the separator matches any character. Only the second
                            // piece is kept, and only when the split yields more than one.
                            if (split[j].contains("translation missing: en.")) {
                                String[] Empty = split[j].split("translation missing: en.");
                                if (Empty.length > 1)
                                    split[j] = Empty[1];
                            } else {
                                split[j] = split[j];
                            }
                        }
                        for (int j = 0; j < split.length; j++) {
                            if (split[j].contains("Restriction.NAMES.")) {
                                String[] Empty = split[j].split("Restriction.NAMES.");
                                if (Empty.length > 1)
                                    split[j] = Empty[1];
                            } else {
                                split[j] = split[j];
                            }
                        }
                        hotelItemModel.setRestrictionList(split);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_2", e.getMessage());
                    }
                    try {
                        // Policies and price info share one try block, so a missing
                        // "HotelPolicies" array also leaves all the price fields unset.
                        JSONArray hotelPolicies = jsonObject.getJSONArray("HotelPolicies");
                        String Policies[] = new String[hotelPolicies.length()];
                        for (int j = 0; j < hotelPolicies.length(); j++) {
                            JSONObject hotelPoliciesJSONObject = hotelPolicies.getJSONObject(j);
                            Policies[j] = hotelPoliciesJSONObject.getString("policy");
                        }
                        hotelItemModel.setPolicies(Policies);

                        // Every price field, including the one the list shows, comes from this
                        // nested object.
                        JSONObject priceinfo = jsonObject.getJSONObject("priceInfo");

                        hotelItemModel.setMarkUpAmount(priceinfo.getString("markUpAmount"));
                        hotelItemModel.setMarkupType(priceinfo.getString("markupType"));
                        hotelItemModel.setPayismPrice(priceinfo.getString("payismPrice"));
                        hotelItemModel.setPriceReceivedFromOyo(priceinfo.getString("priceReceivedFromOyo"));
                        hotelItemModel.setRetailerMarkedUpInflatedPrice(priceinfo.getString("retailerMarkedUpInflatedPrice"));
                        hotelItemModel.setRetailerMarkedUpPayismPrice(priceinfo.getString("retailerMarkedUpPayismPrice"));
                        hotelItemModel.setUserKey(priceinfo.getString("userKey"));


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_3", e.getMessage());
                    }

                    try {
                        JSONArray hotelamenities = jsonObject.getJSONArray("HotelAmenities");
                        String hotelamenitiesList[] = new String[hotelamenities.length()];
                        for (int j = 0; j < hotelamenities.length(); j++) {
                            JSONObject hotelAminities = hotelamenities.getJSONObject(j);
                            hotelamenitiesList[j] = hotelAminities.getString("amenityName");
                        }
                        hotelItemModel.setAmenities(hotelamenitiesList);


                        JSONArray hotelImages = jsonObject.getJSONArray("HotelImages");
                        String hotelImagesList[] = new String[hotelImages.length()];
                        for (int j = 0; j < hotelImages.length(); j++) {
                            JSONObject hotelAminities = hotelImages.getJSONObject(j);
                            hotelImagesList[j] = hotelAminities.getString("ImageLink");
                        }
                        hotelItemModel.setImagesList(hotelImagesList);

                        // Notes are read as plain array values converted with toString, not as
                        // objects with a named key.
                        JSONArray notesArray = jsonObject.getJSONArray("notes");
                        String notesList[] = new String[notesArray.length()];
                        for (int j = 0; j < notesArray.length(); j++) {
                            notesList[j] = notesArray.get(j).toString();
                        }
                        hotelItemModel.setNotes(notesList);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_4", e.getMessage());
                    }

                    // Added even if some or all of the field groups above failed.
                    hotelItemModelList.add(hotelItemModel);
                }

                // If this object is missing, the exception skips the adapter refresh below, and
                // the footer and adapter items stay unchanged.
                JSONObject OBJhotelCount = object.getJSONObject("HotelsCount");

                hotelCount = OBJhotelCount.getString("hotelscount");

                // Points the adapter at the new list, hides the loading footer and redraws every
                // row.
                mAdapter.setItems(hotelItemModelList);
                mAdapter.showLoading(false);
                mAdapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " Error while GetJSONFromHotelsAvailability " + e.toString());
        }

    }
    /**
     * Repeats the saved search with HotelCount as the requested number of hotels, on an AsyncTask.
     */
    private void GetMoreHotel(int HotelCount) {


        try {
            @SuppressLint("StaticFieldLeak") AsyncTask<String, Integer, String> backgroundThread_HomeFlights = new AsyncTask<String, Integer, String>() {
                // The outcome travels in this field, not in the return value: doInBackground
                // writes it on the worker thread and onPostExecute reads it on the main thread.
                String result = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();


                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        final WebServices webServices = new WebServices(getApplicationContext());
                        // An exception becomes its toString text, which matches none of the known
                        // codes below and falls through to the final branch unless it happens to
                        // start with "100".
                        result = webServices.searchHotel(cityName, checkInDate, checkOutDate, noOfRooms, noOfAdults, noOfChildren, HotelCount, appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception e) {
                        result = e.toString();
                    }
                    // Returning null means xml_string in onPostExecute is always null.
                    return null;
                }

                @Override
                protected void onPostExecute(String xml_string) {


                    // The footer is hidden before the result is checked, so it goes away on every
                    // outcome, including errors.
                    loadingDialog.dismiss();
                    mAdapter.showLoading(false);
                    mAdapter.notifyDataSetChanged();


                    Log.e(TAG, "Result from HotelsAvailability : " + result);

                    // Exact matches are checked first, then prefixes. The first matching branch
                    // decides which message is shown.
                    if (result.equals("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_GetHotels));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else if (result.startsWith("100")) {
                        // A success response is "100" followed by the JSON, so the first three
                        // characters are cut off before parsing. For example, "100{...}" becomes
                        // "{...}".
                        GetJSONFromHotelsAvailability(result.substring(3));
                    } else {

                        ShowSnackBar("Not Available Hotel ");
                    }
                    super.onPostExecute(xml_string);
                }
            };

            backgroundThread_HomeFlights.execute();
        } catch (Exception e) {
            Log.e(TAG, "error from HotelsAvailability : " + e.toString());
        }
    }
    private void ShowSnackBar(String Message) {
        // Attaches to the root layout and shows the message for the long duration.
        Snackbar mSnackbar = Snackbar.make(activity_value_received, Message, Snackbar.LENGTH_LONG);
        // Recolors the snackbar's own text view, looked up by its library id, to the app's primary
        // color.
        TextView textView = mSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        mSnackbar.show();
    }

    //Common Start Activity
    private void startHotelActivity(Intent intent) {
        // Copies every extra of the current Intent, including the raw search result and the search
        // fields, into the outgoing Intent.
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
