/*
 * Tests the retailer's AEPS screens against the test server as RT10001, and RT10002 where noted.
 * They cover registering and verifying a settlement bank account, sending wallet money to that
 * account or to the main balance, handing cash services to the vendor SDK and reading its result,
 * and the collect QR with its VPA. Each test works by filling views, tapping, and reading the
 * status dialog, snackbar, toast or list. It then checks amounts on the server's account and
 * transaction records where money moves.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aeps.aepslib.AepsActivity;
import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.WebServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.List;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AEPS from the retailer's home: the vendor SDK, the wallet, its ledger and sends, the settlement account, QR collect. */
public class AepsTest extends ScreenTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Status dialogs in these screens use the tag "confirmStatus". The id chooses the success or
     * failure panel.
     */
    private static String status(FragmentActivity activity, int id) {
        return text(activity.getSupportFragmentManager().findFragmentByTag("confirmStatus").requireView(), id);
    }

    private void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        settle();
    }

    @Test
    public void settlementAccountIsVerifiedWithTheBankThenAddedAndShown() {
        signIn("RT10001");
        AepsBankDetails form = launch(AepsBankDetails.class);
        // Bank type position 2 is chosen first. A confirm with no account number is then refused
        // with a snackbar.
        select(form, R.id.bankType, 2);
        click(form, R.id.confirm);
        assertEquals(form.getString(R.string.please_enter_bank_account), snackbar(form));
        type(form, R.id.accountNumber, "50100234567891");
        type(form, R.id.ifscCode, "HDFC0007001");
        type(form, R.id.holderName, "Ravi Sharma");
        click(form, R.id.confirm);
        // The bank check compares the holder name. "Ravi Sharma" is refused and "Ravi Kumar" gets
        // through to the confirm panel with the bank's name.
        assertEquals("Account holder name does not match the bank's records.", status(form, R.id.textview_fails));

        type(form, R.id.holderName, "Ravi Kumar");
        click(form, R.id.confirm);
        assertEquals("HDFC Bank", text(form, R.id.confirm_bankName));
        form.findViewById(R.id.confirm_submit).performClick();
        // Submitting is answered while the form is in the background. The status is read after
        // coming back.
        awayAndBack(form);
        assertEquals(form.getString(R.string.bank_added), status(form, R.id.textview_success));

        AepsBankDetails saved = launch(AepsBankDetails.class);
        assertEquals("APPROVED", text(saved, R.id.list__status));
    }

    @Test
    public void walletMoneyGoesToTheSettlementAccountAndTheLedgerShowsItOnce() {
        State.Account retailer = signIn("RT10001");
        // The settlement account is added through WebServices, which answers "1", so the ledger
        // starts with a registered account and shows the send-to-bank menu item.
        assertEquals("1", new WebServices(app).AEPSSettlementAddBankDetails(retailer.userKey, "1234", "Savings Account",
                "50100234567891", "HDFC0007001", "Ravi Kumar", ""));
        AepsWalletLedgerActivity ledger = launch(AepsWalletLedgerActivity.class);
        advance(500);
        ListView rows = ledger.findViewById(R.id.logListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(((Toolbar) ledger.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.nav_send_to_bank).isVisible());

        shadowOf(ledger).clickMenuItem(R.id.nav_send_to_bank);
        AepsWalletSendMoneyActivity send = launch(AepsWalletSendMoneyActivity.class, nextStarted());
        // The wallet holds 7,007.50, shown with a thousands separator on this screen.
        assertEquals("₹ 7,007.50", text(send, R.id.aepsWalletBalance));
        type(send, R.id.bankAmount, "1000");
        select(send, R.id.channel, 2);
        click(send, R.id.check_bank);
        // On channel 2 a 1000 send costs 1005.90, which is 5.00 more plus 0.90 GST. The wallet
        // drops to 7007.50 - 1005.90 = 6001.60, as the ledger row shows below.
        assertEquals("₹ 0.90", text(send, R.id.confirm_gst));
        assertEquals("₹ 1005.90", text(send, R.id.confirm_deduction));
        click(send, R.id.confirm_bank);
        assertEquals("Transfer Successful", status(send, R.id.textview_success));

        // The ledger behind was told to refresh: the send shows once, above today's credit.
        assertEquals(2, rows.getAdapter().getCount());
        View debit = rows.getAdapter().getView(0, null, rows);
        assertEquals("DEBIT", text(debit, R.id.translog_transType));
        assertEquals("₹ 1005.90", text(debit, R.id.translog_recharge));
        assertEquals("Bal: ₹ 6001.60", text(debit, R.id.translog_walletBalance));
        List<State.Transaction> all = server.state().transactionsUnder(retailer);
        // The newest transaction on the server carries the settlement account number as its
        // number.
        assertEquals("50100234567891", all.get(all.size() - 1).number);
    }

    @Test
    public void tradingTransferMovesWalletMoneyToTheMainBalance() {
        State.Account retailer = signIn("RT10001");
        AepsWalletActivity wallet = launch(AepsWalletActivity.class);
        advance(500);
        // 7007.50 is spelled out in words. Send-to-bank is hidden because this test adds no
        // settlement account.
        assertEquals("Seven Thousand Seven Rupees and Fifty Paise Only", text(wallet, R.id.aepsWalletBalanceInWords));
        assertEquals(View.GONE, wallet.findViewById(R.id.send_to_bank).getVisibility());
        click(wallet, R.id.send_to_trading_balance);
        AepsWalletSendMoneyActivity send = launch(AepsWalletSendMoneyActivity.class, nextStarted());
        type(send, R.id.tradingAmount, "8000");
        click(send, R.id.confirm_trading);
        // 8000 is more than the 7007.50 in the wallet, so it is refused before anything is sent.
        assertEquals("Insufficient AEPS wallet balance.", snackbar(send));
        type(send, R.id.tradingAmount, "500");
        click(send, R.id.confirm_trading);
        assertEquals("Transfer Successful", status(send, R.id.textview_success));
        // Moving 500 raises the main balance from 15000.00 to 15500.00 and lowers the wallet to
        // 6,507.50.
        assertEquals(new BigDecimal("15500.00"), retailer.balance);
        assertEquals("₹ 6,507.50", text(launch(AepsWalletActivity.class), R.id.aepsWalletBalance));
    }

    @Test
    public void cashServiceStartsTheSdkAndShowsWhatItAnswers() {
        signIn("RT10001");
        ChooseBankForBankitAeps choose = launch(ChooseBankForBankitAeps.class);
        click(choose, R.id.iciciBankLayout);
        // Tapping a bank opens the vendor SDK for a result. The extras carry the agent id and
        // which bank vendor to use.
        ShadowActivity.IntentForResult sdk = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals("BK0030001", sdk.intent.getStringExtra("agent_id"));
        assertEquals("ICICI", sdk.intent.getStringExtra("bankVendorType"));
        // The real SDK activity is run with that intent. Its result is then handed back by hand,
        // and here it reports that no fingerprint device is present.
        AepsActivity device = Robolectric.buildActivity(AepsActivity.class, sdk.intent).setup().get();
        shadowOf(choose).receiveResult(sdk.intent, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        assertEquals("Fingerprint device is not available.", toast());

        // An OK result without data is taken as the retailer not being registered. With a
        // "Success" message and data, the fields are parsed into a receipt dialog tagged "payism".
        shadowOf(choose).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent());
        assertEquals("You are not registered for AEPS services.", toast());
        shadowOf(choose).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("message", "Success").putExtra("data",
                "{bankName:'SBI',bankrefrenceNo:'R1',service:'CW',stanNo:'S1',transactionAmount:'500',transactionId:'T1',transactionNO:'N1',uidNo:'XXXX1234'}"));
        settle();
        assertEquals("500", text(((DialogFragment) choose.getSupportFragmentManager().findFragmentByTag("payism")).requireView(), R.id.txnAmount));

        // With the Bankit user id cleared, tapping another bank asks the retailer to log in again
        // instead of starting the SDK.
        new AppManager(app).setBankitUserID("");
        click(choose, R.id.yesBankLayout);
        assertEquals("Please re-login.", snackbar(choose));
    }

    @Test
    public void collectShowsTheRetailersQrAndVpa() {
        signIn("RT10001");
        EcapsCollectActivity collect = launch(EcapsCollectActivity.class);
        // The collect details load after a delay, so time is advanced before reading the name, the
        // VPA and the QR markup.
        advance(1000);
        assertEquals("Ravi Kumar", text(collect, R.id.textView));
        assertEquals("payism.rt10001@icici", text(collect, R.id.textView1));
        assertTrue(shadowOf((WebView) collect.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.startsWith("<div><svg"));

        // RT10002 has no collect VPA, so the screen shows a message in place of the QR.
        signIn("RT10002");
        collect = launch(EcapsCollectActivity.class);
        advance(1000);
        assertEquals("No collect VPA has been issued for this account.", text(collect, R.id.qr_mg));
    }
}
