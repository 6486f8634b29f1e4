/*
 * Looks up one hotel booking through a web service and shows its details. The booking comes either
 * from a "bookingId" passed in the launching intent or from one typed into the search field. From
 * there the user can cancel the booking, send the ticket, or check the cancellation charge. Each
 * network call runs in an AsyncTask that shows the shared loading dialog and stores the service
 * reply in a field. Back on the UI thread, the reply is checked against fixed error strings before
 * it is parsed or shown in a snackbar. A successful details fetch fills the fields (status, id,
 * hotelName, amount, emailId, guest_phone) that the button handlers read later. Cancelling first
 * opens HotelConfirmCancelActivity for a result, and only an OK result sends the cancellation
 * request.
 */
package com.bramerel.payism.retailer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the three action buttons and
 * ConfirmStatus.MakeDialogListener so the status dialog shown after a cancellation can call back
 * into this activity.
 */
public class RetailerMyBookingsActivity extends AppCompatActivity implements View.OnClickListener,ConfirmStatus.MakeDialogListener {


    private ImageView mHotelImage;
    private TextView mHotelName,mHotelAddress,mTotalAmount,
            text_successfully_booked,text_successfully_cancel,
            mStatus,mBookingId,mGuestName,mInvoiceId,mRegId,mCancellationPolicy,
            mMobile,mEmail;
    TextView checkInDate,checkOutDate,noOfRooms,noOfGuests;

    private Button btncancel,btnsend_m_ticket,checkApprRefundAmount;
    Button searchButton;
    private EditText editTextBookingId;
    LinearLayout mHotelBookingDetails,searchLinear;
    ProgressBar mProgress;
    private AppManager appManager;
    public LinearLayout mainLayout; TextView enter_ticket_details;
    /**
     * These strings hold the booking that was last parsed successfully and stay null until then.
     * intentBookingId is set only when the activity was launched with a booking id, and
     * onBackPressed uses it to pick where back goes.
     */
    String TAG = getClass().getSimpleName(),amount,emailId,hotelName,id,hotelImage,
            guest_name,bookingId,intentBookingId,status,external_reference_id,guest_phone;
    Context mContext;
    /**
     * REQUEST_CODE ties the startActivityForResult call in onClick to the check in
     * onActivityResult.
     */
    LoadingDialog loadingDialog; int REQUEST_CODE=1414;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_retailer_hotel_my_bookings);
        // Views must be bound before the intent branch below, because that branch touches
        // searchLinear and text_successfully_booked.
        InItViews();

        bookingId = getIntent().getStringExtra("bookingId");
        // A non-empty id from the intent skips the search form: the form is hidden, the booked
        // message is shown and the details are fetched at once. Remembering the id in
        // intentBookingId makes back return to the hotel search screen instead of just closing.
        if (bookingId != null && bookingId.length()>0){
            intentBookingId = bookingId;
            searchLinear.setVisibility(View.GONE);
            text_successfully_booked.setVisibility(View.VISIBLE);
            text_successfully_booked.setText(Html.fromHtml("Confirmed Hotel Booking Successfully.<br/>"+
                    " Booking ID: <b>"+ bookingId +"</b>"));
            GetDetails(bookingId);
        }

        // The checks run in this order: empty text, fewer than 8 characters, then no network; only
        // input that passes all three is fetched. For example, "1234567" has 7 characters and gets
        // the valid-id hint without any request. GetDetails repeats the network check for the
        // intent path.
        searchButton.setOnClickListener(v->{
            appManager.hideSoftKeyBoard(this);
            if (editTextBookingId.getText().toString().equals(""))
                ShowSnackBar(getString(R.string.hintenter_bookingId));
            else if (editTextBookingId.getText().toString().length()<8)
                ShowSnackBar(getString(R.string.hintenter_validbookingId));
            else if (!appManager.isNetworkAvailable()) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
            } else
                GetDetails(editTextBookingId.getText().toString());
        });

        // These buttons are bound after GetDetails may already have started. That is still in
        // time, because onPostExecute is posted to the main thread and cannot run until onCreate
        // has returned.
        btncancel=(Button)findViewById(R.id.cancel);
        btncancel.setOnClickListener(this);

        btnsend_m_ticket=(Button)findViewById(R.id.send_m_ticket);
        btnsend_m_ticket.setOnClickListener(this);

        checkApprRefundAmount=(Button)findViewById(R.id.check_appr_refund_amount);
        checkApprRefundAmount.setOnClickListener(this);

    }

    /**
     * Binds every view, sets the toolbar as the action bar with an up arrow and no title, and
     * creates the AppManager and the LoadingDialog that all four network tasks share.
     */
    private void InItViews() {
        mainLayout = (LinearLayout)findViewById(R.id.retailer_hotel_my_bookings);
        enter_ticket_details = (TextView) findViewById(R.id.enter_ticket_details);
        mHotelBookingDetails =(LinearLayout) findViewById(R.id.hotel_booking_details);
        searchLinear = (LinearLayout)findViewById(R.id.search_linear);

        mHotelImage =  (ImageView)findViewById(R.id.hotel_image);
        mHotelName = (TextView)findViewById(R.id.hotel_name);
        mHotelAddress= (TextView)findViewById(R.id.hotel_address);
        mTotalAmount = (TextView)findViewById(R.id.showAmount);
        checkInDate = (TextView)findViewById(R.id.check_in_date);
        checkOutDate = (TextView)findViewById(R.id.check_out_date);
        noOfRooms = (TextView)findViewById(R.id.no_of_rooms);
        noOfGuests = (TextView)findViewById(R.id.no_of_guests);
        text_successfully_booked = (TextView)findViewById(R.id.text_successfully_booked);
        text_successfully_cancel = (TextView)findViewById(R.id.text_successfully_cancel);
        mStatus = (TextView)findViewById(R.id.showstatus);
        mBookingId =(TextView)findViewById(R.id.showBookingId);
        mGuestName = (TextView)findViewById(R.id.showGuestName);
        mMobile = (TextView)findViewById(R.id.mobileNo);
        mEmail = (TextView)findViewById(R.id.email);
        mRegId = (TextView)findViewById(R.id.showRefId);
        mInvoiceId = (TextView)findViewById(R.id.showInvoiceId);
        mCancellationPolicy =(TextView)findViewById(R.id.cancellationPolicy);

        editTextBookingId = (EditText) findViewById(R.id.editTextBookingId);
        searchButton = (Button) findViewById(R.id.show_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!= null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The application context is passed to AppManager, WebServices and Glide, so image loads
        // are not tied to this activity's lifecycle.
        mContext = getApplicationContext();
        appManager = new AppManager(mContext);
        appManager.disableAutoFill(this);
        mProgress = (ProgressBar)findViewById(R.id.movie_progress);
        loadingDialog =  new LoadingDialog(this, R.style.ThemeDialogCustom);
        enter_ticket_details.setText(Html.fromHtml(getString(R.string.textbookingdetails)));

    }

    /**
     * Fetches the cancellation charge for the booking id currently shown in mBookingId. The
     * details must have been loaded first for that id to be there.
     */
    private void cancellationChargeDetails() {
        try {
            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String bookingID,result ="";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    // The id comes from the displayed details, so it is the id of the last parsed
                    // booking, not whatever is in the search field.
                    bookingID = mBookingId.getText().toString();

                    try {
                        result = new WebServices(mContext).CancellationChargeDetails(bookingID, appManager.getUserKey(),appManager.getTPin());

                    } catch (Exception ex) {
                        result = ex.toString();
                        Log.e(TAG, "error from doInBackground : " + ex.toString());
                    }
                    // The reply travels in the field result, not in the return value, and
                    // onPostExecute reads it and ignores s. An exception is stored as its toString
                    // text, which matches none of the known prefixes, so it ends up in the final
                    // else and is parsed as JSON. A parse failure there is reported in a snackbar.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {

                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from CancellationChargeDetails : " + result);
                    // Known replies are mapped to messages: an "Error" prefix, the exact strings
                    // "Invalid TPin" and "Invalid Input", and a "COMERROR" prefix. Any other reply
                    // is treated as the JSON charge data.
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Booking_Cancellaton_Charge_not_found));
                    }  else if (result.equals("Invalid TPin"))
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    else if (result.equals("Invalid Input"))
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    else if (result.startsWith("Error"))
                        ShowSnackBar(getString(R.string.Update_not_allowed));
                    else if (result.startsWith("COMERROR"))
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                    else {
                        GetJSONFromCancellationChargeDetails(result);
                        super.onPostExecute(s);
                    }
                }
            };
            asyncTask.execute();

        } catch (Exception e) {
            Log.e(TAG, "error from CancellationChargeDetails : " + e.toString());
        }
    }

    /**
     * Parses the reply and shows the "applicable_cancellation_charge" value in a centred alert
     * dialog with a single OK button.
     */
    private void GetJSONFromCancellationChargeDetails(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws JSONException when the key is absent. That exception is caught
            // below, printed and reported to the user in a snackbar.
            String applicableCharges = jsonObject.getString("applicable_cancellation_charge");

            if (applicableCharges!=null)
            {
                final LinearLayout lila1= new LinearLayout(this);
                lila1.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so these margins are not scaled for screen density.
                params.setMargins(10, 15, 10, 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setCancelable(true);
                builder.setTitle("Cancellation Charges");

                TextView subArrayTextView = new TextView(this);
                final TextView mTxt2_1 = new TextView(this);
                mTxt2_1.setTextSize(getResources().getDimension(R.dimen.subheading));
                subArrayTextView.setText(Html.fromHtml("Applicable Cancellation Charges"));
                subArrayTextView.setTextSize(16);
                // The charge is wrapped in bold and in a colour span from
                // appManager.getColoredSpanned, after the R.string.rs text; Html.fromHtml turns
                // that markup into styled text.
                mTxt2_1.setText(Html.fromHtml("<b>"+getString(R.string.rs)+" "+appManager.getColoredSpanned(applicableCharges, "#2196F3")+"</b>"));
                mTxt2_1.setGravity(Gravity.CENTER_HORIZONTAL);
                subArrayTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                lila1.setGravity(Gravity.CENTER_HORIZONTAL);

                lila1.addView(subArrayTextView, params);
                lila1.addView(mTxt2_1, params);

                builder.setView(lila1);

                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });
                final AlertDialog dialog = builder.create();
                dialog.show();


                // getButton is called after show() because AlertDialog creates its buttons only
                // when the dialog is shown. Its layout params are then changed to centre the OK
                // button.
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                b.setLayoutParams(layoutParams);

            } else
                ShowSnackBar("Cancellation charges not found.");

        } catch (JSONException e) {
            e.printStackTrace();
            ShowSnackBar("Cancellation charges not found.");
        }
    }

    /**
     * Loads one booking by id. Nothing happens without a network connection except a snackbar;
     * otherwise the BookingConfirmDetails reply decides whether the details are parsed or a
     * message is shown.
     */
    private void GetDetails(final String bookingId) {
        if (!appManager.isNetworkAvailable()) {
            ShowSnackBar(getString(R.string.No_any_internet_connection_found));
        } else {
            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String bookingIdString,result = "";

                @Override
                protected void onPreExecute() {
                    // The booking id is copied from the final parameter into the task before the
                    // background work starts.
                    bookingIdString = bookingId;
                    loadingDialog.show();
                    super.onPreExecute();
                }
                @Override
                protected String doInBackground(String... params) {

                    try {
                        result = new WebServices(mContext).BookingConfirmDetails(bookingIdString, appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception ex) {
                        // An exception is stored as its toString text, which matches none of the
                        // known prefixes, so it reaches the final else and is shown as-is.
                        result = ex.toString();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from GetBookingDetails : " + result);

                    // Replies are routed by prefix. For example, "100{...}" becomes "{...}" and is
                    // parsed. A bare "100" becomes "", which the parser reports as "Booking not
                    // found."; any other unknown reply is shown raw.
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Booking not found.");
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }

                    else if (result.startsWith("100")) {
                        // strip the "100" success code before parsing
                        result = result.substring(3);
                        GetDataFromBookingConfirmDetailsJSON(result);
                    } else {
                        ShowSnackBar(result);
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Expects a top-level "hoteldetails" object (HotelName, HotelAddress, ImageLink) and a
     * "bookingdetails" object, plus top-level retailerprice, cancellationpolicy and emailId. A
     * missing key throws a JSONException that is only logged. In that case, views already set keep
     * their new values and the later ones keep the previous booking's values.
     */
    private void GetDataFromBookingConfirmDetailsJSON(String result){
        try {
            if (result.equals("")) {
                ShowSnackBar("Booking not found.");
            } else {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObjectHD = jsonObject.getJSONObject("hoteldetails");

                hotelName = jsonObjectHD.getString("HotelName");
                String hotelAddress = jsonObjectHD.getString("HotelAddress");
                hotelImage = jsonObjectHD.getString("ImageLink");

                // The listener hides the progress bar whether the image loads or fails. Returning
                // false lets Glide carry on with its default handling of the drawable.
                loadImage(hotelImage).listener(new RequestListener<String,GlideDrawable>() {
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

                mHotelAddress.setText(hotelAddress);

                JSONObject jsonObjectBD = jsonObject.getJSONObject("bookingdetails");
                String checkIn = jsonObjectBD.getString("checkin");
                String checkOut = jsonObjectBD.getString("checkout");
                String roomCount = jsonObjectBD.getString("roomCount");
                String no_of_guest = jsonObjectBD.getString("no_of_guest");
                id = jsonObjectBD.getString("id");
                guest_phone = jsonObjectBD.getString("guest_phone");
                // guest_email is only logged, but getString still requires it, so a reply without
                // it stops the parse here. The shown email comes from the top-level emailId.
                Log.i("guest_email----",jsonObjectBD.getString("guest_email"));
                status = jsonObjectBD.getString("status");
                // The status is compared ignoring case, and "Confirm Booking" is displayed as
                // "Booking Confirmed"; any other status is shown as received.
                if (status.equalsIgnoreCase("Confirm Booking")){
                    mStatus.setText("Booking Confirmed");
                } else{
                    mStatus.setText(status);
                }

                guest_name = jsonObjectBD.getString("guest_name");
                String invoice = jsonObjectBD.getString("invoice");
                external_reference_id = jsonObjectBD.getString("external_reference_id");
                amount = jsonObject.getString("retailerprice");
                String cancellationPolicy = jsonObject.getString("cancellationpolicy");
                // emailId and the price are read from the top level of the reply, not from
                // bookingdetails.
                emailId = jsonObject.getString("emailId");

                mCancellationPolicy.setText(cancellationPolicy);

                checkInDate.setText(checkIn);
                checkOutDate.setText(checkOut);
                noOfRooms.setText(roomCount);
                noOfGuests.setText(no_of_guest);
                mBookingId.setText(id);
                mGuestName.setText(guest_name);
                mInvoiceId.setText(invoice);
                mRegId.setText(external_reference_id);
                mTotalAmount.setText(amount);

                mEmail.setText(emailId);
                mMobile.setText(guest_phone);

                mHotelName.setText(hotelName);

                try {

                    Log.i("status----",status);
                    // A confirmed booking gets the cancel and send-ticket buttons. Any other
                    // status shows the already-cancelled notice and hides all actions. The
                    // first branch also shows the refund-charge button and hides the notice.
                    if (status.equalsIgnoreCase("Confirm Booking") ||
                            id.equalsIgnoreCase("id")) {
                        // The details panel is made visible in both branches. Only this branch
                        // hides the enter_ticket_details intro text.
                        mHotelBookingDetails.setVisibility(View.VISIBLE);
                        enter_ticket_details.setVisibility(View.GONE);
                        text_successfully_cancel.setVisibility(View.GONE);
                        btncancel.setVisibility(View.VISIBLE);
                        btnsend_m_ticket.setVisibility(View.VISIBLE);
                        checkApprRefundAmount.setVisibility(View.VISIBLE);
                    }  else {
                        mHotelBookingDetails.setVisibility(View.VISIBLE);
                        text_successfully_cancel.setVisibility(View.VISIBLE);
                        btncancel.setVisibility(View.GONE);
                        btnsend_m_ticket.setVisibility(View.GONE);
                        checkApprRefundAmount.setVisibility(View.GONE);
                        text_successfully_cancel.setText(R.string.hinthotel_alreadycancel);
                    }
                } catch (Exception e) {
                    Log.e(TAG, " Error from HotelCancel " + e.toString());
                }

            }
        }catch (Exception ex){
            Log.e(TAG," Error while GetDataFromBookingDetails : "+ex.toString());
        }

    }

    /**
     * Builds a Glide request for the image URL that caches on disk with DiskCacheStrategy.ALL,
     * centre-crops and cross-fades; the caller adds the listener and the target view.
     */
    private DrawableRequestBuilder<String> loadImage(String hotelImage) {
        return Glide.with(mContext).load(hotelImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                .crossFade();
    }

    /**
     * Dispatches the three action buttons by view id. Each one relies on the booking data from the
     * last successful details fetch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel :
                try {
                    Log.i("status----",status);
                    // Only a booking whose status is "Confirm Booking" (any case) goes to the
                    // confirm screen, which receives the displayed details. Its result comes back
                    // through onActivityResult with REQUEST_CODE.
                    if (status.equalsIgnoreCase("Confirm Booking")){

                        Intent in = new Intent(mContext, HotelConfirmCancelActivity.class);
                        in.putExtra("hotelName", hotelName);
                        in.putExtra("id", id);
                        in.putExtra("GuestName", mGuestName.getText().toString());
                        in.putExtra("guest_phone",guest_phone);
                        in.putExtra("emailId",emailId);
                        in.putExtra("checkInDate", checkInDate.getText().toString());
                        in.putExtra("checkOutDate", checkOutDate.getText().toString());
                        in.putExtra("noOfRooms", noOfRooms.getText().toString());
                        in.putExtra("noOfGuests", noOfGuests.getText().toString());
                        in.putExtra("status", status);
                        in.putExtra("amount", amount);
                        startActivityForResult(in, REQUEST_CODE);
                    } else {
                        ShowSnackBar("Your Hotel is Already Cancelled");
                    }

                } catch (Exception e) {
                    Log.e(TAG, " Error from HotelCancel " + e.toString());
                }

                break;

            case R.id.send_m_ticket :

                // Sends the ticket for the parsed id to the mobile and email currently displayed;
                // the "" + prefix makes each value a String.
                SendEmailForHotel(id,""+mMobile.getText().toString(),""+mEmail.getText().toString());

                break;

            case R.id.check_appr_refund_amount :

                cancellationChargeDetails();

                break;
        }
    }


    /**
     * Asks the service to send the booking ticket. Unlike the other tasks, the loading dialog is
     * shown here before the task is built. A reply starting with "100" counts as sent; any other
     * unrecognised reply is shown raw.
     */
    private void SendEmailForHotel(String BookingId,String Mobile,String Email) {
        try {
            loadingDialog.show();

            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String result="";
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        result = new WebServices(mContext).SendEmailForBooking(BookingId, Mobile, Email,appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception ex) {
                        result = ex.toString();
                        Log.e(TAG, "error from doInBackground" + ex.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from SendEmailForBooking : " + result);
                    if (result.startsWith("Error")) {
                        ShowSnackBar("Booking not found.");
                    }  else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    } else {

                        if (result.startsWith("100")) {
                            ShowSnackBar(getString(R.string.text_mailbookingdetail));
                        } else
                            ShowSnackBar(result);

                        super.onPostExecute(s);
                    }
                }
            };
            asyncTask.execute();

        } catch (Exception e) {
            Log.e(TAG, " Error ConfirmProvisionalBooking  " + e.toString());
        }
    }

    /**
     * Only RESULT_OK from the cancel-confirm screen sends the cancellation, using the parsed id
     * and the displayed mobile and email. Any other result leaves the booking as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK &&requestCode == REQUEST_CODE) {

           confirmBookingCancellation(id,""+mMobile.getText().toString(),""+mEmail.getText().toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends the cancellation request. Error replies become snackbars; any other reply opens a
     * ConfirmStatus dialog with a "RechargeStatus" and a "ResponseResult" message.
     */
    private void confirmBookingCancellation(final String BookingId , final String Mobile , final String Email) {
        try {
            loadingDialog.show();
            AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
                String result="";
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        result = new WebServices(mContext).BookingCancellation(BookingId, Mobile, Email,appManager.getUserKey(), appManager.getTPin());
                    } catch (Exception ex) {
                        result = ex.toString();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {

                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from ConfirmBookingCancellation : " + result);

                    if (result.startsWith("Error")) {
                        ShowSnackBar("Booking not found.");
                    }

                    else if (result.startsWith("Error"))
                        ShowSnackBar(getString(R.string.Update_not_allowed));

                    else if (result.equals("Invalid TPin"))
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    else if (result.equals("Invalid Input"))
                        ShowSnackBar(getString(R.string.Invalid_Input));

                    else if (result.startsWith("COMERROR"))
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));

                    else {

                        Bundle bundle = new Bundle();
                        // A reply starting with "100" counts as success, and the message carries
                        // the id, for example "... Booking ID is " followed by the id. Any other
                        // reply is reported as failed with the raw text.
                        if (result.startsWith("100")){

                            bundle.putString("RechargeStatus", "success");
                            bundle.putString("ResponseResult","Confirmed Hotel Cancelled Successfully, "+ " Booking ID is "+ id);
                        }

                        else {
                            bundle.putString("RechargeStatus", "failed");
                            bundle.putString("ResponseResult", result);
                        }

                        ConfirmStatus confirmStatusDialog = new ConfirmStatus();
                        confirmStatusDialog.setArguments(bundle);
                        // With cancelable off, back and taps outside cannot dismiss the status
                        // dialog.
                        confirmStatusDialog.setCancelable(false);
                        // commitAllowingStateLoss lets the dialog be added even if the task
                        // finishes after the activity has saved its state, accepting that the add
                        // may be lost if the state is restored.
                        getSupportFragmentManager().beginTransaction().add(confirmStatusDialog, "confirmStatus").commitAllowingStateLoss();
                        super.onPostExecute(s);
                    }
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            Log.e(TAG, " Error ConfirmProvisionalBooking  " + e.toString());
        }

    }

    /**
     * Shows a long snackbar anchored to mainLayout and recolours its text, found by the Material
     * snackbar_text id, to colorPrimary.
     */
    private void ShowSnackBar(String result) {
        Snackbar snackbar = Snackbar.make(mainLayout, result, Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            TextView txtv = (TextView) view.findViewById(R.id.snackbar_text);
            txtv.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * The toolbar up arrow hides the keyboard and then behaves exactly like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            appManager.hideSoftKeyBoard(this);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the activity was opened with a booking id, back goes to the hotel search screen through
     * broadcastMainActivity; otherwise the activity just finishes.
     */
    @Override
    public void onBackPressed() {
        if (intentBookingId!= null && intentBookingId.length()>0)
            broadcastMainActivity();
        else
            finish();
        super.onBackPressed();
    }

    /**
     * Notifies through appManager, then opens SearchForHotelActivity with FLAG_ACTIVITY_CLEAR_TOP.
     * If that screen is already in the task, the activities above it are removed instead of a new
     * copy being stacked, and this activity is then finished.
     */
    private void broadcastMainActivity() {
        appManager.broadcastMainActivity(this);
        Intent intent = new Intent(this, SearchForHotelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Called by ConfirmStatus after a successful cancellation. It leaves for the hotel
     * search screen the same way back does after a booking.
     */
    @Override
    public void OnSuccessListener() {
        broadcastMainActivity();
    }
    /**
     * A failed cancellation needs no action here, so the user stays on this screen with the
     * details unchanged.
     */
    @Override
    public void OnFailureListener() { }
}
