/*
 * Drives the recharge, bill-payment and telemedicine screens from the retailer home tiles,
 * checking the dialogs shown and what the server recorded. open signs in once per test and reuses
 * that home screen for later tiles. pick, confirm and status then act on the operator picker, TPin
 * dialog and result dialog, in the order a screen opens them. paid reads the balance and the last
 * recorded transaction. Balances chain within a test from 15000, so each expected value is the
 * previous one minus the amount of each successful payment.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharges, bill payments and telemedicine plan sales, started from the retailer's home screen. */
public class RechargeTest extends ScreenTest {

    /**
     * Set by the first open of a test; JUnit makes a new instance per test, so each test signs in
     * afresh.
     */
    private State.Account retailer;
    /**
     * Reused by later tiles in the same test. paid needs retailer set, so open must run before
     * paid.
     */
    private RetailerMainActivity home;

    /** Signs the demo retailer in and opens the screen of this home-screen tile. */
    private <T extends Activity> T open(int tile, Class<T> type) {
        if (home == null) {
            retailer = signIn("RT10001");
            home = launch(RetailerMainActivity.class);
        }
        // The tile click starts the screen, and nextStarted hands that intent to launch.
        click(home, tile);
        return launch(type, nextStarted());
    }

    /** Opens the operator picker the screen started and taps this operator. */
    private void pick(String name) {
        Intent intent = nextStarted();
        OperatorActivity picker = launch(OperatorActivity.class, intent);
        // The picker shows a list when the intent carries ListType and a grid otherwise, so the
        // view searched depends on that extra.
        AdapterView<?> list = picker.findViewById(intent.hasExtra("ListType") ? R.id.operatorList : R.id.operatorGridList);
        for (int i = 0; i < list.getCount(); i++) {
            // The loop has no break, so every row whose name matches is clicked.
            if (((Products) list.getItemAtPosition(i)).getProdName().equals(name)) {
                list.performItemClick(null, i, 0);
            }
        }
        // Lets the picked operator reach the screen that started the picker.
        settle();
    }

    /** Types the TPin in the confirm dialog and confirms. */
    private void confirm(String tpin) {
        // The TPin dialog is the latest dialog. Tests call confirm twice after a wrong TPin,
        // typing into the same dialog again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_tpin)).setText(tpin);
        dialog.findViewById(R.id.confirm).performClick();
        settle();
    }

    /** The message of the status dialog: its success text, or "failed: " and its failure text. */
    private String status() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One result dialog carries both texts; the success view's visibility decides which one is
        // read.
        if (dialog.findViewById(R.id.recharge_success).getVisibility() == View.VISIBLE) {
            return text(dialog.findViewById(R.id.dialog_messages));
        }
        return "failed: " + text(dialog.findViewById(R.id.dialog_message));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Checks the retailer's balance and last transaction: type, number, operator, amount, status. */
    private void paid(String balance, String type, String number, String prodName, String amount, String status) {
        // Expected balances are given in whole rupees, while State.money renders the account
        // balance with two decimals.
        assertEquals(balance + ".00", State.money(retailer.balance));
        List<State.Transaction> all = server.state().transactionsUnder(retailer);
        // Checks the last transaction in the server's list for this retailer, failures included.
        State.Transaction t = all.get(all.size() - 1);
        // Fields are joined into one string so a mismatch shows all of them at once.
        assertEquals(type + " " + number + " " + prodName + " " + amount + " " + status,
                t.type + " " + t.number + " " + t.prodName + " " + t.amount + " " + t.status);
    }

    @Test
    public void mobileRechargeFindsTheOperatorByNumberTakesAPlanAndPays() {
        MobileRechargeActivity mobile = open(R.id.tile_mobile, MobileRechargeActivity.class);
        type(mobile, R.id.mobile, "9810012345");
        settle();
        // settle and a half-second advance let the operator lookup for the typed number fill the
        // operator field.
        advance(500);
        assertEquals("Airtel", text(mobile.findViewById(R.id.operator)));
        ((Spinner) mobile.findViewById(R.id.recharge_circle)).setSelection(5);
        // Plans are browsed for circle position 5; row 0 of that list is a 199 plan.
        click(mobile, R.id.browsePlans);
        Intent plans = nextStarted();
        assertEquals("Airtel", plans.getStringExtra("Operator"));
        AdapterView<?> list = launch(PlansActivity.class, plans).findViewById(R.id.plansListView);
        // Picking a plan fills the recharge screen's amount, which is read after settle.
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals("199", text(mobile.findViewById(R.id.amount)));

        click(mobile, R.id.button_mobileRecharge);
        confirm("1234");
        // Ids count up from 1000001 for the first transaction of a test.
        assertEquals("Recharge Successful. Transaction ID: 1000001", status());
        // 15000 − 199 = 14801.
        paid("14801", "Recharge", "9810012345", "Airtel", "199", "Success");
        SearchNumberActivity search = launch(SearchNumberActivity.class);
        type(search, R.id.number, "9810012345");
        click(search, R.id.searchButton);
        // The search screen lists exactly this one transaction for the number.
        assertEquals(1, ((AdapterView<?>) search.findViewById(R.id.logListView)).getCount());
    }

    @Test
    public void plansFollowTheCircle() {
        MobileRechargeActivity mobile = open(R.id.tile_mobile, MobileRechargeActivity.class);
        type(mobile, R.id.mobile, "9810012345");
        settle();
        advance(500);
        Spinner circle = mobile.findViewById(R.id.recharge_circle);
        Intent plans = null;
        // Plans are requested for circle 5 and then 15, and only the second intent is kept. Its
        // first plan, AT249, shows the request follows the circle last chosen.
        for (int position : new int[]{5, 15}) {
            circle.setSelection(position);
            click(mobile, R.id.browsePlans);
            plans = nextStarted();
        }
        AdapterView<?> list = launch(PlansActivity.class, plans).findViewById(R.id.plansListView);
        assertEquals("AT249", ((PlanType) list.getItemAtPosition(0)).getPlanCode());
    }

    @Test
    public void postpaidNumberIsFoundAsPostpaid() {
        MobileRechargeActivity mobile = open(R.id.tile_mobile, MobileRechargeActivity.class);
        type(mobile, R.id.mobile, "9818012345");
        settle();
        advance(500);
        // For 9818012345 the lookup switches the screen to postpaid and names the operator Airtel
        // Postpaid.
        assertTrue(((RadioButton) mobile.findViewById(R.id.postpaid)).isChecked());
        assertEquals("Airtel Postpaid", text(mobile.findViewById(R.id.operator)));
        type(mobile, R.id.amount, "450");
        click(mobile, R.id.button_mobileRecharge);
        confirm("1234");
        // 15000 − 450 = 14550, recorded under the postpaid operator name.
        paid("14550", "Recharge", "9818012345", "Airtel Postpaid", "450", "Success");
    }

    @Test
    public void mobileRechargeChecks() {
        MobileRechargeActivity mobile = open(R.id.tile_mobile, MobileRechargeActivity.class);
        // No operator is found for this number, so recharging first asks for one.
        type(mobile, R.id.mobile, "9990012345");
        settle();
        advance(500);
        click(mobile, R.id.button_mobileRecharge);
        assertEquals(mobile.getString(R.string.hint_operator), snackbar(mobile));

        click(mobile, R.id.operator);
        pick("Vodafone");
        advance(500);
        click(mobile, R.id.button_mobileRecharge);
        // A wrong TPin only shows a toast. The retried 1234 is still refused, with Invalid_Input.
        confirm("9999");
        assertEquals(mobile.getString(R.string.wrong_tpin), toast());
        confirm("1234");
        assertEquals(mobile.getString(R.string.Invalid_Input), snackbar(mobile));

        // 15001 is one more than the 15000 balance. The server records a Failure and leaves the
        // balance unchanged.
        type(mobile, R.id.amount, "15001");
        click(mobile, R.id.button_mobileRecharge);
        confirm("1234");
        assertEquals("failed: Insufficient Balance", status());
        paid("15000", "Recharge", "9990012345", "Vodafone", "15001", "Failure");

        type(mobile, R.id.amount, "100");
        // A different R.id.mobile1 value gets Invalid_Input and records nothing.
        type(mobile, R.id.mobile1, "99900");
        click(mobile, R.id.button_mobileRecharge);
        confirm("1234");
        assertEquals(mobile.getString(R.string.Invalid_Input), snackbar(mobile));
        // After the TPin is changed in the server state, the 1234 typed in the dialog is refused
        // with Invalid_TPin.
        retailer.tpin = "4321";
        click(mobile, R.id.button_mobileRecharge);
        confirm("1234");
        assertEquals(mobile.getString(R.string.Invalid_TPin), snackbar(mobile));
        // Clearing R.id.mobile1 gives the mobile-number hint before any TPin dialog opens.
        type(mobile, R.id.mobile1, "");
        click(mobile, R.id.button_mobileRecharge);
        assertEquals(mobile.getString(R.string.hint_mobile_number), snackbar(mobile));
        // Only the 15001 failure reached the transaction list; every other attempt was stopped
        // first.
        assertEquals(1, server.state().transactionsUnder(retailer).size());
    }

    /** Opens the tile's screen, picks the operator it asks for, types the fields (id, text) and pays. */
    private Activity pay(int tile, Class<? extends Activity> type, String operator, int button, Object... fields) {
        Activity screen = open(tile, type);
        pick(operator);
        // fields holds (id, text) pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
        // swapped pair throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            type(screen, (Integer) fields[i], (String) fields[i + 1]);
        }
        // The button is passed in because the screens use different ids, and several reuse
        // button_dthRecharge.
        click(screen, button);
        confirm("1234");
        return screen;
    }

    @Test
    public void dthAndDataCardRecharges() {
        Activity dth = pay(R.id.tile_dth, DthRechargeActivity.class, "Tata Sky", R.id.button_dthRecharge,
                R.id.dthNumber, "1012345678", R.id.amount, "300");
        assertEquals("Recharge Successful. Transaction ID: 1000001", status());
        // 15000 − 300 = 14700.
        paid("14700", "Recharge", "1012345678", "Tata Sky", "300", "Success");
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        settle();
        // Done on the status dialog finishes the DTH screen.
        assertTrue(dth.isFinishing());

        // open reuses the same home screen, so the balance carries on from the DTH payment.
        DataCardActivity card = open(R.id.tile_dataCard, DataCardActivity.class);
        type(card, R.id.dataCard1, "9810012345");
        // The TPin dialog and the transaction both use the R.id.dataCard number, not the
        // R.id.dataCard1 value.
        type(card, R.id.dataCard, "9811012345");
        click(card, R.id.operator);
        pick("Vodafone");
        type(card, R.id.amount, "98");
        click(card, R.id.button_dthRecharge);
        assertEquals("9811012345", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mobile)));
        confirm("1234");
        // 14700 − 98 = 14602.
        paid("14602", "Recharge", "9811012345", "Vodafone", "98", "Success");
    }

    @Test
    public void billsArePaidFromTheirScreens() {
        pay(R.id.tile_landline, LandlineActivity.class, "BSNL Landline", R.id.button_dthRecharge,
                R.id.stdCode, "0141", R.id.landLine, "2345678", R.id.amount, "500");
        // The recorded number joins the STD code and the landline: 0141 + 2345678.
        paid("14500", "BillPayment", "01412345678", "BSNL Landline", "500", "Success");
        pay(R.id.tile_electricity, ElectricityActivity.class, "BSES Yamuna", R.id.button_checkBill,
                R.id.caNumber, "100200300", R.id.amount, "850");
        // Balances chain across the bills: 14500 − 850 = 13650, then −700, −1200, −640 and −410
        // give the values below.
        paid("13650", "BillPayment", "100200300", "BSES Yamuna", "850", "Success");
        pay(R.id.tile_internet, InternetActivity.class, "ACT Broadband", R.id.button_internetRecharge,
                R.id.cusNumber, "ACT778899", R.id.amount, "700");
        paid("12950", "BillPayment", "ACT778899", "ACT Broadband", "700", "Success");
        pay(R.id.tile_insurance, InsuranceActivity.class, "SBI Life", R.id.button_dthRecharge,
                R.id.policyNumber, "SB12345", R.id.dob, "05/01/1990", R.id.amount, "1200");
        paid("11750", "BillPayment", "SB12345", "SBI Life", "1200", "Success");
        Activity gas = pay(R.id.tile_gas, GasBillActivity.class, "Indraprastha Gas", R.id.button_dthRecharge,
                R.id.gasBillNumber, "IGL5566", R.id.amount, "640");
        paid("11110", "BillPayment", "IGL5566", "Indraprastha Gas", "640", "Success");
        // rotate recreates the screen; after a finished payment, the recreated screen holds no
        // fragment tagged transactnow.
        assertNull(rotate(gas).getFragmentManager().findFragmentByTag("transactnow"));
        Activity water = pay(R.id.tile_water, WaterBillActivity.class, "Delhi Jal Board", R.id.button_dthRecharge,
                R.id.policyNumber, "DJB7788", R.id.dob, "05/01/1990", R.id.amount, "410");
        // The water bill is the sixth transaction of the test, hence id 1000006.
        assertEquals("Recharge Successful. Transaction ID: 1000006", status());
        paid("10700", "BillPayment", "DJB7788", "Delhi Jal Board", "410", "Success");
        assertNull(rotate(water).getFragmentManager().findFragmentByTag("transactnow"));
    }

    @Test
    public void gasBillChecks() {
        GasBillActivity gas = open(R.id.tile_gas, GasBillActivity.class);
        pick("Mahanagar Gas");
        type(gas, R.id.gasBillNumber, "MGL1234");
        click(gas, R.id.button_dthRecharge);
        // With no amount typed, the gas screen asks for one before any TPin dialog.
        assertEquals(gas.getString(R.string.hint_amount), snackbar(gas));
        type(gas, R.id.amount, "16000");
        click(gas, R.id.button_dthRecharge);
        confirm("9999");
        assertEquals(gas.getString(R.string.wrong_tpin), toast());
        confirm("1234");
        // 16000 is above the 15000 balance, so a Failure is recorded and the balance stays.
        assertEquals("failed: Insufficient Balance", status());
        paid("15000", "BillPayment", "MGL1234", "Mahanagar Gas", "16000", "Failure");
    }

    /** Fills the telemedicine form (date of birth by the picker) and submits it. */
    private void fill(TelemedicineActivity form, String email, String mobile) {
        type(form, R.id.firstName, "Asha Verma");
        click(form, R.id.dialog_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so this picks 5 January 1990.
        date.updateDate(1990, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        type(form, R.id.emailID, email);
        type(form, R.id.customerMobileNumber, mobile);
        ((Spinner) form.findViewById(R.id.Gender)).setSelection(2);
        type(form, R.id.address, "12 MG Road");
        type(form, R.id.pinCode, "110001");
        click(form, R.id.btnSubmit);
    }

    private String confirmStatus() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Like status, but reads the telemedicine result dialog's own success and failure views.
        boolean success = dialog.findViewById(R.id.buyKit_success).getVisibility() == View.VISIBLE;
        return (success ? "" : "failed: ") + text(dialog.findViewById(success ? R.id.textview_success : R.id.textview_fails));
    }

    @Test
    public void telemedicinePlanIsSold() {
        TelemedicineActivity form = open(R.id.tile_telemedicine, TelemedicineActivity.class);
        // Opening the telemedicine tile starts its plan picker at once; row 0 is Health Guard 1.
        AdapterView<?> plans = launch(OperatorTelemedicineActivity.class, nextStarted()).findViewById(R.id.operatorList);
        plans.performItemClick(null, 0, 0);
        settle();
        assertEquals("Health Guard 1", text(form.findViewById(R.id.planName)));
        fill(form, "asha@example.com", "9876543210");
        assertEquals("Plan sold to Asha Verma. Transaction ID: 1000001", confirmStatus());
        // 15000 − 179 = 14821, recorded against the customer's mobile with the plan as product
        // name.
        paid("14821", "Telemedicine", "9876543210", "Health Guard 1", "179", "Success");
    }

    @Test
    public void telemedicineChecks() {
        TelemedicineActivity form = open(R.id.tile_telemedicine, TelemedicineActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the form stops with the no-internet snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill(form, "asha@example.com", "9876543210");
        assertEquals(form.getString(R.string.activity_no_internet), snackbar(form));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        fill(form, "asha@", "9876543210");
        assertEquals(form.getString(R.string.hint_validemail), snackbar(form));
        // This address passes the email check, so the mobile starting with 5 is what gets
        // rejected. The next fill repeats that with a plain address.
        fill(form, "Asha.Verma@mail-1.co.in", "5876543210");
        assertEquals(form.getString(R.string.number_begin_with), snackbar(form));
        fill(form, "asha@example.com", "5876543210");
        assertEquals(form.getString(R.string.number_begin_with), snackbar(form));
        fill(form, "asha@example.com", "9876543210");
        // The same complete form is then refused with Invalid_Input, and none of these attempts
        // recorded a transaction.
        assertEquals(form.getString(R.string.Invalid_Input), snackbar(form));
        assertEquals(0, server.state().transactionsUnder(retailer).size());

        // The handler for this call is replaced to answer COMMERROR. The form shows that as
        // failing to reach the server.
        server.handle("TelemedicineSubmitCustomer", p -> "COMMERROR timeout");
        fill(form, "asha@example.com", "9876543210");
        assertEquals("failed: " + form.getString(R.string.Unable_to_communicate_with_server), confirmStatus());
    }
}
