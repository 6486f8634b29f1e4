/*
 * Drives the retailer flight screens: the home tile, the search with its passenger counts and
 * station picker, the flight list, contact and passenger entry, the ticket, the queues and the
 * offline case. The counts it asserts, ten flights and ten queued rows, come from data the app
 * holds and not from server replies. Each screen is launched from the intent the previous click
 * started, and pick must be called right after the click that opened a date picker.
 */
package com.bramerel.payism.retailer;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flights: search, passengers, ticket and queues, on the data held in the code (no server calls). */
public class FlightTest extends ScreenTest {

    /** Sets the date picker the last click opened to today moved by the given days, and confirms it. */
    void pick(int days) {
        // Calendar.add rolls over months and years, so any day count gives a valid date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // The cast assumes the latest dialog is the date picker the last click opened; any other
        // dialog throws ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out children, so row is a position on screen, not an adapter
        // position; every call here reads row 0.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void flightIsSearchedAndTicketedForEnteredPassengers() {
        signIn("RT10001");
        click(launch(RetailerMainActivity.class), R.id.tile_flight);
        assertEquals(FlightBookingActivity.class.getName(), nextStartedName());
        FlightBookingActivity search = launch(FlightBookingActivity.class);
        click(search, R.id.search);
        AvailableFlightsActivity flights = launch(AvailableFlightsActivity.class, nextStarted());
        RecyclerView list = flights.findViewById(R.id.main_recycler);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("02h 00m", text(list, 0, R.id.travel_time));
        list.getChildAt(0).findViewById(R.id.flight_card_view).performClick();
        FlightPassengerDetailsActivity passengers = launch(FlightPassengerDetailsActivity.class, nextStarted());

        // Contact first, then the passenger: the contact must survive the passenger's update.
        click(passengers, R.id.contact_card_view);
        FlightAddContactActivity contact = launch(FlightAddContactActivity.class, nextStarted());
        type(contact, R.id.emailID, "asha@example.com");
        type(contact, R.id.mobileNumber, "9845012345");
        type(contact, R.id.city, "Bengaluru");
        type(contact, R.id.confirm_address, "12, MG Road, Bengaluru");
        click(contact, R.id.add_contact_details);
        assertEquals("asha@example.com", ((TextView) passengers.findViewById(R.id.contact_mail)).getText().toString());

        // Submitting before any passenger is added is refused.
        click(passengers, R.id.submit);
        assertEquals("Please Add Passenger Details", snackbar(passengers));
        RecyclerView rows = passengers.findViewById(R.id.main_recycler);
        rows.getChildAt(0).findViewById(R.id.flight_card_view).performClick();
        FlightAddPassengerActivity passenger = launch(FlightAddPassengerActivity.class, nextStarted());
        click(passenger, R.id.add_passenger_details);
        assertEquals("Please Enter First Name", snackbar(passenger));
        type(passenger, R.id.firstName, "Asha");
        type(passenger, R.id.lastName, "Rao");
        type(passenger, R.id.passport_id, "K1234567");
        click(passenger, R.id.date_of_birth);
        // About 27 years back for the birth date and about five and a half years ahead for
        // passport expiry.
        pick(-10000);
        click(passenger, R.id.pass_exp_date);
        pick(2000);
        click(passenger, R.id.add_passenger_details);
        // Adding the passenger finishes that screen, and the name appears in row 0 of the
        // passenger list.
        assertTrue(passenger.isFinishing());
        assertEquals("Asha Rao", text(rows, 0, R.id.add_passenger_name));

        click(passengers, R.id.contact_card_view);
        // Reopening the contact screen passes the saved mobile number, which shows the contact
        // survived the passenger update.
        assertEquals("9845012345", nextStarted().getStringExtra("mobileNumber"));
        click(passengers, R.id.submit);
        Intent ticketed = nextStarted();
        // Submit starts the ticket screen directly, with the contact email as an extra.
        assertEquals(FlightTicketViewOrCancelActivity.class.getName(), ticketed.getComponent().getClassName());
        assertEquals("asha@example.com", ticketed.getStringExtra("emailID"));
        FlightTicketViewOrCancelActivity ticket = launch(FlightTicketViewOrCancelActivity.class, ticketed);
        RecyclerView tickets = ticket.findViewById(R.id.main_recycler);
        // One passenger gives one ticket row.
        assertEquals(1, tickets.getAdapter().getItemCount());
        assertTrue(text(tickets, 0, R.id.passenger_name).contains("Asha"));
    }

    @Test
    public void searchRulesStationsAndQueues() {
        signIn("RT10001");
        FlightBookingActivity search = launch(FlightBookingActivity.class);
        // The first infant is accepted; each further one is refused because infants may not
        // outnumber adults.
        click(search, R.id.increase_infants);
        for (int i = 0; i < 3; i++) {
            click(search, R.id.increase_infants);
            assertEquals("Number of infants should not exceed the number of adult(s)", snackbar(search));
        }
        // Eight adult increases end with 8 adults and the message about the total of 9.
        for (int i = 0; i < 8; i++) {
            click(search, R.id.increase_adult);
        }
        assertEquals("Total number of Passengers must not exceed 9", snackbar(search));
        assertEquals("8", ((TextView) search.findViewById(R.id.tv_no_of_adults)).getText().toString());
        // After adults are lowered, the infant count reads 0.
        click(search, R.id.decrease_adult);
        assertEquals("0", ((TextView) search.findViewById(R.id.tv_no_of_infants)).getText().toString());

        // The station picker: the first station, the default From, picked as To too.
        click(search, R.id.dest_linear_layout);
        FlightStationsActivity stations = launch(FlightStationsActivity.class, nextStarted());
        ListView list = stations.findViewById(R.id.beneficiaryList);
        list.getAdapter().getView(0, null, list).performClick();
        settle();
        click(search, R.id.search);
        assertEquals("The Departure and Destination Cities cannot be same. Please re-select.", snackbar(search));
        // The refused search starts no screen.
        assertNull(nextStarted());

        click(search, R.id.ViewDetails);
        FlightQueuesActivity queues = launch(FlightQueuesActivity.class, nextStarted());
        RecyclerView held = queues.findViewById(R.id.main_recycler);
        // Ten queued bookings are listed.
        assertEquals(10, held.getAdapter().getItemCount());

        // Offline at open no station is read: Search says so instead of crashing.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Without a network at open, the offline message shows at once and again on Search, and no
        // screen is started.
        FlightBookingActivity offline = launch(FlightBookingActivity.class);
        assertEquals("No any internet connection found!", snackbar(offline));
        click(offline, R.id.search);
        assertEquals("No any internet connection found!", snackbar(offline));
        assertNull(nextStarted());
    }
}
