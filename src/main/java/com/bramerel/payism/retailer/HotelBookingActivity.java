/*
 * Collects guest details for a hotel stay picked on an earlier screen, asks the server for a
 * provisional booking, shows it on a confirmation screen, and confirms it once that screen returns
 * OK. onCreate copies stay and price extras into fields and wires up checks on the submit button.
 * HotelBooking sends the provisional request on a background task, and
 * GetJSONFromProvisionalBooking parses the reply into fields and starts the confirmation activity
 * for a result. onActivityResult then calls ConfirmProvisionalBooking with the booking id and
 * reference saved from that reply, so the provisional step has to succeed first. Server replies
 * are strings sorted by their prefix, and a leading "100" marks success.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.apiutilities.HotelItemModel;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

/**
 * Acts as the listener for the ConfirmStatus dialog, but both callbacks are empty, so closing that
 * dialog triggers nothing here.
 */
public class HotelBookingActivity extends AppCompatActivity implements ConfirmStatus.MakeDialogListener{
LinearLayout confirm_bt;
private EditText firstName,lastName,email,mobileNumber;
public String TAG=getClass().getSimpleName();

Context mContext;
AppManager appManager;
Button submitButton;
private LinearLayout mainLayout;
public LoadingDialog loadingDialog;
/**
 * Links the confirmation activity's result back to onActivityResult; confirmation runs only for
 * results that carry this code.
 */
int REQUEST_CODE=1414;
HotelItemModel hotelItemModel;

/**
 * Filled from the intent extras in onCreate and from the text boxes in HotelBooking's
 * onPreExecute, then sent as a group to ProvisionalBooking.
 */
String priceReceivedFromOyo,markupType,HotelId,
    retailerMarkedupPayismPrice,IsExistCancellationPolicy,markupRate,SingleRm,DoubleRm,ExtraBed,
    CheckInDate,CheckOutDate,NoOfRooms,NoOfGuests,FirstName,LastName,EmailId,MobileNo;

/**
 * Set by GetJSONFromProvisionalBooking from the server reply. payismPrice starts as the value from
 * hotelItemModel and is replaced by the reply's value, which confirmation then uses.
 */
public String bookingId,emailId,mobileNo,status,externalReferenceId,hotelName,retailerMarkedUpPayismPrice,payismPrice,message;

    @Override
    public void OnSuccessListener() {

    }

    @Override
    public void OnFailureListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_retailer_booking_hotel);
    loadingDialog = new LoadingDialog(HotelBookingActivity.this,R.style.ThemeDialogCustom);
    Toolbar mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
    setSupportActionBar(mToolbar);

    if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    // The home button is shown as an up arrow, and onOptionsItemSelected handles its click.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    mainLayout = (LinearLayout)findViewById(R.id.activity_retailer_booking_hotel);
    submitButton=findViewById(R.id.submitButton);
    firstName = findViewById(R.id.firstName);
    lastName = findViewById(R.id.lastName);
    email = findViewById(R.id.emailID);
    mobileNumber = findViewById(R.id.customerMobileNumber);
    mContext=getApplicationContext();

    appManager = new AppManager(HotelBookingActivity.this);
    // Clear auto fill text
    appManager.disableAutoFill(HotelBookingActivity.this);
    try
    {
        Bundle extras =getIntent().getExtras();
        // finish() does not return from onCreate, so the button wiring below still runs on an
        // activity that is closing.
        if (extras==null || getIntent().getParcelableExtra("hotelDetails")==null)
        {
            finish();
        }else {
            retailerMarkedupPayismPrice = extras.getString("hotelRentPrice");
            // Room counts fall back to "0" when the caller leaves them out, so the request never
            // gets null for these three.
            SingleRm = extras.getString("singleRm", "0");
            DoubleRm = extras.getString("doubleRm", "0");
            ExtraBed = extras.getString("extraBed", "0");

            CheckInDate=extras.getString("checkInDate");
            CheckOutDate=extras.getString("checkOutDate");
            NoOfRooms=extras.getString("noOfRooms");
            NoOfGuests=extras.getString("noOfGuests");
            // The markup rate comes from the "updatedMarkPrice" extra, not from the hotel parcel.
            markupRate=extras.getString("updatedMarkPrice");

            // Hotel id, markup type, source price, base Payism price and cancellation flag all
            // come from the parcelled hotel model.
            hotelItemModel=getIntent().getParcelableExtra("hotelDetails");
            HotelId=hotelItemModel.getHotelID();
            markupType=hotelItemModel.getMarkupType();
            priceReceivedFromOyo=hotelItemModel.getPriceReceivedFromOyo();
            payismPrice=hotelItemModel.getPayismPrice();
            IsExistCancellationPolicy=hotelItemModel.getCancellationPolicy();
        }
    }catch (Exception e){
        // Any failure while reading extras, such as a missing parcel field, closes the screen
        // instead of leaving the fields half filled.
        finish();
        e.printStackTrace();
        Log.d(TAG, e.getMessage());
    }

    submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            appManager.hideSoftKeyBoard(HotelBookingActivity.this);

            // Checks run in order and stop at the first failure, so only one message shows at a
            // time. For example, a filled first name with an empty last name shows only the
            // last-name message.
            if (firstName.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_first_name));
                return;
            }
            if (lastName.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.Please_enter_last_name));
                return;
            }
            String EmailId=email.getText().toString();
            if (email.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_email));
                return;
            }
            // The format check runs only after the empty check has passed, so an empty email gets
            // the "enter email" hint and not the "valid email" one.
            if (appManager.EmailValidate(EmailId) == false) {
                ShowSnackBar(getString(R.string.hint_validemail));
                return;
            }
            if (mobileNumber.getText().toString().equals("")) {
                ShowSnackBar(getString(R.string.hint_mobile_number));
                return;
            }
            if (appManager.MobileValidate(mobileNumber.getText().toString()) == false) {
                ShowSnackBar(getString(R.string.number_begin_with));
                return;
            }
            // Network is checked last, so input mistakes are still reported when offline.
            if (appManager.isNetworkAvailable() == false) {
                ShowSnackBar(getString(R.string.No_any_internet_connection_found));
                return;
            }

            HotelBooking();
        }
    });


    }


    private void HotelBooking() {

        new AsyncTask<String, Integer, String>() {

            // The reply is kept in this field rather than returned. doInBackground returns null,
            // so onPostExecute reads this field and its truc argument is null.
            String result ="";

            @Override
            protected void onPreExecute() {
                // View text is read here on the UI thread because views must not be touched from
                // doInBackground.
                FirstName =firstName.getText().toString();
                LastName =lastName.getText().toString();
                EmailId =email.getText().toString();
                MobileNo =mobileNumber.getText().toString();
                loadingDialog.show();
                super.onPreExecute();
            }

            protected String doInBackground(String... param) {

                try {
                    result =  new WebServices(getApplicationContext()).ProvisionalBooking(FirstName,LastName,EmailId,MobileNo,
                            SingleRm,DoubleRm,ExtraBed,CheckInDate,CheckOutDate,HotelId,retailerMarkedupPayismPrice,markupType,
                            markupRate,priceReceivedFromOyo,payismPrice,IsExistCancellationPolicy,
                            appManager.getUserKey(),appManager.getTPin()
                    );
                } catch (Exception e) {
                    // An exception's text, such as one starting "java.io.IOException", matches
                    // none of the prefixes below, so it falls through to the final else and is
                    // shown raw.
                    result = e.toString();
                    Log.e(TAG, "error from doInBackground : "+e.toString());
                }

                return null;
            }

            protected void onPostExecute(String truc) {
                loadingDialog.dismiss();
                Log.e(TAG, "Result from HotelBooking : "+ result);

                // "Error" and "COMERROR" are prefix tests, while "Invalid TPin" and "Invalid
                // Input" must match the whole reply.
                if (result.startsWith("Error")) {
                    ShowSnackBar("Booking not found.");
                } else if (result.equals("Invalid TPin")) {
                    ShowSnackBar(getString(R.string.Invalid_TPin));
                } else if (result.equals("Invalid Input")) {
                    ShowSnackBar(getString(R.string.Invalid_Input));
                } else if (result.startsWith("COMERROR")) {
                    ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                }else if (result.startsWith("100")) {
                    // Strips the three-character status, so a reply "100{...}" leaves "{...}" for
                    // the JSON parser.
                    result =result.substring(3);
                    try {
                      GetJSONFromProvisionalBooking(result);
                    } catch (Exception e) {
                        Log.e(TAG, " Error from HotelBooking "+e.toString());
                    }
                } else
                    ShowSnackBar(result);
                super.onPostExecute(truc);
            }

        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed confirmation screen, or a result for some other request, leaves
        // the provisional booking unconfirmed.
        if (resultCode == Activity.RESULT_OK &&  requestCode==REQUEST_CODE )
        {
            // Sends the current text box values for phone and email, not the guest_phone and
            // guest_email from the reply, together with the server's payismPrice and reference id.
            ConfirmProvisionalBooking(bookingId,mobileNumber.getText().toString(),email.getText().toString(),payismPrice,externalReferenceId);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void GetJSONFromProvisionalBooking(String result) {
        try {

            // A "100" reply with nothing after it shows a short message and opens no screen.
            if (result.equals("")) {

                ShowSnackBar( "ProvisionalBooking");
                return;
            }

            // getJSONObject and getString throw if a key is missing. The catch below only logs it,
            // so a partial reply opens no confirmation screen and shows the user nothing.
            JSONObject obj = new JSONObject(result);

            JSONObject hoteldetails = obj.getJSONObject("hoteldetails");
            hotelName=hoteldetails.getString("HotelName");

            JSONObject booking = obj.getJSONObject("booking");
              bookingId=booking.getString("id");
              mobileNo=booking.getString("guest_phone");
              emailId=booking.getString("guest_email");
              externalReferenceId=booking.getString("external_reference_id");
              status=booking.getString("status");

            JSONObject pricesInfo = obj.getJSONObject("pricesInfo");
                   payismPrice=pricesInfo.getString("payismPrice");
             retailerMarkedUpPayismPrice=pricesInfo.getString("retailerMarkedUpPayismPrice");


            Intent in=new Intent(HotelBookingActivity.this,HotelConfirmbookingActivity.class);
            in.putExtra("hotelName",hotelName);
            // Full name is first and last name joined by one space, e.g. "Ana" and "Ruiz" give
            // "Ana Ruiz".
            in.putExtra("fullName",firstName.getText().toString() +" "+ lastName.getText().toString()  );
            in.putExtra("mobileNo",mobileNumber.getText().toString()  );
            in.putExtra("emailId",email.getText().toString() );
            in.putExtra("checkInDate",CheckInDate);
            in.putExtra("checkOutDate",CheckOutDate);
            in.putExtra("noOfRooms",NoOfRooms);
            in.putExtra("noOfGuests",NoOfGuests);
            in.putExtra("retailerMarkedUpPayismPrice",retailerMarkedUpPayismPrice);
            in.putExtra("bookingId",bookingId);
            in.putExtra("payismPrice",payismPrice);
            in.putExtra("externalReferenceId",externalReferenceId);
            in.putExtra("status",status);
            // Started for a result so the user's confirm choice returns through onActivityResult
            // with REQUEST_CODE.
            startActivityForResult(in, REQUEST_CODE);

        } catch (Exception ex) {
            Log.e(TAG, " Error while GetJSONFromProvisionalBooking "+ex.toString());
        }

    }

    /**
     * These parameters shadow the fields of the same names. The task below reads the parameters,
     * and the success branch reaches the field through HotelBookingActivity.this.bookingId, which
     * holds the same value here.
     */
    private void ConfirmProvisionalBooking(String bookingId, String mobileNumber, String email, String payismPrice, String externalReferenceId) {

        try {

            new AsyncTask<String, Integer, String>() {

                String result ="";

                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                    super.onPreExecute();
                }

                protected String doInBackground(String... param) {

                    try {
                        result =  new WebServices(getApplicationContext()).ConfirmProvisionalBooking(bookingId,mobileNumber,email,payismPrice,externalReferenceId,

                                appManager.getUserKey(),appManager.getTPin()
                        );
                    } catch (Exception e) {
                        result = e.toString();
                    }

                    return null;
                }

                protected void onPostExecute(String truc) {
                    loadingDialog.dismiss();
                    Log.e(TAG, "Result from ConfirmProvisionalBooking : "+ result);

                    // "Error" here means the confirmation failed, so the message differs from the
                    // provisional step's "Booking not found."
                    if (result.startsWith("Error")) {
                        ShowSnackBar(getString(R.string.Unable_to_Booked_the_Hotel));
                    } else if (result.equals("Invalid TPin")) {
                        ShowSnackBar(getString(R.string.Invalid_TPin));
                    } else if (result.equals("Invalid Input")) {
                        ShowSnackBar(getString(R.string.Invalid_Input));
                    } else if (result.startsWith("COMERROR")) {
                        ShowSnackBar(getString(R.string.Unable_to_communicate_with_server));
                    }else if (result.startsWith("100")) {

                        // On success it notifies the main activity, opens the bookings list with
                        // this booking id, clears screens above an existing list instance, and
                        // closes this screen.
                        appManager.broadcastMainActivity(HotelBookingActivity.this);

                        Intent in=new Intent(HotelBookingActivity.this, RetailerMyBookingsActivity.class);
                        in.putExtra("bookingId",HotelBookingActivity.this.bookingId);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();

                    } else {

                        // Any other reply is shown in a ConfirmStatus dialog marked "failed" with
                        // the raw reply text. setCancelable(false) stops back or outside taps from
                        // closing it.
                        Bundle bundle=new Bundle();
                        bundle.putString("RechargeStatus",  "failed");
                        bundle.putString("ResponseResult",  result);
                        ConfirmStatus fragment= new ConfirmStatus();
                        fragment.setArguments(bundle);
                        fragment.setCancelable(false);
                        // commitAllowingStateLoss lets the dialog be added even if the activity
                        // state has already been saved, at the cost of losing it on restore.
                        getSupportFragmentManager().beginTransaction().add(fragment, "confirmStatus").commitAllowingStateLoss();
                    }
                    super.onPostExecute(truc);
                }

            }.execute();
        } catch (Exception ex) {
            Log.e(TAG, " Error ConfirmProvisionalBooking  "+ex.toString());
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow hides the keyboard before going back, so it does not stay open over the
        // previous screen.
        if (id == android.R.id.home) {
            appManager.hideSoftKeyBoard(HotelBookingActivity.this);
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Shows a long snackbar anchored to mainLayout, with its message text recoloured to
     * colorPrimary.
     */
    private void ShowSnackBar(String Msg) {
        Snackbar snackbar = Snackbar
                .make(mainLayout, Msg, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


}
