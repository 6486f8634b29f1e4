/*
 * Drives the IMPS remittance screens end to end against the server state: registering the sender,
 * adding and OTP-verifying a beneficiary, deleting one, transferring money, refunding it and
 * looking up a transaction's status. Setup is mostly done through direct WebServices calls with
 * the signed-in key, while the steps under test go through launched activities, dialogs found by
 * fragment tag and results handed back with receiveResult. OTPs are never guessed; each one is
 * read from the server state just before it is typed, so any resend must come before that read.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.bramerel.payism.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money transfer through Ultima: remitter, beneficiary verified by OTP, transfer, refund. */
public class UltimaTransferTest extends TransferScreens {

    /**
     * Raw beneficiary list reply for SENDER, checked with plain substring or equality tests rather
     * than parsed.
     */
    private String listed() {
        return calls.UltimaGetBeneficiaryList(key, "1234", SENDER);
    }

    /** Registers SENDER with Ultima and gives it Mohan Lal, not yet verified; returns his code. */
    private String mohan() {
        calls.UltimaAddNewRemitter(key, "1234", SENDER, "Asha", "Verma", "Female");
        // The add reply carries the beneficiary code before the first _SEP_ separator; only that
        // part is kept.
        return calls.UltimaAddNewBeneficiary(key, "1234", SENDER, "Mohan Lal", "HDFC0007001", "40012345678").split("_SEP_")[0];
    }

    /** Mohan Lal, verified with the OTP sent to SENDER; returns his code. */
    private String verifiedMohan() {
        String code = mohan();
        // otp() returns the latest OTP for SENDER, so it is read only after the add call that
        // precedes it.
        calls.UltimaValidateBenef(key, "1234", SENDER, code, otp());
        return code;
    }

    /** The Ultima hub of SENDER, reached from the retailer's home through the money-transfer entry. */
    private UltimaMoneyTransferActivity hub() {
        // The path runs through the home tile and the pipe screen with IMPS, and the assertion
        // checks that the pipe screen routes SENDER to this hub rather than to another screen.
        click(launch(RetailerMainActivity.class), R.id.tile_moneyTransfer);
        PipeTransferActivity pipe = launch(PipeTransferActivity.class, nextStarted());
        type(pipe, R.id.remitterMobileNumber, SENDER);
        type(pipe, R.id.remitterAmount, "1000");
        click(pipe, R.id.button_IMPS);
        Intent next = nextStarted();
        assertEquals(UltimaMoneyTransferActivity.class.getName(), next.getComponent().getClassName());
        UltimaMoneyTransferActivity hub = launch(UltimaMoneyTransferActivity.class, next);
        // advance gives the hub's delayed beneficiary load time to run, so callers can read the
        // list at once.
        advance(1000);
        return hub;
    }

    @Test
    public void remitterRegisters() {
        signIn("RT10001");
        UltimaCheckRemitterExistActivity check = launch(UltimaCheckRemitterExistActivity.class,
                extras("SenderMobile", SENDER, "service", "ULTIMA", "amount", "", "channel", "IMPS", "remitterNumberStatus", ""));
        type(check, R.id.firstName, "Asha");
        // A two-letter last name is refused with a snackbar; the full name then lets the screen
        // start the hub.
        type(check, R.id.lastName, "Ve");
        click(check, R.id.addRemitter);
        assertEquals("Invalid Remitter Last Name", snackbar(check));
        type(check, R.id.lastName, "Verma");
        click(check, R.id.addRemitter);
        assertEquals(UltimaMoneyTransferActivity.class.getName(), nextStartedName());
    }

    @Test
    public void beneficiaryFoundByBranchIsVerifiedWithTheOtpLater() {
        signIn("RT10001");
        // Only the remitter is created directly; the beneficiary is added through the screen under
        // test.
        calls.UltimaAddNewRemitter(key, "1234", SENDER, "Asha", "Verma", "Female");
        UltimaAddBeneficiary add = launch(UltimaAddBeneficiary.class, extras("SenderMobile", SENDER));
        type(add, R.id.name, "Mohan Lal");
        type(add, R.id.account, "30012345678");
        select(add, R.id.banks, 1);
        // Ticking noIfsc switches to finding the branch by state, city and branch spinners; select
        // settles each time so the next spinner's list is loaded before it is chosen.
        click(add, R.id.noIfsc);
        select(add, R.id.states, 1);
        select(add, R.id.city, 1);
        select(add, R.id.branch, 2);
        // BankGetIFSCCode was sent the branch's name instead of its id.
        assertEquals("SBIN0007002", text(add, R.id.ifsc));
        type(add, R.id.confirm_tpin, "1234");
        click(add, R.id.addBeneficiary);
        // A wrong OTP is submitted first; the screen must report it, and after cancel the
        // beneficiary stays listed as unverified.
        dialog(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.remitterOtp).setText("12345");
        dialog(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.button_submitOtp).performClick();
        settle();
        assertEquals("Invalid OTP", toast());
        dialog(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.cancel).performClick();
        assertTrue(listed().contains("\"IfscCode\":\"SBIN0007002\",\"IsVerified\":\"False\""));

        UltimaMoneyTransferActivity hub = hub();
        ListView list = hub.findViewById(R.id.beneficiaryList);
        FragmentManager fragments = hub.getSupportFragmentManager();
        // Position 0 is the unverified beneficiary, so tapping it offers verification instead of a
        // transfer.
        list.performItemClick(null, 0, 0);
        settle();
        dialog(fragments, "VerifyBeneficiary", R.id.cancel).performClick();
        settle();
        assertNull(fragments.findFragmentByTag("VerifyBeneficiary"));
        // Cancelling must close the dialog without starting any screen.
        assertNull(shadowOf(hub).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        settle();
        dialog(fragments, "VerifyBeneficiary", R.id.confirm).performClick();
        // Confirming starts the account verification screen for a result, with the bank name
        // looked up from the branch's IFSC.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals("State Bank of India", started.intent.getStringExtra("bankName"));
        UltimaVerifyAccountActivity verify = launch(UltimaVerifyAccountActivity.class, started.intent);
        // Resend is clicked before otp() is read, so the typed value is the newest OTP for SENDER.
        click(verify, R.id.resendOtp);
        type(verify, R.id.remitterOtp, otp());
        click(verify, R.id.button_submitOtp);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(listed().contains("\"IsVerified\":\"True\""));
        // The hub reloads, and the now verified row opens the transfer screen.
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, null);
        advance(1000);
        list.performItemClick(null, 0, 0);
        assertEquals(UltimaTransferMoneyActivity.class.getName(), nextStartedName());

        // A reply whose second row lacks its keys still lists the row read before it.
        server.handle("UltimaGetBeneficiaryList", p -> "100[{\"BeneficiaryCode\":\"B9\",\"BenefName\":\"Ravi\",\"BankName\":\"HDFC Bank\","
                + "\"AccountNumber\":\"1\",\"IfscCode\":\"HDFC0007001\",\"IsVerified\":\"True\"},{\"BenefName\":\"Sita\"}]");
        // A fresh hub is entered so that the overridden reply is the one loaded into its list.
        assertEquals(1, ((ListView) hub().findViewById(R.id.beneficiaryList)).getCount());
    }

    @Test
    public void transferIsDebitedAndRefundedWithTheOtp() {
        State.Account retailer = signIn("RT10001");
        // The beneficiary is verified directly, so the transfer screen can be opened straight from
        // a hand-built row intent.
        String code = verifiedMohan();
        Intent row = extras("benefName", "Mohan Lal", "bankName", "HDFC Bank", "Code", code, "AccountNumber", "40012345678",
                "CustomerMobile", SENDER, "Ifsc", "HDFC0007001", "amount", "2000", "channel", "IMPS");
        UltimaTransferMoneyActivity transfer = launch(UltimaTransferMoneyActivity.class, row);
        // The transfer screen starts the confirm screen for a result; its result intent is passed
        // back by hand, and settle lets the transfer call finish.
        click(transfer, R.id.transferButton);
        ShadowActivity.IntentForResult quote = shadowOf(transfer).getNextStartedActivityForResult();
        UltimaTransferConfirmActivity confirm = launch(UltimaTransferConfirmActivity.class, quote.intent);
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
        shadowOf(transfer).receiveResult(quote.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        settle();
        assertNotNull(transfer.getSupportFragmentManager().findFragmentByTag("Transaction"));
        // The balance ends at 12980.00 here and at 15000.00 after the refund, so the refund raises
        // it by 2020.00, which is 20.00 more than the amount sent.
        assertEquals("12980.00", State.money(retailer.balance));

        UltimaRefundProcess refund = launch(UltimaRefundProcess.class, extras("TransactionResult", "ULTIMA"));
        // The refund form is given today's date as dd/MM/yyyy, with the same account and amount as
        // the transfer.
        type(refund, R.id.dialog_date, new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        type(refund, R.id.dialog_account, "40012345678");
        type(refund, R.id.dialog_amount, "2000");
        click(refund, R.id.confirm);
        type(refund, R.id.otp, otp());
        click(refund, R.id.submitButton);
        assertEquals("Message : Refund process successfully done.", text(refund, R.id.response));
        assertEquals("15000.00", State.money(retailer.balance));
    }

    @Test
    public void hubChecksTheStatusOfATransactionAndOfAnUnknownNumber() {
        State.Account retailer = signIn("RT10001");
        String code = verifiedMohan();
        // The transaction is made directly so the status lookup has one to find; lastTransaction
        // later supplies its id.
        calls.UltimaTransferMoney(key, "1234", code, "Mohan Lal", "40012345678", "HDFC0007001", "IMPS", SENDER, "2000", "1234");
        UltimaMoneyTransferActivity hub = hub();
        shadowOf(hub).clickMenuItem(R.id.nav_checkTransStatus);
        settle();
        FragmentManager fragments = hub.getSupportFragmentManager();
        // The second number matches no transaction, so the same dialog sequence also takes the
        // failure path.
        String[] numbers = {lastTransaction(retailer).id, "7654321"};
        // The success layout shows its text in dialog_messages and closes with Done, the failure
        // layout in dialog_message and closes with OK.
        int[] messages = {R.id.dialog_messages, R.id.dialog_message};
        int[] closes = {R.id.done, R.id.ok};
        // Each shown message is appended with a trailing |, so both outcomes are checked by one
        // regular expression.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            dialog(fragments, "CheckTransStatus", R.id.transNumber).setText(numbers[i]);
            dialog(fragments, "CheckTransStatus", R.id.confirm_tpin).setText("1234");
            // The CheckTransStatus dialog is refilled and resubmitted on each pass; settle lets
            // the lookup reply open TransStatus.
            dialog(fragments, "CheckTransStatus", R.id.button_submit).performClick();
            settle();
            shown.append(dialog(fragments, "TransStatus", messages[i]).getText()).append('|');
            // Closing TransStatus returns to CheckTransStatus, ready for the next number.
            dialog(fragments, "TransStatus", closes[i]).performClick();
            settle();
        }
        // The success text's time part is matched by .*; the collected text doubles as the
        // assertion message, so a failure shows what appeared.
        assertTrue(shown.toString(), shown.toString().matches("Success: Rs 2000.00 to Mohan Lal \\(account 40012345678\\)"
                + " by IMPS on .*\\|Transaction 7654321 not found\\|"));
    }

    @Test
    public void beneficiaryIsDeletedFromTheHubWithTheSendersOtpAfterAWrongOne() {
        signIn("RT10001");
        // An unverified beneficiary is enough for deletion; its verification OTP is never used.
        mohan();
        UltimaMoneyTransferActivity hub = hub();
        ListView list = hub.findViewById(R.id.beneficiaryList);
        // The long-click listener is called directly with a null view on position 0, the only row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the confirmation's positive button opens the DeleteBeneficiary dialog.
        settle();
        FragmentManager fragments = hub.getSupportFragmentManager();
        // 000000 is refused first; resend then issues a new OTP, which otp() reads.
        dialog(fragments, "DeleteBeneficiary", R.id.remitterOtp).setText("000000");
        dialog(fragments, "DeleteBeneficiary", R.id.button_submitOtp).performClick();
        settle();
        assertEquals("Invalid OTP", toast());
        dialog(fragments, "DeleteBeneficiary", R.id.resendOtp).performClick();
        settle();
        assertEquals("OTP sent successfully!", toast());
        dialog(fragments, "DeleteBeneficiary", R.id.remitterOtp).setText(otp());
        dialog(fragments, "DeleteBeneficiary", R.id.button_submitOtp).performClick();
        settle();
        assertNull(fragments.findFragmentByTag("DeleteBeneficiary"));
        // advance lets the hub reload after the dialog closes, so the screen's list and the
        // server's reply both come back empty.
        advance(1000);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("100[]", listed());
    }
}
