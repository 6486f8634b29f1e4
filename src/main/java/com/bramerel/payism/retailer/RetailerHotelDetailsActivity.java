/*
 * Shows one hotel from a HotelItemModel parcel passed in the "hotelDetails" extra, along with the
 * stay details from other extras. The retailer can change the markup added to the base price.
 * onCreate calls inItViews first, which binds every view and creates the AppManager, then fills
 * those views from the model. The markup and the rounded total are shared between onCreate and
 * onClick, and onClick recomputes them when a markup is applied. Continuing forwards the total,
 * the markup and every incoming extra to HotelBookingActivity. Tapping the image opens
 * RetailerHotelImageActivity with the model's image links.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.Sql;
import com.bramerel.payism.apiutilities.HotelItemModel;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

public class RetailerHotelDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the last value set by any instance of this activity is visible to all of them.
     */
    public static String hotelImage;
    HotelItemModel hotelItemModel;
    public String hotelName;
    public String HotelID;
    public String payismPrice;
    public String restriction;
    public String mealPlan;
    public String markupType;
    public String amenityName;
    public String currency_code, currency_codediscount;
    public String hotelAddress;
    /**
     * Markup added on top of the base price; it stays 0.0 when the model has no markup amount.
     */
    Double totalMargin = 0.0;
    TextView checkInDate;
    TextView checkOutDate;
    public String markedUpInflatedPrice;
    public String priceReceivedFromOyo;
    RelativeLayout activity_value_received;
    private AppManager appManager;
    private TextView showAgentMarkUp;
    EditText marginEditValue;
    TextView setAgentMarkUp;
    private LinearLayout agentMarkupDetailsLayout;
    /**
     * Becomes true once a markup has been applied, so reopening the markup panel keeps the user's
     * entry instead of resetting it.
     */
    boolean setUpMargin;
    TextView noOfRooms, noOfGuests, noOfImages;
    ProgressBar mProgress;


    public String CancellationPolicy;
    ImageView mHotelImage;
    TextView mHotelName;
    TextView mHotelRentPrice;
    TextView mHotelAddress;
    TextView mRestrictionList;
    TextView mPoliciesText;
    TextView mNotesText;
    TextView mMarkedUpInflatedPrice;
    TextView mMealPlan;
    TextView mCancellationPolicy;
    Button mContinueBooking;
    LinearLayout mAmenityLinearView;
    View mAmenityView;
    private String TAG = getClass().getSimpleName();
    Context mContext;
    Context context;
    Toolbar myToolbar;
    /**
     * The base price plus the markup, rounded to a whole number but held as a double. For example,
     * 1200.40 plus 150 gives 1350.4, which rounds to 1350.0.
     */
    double totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_details);
        inItViews();
        // A missing parcel ends the activity before any field is read, so the code below can
        // assume a model.
        hotelItemModel = getIntent().getParcelableExtra("hotelDetails");

        if (hotelItemModel == null) {
            finish();
            return;
        }

        hotelName = hotelItemModel.getHotelName();
        hotelAddress = hotelItemModel.getHotelAddress();
        HotelID = hotelItemModel.getHotelID();
        mealPlan = hotelItemModel.getMealPlan();
        markupType = hotelItemModel.getMarkupType();
        payismPrice = hotelItemModel.getPayismPrice();

        // An empty or absent markup string keeps the 0.0 default; otherwise the string is parsed
        // as a decimal.
        if (hotelItemModel.getMarkUpAmount() != null && hotelItemModel.getMarkUpAmount().length() > 0) {
            totalMargin = Double.parseDouble(hotelItemModel.getMarkUpAmount());
        }
        // The model's base price must be a numeric string here. Math.round returns a long, which
        // widens back to a double, so the price label shows a value such as "INR 1350.0".
        totalAmount = Double.parseDouble(payismPrice) + totalMargin;
        totalAmount = Math.round(totalAmount);
        Log.d("markUpPayism_price", hotelItemModel.getRetailerMarkedUpPayismPrice());
        CancellationPolicy = hotelItemModel.getCancellationPolicy();
        priceReceivedFromOyo = hotelItemModel.getPriceReceivedFromOyo();
        hotelImage = hotelItemModel.getImageLink();
        currency_code = hotelItemModel.getCurrency_code();
        currency_codediscount = hotelItemModel.getCurrency_code();
        markedUpInflatedPrice = hotelItemModel.getRetailerMarkedUpInflatedPrice();
        final String[] amenities = hotelItemModel.getAmenities();
        final String[] imagesList = hotelItemModel.getImagesList();

        myToolbar.setTitle(hotelName);

        // These extras are shown exactly as passed; a missing extra leaves the field blank.
        noOfRooms.setText(getIntent().getStringExtra("noOfRooms"));
        checkInDate.setText(getIntent().getStringExtra("checkInDate"));
        checkOutDate.setText(getIntent().getStringExtra("checkOutDate"));
        noOfGuests.setText(getIntent().getStringExtra("noOfGuests"));

        mMealPlan.setText(mealPlan);
        // Pre-fills the markup field, for example with "150.0", so the panel opens showing the
        // current markup.
        marginEditValue.setText(String.valueOf(totalMargin));

        mCancellationPolicy.setText(CancellationPolicy);
        mHotelName.setText(hotelName);
        mHotelAddress.setText(hotelAddress);
        mHotelRentPrice.setText(String.format("%s %s", currency_code, totalAmount));
        mMarkedUpInflatedPrice.setText(String.format("%s %s", currency_code, markedUpInflatedPrice));
        // ORs in the strike-through bit to keep the view's existing paint flags, so the inflated
        // price is shown crossed out.
        mMarkedUpInflatedPrice.setPaintFlags(mMarkedUpInflatedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Both callbacks hide the spinner, so it disappears whether the image loads or fails.
        // Returning false lets Glide go on with its normal handling.
        appManager.loadImage(hotelImage).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                mProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                mProgress.setVisibility(View.GONE);
                return false;
            }
        }).into(mHotelImage);

        // Policies are joined with a break between items and none after the last one, so ["A","B"]
        // becomes "A<br/>B", which is rendered as HTML.
        if (hotelItemModel.getPolicies().length > 0) {

            StringBuilder s = new StringBuilder();

            String[] policies = hotelItemModel.getPolicies();

            for (int i = 0; i < policies.length; i++) {

                s.append(policies[i]);

                if (i != policies.length - 1) {
                    s.append("<br/>");
                }
            }

            String details = s.toString();

            mPoliciesText.setText(Html.fromHtml(details));
        }

        // The link under the image shows the photo count, such as "5 Photos". With no photos, the
        // image is disabled so it cannot open the gallery, and the count is hidden.
        if (imagesList.length > 0)
            noOfImages.setText(String.format("%s Photos", String.valueOf(imagesList.length)));
        else {
            mHotelImage.setEnabled(false);
            noOfImages.setVisibility(View.GONE);
        }

        // Each amenity inflates one row that is appended to the container; amenityName ends up
        // holding the last amenity.
        if (amenities.length > 0) {
            amenityName = " ";

            for (String amenity : amenities) {

                amenityName = amenity;

                // Inflating with a null parent means the row's root layout_* attributes are not
                // applied when it is added.
                mAmenityView = getLayoutInflater().inflate(R.layout.retailer_amenities_avail_image_view, null);

                TextView contentTitleView = (TextView) mAmenityView.findViewById(R.id.amenities_name);
                contentTitleView.setText(amenityName);
                mAmenityLinearView.addView(mAmenityView);
            }
        }

        // Restrictions use the same break-separated HTML joining as the policies.
        if (hotelItemModel.getRestrictionList().length > 0) {

            StringBuilder s = new StringBuilder();

            String[] restrictions = hotelItemModel.getRestrictionList();

            for (int i = 0; i < restrictions.length; i++) {

                s.append(restrictions[i]);

                if (i != restrictions.length - 1) {
                    s.append("<br/>");
                }
            }

            String details = s.toString();

            mRestrictionList.setText(Html.fromHtml(details));
        }
        // Notes are joined and rendered the same way as the policies and restrictions.
        if (hotelItemModel.getNotes().length > 0) {

            StringBuilder s = new StringBuilder();

            String[] notes = hotelItemModel.getNotes();

            for (int i = 0; i < notes.length; i++) {

                s.append(notes[i]);

                if (i != notes.length - 1) {
                    s.append("<br/>");
                }
            }

            String details = s.toString();

            mNotesText.setText(Html.fromHtml(details));
        }
    }

    /**
     * Binds all views and makes the toolbar the action bar, with an up arrow and its own title
     * hidden. It starts with the markup panel collapsed and registers this activity as the click
     * handler for the markup toggle, the apply button, the image and the continue button.
     */
    private void inItViews() {

        new Sql(getApplicationContext());
        activity_value_received = findViewById(R.id.activity_value_received);
        mProgress = findViewById(R.id.movie_progress);
        mHotelImage = findViewById(R.id.hotel_image);
        mHotelName = findViewById(R.id.hotel_name);
        mMarkedUpInflatedPrice = findViewById(R.id.actualPrice);
        mHotelRentPrice = findViewById(R.id.hotel_rent_price);
        mPoliciesText = findViewById(R.id.policies_list);
        mNotesText = findViewById(R.id.notes_list);
        mHotelAddress = findViewById(R.id.hotel_address);
        mRestrictionList = findViewById(R.id.restrictionList);
        mMealPlan = findViewById(R.id.mealPlan);
        mCancellationPolicy = findViewById(R.id.cancellationPolicy);
        mContinueBooking = findViewById(R.id.continue_booking);
        mAmenityLinearView = findViewById(R.id.available_layout_view);
        checkInDate = findViewById(R.id.check_in_date);
        checkOutDate = findViewById(R.id.check_out_date);
        noOfRooms = findViewById(R.id.no_of_rooms);
        showAgentMarkUp = findViewById(R.id.show_agent_mark_up);
        marginEditValue = findViewById(R.id.mark_up_value);
        setAgentMarkUp = findViewById(R.id.set_agent_mark_up);
        agentMarkupDetailsLayout = findViewById(R.id.agent_markup_details_layout);
        noOfGuests = findViewById(R.id.no_of_guests);
        noOfImages = findViewById(R.id.no_of_images);
        // This replaces all paint flags with underline alone, rather than adding underline to the
        // existing flags.
        noOfImages.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = getApplicationContext();
        showAgentMarkUp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        agentMarkupDetailsLayout.setVisibility(View.GONE);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        showAgentMarkUp.setOnClickListener(this);
        setAgentMarkUp.setOnClickListener(this);
        mHotelImage.setOnClickListener(this);
        mContinueBooking.setOnClickListener(this);
    }

    /**
     * The up arrow hides the keyboard before closing, so it does not stay open over the previous
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                appManager.hideSoftKeyBoard(this);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, so the keyboard left open from the markup field is closed first.
        appManager.hideSoftKeyBoard(this);
        switch (view.getId()) {
            case R.id.continue_booking:
                try {
                    Intent hotelBookingActivity = new Intent(context, HotelBookingActivity.class);
                    // totalAmount is kept rounded, so the value sent on matches the price shown.
                    hotelBookingActivity.putExtra("hotelRentPrice", String.valueOf(totalAmount));
                    hotelBookingActivity.putExtra("updatedMarkPrice", String.valueOf(totalMargin));
                    // Runs after the two putExtra calls, so an incoming extra with the same name
                    // replaces the value just set.
                    hotelBookingActivity.putExtras(getIntent());
                    startActivity(hotelBookingActivity);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }
                break;
            case R.id.hotel_image:
                try {
                    // Passes the image links as a String[] under the same "hotelDetails" key that
                    // carries the parcel into this activity.
                    startActivity(new Intent(this, RetailerHotelImageActivity.class).putExtra("hotelDetails", hotelItemModel.getImagesList()).putExtra("hotelName", hotelItemModel.getHotelName()));
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }
                break;
            // Applying the markup collapses the panel and recomputes the total from the model's
            // base price. For example, a base of 1200 with a markup of 99.5 gives 1299.5, which
            // rounds to 1300.0 and is displayed as "1300" because the label rounds again to a
            // long.
            case R.id.set_agent_mark_up:
                try {
                    agentMarkupDetailsLayout.setVisibility(View.GONE);
                    showAgentMarkUp.setText("Show");
                    // An empty field means no markup. Non-numeric text throws
                    // NumberFormatException: the old margin and total stay, and an error snackbar
                    // is shown.
                    if (marginEditValue.getText().toString().equals(""))
                        totalMargin = 0.0;
                    else
                        totalMargin = Double.parseDouble(marginEditValue.getText().toString());
                    totalAmount = Double.parseDouble(hotelItemModel.getPayismPrice()) + totalMargin;
                    totalAmount = Math.round(totalAmount);

                    mHotelRentPrice.setText(String.format("%s %s", currency_code
                            , String.valueOf(Math.round(totalAmount))));
                    // Setting this flag before the snackbar keeps the entered value in place the
                    // next time the panel opens.
                    setUpMargin = true;

                    ShowSnackBar("MarkUp price successfully updated ");

                } catch (NumberFormatException e) {
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                    ShowSnackBar("Please enter a valid markup value");
                }
                break;
            case R.id.show_agent_mark_up:
                try {
                    if (agentMarkupDetailsLayout.getVisibility() == View.VISIBLE) {
                        agentMarkupDetailsLayout.setVisibility(View.GONE);
                        showAgentMarkUp.setText("Show");
                    } else {
                        agentMarkupDetailsLayout.setVisibility(View.VISIBLE);
                        showAgentMarkUp.setText("Hide");
                        // Until a markup has been applied, opening the panel resets the field to
                        // the current markup and discards any unapplied edits.
                        if (!setUpMargin)
                            marginEditValue.setText(String.valueOf(totalMargin));
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows a long-duration snackbar anchored to the root layout, with its text tinted in the
     * primary colour.
     */
    private void ShowSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(activity_value_received, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

}
