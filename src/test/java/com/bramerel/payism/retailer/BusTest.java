/*
 * Drives the retailer bus-booking screens end to end against the test server: the home tile, the
 * station and date search, the bus list and its boarding-point filter, seat picking, boarding and
 * dropping points, passenger details with TPin confirmation, ticket lookup, refund quote,
 * cancellation and the bus markup. Each test signs in as RT10001 and reads that account's balance
 * from the shared state to check what a sale or refund moved. The private helpers chain the
 * screens as the app does: a click starts an intent, and the next activity is launched from that
 * intent, so they must be called in screen order on a signed-in session. book sells a seat
 * straight through the web service, so a test can make a second sale compete for the same seat.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.WebServices;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bus booking from the retailer's home: search, seats, points, passengers, ticket, cancel, markup. */
public class BusTest extends ScreenTest {

    /**
     * Computed once when the class loads, ten days ahead in dd/MM/yyyy; the refund test depends on
     * this distance, because the 15% charge it checks is the one for ten days before departure.
     */
    private static final String DATE = LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

    /** Searches Hyderabad to Bangalore (the stations the search screen starts on) and opens the list. */
    private AvailableBusesActivity search() {
        BusTicketActivity search = launch(BusTicketActivity.class);
        type(search, R.id.dialog_date, DATE);
        click(search, R.id.button_bus_search);
        // The list screen is launched from the intent the search click started, so it gets exactly
        // the extras the search screen sent.
        return launch(AvailableBusesActivity.class, nextStarted());
    }

    /** Taps row i of a list as a person would and returns what it started. */
    private Intent tapRow(Activity activity, int listId, int i) {
        ListView list = activity.findViewById(listId);
        // A fresh row view is built from the adapter and clicked directly, so a row can be tapped
        // whether or not the list has laid it out.
        list.getAdapter().getView(i, null, list).performClick();
        // settle runs before nextStarted so that the work the click queued has finished and its
        // intent has been started.
        settle();
        return nextStarted();
    }

    /**
     * Finds the bus by operator name, matched exactly and case-sensitively, and opens its seat
     * screen from the intent the row tap starts; when no row matches, the AssertionError fails the
     * test with the operator in its message. The markup test calls it twice on one list and gets
     * two separate seat screens.
     */
    private SeatReservationActivity seats(AvailableBusesActivity list, String operator) {
        ListView rows = list.findViewById(R.id.beneficiaryList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((AvailableBusesActivity.BusAvailModel) rows.getAdapter().getItem(i)).getTravelerAgentName().equals(operator)) {
                return launch(SeatReservationActivity.class, tapRow(list, R.id.beneficiaryList, i));
            }
        }
        throw new AssertionError(operator + " not listed");
    }

    private void tapSeat(Activity seats, String name) {
        // The seat is found by a tag equal to its name anywhere in the window, so both decks are
        // searched; an unknown name gives a null view and a NullPointerException.
        seats.getWindow().getDecorView().findViewWithTag(name).performClick();
        settle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills one passenger row, picked by its index in InflaterViews. Passing false clicks no
     * gender and leaves what the screen set; in the checks test the second row left that way gets
     * "Please select gender.".
     */
    private void passenger(BusPassengerDetailsActivity screen, int row, String name, String age, boolean male) {
        View view = screen.InflaterViews.get(row);
        ((TextView) view.findViewById(R.id.person_name)).setText(name);
        ((TextView) view.findViewById(R.id.person_age)).setText(age);
        if (male) {
            view.findViewById(R.id.person_male).performClick();
        }
    }

    /**
     * Continue must pass every field check first: only then is the dialog tagged confirmStatus
     * shown, and otherwise the lookup returns null and the next line throws. The TPin checked is
     * the one stored through AppManager, as the checks test shows by switching it between 9999 and
     * 1234.
     */
    private void confirm(BusPassengerDetailsActivity screen) {
        click(screen, R.id.button_Continue);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("confirmStatus");
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        settle();
    }

    /** Another sale of an Orange Tours seat through the server, as a second retailer screen would make it. */
    private String book(String seat, String mobile) {
        // Uses the signed-in user's key, so the sale is charged to this same retailer: 650 plus
        // 33, 683 in all, takes the balance from 15000 to 14317. The reply starts with a
        // three-character status, "100" on success, followed by the ticket number.
        return new WebServices(app).AbhiBusBookTicket(new AppManager(app).getUserKey(), "1234", "302", DATE, "2002", "L22",
                "3", "7", "1201", "2202", "12 MG Road", mobile, "asha@example.com", "Asha", "F", "30", seat, "650", "1", "ST",
                "1", "2002-x", "33", "683", "650", "33");
    }

    @Test
    public void ticketIsSearchedBookedAndShown() {
        State.Account retailer = signIn("RT10001");
        // The bus tile only starts the search screen; the test checks the started class name and
        // then launches the screens itself.
        click(launch(RetailerMainActivity.class), R.id.tile_bus);
        assertEquals(BusTicketActivity.class.getName(), nextStartedName());

        AvailableBusesActivity list = search();
        ListView buses = list.findViewById(R.id.beneficiaryList);
        // Three services come back for the default route, and orange tours is the third, index 2,
        // which the lines below rely on.
        assertEquals(3, buses.getAdapter().getCount());
        // A travel time of whole hours without a colon shows as hours, in the row and on the seat screen.
        AvailableBusesActivity.BusAvailModel orange = (AvailableBusesActivity.BusAvailModel) buses.getAdapter().getItem(2);
        // The model is changed in place; the row view built next and the seat screen opened after
        // it both show the new time.
        orange.setTravelTime("9");
        assertEquals("06:00,9hrs", ((TextView) buses.getAdapter().getView(2, null, buses).findViewById(R.id.arr_time)).getText().toString());
        SeatReservationActivity seats = seats(list, "orange tours");
        // Seats 5 and 7 cost 650 fare and 33 fee each, so after the second tap the total is 2 ×
        // (650 + 33) = 1366.
        tapSeat(seats, "5");
        click(seats, R.id.ic_expand_less);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.journey_from_to)).getText().toString().contains(",9hrs\n"));
        tapSeat(seats, "7");
        assertEquals("Total Fare: ₹ 1366", text(seats, R.id.total_fare));
        click(seats, R.id.proceed_booking);

        BusBoardingPointActivity boarding = launch(BusBoardingPointActivity.class, nextStarted());
        // Boarding row 0 is Lakdikapul and dropping row 1 is Majestic, as the passenger screen
        // then shows.
        BusDroppingPointActivity dropping = launch(BusDroppingPointActivity.class, tapRow(boarding, R.id.boarding_point_list, 0));
        BusPassengerDetailsActivity passengers = launch(BusPassengerDetailsActivity.class, tapRow(dropping, R.id.beneficiaryList, 1));
        assertEquals("Lakdikapul", text(passengers, R.id.boarding_point));
        assertEquals("Majestic", text(passengers, R.id.dropping_point));
        type(passengers, R.id.emailID, "asha@example.com");
        type(passengers, R.id.mobileNumber, "9876543210");
        type(passengers, R.id.confirm_address, "12 MG Road, Hyderabad");
        passenger(passengers, 0, "Asha", "30", false);
        passenger(passengers, 1, "Ravi", "34", true);
        confirm(passengers);

        assertEquals("Successfully booked Your Ticket.", toast());
        // The whole total is debited at booking: 15000 − 1366 = 13634.
        assertEquals(new BigDecimal("13634.00"), retailer.balance);
        Intent ticket = nextStarted();
        // The ticket screen shows the number carried in the booking intent's ticketNumber extra.
        BusTicketViewOrCancelActivity view = launch(BusTicketViewOrCancelActivity.class, ticket);
        assertEquals(ticket.getStringExtra("ticketNumber"), text(view, R.id.journey_ticket_number));
        assertEquals("Hyderabad To Bangalore", text(view, R.id.journey_from_to));
        assertEquals("Lakdikapul", text(view, R.id.boarding_point));
    }

    @Test
    public void ticketIsFoundRefundQuotedAndCancelled() {
        State.Account retailer = signIn("RT10001");
        // substring(3) drops the status prefix and keeps the ticket number the lookup expects.
        String number = book("5", "9876543210").substring(3);
        click(launch(BusTicketActivity.class), R.id.ViewTicket);
        BusTicketViewOrCancelActivity view = launch(BusTicketViewOrCancelActivity.class, nextStarted());
        // A five-character number is refused with the valid-number prompt.
        type(view, R.id.ticket_number, "PYB12");
        click(view, R.id.show_details);
        assertEquals("Please enter valid ticket no.", snackbar(view));
        // The lookup needs both the ticket number and the mobile number the seat was booked with.
        type(view, R.id.ticket_number, number);
        type(view, R.id.mobile_number, "9876543210");
        click(view, R.id.show_details);
        assertEquals(number, text(view, R.id.journey_ticket_number));
        click(view, R.id.send_m_ticket);
        assertEquals("Successfully Sent M-Ticket Details.", snackbar(view));

        // 15% is charged ten days before departure: 683 paid, 102.45 kept.
        click(view, R.id.check_appr_refund_amount);
        DialogFragment quote = (DialogFragment) view.getSupportFragmentManager().findFragmentByTag("TransactionStatus");
        ViewGroup rows = quote.getDialog().findViewById(R.id.fare_details);
        // The refund is read from the second cell of the fare table's last row: 683 − 102.45 =
        // 580.55.
        assertEquals("₹580.55", ((TextView) ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(1)).getText().toString());
        quote.dismiss();

        click(view, R.id.button_cancel);
        assertEquals("Ticket cancelled successfully.", text(view, R.id.ticket_cancel_status));
        assertEquals("₹: 580.55", text(view, R.id.return_amount));
        // The balance was 14317 after book; the 580.55 refund brings it to 14897.55.
        assertEquals(new BigDecimal("14897.55"), retailer.balance);
        // Cancelling the same ticket again fails, so the refund is paid only once.
        click(view, R.id.button_cancel);
        assertEquals("Ticket Cancellation Failed", snackbar(view));
        // The seat is for sale again.
        assertTrue(book("5", "9876500010").startsWith("100"));
    }

    @Test
    public void markupIsSetAndShowsInTheNextSearchsFares() {
        signIn("RT10001");
        click(launch(BusTicketActivity.class), R.id.set_markup);
        BusBookingMarkUpsActivity markups = launch(BusBookingMarkUpsActivity.class, nextStarted());
        assertEquals("No markup is set for bus booking.", snackbar(markups));
        ((Spinner) markups.findViewById(R.id.mark_up_type)).setSelection(1);
        settle();
        // Spinner position 1 is the percentage type, as the Percentage label below confirms;
        // setting it without a value is refused with a prompt that names that type.
        click(markups, R.id.button_set_mark_up);
        assertEquals("Please Enter Percentage(%) Markup Value", snackbar(markups));
        type(markups, R.id.mark_up_value, "5");
        click(markups, R.id.button_set_mark_up);
        assertEquals("Percentage", text(markups, R.id.past_markup_type));
        assertEquals("5 %", text(markups, R.id.past_markup_value));

        // 5% is fare * 5 / 100 on both decks: 650 -> 682.5 (+ 33 fee), 1150 -> 1207.5 (+ 58 fee).
        AvailableBusesActivity list = search();
        ListView rows = list.findViewById(R.id.beneficiaryList);
        // The list shows the marked-up fare unrounded: 650 + 650 × 5 / 100 = 682.5.
        assertEquals("₹ 682.5", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.fare)).getText().toString());
        SeatReservationActivity seater = seats(list, "orange tours");
        tapSeat(seater, "7");
        // The seat screen rounds the total: 682.5 + 33 = 715.5 shows as ₹ 716.
        assertEquals("Total Fare: ₹ 716", text(seater, R.id.total_fare));
        SeatReservationActivity sleeper = seats(list, "vrl travels");
        tapSeat(sleeper, "U1");
        // On the vrl travels sleeper, U1 gives 1207.5 + 58 = 1265.5, shown as ₹ 1266.
        assertEquals("Total Fare: ₹ 1266", text(sleeper, R.id.total_fare));
    }

    @Test
    public void searchAndSeatChecks() {
        signIn("RT10001");
        BusTicketActivity search = launch(BusTicketActivity.class);
        ((Spinner) search.findViewById(R.id.destination_spinner)).setSelection(0);
        settle();
        // Destination position 0 is the same station as the default source, so the search is
        // refused.
        click(search, R.id.button_bus_search);
        assertEquals("Source and Destination city cannot  be same.", snackbar(search));
        ((Spinner) search.findViewById(R.id.destination_spinner)).setSelection(2);
        settle();
        // Position 2 is a route with no services: the list screen opens, reports that, and leaves
        // no dialog showing.
        click(search, R.id.button_bus_search);
        AvailableBusesActivity none = launch(AvailableBusesActivity.class, nextStarted());
        assertEquals("Bus services are Not found", snackbar(none));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Filtering by a boarding point leaves out the service that lists no points.
        AvailableBusesActivity list = search();
        ListView boarding = list.findViewById(R.id.bus_boarding_list_view);
        // Every boarding-point row named ameerpet is ticked, and the clock is moved 600 ms before
        // Apply is clicked.
        for (int i = 0; i < boarding.getAdapter().getCount(); i++) {
            if (((AvailableBusesActivity.BusBoardingModel) boarding.getAdapter().getItem(i)).getBoardingPoint().equals("ameerpet")) {
                boarding.getAdapter().getView(i, null, boarding).findViewById(R.id.filter_item_layout).performClick();
            }
        }
        advance(600);
        click(list, R.id.button_apply);
        // Three services less the one that lists no boarding points leaves 2.
        assertEquals(2, ((ListView) list.findViewById(R.id.beneficiaryList)).getAdapter().getCount());

        // No seat chosen, or a taken one tapped: nothing to proceed with.
        SeatReservationActivity seats = seats(list, "orange tours");
        // Tapping seat 3 selects nothing, so the bottom trip bar stays hidden.
        tapSeat(seats, "3");
        assertEquals(View.GONE, seats.findViewById(R.id.bottom_trip_detail_layout).getVisibility());
        // Tapping seat 7 twice selects it and then deselects it, so the bar is hidden again.
        tapSeat(seats, "7");
        tapSeat(seats, "7");
        assertEquals(View.GONE, seats.findViewById(R.id.bottom_trip_detail_layout).getVisibility());

        // A margin value of "-1" means no margin on the upper deck too.
        server.handle("AbhiBusGetSeatLayout", p -> "100{\"status\":\"success\",\"seatlayout\":{\"operatorId\":\"301\","
                + "\"sourceStationID\":\"3\",\"destinationStationID\":\"7\",\"route\":\"r\",\"JourneyDate\":\"" + DATE + "\","
                + "\"ServiceID\":\"2001\",\"SeatLayoutID\":\"L21\",\"upperTotalRows\":\"1\",\"upperTotalColumns\":\"1\","
                + "\"lowerTotalRows\":\"1\",\"lowerTotalColumns\":\"1\",\"lowerDividerRow\":\"1\",\"upperDividerRow\":\"1\","
                + "\"maxNumberOfSeats\":\"6\",\"tentativeSeats\":\"\",\"TotalSeatList\":{\"lowerdeck_seat_nos\":"
                + "[\"L1,1,1,SL,Y,M,1000,2,50\"],\"upperdeck_seat_nos\":[\"U1,1,1,SL,Y,M,1000,2,50\"]},"
                + "\"seatLayoutUniqueId\":\"x\",\"isAcSeat\":\"1\",\"retailerMargineDetails\":{\"margineType\":\"F\",\"margineValue\":\"-1\"}}}");
        // The seat layout reply set up above is what this seat screen reads, and ₹ 1050 for U1
        // shows that the -1 margin value added nothing on the upper deck.
        SeatReservationActivity sleeper = seats(list, "vrl travels");
        tapSeat(sleeper, "U1");
        assertEquals("Total Fare: ₹ 1050", text(sleeper, R.id.total_fare));
    }

    @Test
    public void passengerChecksWrongTPinAndSeatSoldMeanwhile() {
        State.Account retailer = signIn("RT10001");
        // Orange Tours seats 5 (ladies) and 7, Lakdikapul to Majestic, as the dropping point screen sends them.
        Intent intent = tapRow(search(), R.id.beneficiaryList, 2)
                .putExtra("bookTicketDetail", "5,7#*#*650,650#*#*1,1#*#*ST,ST#*#*33,33#*#*F,M").putExtra("selectedNoOfSeats", "2")
                .putExtra("seatLayoutUniqueId", "2002-x").putExtra("isAcSeat", "1").putExtra("boardingPointID", "1201")
                .putExtra("intentOperatorName", "Lakdikapul").putExtra("droppingPointID", "2202").putExtra("droppingPoint", "Majestic")
                .putExtra("totalSeatFareAmount", "1300.0").putExtra("totalMargin", "0.0").putExtra("totalServiceFee", "66.0");
        // Starts from the intent a tap on row 2 creates, with the extras the dropping-point screen
        // would add, so the passenger screen opens without going through seats and points; the
        // totals are two seats at 650 with 33 fee each.
        BusPassengerDetailsActivity screen = launch(BusPassengerDetailsActivity.class, intent);
        // Each row holds email, mobile and address, then the expected message. Checks run in that
        // order, and each row passes the earlier checks and fails the next one, ending at the
        // first passenger's name.
        String[][] steps = {{"", "", "", "Please Enter EmailId"}, {"asha@", "", "", "Please Enter Valid EmailId"},
                {"asha@example.com", "", "", "Please Enter Mobile number"}, {"asha@example.com", "12345", "", "Please Enter Valid Mobile number"},
                {"asha@example.com", "9876543210", "", "Please Enter Address"}, {"asha@example.com", "9876543210", "MG", "Please Enter Valid Address"},
                {"asha@example.com", "9876543210", "12 MG Road", "Please Enter Person Name"}};
        for (String[] step : steps) {
            type(screen, R.id.emailID, step[0]);
            type(screen, R.id.mobileNumber, step[1]);
            type(screen, R.id.confirm_address, step[2]);
            click(screen, R.id.button_Continue);
            assertEquals(step[3], snackbar(screen));
        }
        // With the name given, an empty age is the next check to fail.
        passenger(screen, 0, "Asha", "", false);
        click(screen, R.id.button_Continue);
        assertEquals("Please Enter Person Age", snackbar(screen));
        passenger(screen, 0, "Asha", "30", false);
        passenger(screen, 1, "Ravi", "34", false);
        click(screen, R.id.button_Continue);
        assertEquals("Please select gender.", snackbar(screen));
        passenger(screen, 1, "Ravi", "34", true);

        // A stored TPin of 9999 makes confirmation fail, and the balance stays at 15000.
        new AppManager(app).setTPin("9999");
        confirm(screen);
        assertEquals("Invalid TPin", snackbar(screen));
        assertEquals(new BigDecimal("15000.00"), retailer.balance);

        new AppManager(app).setTPin("1234");
        // Seat 7 is sold in the meantime through book, which charges this retailer 683 (15000 →
        // 14317); the screen's own booking then fails on seat 7 and charges nothing more.
        book("7", "9876500010");
        confirm(screen);
        assertEquals("Seat(s) 7 already booked. Please select other seats.", snackbar(screen));
        assertEquals(new BigDecimal("14317.00"), retailer.balance);
    }
}
