/*
 * Shows a list of flight options for a search passed in by the launching Intent and lets the user
 * pick one or read fare rules. onCreate inflates the layout and calls inItViews, which reads the
 * origin, destination, date, passenger counts and class from the Intent, writes them into the
 * toolbar, and then has setFlightAdapter build ten generated FlightItemModel rows and attach them
 * through FlightAdapter. Binding reads rows by position from the activity's flightItemModelList
 * field. Tapping a card forwards the stored search fields plus that row's fare to
 * FlightPassengerDetailsActivity. Tapping a row's fare-rules label calls fareRuleDialog, which
 * builds a new bottom sheet holding the fixed fareRules text; the sheet is shown only after that.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.app.FooterLoaderAdapter;
import com.bramerel.payism.app.RecyclerViewScrollListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity holding the search criteria as fields, so the inner adapter can read them again when a
 * card is tapped and forward them unchanged.
 */
public class AvailableFlightsActivity extends AppCompatActivity {
    /**
     * The list the adapter binds from by position; setFlightAdapter replaces this initial empty
     * list with the generated rows before any binding happens.
     */
    private List<FlightItemModel> flightItemModelList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    Context mContext;
    String TAG = this.getClass().getSimpleName();
    Activity activity;
    Toolbar myToolbar;
    LinearLayout activity_value_received;
    LinearLayout checkdatelayout;
    AppManager appManager;
    LoadingDialog loadingDialog;
    /**
     * Both are rebuilt on every fare-rules tap by fareRuleDialog, so they always refer to the most
     * recently created sheet.
     */
    View bottomFareRulesView;
    BottomSheetDialog bottomFareSheetDialog;
    /**
     * Search criteria copied from the launching Intent in inItViews and put back unchanged into
     * the Intent for the passenger details screen.
     */
    String flightFrom;
    String flightTo;
    String journeyDate;
    /**
     * Boxed Integers filled by getIntExtra with a default of 0, so a missing count adds nothing to
     * the traveller total in the subtitle.
     */
    Integer noOfAdults;
    Integer noOfChild;
    Integer noOfInfants;
    String classType;
    /**
     * Created in inItViews and attached in setFlightAdapter; stable ids are switched on before it
     * is attached.
     */
    private FlightAdapter mAdapter;

    /**
     * The layout must be set before inItViews runs, because every findViewById there looks in this
     * inflated content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_activity_main);
        inItViews();

        mRecyclerView.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onScrollUp(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollDown(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Looks up the views, sets up the toolbar, creates the adapter, then either fills the screen
     * from the Intent extras or closes the activity.
     */
    private void inItViews() {

        myToolbar = findViewById(R.id.my_toolbar);
        activity_value_received = findViewById(R.id.activity_value_received);
        checkdatelayout = findViewById(R.id.check_time_layout);
        mContext = getApplicationContext();
        // The dialog is created with the application context and the custom dialog style.
        loadingDialog = new LoadingDialog(mContext, R.style.ThemeDialogCustom);
        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(AvailableFlightsActivity.this);
        // The toolbar must be installed as the action bar first; only after this does
        // getSupportActionBar below return the toolbar's action bar.
        setSupportActionBar(myToolbar);
        mRecyclerView = findViewById(R.id.main_recycler);

        // Shows the up arrow and hides the default title, since the custom title and subtitle
        // views inside the toolbar carry the route text.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        mContext = getApplicationContext();
        activity = this;
        // A vertical linear layout manager stacks one flight card per row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FlightAdapter(this);
        // Stable ids have to be turned on before the adapter gets observers; RecyclerView rejects
        // the change once setAdapter in setFlightAdapter has registered one. Ids come from
        // getYourItemId.
        mAdapter.setHasStableIds(true);


        // flightFrom is the presence check for the whole search: when it is null the other extras
        // are not read and the activity finishes without building a list.
        flightFrom = getIntent().getStringExtra("flightFrom");
        if (flightFrom != null) {
            flightTo = getIntent().getStringExtra("flightTo");
            journeyDate = getIntent().getStringExtra("journeyDate");
            noOfAdults = getIntent().getIntExtra("noOfAdults", 0);
            noOfChild = getIntent().getIntExtra("noOfChild", 0);
            noOfInfants = getIntent().getIntExtra("noOfInfants", 0);
            // classType has to be sent whenever flightFrom is, because equals is called on it just
            // below.
            classType = getIntent().getStringExtra("classType");

            TextView flight_title = myToolbar.findViewById(R.id.flight_title);
            TextView flight_sub_title = myToolbar.findViewById(R.id.flight_sub_title);

            // The origin and destination are joined around a bold "To" through HTML markup, which
            // Html.fromHtml turns into styled text for the title view.
            flight_title.setText(Html.fromHtml(flightFrom + " <b>To</b> " + flightTo));

            // The subtitle sums the three passenger counts. For example 2 adults, 1 child and 0
            // infants with class "Economy" gives the date, then "| 3 Traveller's | Economy"; with
            // class "All" the class part is left off.
            if (classType.equals("All"))
                flight_sub_title.setText(Html.fromHtml("Journey " + journeyDate + " | "
                        + (noOfAdults + noOfChild + noOfInfants) + " Traveller's"));
            else
                flight_sub_title.setText(Html.fromHtml("Journey " + journeyDate + " | "
                        + (noOfAdults + noOfChild + noOfInfants) + " Traveller's" +
                        " | " + classType));


            // Reached only when the search extras were present, so the list is never built for an
            // activity that is about to finish.
            setFlightAdapter();

        } else
            finish();


    }

    /**
     * Creates ten generated rows, gives them to the adapter and attaches it, which starts binding.
     */
    private void setFlightAdapter() {

        // A new list object replaces the field; the adapter's binder reads this field, so the
        // field and the list handed to setItems are the same object.
        flightItemModelList = new ArrayList<>();

        // Sample flights, alternating between a non-stop refundable and a one-stop non-refundable entry
        for (int i = 0; i < 10; i++) {

            String airline_name;
            String airline_routes;
            String no_of_stops;
            String provides_note;
            String is_refundable;

            if (i % 2 == 0) {
                airline_name = "Air Algerie";
                airline_routes = "AAE (21:15) - AAL (23:50)";
                no_of_stops = "0";
                provides_note = "OUR SPECIAL REFUNDABLE FARE";
                is_refundable = "true";
            } else {
                airline_name = "GoAir";
                // The two legs are separated by a br tag, which Html.fromHtml in the binder turns
                // into a line break so each leg sits on its own line.
                airline_routes = "AAE (21:15) - MRS (23:50)<br/>MRS (17:45) - AAL (20:05)";
                no_of_stops = "1";
                is_refundable = "false";
                provides_note = "Meal will not be served in O Class booking and Baggage 15KG....Air Vistara.";
            }

            // Counts and prices are built as strings from the loop index. For i = 3 the seats are
            // "4", the fare is 2334 + 6 = "2340" and the offered price is 2334 - 6 = "2328"; over
            // the loop, seats run 1 to 10 and the fare runs 2334 to 2352.
            FlightItemModel flightItemModel = new FlightItemModel
                    (airline_name, "G8 - 526Q", airline_routes,
                            "02h 00m", provides_note, is_refundable, "15 Kg", String.valueOf((i + 1)),
                            no_of_stops, String.valueOf(2334 + (i * 2)),
                            String.valueOf(2334 - (i * 2)));
            flightItemModelList.add(flightItemModel);

        }

        // The adapter receives the rows and false is passed to showLoading before the adapter is
        // attached to the RecyclerView.
        mAdapter.setItems(flightItemModelList);
        mAdapter.showLoading(false);
        mRecyclerView.setAdapter(mAdapter);
        // Requests a full rebind so the rows appear even if the adapter had already been given
        // items.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Inner (non-static) class, so binding can read the activity's list and search fields and open
     * the next screen with the activity's startActivity.
     */
    public class FlightAdapter extends FooterLoaderAdapter<FlightItemModel> {
        FlightAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
            // Inflates one flight card using mInflater from the base adapter; attachToRoot is
            // false because RecyclerView adds the view to the parent itself.
            return new DemoViewHolder(mInflater.inflate(R.layout.flight_item_list_layout, parent, false));
        }

        /**
         * Fills a card from the activity's list at the given position and wires its two click
         * handlers; every visual property changed for one row type is reset for the other, because
         * holders are reused across rows.
         */
        @Override
        public void bindYourViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Only flight card holders are filled here; holders of any other type are left
            // untouched.
            if (holder instanceof DemoViewHolder) {
                final DemoViewHolder localHolder = ((DemoViewHolder) holder);

                // With an empty list nothing is bound, so get(position) is never called on an
                // empty list.
                if (flightItemModelList.size() > 0) {

                    FlightItemModel flightItemModel = flightItemModelList.get(position);

                    // The model is stored on the card so its click handler can read the row from
                    // the clicked view; because each bind sets the tag again, a reused card always
                    // carries its current row.
                    localHolder.mFlightCardView.setTag(flightItemModel);

                    localHolder.airline_name.setText(flightItemModel.getAirLineName());
                    // For example a row with noOfSeats "4" shows "4 Seats".
                    localHolder.available_seats.setText(String.format("%s Seats", flightItemModel.getNoOfSeats()));
                    // The model's duration, for example "02h 00m".
                    localHolder.travel_time.setText(flightItemModel.getDuration());
                    // The fare is placed right after the R.string.rs resource text with no
                    // separator, for example that text followed by "2340".
                    localHolder.fare_amount.setText(String.format("%s%s",
                            getResources().getString(R.string.rs),
                            flightItemModel.getFareAmount()));

                    // "0" gives "NonStop"; any other value is placed before "Stop's" with no
                    // space, so "1" shows "1Stop's". A null stop count would throw here.
                    if (flightItemModel.getNoOfStops().equals("0"))
                        localHolder.no_of_stops.setText(String.format("%s%s", "Non", "Stop"));
                    else
                        localHolder.no_of_stops.setText(String.format("%s%s", flightItemModel.getNoOfStops(), "Stop's"));

                    // Routes can hold HTML line breaks between legs, so they go through
                    // Html.fromHtml rather than plain setText.
                    localHolder.airline_routes.setText(Html.fromHtml(flightItemModel.getAirLineRoute()));

                    // A null or whitespace-only note hides the note view completely instead of
                    // leaving an empty line.
                    if (flightItemModel.getProvideNote() != null &&
                            !flightItemModel.getProvideNote().trim().equals(""))
                        localHolder.provides_note.setText(Html.fromHtml(flightItemModel.getProvideNote()));
                    else
                        localHolder.provides_note.setVisibility(View.GONE);

                    // Only the exact string "false" counts as non-refundable; any other value,
                    // including "False", takes the refundable branch.
                    if (flightItemModel.getIsRefundable().equals("false")) {
                        localHolder.refundable.setTextColor(getResources().getColor(R.color.red));
                        localHolder.refundable.setText("No Refund");

                        Drawable img = mContext.getResources().getDrawable(R.drawable.ic_radio_button_unchecked);
                        // Padding is given in raw pixels, 26 on the left, to leave room between
                        // the icon and the "No Refund" text.
                        localHolder.refundable.setPadding(26, 0, 0, 0);
                        localHolder.refundable.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    } else {
                        // Restores the text, colours, padding and drawables captured in the
                        // holder's constructor, so a card previously used for a non-refundable row
                        // loses its red text and icon.
                        localHolder.refundable.setTextColor(localHolder.refundableColors);
                        localHolder.refundable.setText(localHolder.refundableText);
                        localHolder.refundable.setPadding(localHolder.refundablePadding[0], localHolder.refundablePadding[1],
                                localHolder.refundablePadding[2], localHolder.refundablePadding[3]);
                        Drawable[] d = localHolder.refundableDrawables;
                        // setCompoundDrawables reuses the bounds the captured drawables already
                        // had from layout, whereas the other branch lets intrinsic bounds size the
                        // new icon.
                        localHolder.refundable.setCompoundDrawables(d[0], d[1], d[2], d[3]);
                    }

                    // Forwards the search fields unchanged along with the tapped row's fare
                    // string, read from the card's tag rather than from the bound position.
                    localHolder.mFlightCardView.setOnClickListener(v -> {

                        FlightItemModel flightItemModel1 = (FlightItemModel) v.getTag();

                        Intent intent = new Intent(AvailableFlightsActivity.this, FlightPassengerDetailsActivity.class);
                        intent.putExtra("flightFrom", flightFrom);
                        intent.putExtra("flightTo", flightTo);
                        intent.putExtra("journeyDate", journeyDate);
                        intent.putExtra("noOfAdults", noOfAdults);
                        intent.putExtra("noOfChild", noOfChild);
                        intent.putExtra("noOfInfants", noOfInfants);
                        intent.putExtra("classType", classType);
                        intent.putExtra("fareAmount", flightItemModel1.getFareAmount());
                        startActivity(intent);
                    });

                    // fareRuleDialog replaces bottomFareSheetDialog with a newly built sheet on
                    // every tap, so the check and show act on that new instance.
                    localHolder.fare_rules.setOnClickListener(v -> {

                        fareRuleDialog();
                        if (!bottomFareSheetDialog.isShowing()) {
                            bottomFareSheetDialog.show();
                        }
                    });

                }
            }
        }


        /**
         * Uses the position as the item id, which stays stable only while rows keep their order in
         * the list.
         */
        @Override
        public long getYourItemId(int position) {
            return position;
        }

        /**
         * Caches the card's child views once per inflated card, and keeps the refundable label's
         * layout-defined look so binding can put it back.
         */
        public class DemoViewHolder extends RecyclerView.ViewHolder {

            private TextView available_seats;
            private TextView fare_amount;
            private CardView mFlightCardView;
            private TextView airline_routes;
            private TextView airline_name;
            private TextView travel_time;
            TextView no_of_stops;
            TextView fare_rules;
            TextView refundable;
            TextView provides_note;
            TextView check_in_baggage;
            CharSequence refundableText;
            ColorStateList refundableColors;
            int[] refundablePadding;
            Drawable[] refundableDrawables;


            /**
             * Runs on a freshly inflated card, before any bind, so the values captured here are
             * the layout's defaults.
             */
            DemoViewHolder(View convertView) {
                super(convertView);
                this.available_seats = convertView.findViewById(R.id.available_seats);
                this.fare_amount = convertView.findViewById(R.id.fare_amount);
                this.mFlightCardView = convertView.findViewById(R.id.flight_card_view);
                this.airline_routes = convertView.findViewById(R.id.airline_routes);
                this.airline_name = convertView.findViewById(R.id.airline_name);
                this.travel_time = convertView.findViewById(R.id.travel_time);
                this.no_of_stops = convertView.findViewById(R.id.no_of_stops);
                this.fare_rules = convertView.findViewById(R.id.fare_rules);
                this.refundable = convertView.findViewById(R.id.refundable);
                // Text, colours, padding and drawables are read here, before the non-refundable
                // branch of binding can overwrite them; reading them later could capture a
                // modified state.
                this.refundableText = refundable.getText();
                this.refundableColors = refundable.getTextColors();
                // Padding is stored in left, top, right, bottom order, which is the order
                // setPadding takes it back in the binder.
                this.refundablePadding = new int[]{refundable.getPaddingLeft(), refundable.getPaddingTop(),
                        refundable.getPaddingRight(), refundable.getPaddingBottom()};
                this.refundableDrawables = refundable.getCompoundDrawables();
                this.provides_note = convertView.findViewById(R.id.provides_note);
                this.check_in_baggage = convertView.findViewById(R.id.check_in_baggage);

            }

        }
    }

    /**
     * Handles the toolbar's up arrow: hides the soft keyboard for this activity, then closes it;
     * every other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                appManager.hideSoftKeyBoard(activity);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a long snackbar anchored to the activity_value_received layout, with its message text
     * recoloured to colorPrimary by looking up the snackbar's own text view.
     */
    private void ShowSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(activity_value_received, msg, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    /**
     * Fixed fare rules text shown in the bottom sheet; every row shows this same text regardless
     * of airline or fare. It has two blocks separated by blank lines, each made of a heading line
     * followed by sections divided by rows of equals signs and dashes.
     */
    String fareRules = "6E:BLR - HYD\n" +
            "\n" +
            "GoAir Fares Terms & Conditions " +
            "============================================================ " +
            "->Regular / Promo Fare " +
            "------------------------------------------------------------ " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: Rs 2,250 or 100% of airfare charge (whichever is lower) " +
            "per passenger per segment will be levied if changed at least 2 hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 2 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "International except Nepal: Rs 3,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if changed within 4 hrs from scheduled departure. Difference of " +
            "fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 3,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 4,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->Return Fare " +
            "------------------------------------------------------------ " +
            "Applicable for Round-Trip journey. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: Rs 2,250 or 100% of airfare charge (whichever is lower) " +
            "per passenger per segment will be levied if changed at least 2 hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 2 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "International except Nepal: Rs 3,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the schedule departure. " +
            "No-show charges will be levied if changed within 4 hrs from scheduled departure. Difference of " +
            "fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 3,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 4,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->Family Fare " +
            "------------------------------------------------------------ " +
            "Applicable on a minimum of 4 pax booked on the same PNR. Not available on " +
            "international sectors. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India: Rs 2,250 or 100% of airfare charge (whichever is lower) per passenger " +
            "per segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if changed within 2 hrs from scheduled departure. Difference of fare will " +
            "be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India: Rs 3,000 or 100% of airfare charge (whichever is lower) per passenger per " +
            "segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "============================================================ " +
            "->Flexi Fare " +
            "Allows unlimited changes till 2 hours before the scheduled departure for domestic " +
            "sectors and 4 hours before the scheduled departure for international sectors. Fare " +
            "difference applies. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: No Change Fee: if changed at least 2 hrs before the " +
            "scheduled departure. No-show charges will be levied if changed within 2 hrs from scheduled " +
            "departure. Difference of fare will be applicable along with change fees. " +
            "International except Nepal: No Change Fee: if changed at least 4hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 4 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 3,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 4,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->SME Fare " +
            "Available for registered SME Customers only. Allows unlimited flexibility to change/reduced " +
            "cancellation charge and complimentary meal (1 food item & 1 beverage). Fare difference " +
            "applies. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: No Change Fee: if changed at least 2 hrs before the " +
            "scheduled departure. No-show charges will be levied if changed within 2 hrs from scheduled " +
            "departure. Difference of fare will be applicable along with change fees. " +
            "International except Nepal: No Change Fee: if changed at least 4hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 4 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 1,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 2,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->Lite Fare " +
            "------------------------------------------------------------ " +
            "Applicable for travel without a check-in baggage. Applicable for travel beyond 15 days " +
            "from the booking date. For a multi-leg/return journey, Lite Fare will be available only if it is " +
            "available and selected on each of the individual legs. Not available on international " +
            "sectors. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: No check-in baggage allowed. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India: Rs 2,250 or 100% of airfare charge (whichever is lower) per passenger " +
            "per segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if changed within 2 hrs from scheduled departure. Difference of fare will " +
            "be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India: Rs 3,000 or 100% of airfare charge (whichever is lower) per passenger per " +
            "segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "============================================================ " +
            "->Corporate / Coupon Fare " +
            "------------------------------------------------------------ " +
            "Available for contracted Corporate Customers only. Allows unlimited flexibility to change / " +
            "cancel, extra hand-baggage allowance, complimentary seat and meal (1 food item & 1 " +
            "beverage). " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 10 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: No Change Fee: if changed at least 1 hr before the " +
            "scheduled departure. No-show charges will be levied if changed within 1 hrs from scheduled " +
            "departure. Difference of fare will be applicable along with change fees. " +
            "International except Nepal: No Change Fee: if changed at least 4 hr before the scheduled " +
            "departure. No-show charges will be levied if changed within 4 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: No Cancellation Fee: if cancelled at least 1 hr before the " +
            "scheduled departure. No-show charges will be levied if cancelled within 1 hrs from scheduled " +
            "departure. " +
            "International except Nepal: No Cancellation Fee: if changed at least 4 hrs before the " +
            "scheduled departure. No-show charges will be levied if cancelled within 4 hrs from scheduled " +
            "departure." +
            " \n" +
            "\n\n" +
            "6E:HYD - BOM\n" +
            "\n" +
            "GoAir Fares Terms & Conditions " +
            "============================================================ " +
            "->Regular / Promo Fare " +
            "------------------------------------------------------------ " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: Rs 2,250 or 100% of airfare charge (whichever is lower) " +
            "per passenger per segment will be levied if changed at least 2 hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 2 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "International except Nepal: Rs 3,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if changed within 4 hrs from scheduled departure. Difference of " +
            "fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 3,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 4,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->Return Fare " +
            "------------------------------------------------------------ " +
            "Applicable for Round-Trip journey. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: Rs 2,250 or 100% of airfare charge (whichever is lower) " +
            "per passenger per segment will be levied if changed at least 2 hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 2 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "International except Nepal: Rs 3,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the schedule departure. " +
            "No-show charges will be levied if changed within 4 hrs from scheduled departure. Difference of " +
            "fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 3,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 4,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->Family Fare " +
            "------------------------------------------------------------ " +
            "Applicable on a minimum of 4 pax booked on the same PNR. Not available on " +
            "international sectors. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India: Rs 2,250 or 100% of airfare charge (whichever is lower) per passenger " +
            "per segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if changed within 2 hrs from scheduled departure. Difference of fare will " +
            "be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India: Rs 3,000 or 100% of airfare charge (whichever is lower) per passenger per " +
            "segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "============================================================ " +
            "->Flexi Fare " +
            "Allows unlimited changes till 2 hours before the scheduled departure for domestic " +
            "sectors and 4 hours before the scheduled departure for international sectors. Fare " +
            "difference applies. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: No Change Fee: if changed at least 2 hrs before the " +
            "scheduled departure. No-show charges will be levied if changed within 2 hrs from scheduled " +
            "departure. Difference of fare will be applicable along with change fees. " +
            "International except Nepal: No Change Fee: if changed at least 4hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 4 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 3,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 4,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->SME Fare " +
            "Available for registered SME Customers only. Allows unlimited flexibility to change/reduced " +
            "cancellation charge and complimentary meal (1 food item & 1 beverage). Fare difference " +
            "applies. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: No Change Fee: if changed at least 2 hrs before the " +
            "scheduled departure. No-show charges will be levied if changed within 2 hrs from scheduled " +
            "departure. Difference of fare will be applicable along with change fees. " +
            "International except Nepal: No Change Fee: if changed at least 4hrs before the scheduled " +
            "departure. No-show charges will be levied if changed within 4 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: Rs 1,500 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 2 hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "International except Nepal: Rs 2,000 or 100% of airfare charge (whichever is lower) per " +
            "passenger per segment will be levied if changed at least 4hrs before the scheduled departure. " +
            "No-show charges will be levied if cancelled within 4 hrs from scheduled departure. " +
            "============================================================ " +
            "->Lite Fare " +
            "------------------------------------------------------------ " +
            "Applicable for travel without a check-in baggage. Applicable for travel beyond 15 days " +
            "from the booking date. For a multi-leg/return journey, Lite Fare will be available only if it is " +
            "available and selected on each of the individual legs. Not available on international " +
            "sectors. " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: No check-in baggage allowed. " +
            "Hand Baggage Allowance: 7 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India: Rs 2,250 or 100% of airfare charge (whichever is lower) per passenger " +
            "per segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if changed within 2 hrs from scheduled departure. Difference of fare will " +
            "be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India: Rs 3,000 or 100% of airfare charge (whichever is lower) per passenger per " +
            "segment will be levied if changed at least 2 hrs before the scheduled departure. No-show " +
            "charges will be levied if cancelled within 2 hrs from scheduled departure. " +
            "============================================================ " +
            "->Corporate / Coupon Fare " +
            "------------------------------------------------------------ " +
            "Available for contracted Corporate Customers only. Allows unlimited flexibility to change / " +
            "cancel, extra hand-baggage allowance, complimentary seat and meal (1 food item & 1 " +
            "beverage). " +
            "Baggage Conditions: " +
            "Check-in Baggage Allowance: 15 kg for Domestic sectors and 20 kg for International Sectors except 30 Kg for Colombo, Dubai, Muscat, Sharjah, Doha and Singapore. " +
            "Hand Baggage Allowance: 10 Kg. (including ladies bag and laptop bag.) " +
            "Change Fee: " +
            "Domestic India & Nepal Travel: No Change Fee: if changed at least 1 hr before the " +
            "scheduled departure. No-show charges will be levied if changed within 1 hrs from scheduled " +
            "departure. Difference of fare will be applicable along with change fees. " +
            "International except Nepal: No Change Fee: if changed at least 4 hr before the scheduled " +
            "departure. No-show charges will be levied if changed within 4 hrs from scheduled departure. " +
            "Difference of fare will be applicable along with change fees. " +
            "Cancellation Fee: " +
            "Domestic India & Nepal Travel: No Cancellation Fee: if cancelled at least 1 hr before the " +
            "scheduled departure. No-show charges will be levied if cancelled within 1 hrs from scheduled " +
            "departure. " +
            "International except Nepal: No Cancellation Fee: if changed at least 4 hrs before the " +
            "scheduled departure. No-show charges will be levied if cancelled within 4 hrs from scheduled " +
            "departure." +
            " ";

    /**
     * Builds a new fare rules bottom sheet and stores it in the activity fields; the caller shows
     * it afterwards. Any exception while building is printed and swallowed, and the fields then
     * keep whatever they held before.
     */
    private void fareRuleDialog() {
        try {

            // Inflated with no parent; the dialog supplies one in setContentView.
            bottomFareRulesView = getLayoutInflater().inflate(R.layout.bottom_fare_rules_dialog, null);
            // The dialog is built on the activity rather than the application context.
            bottomFareSheetDialog = new BottomSheetDialog(activity);
            bottomFareSheetDialog.setContentView(bottomFareRulesView);
            ImageView close_journey_details = bottomFareRulesView.findViewById(R.id.close_journey_details);
            AppCompatTextView fare_rules_view = bottomFareRulesView.findViewById(R.id.fare_rules_view);

            // Must come after setContentView, because only then does the content view have the
            // sheet container as its parent; BottomSheetBehavior.from throws if that view has no
            // bottom sheet behavior, which the catch below would absorb.
            final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomFareRulesView.getParent());

            // The content's height is known only after layout, so the peek height is set when the
            // sheet is shown, letting the sheet open tall enough to show all of the content.
            bottomFareSheetDialog.setOnShowListener(dialog -> bottomSheetBehavior.setPeekHeight(bottomFareRulesView.getHeight()));

            // The close icon dismisses the sheet only while it is showing.
            close_journey_details.setOnClickListener(v -> {
                if (bottomFareSheetDialog.isShowing())
                    bottomFareSheetDialog.dismiss();
            });

            // The text is set as plain text, so the divider rows and line breaks in fareRules
            // appear literally.
            fare_rules_view.setText(fareRules);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holder for one flight row, with every value kept as a string, including seat and stop
     * counts, the refund flag and prices. It is an inner class, so instances can only be made
     * where an enclosing activity exists, as in setFlightAdapter.
     */
    public class FlightItemModel {

        String airLineName;
        String airLineCode;
        String airLineRoute;
        String duration;
        String provideNote;
        String isRefundable;
        String checkInBaggage;
        String noOfSeats;
        String noOfStops;
        String fareAmount;
        String offeredPrice;

        /**
         * Stores the eleven values as given, with no checks; the argument order has to match the
         * call in setFlightAdapter, where the seat count comes before the stop count and the fare
         * before the offered price.
         */
        FlightItemModel(String airLineName, String airLineCode, String airLineRoute,
                        String duration, String provideNote, String isRefundable, String checkInBaggage,
                        String noOfSeats, String noOfStops, String fareAmount, String offeredPrice) {

            this.airLineName = airLineName;
            this.airLineCode = airLineCode;
            this.airLineRoute = airLineRoute;
            this.duration = duration;
            this.provideNote = provideNote;
            this.isRefundable = isRefundable;
            this.checkInBaggage = checkInBaggage;
            this.noOfSeats = noOfSeats;
            this.noOfStops = noOfStops;
            this.fareAmount = fareAmount;
            this.offeredPrice = offeredPrice;
        }

        /**
         * Leaves every field null; a row built this way needs noOfStops and isRefundable set
         * before binding, since the binder calls equals on both.
         */
        FlightItemModel() {
        }


        public String getAirLineName() {
            return airLineName;
        }

        public void setAirLineName(String airLineName) {
            this.airLineName = airLineName;
        }

        public String getAirLineCode() {
            return airLineCode;
        }

        public void setAirLineCode(String airLineCode) {
            this.airLineCode = airLineCode;
        }

        /**
         * May contain HTML such as br tags, which the binder renders with Html.fromHtml.
         */
        public String getAirLineRoute() {
            return airLineRoute;
        }

        public void setAirLineRoute(String airLineRoute) {
            this.airLineRoute = airLineRoute;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        /**
         * Writes the same field that getProvideNote reads; a null or blank value hides the note
         * view when the row is bound.
         */
        public void setProvideNode(String provideNote) {
            this.provideNote = provideNote;
        }

        public String getProvideNote() {
            return provideNote;
        }

        /**
         * The binder compares this with "false" exactly, so this string decides the refund label
         * and icon.
         */
        public String getIsRefundable() {
            return isRefundable;
        }

        public void setIsRefundable(String isRefundable) {
            this.isRefundable = isRefundable;
        }

        public String getCheckInBaggage() {
            return checkInBaggage;
        }

        public void setCheckInBaggage(String checkInBaggage) {
            this.checkInBaggage = checkInBaggage;
        }

        /**
         * Shown before the word "Seats" in the card.
         */
        public String getNoOfSeats() {
            return noOfSeats;
        }

        public void setNoOfSeats(String noOfSeats) {
            this.noOfSeats = noOfSeats;
        }

        /**
         * Compared with "0" in the binder to choose between "NonStop" and a count followed by
         * "Stop's".
         */
        public String getNoOfStops() {
            return noOfStops;
        }

        public void setNoOfStops(String noOfStops) {
            this.noOfStops = noOfStops;
        }

        /**
         * Used twice: shown on the card after the R.string.rs text, and sent as the fareAmount
         * extra when the card is tapped.
         */
        public String getFareAmount() {
            return fareAmount;
        }

        public void setFareAmount(String fareAmount) {
            this.fareAmount = fareAmount;
        }

        /**
         * Set by setFlightAdapter to 2334 minus twice the loop index; the adapter does not read
         * it.
         */
        public String getOfferedPrice() {
            return offeredPrice;
        }

        public void setOfferedPrice(String offeredPrice) {
            this.offeredPrice = offeredPrice;
        }
    }


}
