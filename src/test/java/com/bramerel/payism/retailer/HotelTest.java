/*
 * Drives the retailer hotel screens against the test server: the hotel tabs, the search and its
 * paged list, hotel details, booking and cancellation confirmed by TPin, the my-bookings lookup
 * and the hotel markup, including the agent markup on one hotel. Confirm screens are started for a
 * result, so confirmWithTPin launches them, types the TPin and passes the result code back to the
 * caller before the flow goes on. Balances and the transactions the server recorded are read from
 * shared state to check each debit and refund. One test changes the static
 * SearchForHotelActivity.hotelsCount and sets it back to 20 in a finally block, because the field
 * outlives the test.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hotels through the stand-in: search, details, booking with TPin, my bookings, cancellation, markup. */
public class HotelTest extends ScreenTest {

    private static String text(View root, int id) {
        // Works under any root view, such as a list row or a dialog fragment's view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Reads from the activity's whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first view under the root that shows the text. */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws when no view shows the text, so a missing view fails the test instead of
        // returning null.
        return found.get(0);
    }

    /** Searches the first city (Bengaluru) from today for the nights, for two adults, and opens the list. */
    private AvailableHotelsActivity searchHotels(int nights) {
        SearchForHotelActivity search = launch(SearchForHotelActivity.class);
        // The check-out date changes only for more than one night, so one night is the screen's
        // default stay.
        if (nights > 1) {
            click(search, R.id.check_out_date);
            Calendar out = Calendar.getInstance();
            out.add(Calendar.DATE, nights);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(out.get(Calendar.YEAR), out.get(Calendar.MONTH), out.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        // One click on increase adult gives the two adults, and the search puts them in one double
        // room, as the doubleRm extra shows.
        click(search, R.id.increaseadult);
        click(search, R.id.search);
        Intent found = nextStarted();
        assertEquals("1", found.getStringExtra("doubleRm"));
        return launch(AvailableHotelsActivity.class, found);
    }

    /** The hotel card of the list's first row. */
    private static void openFirst(RecyclerView list) {
        // Uses the first laid-out child, which is row 0 while the list is at its top.
        list.getChildAt(0).findViewById(R.id.hotel_card_view).performClick();
    }

    /** Types the TPin on a confirm screen the activity started for a result, and hands the result back. */
    private Activity confirmWithTPin(Activity caller, Class<? extends Activity> screen, String tPin) {
        Intent asked = nextStarted();
        // The confirm screen is launched from the intent the caller started, so it gets the
        // caller's extras.
        Activity confirm = launch(screen, asked);
        type(confirm, R.id.dialog_tpin, tPin);
        click(confirm, R.id.confirm);
        // The result is handed back with the confirm screen's result code and no data; the
        // caller's result handling, which moves the flow on, runs only through this call.
        shadowOf(caller).receiveResult(asked, shadowOf(confirm).getResultCode(), null);
        settle();
        return confirm;
    }

    @Test
    public void hotelIsSearchedBookedShownAndCancelled() {
        State.Account retailer = signIn("RT10001");
        click(launch(RetailerMainActivity.class), R.id.tile_hotel);
        RetailerHotelsActivity tabs = launch(RetailerHotelsActivity.class, nextStarted());
        // The pager's tabs are found by their text, and each one starts its own screen.
        find(tabs.findViewById(R.id.pager), "My Bookings").performClick();
        assertEquals(RetailerMyBookingsActivity.class.getName(), nextStartedName());
        find(tabs.findViewById(R.id.pager), "Hotel Booking").performClick();
        assertEquals(SearchForHotelActivity.class.getName(), nextStartedName());

        AvailableHotelsActivity hotels = searchHotels(2);
        RecyclerView list = hotels.findViewById(R.id.main_recycler);
        assertEquals(4, list.getAdapter().getItemCount());
        // Four hotels for two nights; the first costs 2998.00, twice the 1499 a night the markup
        // test shows.
        assertEquals("INR  2998.00", text(list.getChildAt(0), R.id.hotel_rent_price));
        openFirst(list);
        RetailerHotelDetailsActivity details = launch(RetailerHotelDetailsActivity.class, nextStarted());
        assertEquals("Unmarried couples not allowed\nGuests below 18 years of age are not allowed", text(details, R.id.restrictionList));
        click(details, R.id.hotel_image);
        // The image click passes three strings about the hotel to the next screen.
        assertEquals(3, nextStarted().getStringArrayExtra("hotelDetails").length);
        click(details, R.id.continue_booking);

        HotelBookingActivity booking = launch(HotelBookingActivity.class, nextStarted());
        type(booking, R.id.firstName, "Asha");
        type(booking, R.id.lastName, "Rao");
        type(booking, R.id.emailID, "asha@example.com");
        type(booking, R.id.customerMobileNumber, "9845012345");
        click(booking, R.id.submitButton);
        Activity confirm = confirmWithTPin(booking, HotelConfirmbookingActivity.class, "1234");
        assertEquals("40000001", text(confirm, R.id.dialog_bookingId));
        // Booking with TPin 1234 debits the whole price: 15000 − 2998 = 12002.
        assertEquals(new BigDecimal("12002.00"), retailer.balance);
        Intent shown = nextStarted();
        assertEquals("40000001", shown.getStringExtra("bookingId"));

        RetailerMyBookingsActivity bookings = launch(RetailerMyBookingsActivity.class, shown);
        assertEquals("Booking Confirmed", text(bookings, R.id.showstatus));
        assertEquals("2998.00", text(bookings, R.id.showAmount));
        click(bookings, R.id.check_appr_refund_amount);
        Dialog charges = ShadowDialog.getLatestDialog();
        // The refund dialog shows 1499.00, half of the 2998.00 paid.
        assertTrue(charges.isShowing() && find(charges.getWindow().getDecorView(), "1499.00") != null);
        charges.dismiss();
        click(bookings, R.id.cancel);
        confirmWithTPin(bookings, HotelConfirmCancelActivity.class, "1234");
        // Cancelling refunds that half: 12002 + 1499 = 13501.
        assertEquals(new BigDecimal("13501.00"), retailer.balance);
        DialogFragment status = (DialogFragment) bookings.getSupportFragmentManager().findFragmentByTag("confirmStatus");
        assertEquals("Confirmed Hotel Cancelled Successfully,  Booking ID is 40000001", text(status.getView(), R.id.textview_success));

        List<State.Transaction> done = server.state().transactionsUnder(retailer);
        // The last two transactions under the retailer are the booking, recorded with the
        // customer's mobile number, and then the refund.
        State.Transaction booked = done.get(done.size() - 2), refund = done.get(done.size() - 1);
        assertEquals("HotelBooking 9845012345 2998.00", booked.type + " " + booked.number + " " + booked.amount);
        assertEquals("HotelCancellation 1499.00", refund.type + " " + refund.amount);

        RetailerMyBookingsActivity lookup = launch(RetailerMyBookingsActivity.class);
        type(lookup, R.id.editTextBookingId, "40000001");
        click(lookup, R.id.show_details);
        // Looking up the cancelled booking again shows the already-cancelled message.
        assertEquals(lookup.getString(R.string.hinthotel_alreadycancel), text(lookup, R.id.text_successfully_cancel));
    }

    @Test
    public void markupSetRaisesThePricesAndCanBeEditedAndCleared() {
        signIn("RT10001");
        HotelBookingMarkUpsActivity markup = launch(HotelBookingMarkUpsActivity.class);
        ((android.widget.Spinner) markup.findViewById(R.id.mark_up_type)).setSelection(1);
        settle();
        type(markup, R.id.mark_up_value, "10");
        // Spinner position 1 is the percentage type; setting 10 saves it, and the type label reads
        // Percentage.
        click(markup, R.id.button_set_mark_up);
        assertEquals("Hotel markup updated successfully", snackbar(markup));
        assertEquals("Percentage", text(markup, R.id.showmarkupTpye));

        // 10 % on one night of 1499.
        RecyclerView list = searchHotels(1).findViewById(R.id.main_recycler);
        // 1499 + 1499 × 10 / 100 = 1648.90 in the list; the details screen shows the same price
        // rounded, 1649.0.
        assertEquals("INR  1648.90", text(list.getChildAt(0), R.id.hotel_rent_price));
        openFirst(list);
        RetailerHotelDetailsActivity details = launch(RetailerHotelDetailsActivity.class, nextStarted());
        assertEquals("INR 1649.0", text(details, R.id.hotel_rent_price));
        click(details, R.id.show_agent_mark_up);
        // An empty agent markup on the details screen puts the price back to the plain 1499.
        type(details, R.id.mark_up_value, "");
        click(details, R.id.set_agent_mark_up);
        assertEquals("MarkUp price successfully updated ", snackbar(details));
        assertEquals("INR 1499", text(details, R.id.hotel_rent_price));

        HotelBookingMarkUpsActivity again = launch(HotelBookingMarkUpsActivity.class);
        // Clearing removes the saved markup, and the type label then reads Not set.
        click(again, R.id.button_clear_mark_up);
        assertEquals("Not set", text(again, R.id.showmarkupTpye));
    }

    @Test
    public void listPagesAndHotelsAreFoundByName() {
        signIn("RT10001");
        // With 2, the list holds two hotels until scrolling loads more.
        SearchForHotelActivity.hotelsCount = 2;
        try {
            AvailableHotelsActivity hotels = searchHotels(1);
            RecyclerView list = hotels.findViewById(R.id.main_recycler);
            assertEquals(2, list.getAdapter().getItemCount());
            list.scrollBy(0, 5000);
            // After scrolling to the end and moving the clock 11 seconds, the next page has loaded
            // and the count is 4.
            advance(11000);
            assertEquals(4, list.getAdapter().getItemCount());
            shadowOf(hotels).clickMenuItem(R.id.nav_search_for_hotel);
            SearchAvailableHotelsActivity search = launch(SearchAvailableHotelsActivity.class, nextStarted());
            type(search, R.id.search_boarding, "Silverkey");
            // The 500 ms advance lets the name search run before the results are read.
            advance(500);
            RecyclerView found = search.findViewById(R.id.main_recycler);
            assertEquals("Silverkey Koramangala", text(found.getChildAt(0), R.id.hotel_name));

            // A restriction that ends with the marker keeps the hotel in the list.
            server.handle("SearchByHotelName", p -> "100[{\"HotelName\":\"Lakeview\",\"RestrictionList\":"
                    + "\"Pets not allowed_SEP_Local IDs translation missing: en.\"}]");
            type(search, R.id.search_boarding, "Lakeview");
            advance(500);
            // The hotel whose restriction ends with the marker stays in the list as its only row.
            assertEquals(1, found.getAdapter().getItemCount());
        } finally {
            // Restored even when an assertion fails, or the static page size would carry over into
            // later tests.
            SearchForHotelActivity.hotelsCount = 20;
        }
    }

    @Test
    public void wrongTPinBooksNothingAndLookupsAreChecked() {
        signIn("RT10001");
        // Launched directly with a booking id and hotel name, without a search before it.
        HotelConfirmbookingActivity confirm = launch(HotelConfirmbookingActivity.class,
                new Intent().putExtra("bookingId", "40000001").putExtra("hotelName", "Townhouse Indiranagar"));
        click(confirm, R.id.confirm);
        // An empty TPin is refused with a toast.
        assertEquals("Please enter Tpin to confirmation", toast());
        type(confirm, R.id.dialog_tpin, "4321");
        click(confirm, R.id.confirm);
        assertEquals("Wrong Tpin", snackbar(confirm));
        // A wrong TPin keeps the screen open for another try.
        assertFalse(confirm.isFinishing());

        RetailerMyBookingsActivity lookup = launch(RetailerMyBookingsActivity.class);
        type(lookup, R.id.editTextBookingId, "4000");
        click(lookup, R.id.show_details);
        // The four-digit 4000 is refused with the valid-id hint, while the eight-digit unknown
        // 40000009 gets "Booking not found."; each lookup uses a freshly launched screen.
        assertEquals(lookup.getString(R.string.hintenter_validbookingId), snackbar(lookup));
        RetailerMyBookingsActivity unknown = launch(RetailerMyBookingsActivity.class);
        type(unknown, R.id.editTextBookingId, "40000009");
        click(unknown, R.id.show_details);
        assertEquals("Booking not found.", snackbar(unknown));
    }
}
