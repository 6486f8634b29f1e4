/*
 * Exercises the PRIME wallet transfer screens under Robolectric, then checks the server's state
 * after each step. Tests that start at the hub get their setup from wallet, which calls
 * WebServices directly. It registers the wallet and, if asked, a verified beneficiary, so these
 * tests skip the opening screens. quote and confirm drive the hub, transfer and confirm screens in
 * the order the app starts them, and each screen's intent is taken from nextStarted. Balances are
 * checked against the 15000 the signed-in account starts with.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.WebServices;

import org.junit.Test;

import java.math.BigDecimal;

import standin.State;

import static com.bramerel.payism.retailer.MaximaTest.inDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prime (PW wallet) money transfer: wallet registration, hub, beneficiaries, transfer and re-initiate. */
public class PrimeTest extends ScreenTest {

    /**
     * Remitter mobile that wallet registers and fromPipe hands to the screens, so both refer to
     * the same wallet.
     */
    private static final String SENDER = "9876500017";

    /** The extras PipeTransferActivity gives the screens of the PRIME (or REINITIATE) pipe. */
    private Intent fromPipe(String channel) {
        // Only channel varies: the tests pass IMPS for a normal send and REINITIATE for a resend.
        return new Intent().putExtra("SenderMobile", SENDER).putExtra("service", "PRIME").putExtra("amount", "1000").putExtra("channel", channel);
    }

    /** Opens SENDER's wallet, with one verified beneficiary if asked, through the server calls. */
    private State.Account wallet(boolean withBeneficiary) {
        State.Account a = signIn("RT10001");
        WebServices ws = new WebServices(app);
        // The registration reply is kept from its fourth character on and passed to PWVerifyOTP as
        // the reference. lastOtp reads the OTP the server last issued to this user.
        String no = ws.PWRegisterRemitterOTP(a.userKey, "1234", SENDER, "Anil Verma").substring(3);
        ws.PWVerifyOTP(a.userKey, "1234", SENDER, server.state().lastOtp(a.userKey), no);
        if (withBeneficiary) {
            // The beneficiary uses the same two-step pattern: no is reused for the add reply and
            // then handed to PWBeneficiaryVerifyOTP with the newest OTP.
            no = ws.PWAddBeneficiary(a.userKey, "1234", SENDER, "Asha Rao", "1234567890", "Savings", "SBIN0000300").substring(3);
            ws.PWBeneficiaryVerifyOTP(a.userKey, "1234", SENDER, server.state().lastOtp(a.userKey), no);
        }
        return a;
    }

    /** Taps the hub's first beneficiary and asks the quote for the amount. */
    private PwTransferMoneyActivity quote(String channel, String amount) {
        PwWalletMoneyTransferActivity hub = launch(PwWalletMoneyTransferActivity.class, fromPipe(channel));
        // Runs the hub's scheduled work for a second so its beneficiary list is filled before
        // getView(0) reads it.
        advance(1000);
        ListView list = hub.findViewById(R.id.beneficiaryList);
        // Clicking row 0 starts the transfer screen; the row view for the click is built from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PwTransferMoneyActivity transfer = launch(PwTransferMoneyActivity.class, nextStarted());
        type(transfer, R.id.amount, amount);
        // The button either shows a snackbar, for instance for an amount above the balance, or
        // starts the confirm screen that confirm picks up with nextStarted.
        click(transfer, R.id.transferButton);
        return transfer;
    }

    /** Confirms the quote with the TPin, hands the result back and returns the service charge shown. */
    private String confirm(Activity transfer) {
        Intent request = nextStarted();
        Activity confirm = launch(PwTransferConfirmActivity.class, request);
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
        // The confirm screen's result is handed to the transfer screen by hand with the same
        // request intent. settle then lets the transfer screen act on it, and the transaction
        // dialog appears.
        shadowOf(transfer).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        settle();
        return ((TextView) confirm.findViewById(R.id.confirm_serviceCharge)).getText().toString();
    }

    @Test
    public void walletOpensWithTheSmsOtp() {
        State.Account a = signIn("RT10001");
        PWCheckWalletExistActivity check = launch(PWCheckWalletExistActivity.class, fromPipe("IMPS"));
        click(check, R.id.button_getOtp);
        assertEquals(check.getString(R.string.hint_remitter_name), snackbar(check));
        type(check, R.id.newRemitterName, "Anil Verma");
        click(check, R.id.button_getOtp);
        String first = server.state().lastOtp(a.userKey);
        // After the resend, the first OTP no longer opens the wallet and submitting it starts
        // nothing. Only the OTP read at the second submit succeeds.
        click(check, R.id.resendOtp);
        assertEquals(check.getString(R.string.Resend_OTP_sent_successfully), snackbar(check));
        type(check, R.id.remitterOtp, first);
        click(check, R.id.button_submitOtp);
        assertNull(nextStarted());
        type(check, R.id.remitterOtp, server.state().lastOtp(a.userKey));
        click(check, R.id.button_submitOtp);
        assertEquals(check.getString(R.string.hint_walletopen), toast());
        Intent hub = nextStarted();
        assertEquals(PwWalletMoneyTransferActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(SENDER, hub.getStringExtra("SenderMobile"));
        // PWCheckWalletExist returning Y shows the server now holds the wallet, not only that the
        // screen moved on.
        assertEquals("Y", new WebServices(app).PWCheckWalletExist(a.userKey, "1234", SENDER));
    }

    @Test
    public void beneficiaryIsAddedWithTheOtpAndListedInTheHub() {
        State.Account a = wallet(false);
        PwWalletMoneyTransferActivity hub = launch(PwWalletMoneyTransferActivity.class, fromPipe("IMPS"));
        advance(1000);
        // With a wallet but no beneficiary, the hub prompts with an Add Beneficiary snackbar.
        assertEquals("Add Beneficiary", snackbar(hub));
        click(hub, R.id.addBeneficiary);
        Intent request = nextStarted();
        PwAddBeneficiaryActivity add = launch(PwAddBeneficiaryActivity.class, request);
        type(add, R.id.name, "Asha Rao");
        type(add, R.id.account, "1234567890");
        type(add, R.id.ifsc, "SBIN0000300");
        // A wrong TPin is refused with a snackbar; only the second tap, with 1234, leads to the
        // OTP dialog.
        type(add, R.id.confirm_tpin, "9999");
        click(add, R.id.addBeneficiary);
        assertEquals(add.getString(R.string.Invalid_TPin), snackbar(add));
        type(add, R.id.confirm_tpin, "1234");
        click(add, R.id.addBeneficiary);
        // The OTP dialog survives a wrong code. 0000 gives an Invalid OTP toast, the same dialog
        // then takes the real OTP, and the add screen finishes.
        for (String otp : new String[]{"0000", server.state().lastOtp(a.userKey)}) {
            ((TextView) inDialog(add, "VerifyOTPBeneficiary", R.id.remitterOtp)).setText(otp);
            inDialog(add, "VerifyOTPBeneficiary", R.id.button_submitOtp).performClick();
            settle();
            assertEquals(otp.equals("0000") ? "Invalid OTP" : add.getString(R.string.hint_walletopen), toast());
        }
        assertTrue(add.isFinishing());
        // Only the result code is passed back; after the hub reloads, the new beneficiary is its
        // first row.
        shadowOf(hub).receiveResult(request, shadowOf(add).getResultCode(), null);
        advance(1000);
        ListView list = hub.findViewById(R.id.beneficiaryList);
        assertEquals("Asha Rao", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.benef_name)).getText().toString());
    }

    @Test
    public void moneySentLowersTheBalanceAndShowsInSearches() {
        State.Account a = wallet(true);
        PwTransferMoneyActivity transfer = quote("IMPS", "20000");
        // 20000 is above the 15000 balance, so the transfer screen stops with a snackbar and is
        // reused with 2000.
        assertEquals("Insufficient balance", snackbar(transfer));
        type(transfer, R.id.amount, "2000");
        click(transfer, R.id.transferButton);
        assertEquals("20.00", confirm(transfer));
        assertEquals(transfer.getString(R.string.transaction_successful), MaximaTest.textInDialog(transfer, "Transaction", R.id.trans_status));
        // 15000 − 2000 − 20.00 charge = 12980. compareTo is used because BigDecimal equals would
        // also compare scale.
        assertEquals(0, new BigDecimal("12980").compareTo(a.balance));
        State.Transaction t = server.state().transactionsUnder(a).get(0);
        assertEquals("PRIME", t.prodKey);
        // A search by the remitter number must list the id the server recorded.
        assertTrue(new WebServices(app).SearchTransactionByCustomerNumber(a.userKey, "1234", SENDER).contains(t.id));
        inDialog(transfer, "Transaction", R.id.done).performClick();
        settle();
        assertEquals(RetailerMainActivity.class.getName(), nextStartedName());
    }

    @Test
    public void reInitiateSendsAgainWithoutANewCharge() {
        State.Account a = wallet(true);
        // A re-initiate quote shows -- as its charge and only the 1000 is debited: 15000 − 1000 =
        // 14000.
        assertEquals("--", confirm(quote("REINITIATE", "1000")));
        assertEquals(0, new BigDecimal("14000").compareTo(a.balance));
    }
}
