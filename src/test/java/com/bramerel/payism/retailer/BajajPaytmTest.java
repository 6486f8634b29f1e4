/*
 * Tests two retailer bill flows, each started from a tile on the retailer home: Bajaj Finance EMI
 * payment and Paytm wallet load. The bajaj and paytm helpers tap the tile, check which screen it
 * starts, launch that screen and submit its form. Tests then assert the snackbar, toast or status
 * dialog, together with the account's balance and its newest transaction on the server. The
 * retailer starts at 15000.00, so each expected balance is that amount less what a successful
 * payment took.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Bajaj Finance EMI payment and Paytm wallet load from the retailer's home. */
public class BajajPaytmTest extends ScreenTest {

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the status dialog's panel (textview_success or textview_fails). */
    private String status(FragmentActivity activity, int id) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag("confirmStatus").requireView()
                .findViewById(id)).getText().toString();
    }

    private State.Transaction lastTransaction(State.Account account) {
        // Assumes the server lists transactions oldest first, so the last entry is the one just
        // made. An empty list would throw here.
        List<State.Transaction> all = server.state().transactionsUnder(account);
        return all.get(all.size() - 1);
    }

    private BajajFinance bajaj(String mobile, String loan) {
        click(launch(RetailerMainActivity.class), R.id.tile_bajajFinance);
        assertEquals(BajajFinance.class.getName(), nextStartedName());
        BajajFinance fetch = launch(BajajFinance.class);
        type(fetch, R.id.operator, "Bajaj Finance");
        type(fetch, R.id.customerMobileNumber, mobile);
        type(fetch, R.id.loanAccountNumber, loan);
        click(fetch, R.id.button_dthRecharge);
        return fetch;
    }

    private BajajFinanceConfirmActivity payEmi(String amount) {
        // The confirm screen is launched from the intent the fetch just started, so it carries the
        // fetched loan details.
        BajajFinanceConfirmActivity confirm = launch(BajajFinanceConfirmActivity.class, nextStarted());
        type(confirm, R.id.dialog_tpin, "1234");
        type(confirm, R.id.dialog_amount, amount);
        // Pay ignores taps within a second of the device's start.
        advance(1000);
        // The reply comes while the app is in the background.
        confirm.findViewById(R.id.proceed_payment).performClick();
        awayAndBack(confirm);
        return confirm;
    }

    @Test
    public void retailerPaysABajajFinanceEmi() {
        State.Account account = signIn("RT10001");
        bajaj("9822334455", "4051CD12345678");
        BajajFinanceConfirmActivity confirm = payEmi("2600");
        assertEquals("Meena Joshi", text(confirm, R.id.biller_name));
        assertEquals("₹ 2600.00", text(confirm, R.id.bill_amount_view));
        // The success text ends with the id of the newest server transaction. A payment of 2600
        // takes the balance from 15000.00 to 12400.00.
        assertEquals("EMI of Rs 2600.00 paid for Loan Account 4051CD12345678. Txn ID " + lastTransaction(account).id,
                status(confirm, R.id.textview_success));
        assertEquals(new BigDecimal("12400.00"), account.balance);

        // Once paid, fetching the same loan again finds nothing due.
        BajajFinance again = bajaj("9822334455", "4051CD12345678");
        assertEquals("No EMI due for this Loan Account Number", snackbar(again));
    }

    @Test
    public void bajajChecks() {
        State.Account account = signIn("RT10001");
        // A nine-digit mobile number is refused before any lookup is made.
        BajajFinance fetch = bajaj("982233445", "4051CD12345678");
        assertEquals(fetch.getString(R.string.enter_customer_number), snackbar(fetch));
        fetch = bajaj("9822334455", "");
        assertEquals("Please enter Loan Account Number", snackbar(fetch));
        fetch = bajaj("9822334455", "4059XX00000000");
        assertEquals("Loan Account Number not found", snackbar(fetch));
        // None of the refused fetches started the confirm screen.
        assertNull(nextStarted());

        // 4053TW11223344 owes 1875.50 + 95.00: more is refused, a part payment lowers the installment first.
        bajaj("9822334455", "4053TW11223344");
        BajajFinanceConfirmActivity confirm = payEmi("2000");
        assertEquals("Amount is more than the bill amount of Rs 1970.50", status(confirm, R.id.textview_fails));
        bajaj("9822334455", "4053TW11223344");
        payEmi("1900");
        // Only the 1900 payment went through, since the 2000 one was refused: 15000.00 - 1900 =
        // 13100.00.
        assertEquals(new BigDecimal("13100.00"), account.balance);
        bajaj("9822334455", "4053TW11223344");
        confirm = launch(BajajFinanceConfirmActivity.class, nextStarted());
        // Paying 1900 of 1970.50 clears the 1875.50 installment and 24.50 of the 95.00 penalty,
        // which leaves 70.50.
        assertEquals("₹ 0.00", text(confirm, R.id.installment_overdue));
        assertEquals("₹ 70.50", text(confirm, R.id.penal_overdue));
        type(confirm, R.id.dialog_tpin, "9999");
        // A wrong TPin is rejected as soon as it is typed, without a tap, and the pay button stays
        // hidden.
        settle();
        assertEquals(confirm.getString(R.string.wrong_tpin), snackbar(confirm));
        assertEquals(View.GONE, confirm.findViewById(R.id.proceed_payment).getVisibility());
    }

    private PaytmWalletActivity paytm(String mobile, String amount) {
        click(launch(RetailerMainActivity.class), R.id.tile_paytmWallet);
        assertEquals(PaytmWalletActivity.class.getName(), nextStartedName());
        PaytmWalletActivity wallet = launch(PaytmWalletActivity.class);
        type(wallet, R.id.mobile, mobile);
        type(wallet, R.id.amount, amount);
        click(wallet, R.id.button_confirm);
        return wallet;
    }

    @Test
    public void retailerLoadsAPaytmWalletWithTheCustomersOtp() {
        State.Account account = signIn("RT10001");
        // A valid request opens the OTP panel and shows the commission and the amount to be
        // deducted before anything is charged.
        PaytmWalletActivity wallet = paytm("9898989898", "1000");
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.otpScreen).getVisibility());
        assertEquals("₹ 5.00", text(wallet, R.id.dialog_commission));
        assertEquals("₹ 995.25", text(wallet, R.id.dialog_deduction));
        // The customer's OTP is the one the server last issued for this retailer's key.
        type(wallet, R.id.otp, server.state().lastOtp(account.userKey));
        type(wallet, R.id.tPin, "1234");
        wallet.findViewById(R.id.button_submit).performClick();
        awayAndBack(wallet);
        State.Transaction load = lastTransaction(account);
        assertEquals("Rs 1000.00 loaded into Paytm wallet " + load.number + ". Txn ID " + load.id,
                status(wallet, R.id.textview_success));
        // The balance drops by the 995.25 deduction shown earlier, from 15000.00 to 14004.75.
        assertEquals(new BigDecimal("14004.75"), account.balance);
    }

    @Test
    public void paytmChecks() {
        State.Account account = signIn("RT10001");
        paytm("989898989", "1000");
        // A nine-digit number is refused with a toast, while the out-of-range amount below gets a
        // snackbar.
        assertEquals("Please enter valid Paytm Mobile number", toast());
        PaytmWalletActivity wallet = paytm("9898989898", "20000");
        assertEquals("Amount must be between Rs 1 and Rs 10000.00", snackbar(wallet));

        wallet = paytm("9898989898", "500");
        type(wallet, R.id.otp, "00000");
        type(wallet, R.id.tPin, "9999");
        click(wallet, R.id.button_submit);
        // The TPin is checked before the OTP. With the right TPin, the wrong OTP "00000" fails
        // only in the status dialog, and the balance stays at 15000.00.
        assertEquals("Wrong Tpin", snackbar(wallet));
        type(wallet, R.id.tPin, "1234");
        click(wallet, R.id.button_submit);
        assertEquals("Invalid OTP", status(wallet, R.id.textview_fails));
        assertEquals(new BigDecimal("15000.00"), account.balance);
    }
}
