/*
 * Shows a hotel booking's details, passed in as intent extras, and asks for the TPin before
 * confirming. The confirm button checks the field against the TPin that AppManager holds; it makes
 * no server request, though it still requires a network connection. A match returns RESULT_OK to
 * the calling activity and finishes, so the caller decides what confirmation triggers. Any other
 * exit leaves the result unset.
 */
package com.bramerel.payism.retailer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.google.android.material.snackbar.Snackbar;

public class HotelConfirmCancelActivity extends AppCompatActivity {
    Toolbar myToolbar;
    String TAG = getClass().getSimpleName();
    String hotelName, fullName, mobileNo, emailId, checkInDate, checkOutDate, noOfRooms, noOfGuests;
    TextView dialog_final_amount, dialog_nameHotel, dialog_name, dialog_mobile, dialog_email, mdialog_bookingId, mdialog_status, dialog_checkInDate, dialog_checkOutDate, dialog_no_of_rooms, dialog_no_of_guests;
    String retailerMarkedUpPayismPrice;
    String bookingId;
    String externalReferenceId;
    String status;
    LoadingDialog loadingDialog;
    LinearLayout mainLayout;
    AppManager appManager;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hotel_cancel_confirm_layout);
        dialog_nameHotel = findViewById(R.id.dialog_nameHotel);
        dialog_name = findViewById(R.id.dialog_name);
        dialog_mobile = findViewById(R.id.dialog_mobile);
        mainLayout = findViewById(R.id.hotel_concel);
        dialog_email = findViewById(R.id.dialog_email);
        dialog_checkInDate = findViewById(R.id.dialog_checkInDate);
        dialog_checkOutDate = findViewById(R.id.dialog_checkOutDate);
        dialog_no_of_rooms = findViewById(R.id.dialog_no_of_rooms);
        dialog_no_of_guests = findViewById(R.id.dialog_no_of_guests);
        dialog_final_amount = findViewById(R.id.dialog_final_amount);
        mdialog_bookingId = findViewById(R.id.dialog_id);
        mdialog_status = findViewById(R.id.dialog_status);
        final EditText dialog_tpin = findViewById(R.id.dialog_tpin);
        ImageView dialog_close = findViewById(R.id.dialog_close);


        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);
        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);
        // A missing extras bundle makes the first getString throw, and the catch turns that into
        // finish(). A single missing key only yields null. Because of the concatenation with an
        // empty string, a missing amount shows the text null.
        Bundle bundle = getIntent().getExtras();
        try {
            hotelName = bundle.getString("hotelName");
            fullName = bundle.getString("GuestName");
            mobileNo = bundle.getString("guest_phone");
            emailId = bundle.getString("emailId");
            checkInDate = bundle.getString("checkInDate");
            checkOutDate = bundle.getString("checkOutDate");
            noOfRooms = bundle.getString("noOfRooms");
            noOfGuests = bundle.getString("noOfGuests");
            retailerMarkedUpPayismPrice = bundle.getString("amount");
            bookingId = bundle.getString("id");
            status = bundle.getString("status");
            dialog_nameHotel.setText(hotelName);
            dialog_name.setText(fullName);
            dialog_mobile.setText(mobileNo);
            dialog_email.setText(emailId);
            dialog_checkInDate.setText(checkInDate);
            dialog_checkOutDate.setText(checkOutDate);
            dialog_no_of_rooms.setText(noOfRooms);
            dialog_no_of_guests.setText(noOfGuests);
            dialog_final_amount.setText(retailerMarkedUpPayismPrice + "");
            mdialog_bookingId.setText(bookingId);
            mdialog_status.setText(status);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }


        dialog_tpin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the keyboard when the text reaches exactly four characters. Typing past
                // four does not hide it again, but editing back down to four does.
                if (dialog_tpin.getText().toString().length() == 4) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(dialog_tpin.getWindowToken(), 0);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: first an empty field, then the network, and only then
                // the TPin comparison, so a wrong TPin is reported only while online.
                if (dialog_tpin.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Tpin to confirmation", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comparison is an exact string match, so a TPin with an extra character or a
                // leading space fails. On a mismatch the activity stays open for another try.
                if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ShowSnackBar("Wrong Tpin");
                }

            }
        });

    }



    /**
     * Anchors on the hotel_concel layout and colors the snackbar's text view with colorPrimary.
     */
    private void ShowSnackBar(String message) {
        snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    /**
     * Back finishes without calling setResult, so the caller gets the platform default
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // Hides the keyboard before finishing, so it does not stay over the previous screen.
            // As with back, no result is set.
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
