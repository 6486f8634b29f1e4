/*
 * Lets the user search a city's hotels by name, sending the typed name with the stay details from
 * the launching Intent to a web service, and lists the matches with links to a details screen.
 * Typing more than four characters schedules a SearchByHotelName task 500 ms later. The task
 * clears the current list, calls WebServices off the main thread and then checks the reply's
 * prefix. A reply that starts with "100" is parsed by GetJSONFromHotelsAvailability into
 * HotelItemModel objects in hotelItemModelList, which HotelAdapter reads from directly when
 * binding rows. Tapping a row opens RetailerHotelDetailsActivity with the chosen model and the
 * original Intent's extras.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAvailableHotelsActivity extends AppCompatActivity {

    private Handler mHandler;
    private RecyclerView mRecyclerView;
    /**
     * Shared by three paths: the task's onPreExecute clears it, the parser replaces it with a new
     * list, and the adapter binds rows from this field by position rather than from its own copy.
     */
    private List<HotelItemModel> hotelItemModelList = new ArrayList<>();
    Toolbar myToolbar;
    View loadingCircle;
    LoadingDialog loadingDialog;
    Activity activity;
    LinearLayout activity_value_received, mainLayout, checkdatelayout;
    Context mContext;
    EditText searchHotel;
    AppManager appManager;
    private HotelAdapter mAdapter;
    String TAG = getClass().getSimpleName();
    String cityName, checkInDate, checkOutDate, noOfGuests, noOfRooms, noOfAdults, noOfChildren;
    TextView searchTextView, hotelscount;
    /**
     * The latest search task; onCreate sets it to an unexecuted instance so the first debounced
     * search never has a running task to cancel.
     */
    SearchByHotelName searchByHotelName;
    Sql sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_available_hotel_avtivity);
        // Must run before the adapter lines below, because mAdapter is only created inside
        // inItViews.
        inItViews();
        mAdapter.setItems(hotelItemModelList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.GONE);
        searchByHotelName = new SearchByHotelName();
        searchHotel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the device locale before it is sent, so "Taj" and "taj" produce
                // the same request.
                final String searchString = s.toString().toLowerCase(Locale.getDefault());
                final int interval = 500;
                // Only five or more characters start a search: "tajm" does nothing, "tajma"
                // schedules one.
                if (searchString.length() > 4) {
                    try {
                        // Debounce: cancel any earlier search and start a new one after the delay
                        mHandler.postDelayed(() -> {
                            // Every qualifying edit posts its own runnable, and each runs 500 ms
                            // later with the text captured at that edit. A task still PENDING has
                            // never run, so only a running or finished task gets cancel(true), and
                            // a cancelled AsyncTask skips onPostExecute.
                            if (searchByHotelName != null && searchByHotelName.getStatus() != AsyncTask.Status.PENDING)
                                searchByHotelName.cancel(true);
                            searchByHotelName = new SearchByHotelName(searchString);
                            searchByHotelName.execute();
                        }, interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void inItViews() {
        myToolbar = findViewById(R.id.my_toolbar);
        loadingCircle = findViewById(R.id.loading_circle);
        mRecyclerView = findViewById(R.id.main_recycler);
        // The search box lives inside the toolbar layout, so it is looked up on myToolbar rather
        // than on the activity.
        searchHotel = myToolbar.findViewById(R.id.search_boarding);
        searchHotel.setTextColor(getResources().getColor(R.color.colorPrimary));
        loadingDialog = new LoadingDialog(SearchAvailableHotelsActivity.this, R.style.ThemeDialogCustom);
        activity_value_received = findViewById(R.id.activity_value_received);
        checkdatelayout = findViewById(R.id.check_time_layout);
        searchTextView = findViewById(R.id.search_text_view);
        hotelscount = findViewById(R.id.hotelscount);
        try {
            sql = new Sql(getApplicationContext());
            mContext = getApplicationContext();
            appManager = new AppManager(getApplicationContext());
            appManager.disableAutoFill(SearchAvailableHotelsActivity.this);
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            appManager = new AppManager(getApplicationContext());
            mContext = getApplicationContext();
            activity = SearchAvailableHotelsActivity.this;
            mHandler = new Handler();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(SearchAvailableHotelsActivity.this));
            mAdapter = new HotelAdapter(SearchAvailableHotelsActivity.this);
            mAdapter.setHasStableIds(true);
            // cityName decides whether the screen can work; the other extras are read only when it
            // is present. finish() only schedules closing, so onCreate still runs its remaining
            // steps afterwards.
            if (getIntent().getStringExtra("cityName") != null) {
                cityName = getIntent().getStringExtra("cityName");
                checkInDate = getIntent().getStringExtra("checkInDate");
                checkOutDate = getIntent().getStringExtra("checkOutDate");
                noOfRooms = getIntent().getStringExtra("noOfRooms");
                noOfAdults = getIntent().getStringExtra("noOfAdults");
                noOfChildren = getIntent().getStringExtra("noOfChildren");
                noOfGuests = getIntent().getStringExtra("noOfGuests");
                // The city is shown in the hint and in the bold header, which the task rewrites to
                // "Searching for hotel" and back.
                searchHotel.setHint(String.format("Search by Hotel Name: %s", cityName));
                searchTextView.setText(Html.fromHtml("<b>" + cityName + "</b> <br/>Search for hotel"));
                searchTextView.setVisibility(View.VISIBLE);

            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of hotel objects, with the leading "100" already removed. An empty
     * string, including a reply of exactly "100", shows a snackbar with the literal text
     * "HotelsAvailability" and leaves the list unchanged.
     */
    private void GetJSONFromHotelsAvailability(String HotelsAvailableString) {
        try {
            if (HotelsAvailableString.equals("")) {
                ShowSnackBar("HotelsAvailability");
            } else {
                // A new list is built instead of clearing the old one, so the adapter and the
                // field point at the same new object after setItems below.
                hotelItemModelList = new ArrayList<>();
                JSONArray hotelArray = new JSONArray(HotelsAvailableString);
                for (int i = 0; i < hotelArray.length(); i++) {
                    HotelItemModel hotelItemModel = new HotelItemModel();
                    JSONObject HotelDetails = hotelArray.getJSONObject(i);
                    // Each of the four try blocks fails on its own. A missing key stops the rest
                    // of its block only, and the hotel is still added with whatever fields were
                    // already set.
                    try {
                        hotelItemModel.setHotelName(HotelDetails.getString("HotelName"));
                        hotelItemModel.setHotelAddress(HotelDetails.getString("HotelAddress"));
                        hotelItemModel.setImageLink(HotelDetails.getString("ImageLink"));
                        hotelItemModel.setRate_per_night(HotelDetails.getString("rate_per_night"));
                        hotelItemModel.setCurrency_code(HotelDetails.getString("currency_code"));
                        hotelItemModel.setHotelKey(HotelDetails.getString("HotelKey"));
                        hotelItemModel.setHotelID(HotelDetails.getString("HotelID"));
                        hotelItemModel.setCancellationPolicy(HotelDetails.getString("CancellationPolicy"));
                        hotelItemModel.setMealPlan(HotelDetails.getString("mealPlan"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_1", e.getMessage());
                    }

                    try {
                        String RestrictionListString = HotelDetails.getString("RestrictionList");
                        // The string holds several restrictions joined by "_SEP_". Each entry
                        // loses the text up to its first marker in two passes. For example,
                        // "translation missing: en.Restriction.NAMES.couple_friendly" becomes
                        // "Restriction.NAMES.couple_friendly" and then "couple_friendly".
                        String[] RestrictionList = RestrictionListString.split("_SEP_");
                        for (int j = 0; j < RestrictionList.length; j++) {
                            if (RestrictionList[j].contains("translation missing: en.")) {
                                // split takes a regular expression, so the dots in the marker
                                // match any character. When the marker ends the entry, trailing
                                // empty strings are dropped, the length is 1 and the entry is kept
                                // whole.
                                String[] restrictions = RestrictionList[j].split("translation missing: en.");
                                if (restrictions.length > 1) {
                                    RestrictionList[j] = restrictions[1];
                                }

                            } else {
                                RestrictionList[j] = RestrictionList[j];
                            }
                        }
                        for (int j = 0; j < RestrictionList.length; j++) {
                            if (RestrictionList[j].contains("Restriction.NAMES.")) {
                                // Only the part after the first marker is kept; if the marker
                                // occurs twice, anything after the second occurrence is discarded.
                                String[] restrictions = RestrictionList[j].split("Restriction.NAMES.");
                                if (restrictions.length > 1) {
                                    RestrictionList[j] = restrictions[1];
                                }
                            } else {
                                RestrictionList[j] = RestrictionList[j];
                            }
                        }
                        hotelItemModel.setRestrictionList(RestrictionList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_2", e.getMessage());
                    }


                    try {
                        // Policies and priceInfo share one try block, so a hotel without a
                        // "HotelPolicies" array also gets no price fields, and its row then shows
                        // nulls for the prices.
                        JSONArray HotelPoliciesListString = HotelDetails.getJSONArray("HotelPolicies");
                        String[] HotelPoliciesList = new String[HotelPoliciesListString.length()];
                        for (int j = 0; j < HotelPoliciesListString.length(); j++) {
                            JSONObject PoliciesDetails = HotelPoliciesListString.getJSONObject(j);
                            HotelPoliciesList[j] = PoliciesDetails.getString("policy");
                        }
                        hotelItemModel.setPolicies(HotelPoliciesList);

                        // The nested priceInfo object supplies the two retailer prices that the
                        // row shows as the selling price and the struck-through price.
                        JSONObject PriceInfo = HotelDetails.getJSONObject("priceInfo");
                        hotelItemModel.setMarkUpAmount(PriceInfo.getString("markUpAmount"));
                        hotelItemModel.setMarkupType(PriceInfo.getString("markupType"));
                        hotelItemModel.setPayismPrice(PriceInfo.getString("payismPrice"));
                        hotelItemModel.setPriceReceivedFromOyo(PriceInfo.getString("priceReceivedFromOyo"));
                        hotelItemModel.setRetailerMarkedUpInflatedPrice(PriceInfo.getString("retailerMarkedUpInflatedPrice"));
                        hotelItemModel.setRetailerMarkedUpPayismPrice(PriceInfo.getString("retailerMarkedUpPayismPrice"));
                        hotelItemModel.setUserKey(PriceInfo.getString("userKey"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_3", e.getMessage());
                    }

                    try {
                        // Amenities, images and notes are read in that order in one block, so a
                        // missing array also skips every array after it.
                        JSONArray HotelAmenitiesList = HotelDetails.getJSONArray("HotelAmenities");
                        String[] HotelAmenitiesString = new String[HotelAmenitiesList.length()];
                        for (int k = 0; k < HotelAmenitiesList.length(); k++) {
                            JSONObject amenitiesList = HotelAmenitiesList.getJSONObject(k);
                            HotelAmenitiesString[k] = amenitiesList.getString("amenityName");
                        }
                        hotelItemModel.setAmenities(HotelAmenitiesString);


                        JSONArray HotelImagesListString = HotelDetails.getJSONArray("HotelImages");
                        String[] HotelImagesList = new String[HotelImagesListString.length()];
                        for (int l = 0; l < HotelImagesListString.length(); l++) {
                            JSONObject ImageList = HotelImagesListString.getJSONObject(l);
                            HotelImagesList[l] = ImageList.getString("ImageLink");
                        }
                        hotelItemModel.setImagesList(HotelImagesList);

                        JSONArray NotesListString = HotelDetails.getJSONArray("notes");
                        String[] NotesList = new String[NotesListString.length()];
                        for (int m = 0; m < NotesListString.length(); m++) {
                            // Notes are plain values rather than objects, so each is turned into
                            // text with toString().
                            Object NotesListObj = NotesListString.get(m);
                            NotesList[m] = NotesListObj.toString();
                        }
                        hotelItemModel.setNotes(NotesList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("json_exce_4", e.getMessage());
                    }
                    hotelItemModelList.add(hotelItemModel);

                }
                mAdapter.setItems(hotelItemModelList);
                // The parsed list is shown after the loading footer is turned off;
                // notifyDataSetChanged redraws every row at once.
                mAdapter.showLoading(false);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " Error while GetJSONFromHotelsAvailability " + e.toString());
        }
    }

    private void ShowSnackBar(String msg) {
        // Anchored to the activity_value_received layout; the snackbar's own text view is found by
        // its id so the message can be recoloured.
        Snackbar snackbar = Snackbar.make(activity_value_received, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The keyboard is hidden before finishing because the search field may still have
            // focus.
            appManager.hideSoftKeyBoard(SearchAvailableHotelsActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row adapter built on FooterLoaderAdapter. It overrides that base's hooks for creating,
     * binding and identifying normal item rows, while the loading footer is switched with
     * showLoading.
     */
    public class HotelAdapter extends FooterLoaderAdapter<HotelItemModel> {

        HotelAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
            View v1 = mInflater.inflate(R.layout.available_hotel_list_item, parent, false);
            return new DemoViewHolder(v1);
        }

        @Override
        public void bindYourViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof DemoViewHolder) {
                final DemoViewHolder hotelVH = (DemoViewHolder) holder;
                // Reads the activity's hotelItemModelList by position, so the row matches the list
                // as it was when the task last updated it.
                final HotelItemModel hotelItemModel = hotelItemModelList.get(position);
                Log.d("availHotels", String.valueOf(hotelItemModel.getHotelID() + hotelItemModel.getHotelName()));
                // The model is stored on the card and read back in the click listener, so a
                // recycled card always opens the hotel it was last bound to.
                hotelVH.mHotelCardView.setTag(hotelItemModel);
                hotelVH.mHotelName.setText(hotelItemModel.getHotelName());
                hotelVH.mHotelAddress.setText(hotelItemModel.getHotelAddress());
                // Both prices are prefixed with the currency code, and the inflated price gets a
                // strike-through so it reads as the old price.
                hotelVH.mHotelRentPrice.setText(String.format("%s  %s", hotelItemModel.getCurrency_code(), hotelItemModel.getRetailerMarkedUpPayismPrice()));
                hotelVH.MarkedUpInflatedPrice.setText(String.format("%s  %s", hotelItemModel.getCurrency_code(), hotelItemModel.getRetailerMarkedUpInflatedPrice()));
                hotelVH.MarkedUpInflatedPrice.setPaintFlags(hotelVH.MarkedUpInflatedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                hotelVH.mHotelCardView.setOnClickListener(view -> {
                    HotelItemModel hotelItemModel1 = (HotelItemModel) view.getTag();
                    Intent HotelDetailsPage = new Intent(SearchAvailableHotelsActivity.this, RetailerHotelDetailsActivity.class);
                    HotelDetailsPage.putExtra("hotelDetails", hotelItemModel1);
                    // Copies every extra of the Intent that started this screen, such as the city,
                    // dates and guest counts, into the details Intent next to the chosen hotel.
                    HotelDetailsPage.putExtras(SearchAvailableHotelsActivity.this.getIntent());
                    startActivity(HotelDetailsPage);
                });
                // The spinner is hidden whether the image loads or fails. Returning false lets
                // Glide go on to put the resource or its error image into mPosterImg itself.
                appManager.loadCircleImage(hotelItemModel.getImageLink()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        hotelVH.mProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        hotelVH.mProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(hotelVH.mPosterImg);
            }
        }

        @Override
        public long getYourItemId(int position) {
            // The row's id is its position; setHasStableIds(true) in inItViews makes RecyclerView
            // rely on it.
            return position;
        }


        public class DemoViewHolder extends RecyclerView.ViewHolder {
            private TextView mHotelRentPrice, mHotelName, mHotelAddress, MarkedUpInflatedPrice,checkInDate,checkOutDate;
            public TextView policies_list;
            private CardView mHotelCardView;
            private ImageView mPosterImg;
            private ProgressBar mProgress;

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
     * Runs one search request. doInBackground returns null and keeps the reply in the result
     * field, which onPostExecute reads on the main thread.
     */
    class SearchByHotelName extends AsyncTask<String, Integer, String> {
        /**
         * Starts empty and keeps the web service's reply, or an exception's text if the call
         * throws.
         */
        String result = "";
        String hotel;

        /**
         * Used only in onCreate, so the field holds an unexecuted task before any text is typed.
         */
        SearchByHotelName() {
        }

        SearchByHotelName(String hotel) {
            this.hotel = hotel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingCircle.setVisibility(View.VISIBLE);
            searchTextView.setText(Html.fromHtml("<b>" + cityName + "</b> <br/>Searching for hotel"));
            // Rows from the previous search are removed as soon as a new search starts, so stale
            // hotels are never shown beside the spinner.
            if (hotelItemModelList.size() > 0) {
                hotelItemModelList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The city, dates and room and guest counts come from the launching Intent, and
                // the user key and TPin come from AppManager.
                result = new WebServices(getApplicationContext()).SearchByHotelName(cityName, checkInDate,checkOutDate, noOfRooms, noOfAdults, noOfChildren, hotel, appManager.getUserKey(), appManager.getTPin());
            } catch (Exception e) {
                // An exception's text such as "java.io.IOException: ..." starts with none of the
                // prefixes checked later, so it ends in the "Not Available Hotel" snackbar.
                result = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                loadingCircle.setVisibility(View.GONE);
                Log.e(TAG, "Result from SearchByHotelName : " + result);
                searchTextView.setText(Html.fromHtml("<b>" + cityName + "</b> <br/>Search for hotel"));
                // The checks run in order: prefix "Error", prefix "COMMERROR", the exact texts
                // "Invalid Input" and "Invalid TPin", then prefix "100". Any other reply counts as
                // no hotels.
                if (result.startsWith("Error")) {
                    ShowSnackBar(getString(R.string.Unable_to_GetHotels));
                } else if (result.startsWith("COMMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(result);
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(result);
                } else if (result.startsWith("100")) {
                    searchTextView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // The three-character status code is removed before parsing, so "100[...]"
                    // becomes "[...]".
                    GetJSONFromHotelsAvailability(result.substring(3));
                } else {
                    ShowSnackBar("Not Available Hotel ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after the try block, so the base class still runs its own post-execute step
            // even if handling the reply throws.
            super.onPostExecute(s);
        }
    }

}
