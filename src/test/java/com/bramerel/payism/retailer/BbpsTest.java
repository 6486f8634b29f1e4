/*
 * Runs the retailer's BBPS bill payment screens against the in-process server. chooseBiller opens
 * BBPS from the home tile and selects spinner positions, and fetch adds a customer number and
 * mobile and asks for the bill; each test then launches the screen named by the intent started
 * before it. A payment is checked by the account balance, which starts at 15000, and by its row in
 * the customer lookup. Refusals are checked by their snackbar text and by balance and transactions
 * staying unchanged.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;

import org.junit.Test;

import java.math.BigDecimal;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BBPS from the retailer's home: biller, customer parameters, fetch, confirm with TPin, pay, status, lookup. */
public class BbpsTest extends ScreenTest {

    /**
     * Returns the text of the TextView with this id; a view of another type fails the cast.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens BBPS from the home tile and picks the category and biller at these spinner positions. */
    private BBPSBillPaymentActivity chooseBiller(int category, int biller) {
        click(launch(RetailerMainActivity.class), R.id.tile_bbps);
        // The payment screen is launched fresh after checking that the tile started it, without
        // passing on the started intent.
        assertEquals(BBPSBillPaymentActivity.class.getName(), nextStartedName());
        BBPSBillPaymentActivity bbps = launch(BBPSBillPaymentActivity.class);
        // The biller spinner ignores picks within a second of the previous one (or of the device's start).
        advance(1000);
        ((Spinner) bbps.findViewById(R.id.biller_category_spinner)).setSelection(category);
        advance(1000);
        ((Spinner) bbps.findViewById(R.id.biller_name_spinner)).setSelection(biller);
        settle();
        return bbps;
    }

    /** Searches BSES Rajdhani (Electricity, the first category and biller) and fetches the bill of this CA number. */
    private BBPSBillPaymentActivity fetch(String caNumber) {
        // Positions 1 and 1 select the first real category and biller; position 0 is the unpicked
        // entry, as billerAndCustomerChecks shows.
        BBPSBillPaymentActivity bbps = chooseBiller(1, 1);
        click(bbps, R.id.search);
        type(bbps, R.id.biller_id, caNumber);
        type(bbps, R.id.mobile_number, "9811122233");
        // Nothing is checked here: callers read either the next started intent or the snackbar.
        click(bbps, R.id.proceed_payment);
        return bbps;
    }

    @Test
    public void retailerPaysAnElectricityBillAndLooksItUp() {
        State.Account account = signIn("RT10001");
        fetch("123456789");
        Intent fetched = nextStarted();
        assertEquals(BBPSBillFetchInfoActivity.class.getName(), fetched.getComponent().getClassName());

        BBPSBillFetchInfoActivity bill = launch(BBPSBillFetchInfoActivity.class, fetched);
        assertEquals("BSES Rajdhani Power Limited", text(bill, R.id.biller_name));
        // The fetched bill is 1245.5 and the total to pay is 1251.4, 5.9 more.
        assertEquals("₹ 1245.5", text(bill, R.id.bill_amount_view));
        assertEquals("₹ 1251.4", text(bill, R.id.total_amount));
        click(bill, R.id.proceed_payment);

        BBPSBillConfirmPaymentActivity confirm = launch(BBPSBillConfirmPaymentActivity.class, nextStarted());
        type(confirm, R.id.dialog_tpin, "1234");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.proceed_payment).getVisibility());
        click(confirm, R.id.proceed_payment);
        // 15000 - 1251.40 = 13748.60, so the total is charged, not the bill amount.
        assertEquals(new BigDecimal("13748.60"), account.balance);

        BBPSBillPaymentStatusActivity status = launch(BBPSBillPaymentStatusActivity.class, nextStarted());
        assertEquals("Your Bill Payment  Successful", text(status, R.id.bill_status));
        assertEquals("₹1251.40", text(status, R.id.total_amount));
        // The reference shown is kept to match the lookup row later.
        String ref = text(status, R.id.transaction_ref_id);

        // The paid bill is not fetched again.
        BBPSBillPaymentActivity again = fetch("123456789");
        assertEquals("No bill due for the given customer details", snackbar(again));

        BBPSBillDetailsActivity lookup = launch(BBPSBillDetailsActivity.class);
        type(lookup, R.id.edit_cust_id, "123456789");
        click(lookup, R.id.searchButton);
        ListView rows = lookup.findViewById(R.id.logListView);
        // The lookup lists the single payment under its reference and shows the bill amount, not
        // the total.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(ref, ((TextView) row.findViewById(R.id.op_id_view)).getText().toString());
        assertEquals("₹ 1245.50", ((TextView) row.findViewById(R.id.bill_amount)).getText().toString());
    }

    @Test
    public void amountOptionIsWhatIsPaid() {
        State.Account account = signIn("RT10001");
        // Gas, Indraprastha Gas: its bill offers a late payment amount of Rs 725.
        BBPSBillPaymentActivity bbps = chooseBiller(3, 1);
        click(bbps, R.id.search);
        type(bbps, R.id.biller_id, "5000123456");
        type(bbps, R.id.mobile_number, "9811122233");
        click(bbps, R.id.proceed_payment);
        BBPSBillFetchInfoActivity bill = launch(BBPSBillFetchInfoActivity.class, nextStarted());
        // The view with id 0 is clicked, after which the bill amount must read 725.0.
        bill.findViewById(0).performClick();
        assertEquals("₹ 725.0", text(bill, R.id.bill_amount_view));
        click(bill, R.id.proceed_payment);
        BBPSBillConfirmPaymentActivity confirm = launch(BBPSBillConfirmPaymentActivity.class, nextStarted());
        type(confirm, R.id.dialog_tpin, "1234");
        click(confirm, R.id.proceed_payment);
        // 15000 - 14271.46 = 728.54, which is the 725 option plus 3.54, so the chosen option is
        // what is charged.
        assertEquals(new BigDecimal("14271.46"), account.balance);
    }

    @Test
    public void billerAndCustomerChecks() {
        State.Account account = signIn("RT10001");
        // Positions 0 and 0 leave category and biller unpicked, so the search is refused.
        BBPSBillPaymentActivity bbps = chooseBiller(0, 0);
        click(bbps, R.id.search);
        assertEquals(bbps.getString(R.string.text_biller_category), snackbar(bbps));

        // fetch with an empty CA number starts the field checks, taken in turn: empty, five
        // digits, a mobile starting with 5, then an unknown number with no bill.
        bbps = fetch("");
        assertEquals("Please Enter CA Number", snackbar(bbps));
        type(bbps, R.id.biller_id, "12345");
        click(bbps, R.id.proceed_payment);
        assertEquals("Please Enter Valid CA Number", snackbar(bbps));
        type(bbps, R.id.biller_id, "123456789");
        type(bbps, R.id.mobile_number, "5811122233");
        click(bbps, R.id.proceed_payment);
        assertEquals(bbps.getString(R.string.number_begin_with), snackbar(bbps));
        type(bbps, R.id.biller_id, "111111111");
        type(bbps, R.id.mobile_number, "9811122233");
        click(bbps, R.id.proceed_payment);
        assertEquals("No bill found for the given customer details", snackbar(bbps));
        // Nothing was started by these refusals.
        assertNull(nextStarted());

        BBPSBillDetailsActivity lookup = launch(BBPSBillDetailsActivity.class);
        type(lookup, R.id.edit_cust_id, "1234");
        click(lookup, R.id.searchButton);
        // The lookup refuses a four-digit id and finds nothing for a number with no payment; the
        // balance is untouched.
        assertEquals(lookup.getString(R.string.hint_validcustomerId_orAccountId), snackbar(lookup));
        type(lookup, R.id.edit_cust_id, "123456789");
        click(lookup, R.id.searchButton);
        assertEquals("No bill payment found for 123456789", text(lookup, R.id.no_log_message));
        assertEquals(new BigDecimal("15000.00"), account.balance);
    }

    @Test
    public void wrongTPinKeepsPayHiddenAndServerRefusesAStaleTPin() {
        State.Account account = signIn("RT10001");
        fetch("987654321");
        BBPSBillFetchInfoActivity bill = launch(BBPSBillFetchInfoActivity.class, nextStarted());
        click(bill, R.id.proceed_payment);
        BBPSBillConfirmPaymentActivity confirm = launch(BBPSBillConfirmPaymentActivity.class, nextStarted());
        // The TPin is checked as it is typed: 9999 raises the wrong-TPin snackbar and keeps the
        // pay button hidden without any click.
        type(confirm, R.id.dialog_tpin, "9999");
        settle();
        assertEquals(confirm.getString(R.string.wrong_tpin), snackbar(confirm));
        assertEquals(View.GONE, confirm.findViewById(R.id.proceed_payment).getVisibility());

        // The TPin was changed elsewhere: the server refuses the stored one.
        account.tpin = "4321";
        type(confirm, R.id.dialog_tpin, "1234");
        // The click goes straight to the view because the screen accepts 1234. The server's
        // refusal is read from the confirmStatus dialog after the screen goes away and comes back.
        confirm.findViewById(R.id.proceed_payment).performClick();
        awayAndBack(confirm);
        TextView failure = confirm.getSupportFragmentManager().findFragmentByTag("confirmStatus").requireView()
                .findViewById(R.id.textview_fails);
        assertEquals("Invalid TPin", failure.getText().toString());
        // Nothing is charged and no transaction is recorded.
        assertEquals(new BigDecimal("15000.00"), account.balance);
        assertTrue(server.state().transactionsUnder(account).isEmpty());
    }
}
