/*
 * Shows a hotel booking's details, passed in as intent extras, and asks the user for a TPin before
 * the booking is confirmed. All extras are read and shown in onCreate, and any exception there
 * finishes the activity. The TPin field hides the keyboard once four characters are typed. The
 * confirm panel checks three things in turn: that a TPin was entered, that the network is up, and
 * that the entry matches the TPin from AppManager. On a match it finishes with RESULT_OK, so a
 * caller that started this screen for a result sees the confirmation.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.LoadingDialog;
import com.bramerel.payism.R;
import com.google.android.material.snackbar.Snackbar;

public class HotelConfirmbookingActivity extends AppCompatActivity {

    Snackbar snackbar;
    LinearLayout mainLayout;

    String TAG = this.getClass().getSimpleName();

    Toolbar myToolbar;

    String hotelName;
    String fullName;
    String mobileNo;
    String emailId;
    String checkInDate;
    String checkOutDate;
    String noOfRooms;
    String noOfGuests;
    /**
     * This is the amount shown as the final amount in dialog_final_amount.
     */
    String retailerMarkedUpPayismPrice;
    TextView dialog_nameHotel;
    TextView dialog_name;
    TextView dialog_mobile;
    TextView dialog_email;

    TextView dialog_checkInDate;
    TextView dialog_checkOutDate;
    TextView dialog_no_of_rooms;
    TextView dialog_no_of_guests;
    TextView dialog_final_amount;

    TextView mdialog_bookingId;
    TextView mdialog_status;
    TextView mdialog_externalreferenceId;
    String bookingId;
    String payismPrice;
    String externalReferenceId;
    String status;

    AppManager appManager;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_booking_confirm_layout);

        dialog_nameHotel = (TextView) findViewById(R.id.dialog_nameHotel);
        dialog_name = (TextView) findViewById(R.id.dialog_name);
        dialog_mobile = (TextView) findViewById(R.id.dialog_mobile);
        dialog_email = (TextView) findViewById(R.id.dialog_email);

        dialog_checkInDate = (TextView) findViewById(R.id.dialog_checkInDate);
        dialog_checkOutDate = (TextView) findViewById(R.id.dialog_checkOutDate);
        dialog_no_of_rooms = (TextView) findViewById(R.id.dialog_no_of_rooms);
        dialog_no_of_guests = (TextView) findViewById(R.id.dialog_no_of_guests);
        dialog_final_amount = (TextView) findViewById(R.id.dialog_final_amount);

        mdialog_bookingId = (TextView) findViewById(R.id.dialog_bookingId);
        mdialog_status = (TextView) findViewById(R.id.dialog_status);
        mainLayout = (LinearLayout) findViewById(R.id.hotel_booking_confirm_layout);

        mdialog_externalreferenceId = (TextView) findViewById(R.id.dialog_externalreferenceId);

        // Declared final so the anonymous listeners below can read it. It gets focus at once so
        // TPin entry can start without a tap.
        final EditText dialog_tpin = findViewById(R.id.dialog_tpin);

        dialog_tpin.requestFocus();

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // The Up arrow shown here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appManager = new AppManager(getApplicationContext());
        appManager.disableAutoFill(this);

        loadingDialog = new LoadingDialog(this, R.style.ThemeDialogCustom);

        // getExtras returns null when the intent carried no extras. In that case the first
        // bundle.getString throws a NullPointerException inside the try below, and the activity
        // finishes.
        Bundle bundle = getIntent().getExtras();

        // A key that is present in the bundle but absent from the extras yields null rather than
        // throwing, so only a missing bundle or a missing view reaches the catch.
        try {
            hotelName = bundle.getString("hotelName");
            fullName = bundle.getString("fullName");
            mobileNo = bundle.getString("mobileNo");
            emailId = bundle.getString("emailId");
            checkInDate = bundle.getString("checkInDate");
            checkOutDate = bundle.getString("checkOutDate");
            noOfRooms = bundle.getString("noOfRooms");
            noOfGuests = bundle.getString("noOfGuests");
            retailerMarkedUpPayismPrice = bundle.getString("retailerMarkedUpPayismPrice");
            bookingId = bundle.getString("bookingId");
            payismPrice = bundle.getString("payismPrice");
            externalReferenceId = bundle.getString("externalReferenceId");
            status = bundle.getString("status");

            dialog_nameHotel.setText(hotelName);
            dialog_name.setText(fullName);
            dialog_mobile.setText(mobileNo);
            dialog_email.setText(emailId);

            dialog_checkInDate.setText(checkInDate);
            dialog_checkOutDate.setText(checkOutDate);
            dialog_no_of_rooms.setText(noOfRooms);
            dialog_no_of_guests.setText(noOfGuests);
            dialog_final_amount.setText(retailerMarkedUpPayismPrice);
            mdialog_bookingId.setText(bookingId);
            mdialog_status.setText(status);
            mdialog_externalreferenceId.setText(externalReferenceId);

        } catch (Exception e) {
            e.printStackTrace();
            // finish() only schedules the close. onCreate still runs to the end, so the listeners
            // below are still attached.
            finish();
        }

        dialog_tpin.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // This runs on every edit and compares the exact length. Typing the fourth digit hides
            // the keyboard. Deleting back to three digits does not show it again.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // hide the keyboard once a full 4-digit TPin is entered
                if (dialog_tpin.getText().toString().length() == 4)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialog_tpin.getWindowToken(), 0);
                }
            }
        });

        LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so it closes even when a check below
                // fails.
                appManager.hideSoftKeyBoard(HotelConfirmbookingActivity.this);

                // The checks run in order, and each failure returns early: first an empty TPin,
                // then no network, then the TPin match.
                if (dialog_tpin.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Tpin to confirmation", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!appManager.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "No any internet connection found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This is an exact string comparison with the TPin held by AppManager. On a
                // mismatch no result is set and the screen stays open for another try.
                if (dialog_tpin.getText().toString().equals(appManager.getTPin())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = "Wrong Tpin";
                    ShowSnackBar(msg);
                }

            }
        });

    }

    /**
     * The snackbar is anchored to mainLayout, and the latest one is kept in the snackbar field.
     * Its text is recoloured through the Material snackbar_text view id.
     */
    private void ShowSnackBar(String msg) {
        snackbar = Snackbar.make(mainLayout, msg, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }


    /**
     * This only delegates. Back finishes without calling setResult, so the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow closes the screen like back, after hiding the keyboard, and with no result
        // set.
        if (item.getItemId() == android.R.id.home) {
            appManager.hideSoftKeyBoard(this);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
