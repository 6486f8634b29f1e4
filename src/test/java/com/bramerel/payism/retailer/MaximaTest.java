/*
 * Tests the Maxima pipe's remitter, hub, beneficiary, transfer and refund screens, starting each
 * one from the extras that fromPipe builds for SENDER. Setup that is not under test goes straight
 * to WebServices. tapBeneficiary and send chain the screens a user would pass through: hub, first
 * beneficiary, transfer screen, and confirm screen with the TPin, with the confirm result handed
 * back by hand. Dialogs are found by tag through the support fragment manager. Tests check screen
 * text, the retailer's BigDecimal balance and the transactions the server stores.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.WebServices;
import com.bramerel.payism.app.ApiUtils;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Maxima money transfer: remitter registration, hub, beneficiaries, transfer and refund. */
public class MaximaTest extends ScreenTest {

    /**
     * The remitter mobile used by every test here and by each beneficiary they add.
     */
    private static final String SENDER = "9876500016";

    /** The extras PipeTransferActivity gives the screens of the MAXIMA pipe. */
    private Intent fromPipe() {
        // The amount "1000" set here is what the hub later receives, as
        // remitterRegistersWithTheSmsOtp checks.
        return new Intent().putExtra("SenderMobile", SENDER).putExtra("service", "MAXIMA").putExtra("amount", "1000")
                .putExtra("channel", "IMPS").putExtra("remitterNumberStatus", "1");
    }

    /** A view of the dialog shown under this tag (also used by PrimeTest). */
    static View inDialog(AppCompatActivity activity, String tag, int id) {
        // requireView throws if the tagged dialog has no view, so this works only once the dialog
        // is showing.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(id);
    }

    private void clickInDialog(AppCompatActivity activity, String tag, int id) {
        // Settles after the click so that work started by the dialog button has finished before
        // the next check.
        inDialog(activity, tag, id).performClick();
        settle();
    }

    static String textInDialog(AppCompatActivity activity, String tag, int id) {
        return ((TextView) inDialog(activity, tag, id)).getText().toString();
    }

    private String addBeneficiary(State.Account a, String bank, String ifsc) {
        // The name, mobile and account are fixed and only the bank code and IFSC vary, so a second
        // call with the same bank is a duplicate of the first.
        return new WebServices(app).AddRecepient(a.userKey, "1234", "Asha Rao", "9811122233", bank, ifsc, "1234567890", SENDER);
    }

    /** Opens the hub and taps its first beneficiary: the transfer screen it starts. */
    private Intent tapBeneficiary() {
        MaxMoneyTransferActivity hub = launch(MaxMoneyTransferActivity.class, fromPipe());
        // Gives the hub time to fill its list; position 0 is the beneficiary the test added.
        advance(1000);
        ListView list = hub.findViewById(R.id.beneficiaryList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return nextStarted();
    }

    /** Sends the amount to the hub's first beneficiary, confirmed with the TPin. */
    private MaxTransferMoneyActivity send(String amount) {
        MaxTransferMoneyActivity transfer = launch(MaxTransferMoneyActivity.class, tapBeneficiary());
        type(transfer, R.id.amount, amount);
        click(transfer, R.id.transferButton);
        Intent request = nextStarted();
        Activity confirm = launch(MaxMoneyTransConfirmActivity.class, request);
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
        // The confirm screen's result code and intent go back to the transfer screen by hand, and
        // settle lets the transfer's reply show its dialog.
        shadowOf(transfer).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        settle();
        return transfer;
    }

    @Test
    public void remitterRegistersWithTheSmsOtp() {
        State.Account a = signIn("RT10001");
        MaximaCheckRemitterActivity check = launch(MaximaCheckRemitterActivity.class, fromPipe());
        type(check, R.id.newRemitterName, "Ab");
        click(check, R.id.button_getOtp);
        assertEquals(check.getString(R.string.Invalid_Remitter_name), snackbar(check));
        type(check, R.id.newRemitterName, "Anil Verma");
        click(check, R.id.button_getOtp);
        assertEquals(View.VISIBLE, check.findViewById(R.id.layout_confirmRemitter).getVisibility());

        // The first OTP is kept to show that a resend replaces it: after the resend it no longer
        // opens the hub.
        String first = server.state().lastOtp(a.userKey);
        click(check, R.id.resendOtp);
        assertEquals(check.getString(R.string.Resend_OTP_sent_successfully), snackbar(check));
        type(check, R.id.remitterOtp, first);
        click(check, R.id.button_submitOtp);
        // No screen is started for the replaced OTP.
        assertNull(nextStarted());
        type(check, R.id.remitterOtp, server.state().lastOtp(a.userKey));
        click(check, R.id.button_submitOtp);
        Intent hub = nextStarted();
        assertEquals(MaxMoneyTransferActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(SENDER, hub.getStringExtra("SenderMobile"));
        assertEquals("1000", hub.getStringExtra("amount"));
        assertEquals("0", new WebServices(app).CheckRemitterNumber(a.userKey, "1234", SENDER));
    }

    @Test
    public void beneficiariesAreAddedFromTheHubWithOrWithoutVerification() {
        State.Account a = signIn("RT10001");
        MaxMoneyTransferActivity hub = launch(MaxMoneyTransferActivity.class, fromPipe());
        advance(1000);
        // An empty list prompts the user to add a beneficiary.
        assertEquals("Add Beneficiary", snackbar(hub));
        click(hub, R.id.addBeneficiary);
        Intent request = nextStarted();
        // Banks are chosen by their name's index in ApiUtils.banks_name, so the test follows that
        // list's order.
        String[] banks = new ApiUtils().banks_name;

        MaxAddBeneficiaryActivity add = launch(MaxAddBeneficiaryActivity.class, request);
        ((Spinner) add.findViewById(R.id.banks)).setSelection(Arrays.asList(banks).indexOf("STATE BANK OF INDIA"));
        settle();
        // For State Bank of India the IFSC field and the plain add are hidden, leaving the
        // verified add.
        assertEquals(View.GONE, add.findViewById(R.id.ifsc).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.addBeneficiary).getVisibility());
        // Nine digits are refused as a mobile number.
        type(add, R.id.mobileNumber, "981112223");
        type(add, R.id.name, "Asha Rao");
        type(add, R.id.account, "1234567890");
        click(add, R.id.addBeneficiaryWithVerify);
        assertEquals(add.getString(R.string.Invalid_mobile_number), snackbar(add));
        type(add, R.id.mobileNumber, "9811122233");
        click(add, R.id.addBeneficiaryWithVerify);
        clickInDialog(add, "Beneficiary", R.id.confirm);
        assertEquals(add.getString(R.string.beneficiary_added_successfully), toast());
        assertTrue(add.isFinishing());
        // The add screen's result is passed to the hub by hand; after reloading, the hub lists one
        // beneficiary.
        shadowOf(hub).receiveResult(request, shadowOf(add).getResultCode(), null);
        advance(1000);
        assertEquals(1, ((ListView) hub.findViewById(R.id.beneficiaryList)).getAdapter().getCount());

        // A co-operative bank has no master IFSC: the field shows and the plain add is offered.
        add = launch(MaxAddBeneficiaryActivity.class, request);
        ((Spinner) add.findViewById(R.id.banks)).setSelection(Arrays.asList(banks).indexOf("ABHYUDAYA CO-OP BANK LTD"));
        settle();
        type(add, R.id.mobileNumber, "9811122244");
        type(add, R.id.name, "Vijay Rao");
        type(add, R.id.account, "555000111");
        click(add, R.id.addBeneficiary);
        // An empty IFSC is reported with the IFSC hint.
        assertEquals(add.getString(R.string.hint_IFSC_code), snackbar(add));
        type(add, R.id.ifsc, "ABHY0065001");
        click(add, R.id.addBeneficiary);
        clickInDialog(add, "Beneficiary", R.id.confirm);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The service refuses a second SBIN add with the same details as the beneficiary added
        // through the screen.
        assertEquals("Beneficiary already exists", addBeneficiary(a, "SBIN", ""));
    }

    @Test
    public void moneySentLowersTheBalanceAndShowsInSearches() {
        State.Account a = signIn("RT10001");
        addBeneficiary(a, "SBIN", "");
        MaxTransferMoneyActivity transfer = send("2000");
        assertEquals(transfer.getString(R.string.transaction_successful), textInDialog(transfer, "Transaction", R.id.trans_status));
        // compareTo ignores scale. 12980.00 is 15000 less the 2000 sent and a 20.00 charge.
        assertEquals(0, new BigDecimal("12980.00").compareTo(a.balance));
        // get(0) is this transfer, the first one stored under the retailer.
        State.Transaction t = server.state().transactionsUnder(a).get(0);
        assertEquals("Success", t.status);
        // A search by the remitter's mobile must list the new transaction id.
        assertTrue(new WebServices(app).SearchTransactionByCustomerNumber(a.userKey, "1234", SENDER).contains(t.id));
        clickInDialog(transfer, "Transaction", R.id.done);
        assertEquals(RetailerMainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void transferChecks() {
        State.Account a = signIn("RT10001");
        addBeneficiary(a, "SBIN", "");
        Intent toTransfer = tapBeneficiary();
        assertEquals("STATE BANK OF INDIA", toTransfer.getStringExtra("Bank"));
        // The amount extra is replaced with an empty one, so the first tap meets an empty amount.
        MaxTransferMoneyActivity transfer = launch(MaxTransferMoneyActivity.class, toTransfer.putExtra("amount", ""));
        click(transfer, R.id.transferButton);
        assertEquals(transfer.getString(R.string.hint_amount), snackbar(transfer));
        type(transfer, R.id.amount, "20000");
        click(transfer, R.id.transferButton);
        // 20000 is more than the 15000 balance.
        assertEquals("Insufficient balance", snackbar(transfer));
        type(transfer, R.id.amount, "500");
        click(transfer, R.id.transferButton);
        Activity confirm = launch(MaxMoneyTransConfirmActivity.class, nextStarted());
        type(confirm, R.id.confirm_tpin, "9999");
        click(confirm, R.id.confirm);
        assertEquals("Wrong Tpin", snackbar(confirm));
        // A wrong TPin debits nothing, and the balance stays at 15000.
        assertEquals(0, new BigDecimal("15000").compareTo(a.balance));
    }

    @Test
    public void failedTransferIsRefundedWithTheCustomersOtp() {
        State.Account a = signIn("RT10001");
        // With this CNRB beneficiary and IFSC, the transfer comes back failed.
        addBeneficiary(a, "CNRB", "CNRB0001234");
        MaxTransferMoneyActivity transfer = send("1000");
        assertTrue(textInDialog(transfer, "Transaction", R.id.dialog_message).startsWith("Transaction failed"));
        State.Transaction t = server.state().transactionsUnder(a).get(0);
        assertEquals("Failure", t.status);
        // The failure still holds 1010 until the refund: 15000 less the 1000 sent and a 10.00
        // charge gives 13990.
        assertEquals(0, new BigDecimal("13990").compareTo(a.balance));

        // The refund screen loads the transaction by id, and the MAXIMA result extra selects this
        // pipe's refund.
        MaxRefundProcessActivity refund = launch(MaxRefundProcessActivity.class, new Intent()
                .putExtra("TransactionID", t.id).putExtra("Activity", "1").putExtra("TransactionResult", "MAXIMA"));
        assertEquals("Failed", ((TextView) refund.findViewById(R.id.translog_status)).getText().toString());
        // A two-digit OTP is rejected as invalid.
        type(refund, R.id.otp, "12");
        click(refund, R.id.submitButton);
        assertEquals(refund.getString(R.string.hint_Valid_OTP), snackbar(refund));
        click(refund, R.id.resendOtp);
        assertEquals(refund.getString(R.string.hint_otpsuccess), snackbar(refund));
        // The resent OTP is read back from the server's state for this retailer.
        type(refund, R.id.otp, server.state().lastOtp(a.userKey));
        click(refund, R.id.submitButton);
        assertTrue(((TextView) refund.findViewById(R.id.response)).getText().toString().startsWith("Message : Refund successful"));
        // The refund restores the whole 1010, back to 15000, marks the transfer Refunded and
        // stores a second transaction of type Refund.
        assertEquals(0, new BigDecimal("15000").compareTo(a.balance));
        assertEquals("Refunded", t.status);
        assertEquals("Refund", server.state().transactionsUnder(a).get(1).type);
    }
}
