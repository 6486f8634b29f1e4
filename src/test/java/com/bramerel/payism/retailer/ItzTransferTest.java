/*
 * Drives the Itz money-transfer screens (service "SELECT") under Robolectric and checks both what
 * the screens show and the records the server keeps. The TransferScreens helpers sign a retailer
 * in, launch activities with extras, type, click and settle. The private helpers here register a
 * remitter straight through the service calls, fill the beneficiary form both add screens share,
 * and look for a JSON fragment in the remitter's beneficiary list. Each test walks one flow in
 * order: remitter registration with the SMS OTP, the ways a beneficiary is added, and a transfer
 * followed by its refund.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.BankItHubs;
import standin.Remittances;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money transfer through Itz (pipe "SELECT"): remitter, beneficiaries, transfer, refund. */
public class ItzTransferTest extends TransferScreens {

    /**
     * Registers SENDER through the service calls instead of the screens and confirms it with the
     * current OTP, so tests that need a remitter start past registration; returns the id the
     * server issued.
     */
    private String remitter() {
        String id = calls.SenderRegistrationRequest(key, "1234", SENDER, "Asha", "Verma");
        calls.SenderConfirm(key, "1234", SENDER, id, otp());
        return id;
    }

    /**
     * The bank is a spinner position; the checks below show position 1 gives State Bank of India
     * and position 2 gives HDFC Bank.
     */
    private void form(Activity form, String mobile, String account, int bank) {
        type(form, R.id.mobileNumber, mobile);
        type(form, R.id.firstName, "Mohan");
        type(form, R.id.lastName, "Lal");
        type(form, R.id.account, account);
        select(form, R.id.banks, bank);
    }

    /**
     * A plain substring match on the raw list reply, so the argument must copy the server's key
     * order and quoting exactly: "\"BankName\":\"HDFC Bank\",\"MobileNumber\"" matches only if
     * those keys are adjacent in that order.
     */
    private boolean listed(String json) {
        return calls.GetBeneficiaryList(key, "1234", SENDER).contains(json);
    }

    @Test
    public void remitterRegistersWithTheSmsOtp() {
        signIn("RT10001");
        Intent start = extras("SenderMobile", SENDER, "service", "SELECT", "amount", "", "channel", "IMPS", "remitterNumberStatus", "");
        ItzCheckRemitterActivity check = launch(ItzCheckRemitterActivity.class, start);
        type(check, R.id.newRemitterFirstName, "As");
        click(check, R.id.button_getOtp);
        assertEquals(check.getString(R.string.Invalid_Remitter_first_name), snackbar(check));
        type(check, R.id.newRemitterFirstName, "Asha");
        type(check, R.id.newRemitterLastName, "Verma");
        click(check, R.id.button_getOtp);
        // A wrong OTP leaves the screen in place with the wallet error; the OTP from otp() then
        // opens the hub.
        type(check, R.id.remitterOtp, "000000");
        click(check, R.id.button_submitOtp);
        assertEquals(check.getString(R.string.Unable_to_open_wallet_tryAgain), toast());
        type(check, R.id.remitterOtp, otp());
        click(check, R.id.button_submitOtp);
        Intent hub = nextStarted();
        assertEquals(ItzMoneyTransferActivity.class.getName(), hub.getComponent().getClassName());
        // The hub must receive the id the server stored for this remitter.
        assertEquals(Remittances.of(server.state()).remitter(Remittances.ITZ, SENDER).id, hub.getStringExtra("SenderID"));
        click(check, R.id.button_getOtp);
        assertEquals(check.getString(R.string.sender_already_registered), snackbar(check));
    }

    @Test
    public void beneficiaryIsAddedByTypedIfscByBranchOrFromBankIt() {
        signIn("RT10001");
        Intent sender = extras("SenderMobile", SENDER, "SenderID", remitter());
        // Typed IFSC: the add read the city and branch spinners, which have no items on this path.
        ItzAddbenefActivity tabs = launch(ItzAddbenefActivity.class, sender);
        form(tabs, "9811100011", "30012345678", 1);
        click(tabs, R.id.yesIfsc);
        type(tabs, R.id.ifsc, "SBIN0007002");
        click(tabs, R.id.validateIfsc);
        // Validating the IFSC shows a dialog in the first tab's child fragment manager, and it is
        // confirmed there before the form's own add button is pressed.
        dialog(tabs.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), "Transfer", R.id.addBeneficiary).performClick();
        click(tabs, R.id.addBeneficiary);
        // A successful add finishes with RESULT_OK, and the stored beneficiary has the bank that
        // the IFSC named.
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertTrue(listed("\"BankName\":\"State Bank of India\",\"MobileNumber\":\"9811100011\""));

        // The single-screen form takes the branch route: the state, city and branch spinners
        // supply the IFSC, and the verified add stores IsVerified as True.
        ItzAddBeneficiaryActivity single = launch(ItzAddBeneficiaryActivity.class, sender);
        form(single, "9811100012", "40012345678", 2);
        click(single, R.id.noIfsc);
        select(single, R.id.statesSpinner, 2);
        select(single, R.id.city, 2);
        select(single, R.id.branch, 1);
        click(single, R.id.addBeneficiaryWithVerify);
        dialog(single.getSupportFragmentManager(), "Beneficiary", R.id.confirm).performClick();
        settle();
        assertTrue(listed("\"BankName\":\"HDFC Bank\",\"MobileNumber\":\"9811100012\",\"AccountNumber\":\"40012345678\",\"IsVerified\":\"True"));

        // Two BankIt beneficiaries are seeded for this sender, one in a bank the app knows and one
        // in a bank it does not, so that both a copyable row and a non-copyable row exist.
        BankItHubs.Beneficiaries.of(server.state()).add(BankItHubs.Beneficiaries.BANKIT, SENDER, "Ravi Shankar", "9811100014",
                "60012345678", "ICIC0007001", "ICICI Bank", "ICIC");
        BankItHubs.Beneficiaries.of(server.state()).add(BankItHubs.Beneficiaries.BANKIT, SENDER, "Sita Ram", "9811100016",
                "80012345678", "ZZZZ0000001", "Unknown Bank", "ZZZZ");
        tabs = launch(ItzAddbenefActivity.class, sender);
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        click(tabs, R.id.transBenef);
        assertTrue(listed("\"BenefName\":\"Ravi Shankar\",\"BankName\":\"ICICI Bank\""));
        // A row view that hid its buttons for the bank the app does not know shows them again for Ravi.
        ListView copies = tabs.findViewById(R.id.bankItBenefListView);
        View unknownBank = copies.getAdapter().getView(1, null, copies);
        assertEquals(View.VISIBLE, unknownBank.findViewById(R.id.not_able_to_add).getVisibility());
        // Passing the unknown-bank row as convertView makes the adapter reuse it for row 0, so
        // each row's button visibility must be set again.
        assertEquals(View.VISIBLE, copies.getAdapter().getView(0, unknownBank, copies).findViewById(R.id.transBenef).getVisibility());
        // Left while a copy is added, the copy is still stored.
        BankItHubs.Beneficiaries.of(server.state()).add(BankItHubs.Beneficiaries.BANKIT, SENDER, "Gita Devi", "9811100017",
                "90012345678", "HDFC0007001", "HDFC Bank", "HDFC");
        tabs = launch(ItzAddbenefActivity.class, sender);
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        copies = tabs.findViewById(R.id.bankItBenefListView);
        // Row 2 is Gita Devi, the third copy seeded. Her copy is started, and the activity is left
        // before the reply settles.
        copies.getAdapter().getView(2, null, copies).findViewById(R.id.transBenef).performClick();
        leave(tabs);
        settle();
        assertTrue(listed("\"BenefName\":\"Gita Devi\""));

        // An IFSC validated for one bank is not sent as validated once another bank's branch is chosen.
        String[] withIfsc = new String[1];
        // Records the WithIfsc flag that the final add sends and returns a fixed reply so the
        // screen can finish.
        server.handle("AddBenefStep3", p -> {
            withIfsc[0] = p.get("WithIfsc");
            return "1_SEP_99";
        });
        tabs = launch(ItzAddbenefActivity.class, sender);
        form(tabs, "9811100015", "70012345678", 1);
        click(tabs, R.id.yesIfsc);
        type(tabs, R.id.ifsc, "SBIN0007002");
        click(tabs, R.id.validateIfsc);
        dialog(tabs.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), "Transfer", R.id.addBeneficiary).performClick();
        // The IFSC was validated for bank 1, but bank 2's branch is chosen afterwards, so the add
        // has to send the IFSC as not validated.
        select(tabs, R.id.banks, 2);
        click(tabs, R.id.noIfsc);
        select(tabs, R.id.statesSpinner, 2);
        select(tabs, R.id.city, 2);
        select(tabs, R.id.branch, 1);
        click(tabs, R.id.addBeneficiary);
        assertEquals("No", withIfsc[0]);

        // Left while an IFSC is validated, the form drops the late reply.
        tabs = launch(ItzAddbenefActivity.class, sender);
        form(tabs, "9811100018", "90012345670", 1);
        click(tabs, R.id.yesIfsc);
        type(tabs, R.id.ifsc, "SBIN0007002");
        // performClick is called directly, so the check is still pending when leave runs. settle
        // then delivers the reply to a screen that has been left, and this section passes as long
        // as nothing throws.
        tabs.findViewById(R.id.validateIfsc).performClick();
        leave(tabs);
        settle();
    }

    @Test
    public void transferIsDebitedAndRefundedOnceWithTheOtp() {
        State.Account retailer = signIn("RT10001");
        String senderId = remitter();
        // The beneficiary is added through the service, so the hub's list has one row when it
        // loads.
        calls.AddBenefStep3(key, "1234", SENDER, senderId, "Mohan", "Lal", "RBI000000000001", "-1", "-1", "-1",
                "30012345678", "9811100011", "SBIN0007002", "Y", "NO");
        ItzMoneyTransferActivity hub = launch(ItzMoneyTransferActivity.class,
                extras("SenderMobile", SENDER, "SenderID", senderId, "amount", "", "channel", "", "moneyLimit", ""));
        advance(1000);
        ListView list = hub.findViewById(R.id.beneficiaryList);
        list.performItemClick(null, 0, 0);
        ItzTransferMoneyActivity transfer = launch(ItzTransferMoneyActivity.class, nextStarted());
        type(transfer, R.id.amount, "26000");
        click(transfer, R.id.transferButton);
        // 26000 is above the 25000 the remitter has left this month, so no quote is made.
        assertEquals("Amount exceeds the remitter's monthly limit. Limit left: Rs 25000.00", toast());
        type(transfer, R.id.amount, "6000");
        click(transfer, R.id.transferButton);
        // The transfer screen asks the confirm screen for a result, and the request intent is kept
        // so that result can be handed back later.
        ShadowActivity.IntentForResult quote = shadowOf(transfer).getNextStartedActivityForResult();
        ItzTransConfirmActivity confirm = launch(ItzTransConfirmActivity.class, quote.intent);
        assertEquals("60.00", text(confirm, R.id.confirm_serviceCharge));
        type(confirm, R.id.confirm_tpin, "1111");
        click(confirm, R.id.confirm);
        assertEquals(confirm.getString(R.string.wrong_tpin), snackbar(confirm));
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
        // The confirm screen's result intent is delivered to the transfer screen by hand, as the
        // framework would do on return.
        shadowOf(transfer).receiveResult(quote.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        settle();
        assertEquals(transfer.getString(R.string.transaction_processed),
                dialog(transfer.getSupportFragmentManager(), "Transaction", R.id.trans_status).getText().toString());
        // From 15000, the 6000 sent plus the 60.00 charge leaves 8940.00.
        assertEquals("8940.00", State.money(retailer.balance));
        State.Transaction sent = lastTransaction(retailer);
        assertEquals(SENDER, sent.number);

        // The refund screen finds the transaction by today's date in dd_MM_yyyy form, the account
        // and the amount, and the id it shows must be the transfer just made.
        ItzRefundProcess refund = launch(ItzRefundProcess.class, extras("TransactionResult", "SELECT"));
        type(refund, R.id.dialog_date, new SimpleDateFormat("dd_MM_yyyy").format(new Date()));
        type(refund, R.id.dialog_account, "30012345678");
        type(refund, R.id.dialog_amount, "6000");
        click(refund, R.id.confirm);
        assertEquals(sent.id, text(refund, R.id.translog_transID));
        type(refund, R.id.otp, otp());
        click(refund, R.id.submitButton);
        // The refund returns both the 6000 and the 60.00 charge, taking 8940.00 back to 15000.00.
        assertEquals("15000.00", State.money(retailer.balance));
        // A second submit is turned away as already refunded, so the balance is credited once.
        click(refund, R.id.submitButton);
        assertEquals("Message : This transaction is already refunded", text(refund, R.id.response));
    }
}
