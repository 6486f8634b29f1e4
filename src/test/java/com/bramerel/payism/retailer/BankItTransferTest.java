/*
 * Drives the retailer's money-transfer screens against the in-process server, each test signing in
 * as RT10001 and then either walking from home tiles or launching a screen directly with the
 * extras it reads. Shared helpers do the repeated steps: start checks that the last started intent
 * targets the expected screen before launching it, pick selects a spinner item by its text, and
 * stored reads the newest beneficiary the server holds for a provider and sender. register and
 * confirm repeat the wrong-then-right name, OTP and TPin sequences. Balance checks work back from
 * 15000 on the account, less each amount sent and its charge.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.BankItHubs.Beneficiaries;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Money transfer through the pipe router, BankIt, the new DMR (BankIt + Eko) and the channel chooser. */
public class BankItTransferTest extends ScreenTest {

    /** A new remitter: its last digit routes it to BankIt. */
    private static final String NEW = "9812345670";
    /** The seeded remitter, registered with BankIt, the new DMR and Eko. */
    private static final String RAMESH = "9876543210";

    /**
     * Reads the intent the previous action started and fails unless it names exactly this activity
     * class, then launches that class with the same intent so its extras reach the screen; a null
     * from nextStarted throws on getComponent before the assertion runs.
     */
    private <T extends Activity> T start(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /**
     * Selects the spinner position whose item equals the text. With no match nothing is selected
     * and the spinner keeps its current item; with duplicates the last match wins, since the loop
     * does not stop. Non-string items never match, because String.equals is used.
     */
    private void pick(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        settle();
    }

    /**
     * Returns the last entry in the server's list for this provider and sender, which the tests
     * treat as the one just added; an empty list makes list.get(-1) throw
     * IndexOutOfBoundsException.
     */
    private Beneficiaries.Beneficiary stored(String provider, String sender) {
        List<Beneficiaries.Beneficiary> list = Beneficiaries.of(server.state()).list(provider, sender);
        return list.get(list.size() - 1);
    }

    /** Stores Mohan Lal as a beneficiary of RAMESH with this provider. */
    private void mohan(String provider) {
        Beneficiaries.of(server.state()).add(provider, RAMESH, "Mohan Lal", "9811100011", "3001234567",
                "HDFC0007001", "HDFC Bank", "HDFC");
    }

    /** Opens the "Other Beneficiaries" tab and adds the first row of this list. */
    private void copyFirst(Activity add, int list) {
        ((ViewPager) add.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        ListView rows = add.findViewById(list);
        // Builds the first row's view straight from the adapter instead of the laid-out list and
        // clicks its transBenef control, so the tab's list must hold at least one row.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.transBenef).performClick();
        settle();
    }

    /**
     * Finds the dialog fragment that this host's child fragment manager holds under the tag and
     * looks the id up in its view. A missing tag gives null and the call throws, and requireView
     * throws if the dialog has no view yet.
     */
    private View inDialog(Fragment host, String tag, int id) {
        return ((DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag)).requireView().findViewById(id);
    }

    /** Adds Ravi Kumar at this bank as an Eko beneficiary on the Eko add screen, with account verification. */
    private EkoAddbenefActivity addEko(EkoAddbenefActivity add, String bank) {
        // The fields are filled before the bank is picked and verify is pressed; the beneficiary
        // is only sent once the confirm button in the AddBeneficiary dialog is clicked. That
        // dialog is a child of the activity's first fragment.
        type(add, R.id.mobileNumber, "9811122233");
        type(add, R.id.name, "Ravi Kumar");
        type(add, R.id.account, "123456789012");
        pick(add, R.id.banks, bank);
        click(add, R.id.addBeneficiaryWithVerify);
        inDialog(add.getSupportFragmentManager().getFragments().get(0), "AddBeneficiary", R.id.confirm).performClick();
        settle();
        return add;
    }

    /** Registers NEW, first with a short name and a wrong OTP. */
    private void register(Activity screen, State.Account a) {
        // The first attempt with a two-letter name must be refused, so the retry with the full
        // name is the one that reaches the OTP step.
        type(screen, R.id.firstName, "Ab");
        click(screen, R.id.addRemitter);
        assertTrue(snackbar(screen).startsWith("Invalid"));
        type(screen, R.id.firstName, "Asha Rani");
        click(screen, R.id.addRemitter);
        // A wrong OTP must be refused first. The right one is then read from the server's record
        // of the last OTP for the signed-in account's user key, which is why the account is passed
        // in.
        type(screen, R.id.remitterOtp, "00000");
        click(screen, R.id.button_submitOtp);
        assertEquals("Invalid OTP", snackbar(screen));
        type(screen, R.id.remitterOtp, server.state().lastOtp(a.userKey));
        click(screen, R.id.button_submitOtp);
        assertEquals(screen.getString(R.string.textRemitter_addedsucess), toast());
    }

    /** Confirms the quote with the TPin, first a wrong one. */
    private void confirm() {
        // The quote screen must be the next activity started. The wrong TPin must raise the
        // wrong-TPin snackbar after a second of simulated time before 1234, the account's TPin, is
        // typed and confirmed.
        BankItTransferConfirmActivity confirm = start(BankItTransferConfirmActivity.class);
        type(confirm, R.id.confirm_tpin, "1111");
        advance(1000);
        assertEquals(confirm.getString(R.string.wrong_tpin), snackbar(confirm));
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
    }

    @Test
    public void pipeRegistersANewRemitterWithTheSmsOtpAndOpensTheHub() {
        State.Account a = signIn("RT10001");
        click(launch(RetailerMainActivity.class), R.id.tile_moneyTransfer);
        PipeTransferActivity pipe = start(PipeTransferActivity.class);
        type(pipe, R.id.remitterMobileNumber, NEW);
        // The amount is checked before the remitter is looked up, so this click with no amount
        // must stop at the snackbar.
        click(pipe, R.id.button_IMPS);
        assertEquals(pipe.getString(R.string.enter_amount), snackbar(pipe));
        type(pipe, R.id.remitterAmount, "6000");
        click(pipe, R.id.button_IMPS);
        // With 6000 typed, the unregistered mobile leads to the BankIt check screen, where NEW is
        // registered; the hub opened afterwards must still carry the typed amount.
        register(start(BankItCheckRemitterExistActivity.class), a);
        assertEquals("6000", start(BankItMoneyTransferActivity.class).getIntent().getStringExtra("amount"));

        // NEW is registered now, so NEFT skips the check screen: start finds the hub as the very
        // next activity, with the remitter's 25000.00 limit passed along.
        pipe = launch(PipeTransferActivity.class);
        type(pipe, R.id.remitterMobileNumber, NEW);
        type(pipe, R.id.remitterAmount, "1000");
        click(pipe, R.id.button_NEFT);
        assertEquals("25000.00", start(BankItMoneyTransferActivity.class).getIntent().getStringExtra("moneyLimit"));
    }

    @Test
    public void bankItBeneficiaryFromTheBranchLookupThenSentWithQuoteAndTPin() {
        State.Account a = signIn("RT10001");
        BankItMoneyTransferActivity hub = launch(BankItMoneyTransferActivity.class, new Intent()
                .putExtra("SenderMobile", RAMESH).putExtra("amount", "6000").putExtra("channel", "IMPS"));
        click(hub, R.id.addBeneficiary);
        BankItAddbenefActivity add = start(BankItAddbenefActivity.class);
        pick(add, R.id.banks, "State Bank of India");
        // Choosing No IFSC lets state, city and branch be picked in turn, and the Karol Bagh
        // branch of State Bank of India must fill in its IFSC.
        click(add, R.id.noIfsc);
        pick(add, R.id.states, "Delhi");
        pick(add, R.id.city, "New Delhi");
        pick(add, R.id.branch, "Karol Bagh");
        assertEquals("SBIN0007002", ((TextView) add.findViewById(R.id.ifsc)).getText().toString());
        type(add, R.id.name, "Ravi Kumar");
        type(add, R.id.benefMobile, "9811122233");
        type(add, R.id.account, "123456789012");
        // The wrong TPin 9999 must be refused before anything is stored. With 1234 the screen
        // finishes, and the server's newest BankIt beneficiary of RAMESH carries the looked-up
        // IFSC.
        type(add, R.id.confirm_tpin, "9999");
        click(add, R.id.addBeneficiary);
        assertEquals(add.getString(R.string.Invalid_TPin), snackbar(add));
        type(add, R.id.confirm_tpin, "1234");
        click(add, R.id.addBeneficiary);
        assertTrue(add.isFinishing());
        assertEquals("SBIN0007002", stored(Beneficiaries.BANKIT, RAMESH).ifsc);

        // The hub is relaunched with its own intent so its list is loaded again, and a second of
        // simulated time passes before the first row is read.
        hub = launch(BankItMoneyTransferActivity.class, hub.getIntent());
        advance(1000);
        ListView list = hub.findViewById(R.id.beneficiaryList);
        // performItemClick gets a fresh row view from the adapter, and position 0 must be the new
        // beneficiary for the transfer screen to open with it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(start(BankItTransferMoneyActivity.class), R.id.transferButton);
        confirm();
        // 6000 goes in parts of 5000 and 1000, each with 1% charge, at least 10.
        assertEquals(new BigDecimal("8940.00"), a.balance.setScale(2));
        // The second transaction recorded under the retailer must carry the remitter's mobile.
        assertEquals(RAMESH, server.state().transactionsUnder(a).get(1).number);
    }

    @Test
    public void bankItAddChecksTheFormAndValidatesATypedIfsc() {
        signIn("RT10001");
        BankItAddbenefActivity add = launch(BankItAddbenefActivity.class, new Intent().putExtra("SenderMobile", RAMESH));
        // Validation runs in order: the name first, then the beneficiary mobile (one starting with
        // 1 is refused), then a typed IFSC against the chosen bank.
        click(add, R.id.addBeneficiary);
        assertEquals(add.getString(R.string.name), snackbar(add));
        type(add, R.id.name, "Ravi Kumar");
        type(add, R.id.benefMobile, "1234567890");
        click(add, R.id.addBeneficiary);
        assertEquals(add.getString(R.string.Invalid_mobile_number), snackbar(add));
        pick(add, R.id.banks, "HDFC Bank");
        click(add, R.id.yesIfsc);
        type(add, R.id.ifsc, "SBIN0007001");
        // An SBI code under HDFC Bank is rejected by toast. An HDFC code opens the Transfer dialog
        // showing its branch name.
        click(add, R.id.validateIfsc);
        assertEquals("IFSC SBIN0007001 is not a branch of HDFC Bank", toast());
        type(add, R.id.ifsc, "HDFC0007001");
        click(add, R.id.validateIfsc);
        // The Transfer dialog is a child of the activity's first fragment. After its add button is
        // pressed, the form's own add button must still be visible.
        Fragment form = add.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Kasturba Gandhi Marg", ((TextView) inDialog(form, "Transfer", R.id.confirm_branch)).getText().toString());
        inDialog(form, "Transfer", R.id.addBeneficiary).performClick();
        settle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.addBeneficiary).getVisibility());
    }

    @Test
    public void ekoBeneficiaryAddedInTheAppIsCopiedToBankItAndListedOnItsHub() {
        signIn("RT10001");
        // The beneficiary is first added through the Eko screen, so the server holds it under EKO
        // with AXIS BANK's IFSC.
        addEko(launch(EkoAddbenefActivity.class, new Intent().putExtra("SenderMobile", RAMESH)), "AXIS BANK");
        assertEquals("UTIB0000004", stored(Beneficiaries.EKO, RAMESH).ifsc);

        BankItMoneyTransferActivity hub = launch(BankItMoneyTransferActivity.class, new Intent()
                .putExtra("SenderMobile", RAMESH).putExtra("amount", "6000").putExtra("channel", "IMPS"));
        click(hub, R.id.addBeneficiary);
        // The first Eko row is copied from the BankIt add screen's second tab. The relaunched hub
        // must list it with the same name and IFSC, which shows the copy keeps the Eko IFSC.
        copyFirst(start(BankItAddbenefActivity.class), R.id.EkoBenefListView);
        hub = launch(BankItMoneyTransferActivity.class, hub.getIntent());
        advance(1000);
        ListView list = hub.findViewById(R.id.beneficiaryList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.benef_name)).getText().toString());
        assertEquals("UTIB0000004", ((TextView) row.findViewById(R.id.benef_ifsc)).getText().toString());
    }

    @Test
    public void newDmrRemitterRegistersAndItsSenderScreenGetsNameAndLimits() {
        State.Account a = signIn("RT10001");
        click(launch(RetailerMainActivity.class), R.id.tile_remittance);
        MoneyRemittanceActivity lookup = start(MoneyRemittanceActivity.class);
        // A mobile starting with 5 is refused as soon as it is typed; no button is pressed, only
        // settle runs.
        type(lookup, R.id.remitterMobileNumber, "5812345670");
        settle();
        assertEquals(lookup.getString(R.string.number_begin_with), snackbar(lookup));
        // Typing NEW, unknown to the server, opens the remittance check screen where it is
        // registered.
        type(lookup, R.id.remitterMobileNumber, NEW);
        settle();
        register(start(BankItCheckRemittanceExistActivity.class), a);
        // The sender screen must receive the registered name, the 25000.00 limit for both BankIt
        // and Eko, and Eko status 1.
        Intent sender = start(BankItEkoDMRActivity.class).getIntent();
        assertEquals("Asha Rani", sender.getStringExtra("remitterName"));
        assertEquals("25000.00", sender.getStringExtra("bankItMoneyLimit"));
        assertEquals("1", sender.getStringExtra("ekoRemitterStatus"));
        assertEquals("25000.00", sender.getStringExtra("ekoLimit"));
    }

    @Test
    public void newDmrBeneficiaryIsAddedAndSentWithinTheMonthlyLimit() {
        State.Account a = signIn("RT10001");
        NewDMRBankItAddBeneficiary add = launch(NewDMRBankItAddBeneficiary.class, new Intent().putExtra("SenderMobile", RAMESH));
        // Picking this bank fills its IFSC without any branch lookup.
        pick(add, R.id.banks, "Paytm Payments Bank");
        assertEquals("PYTM0123456", ((TextView) add.findViewById(R.id.ifsc)).getText().toString());
        type(add, R.id.name, "Ravi Kumar");
        // The account field takes a ten-digit mobile here.
        type(add, R.id.account, "9811122233");
        type(add, R.id.confirm_tpin, "9999");
        click(add, R.id.addBeneficiary);
        assertEquals(add.getString(R.string.Invalid_TPin), snackbar(add));
        type(add, R.id.confirm_tpin, "1234");
        click(add, R.id.addBeneficiary);
        assertTrue(add.isFinishing());
        Beneficiaries.Beneficiary b = stored(Beneficiaries.BANKIT_NEW, RAMESH);

        // The transfer screen is launched with the stored beneficiary's fields as its extras,
        // marked as a BANKIT request.
        BankItEkoTransferMoneyActivity transfer = launch(BankItEkoTransferMoneyActivity.class, new Intent()
                .putExtra("benefName", b.name).putExtra("bankName", b.bankName).putExtra("Code", b.code)
                .putExtra("AccountNumber", b.account).putExtra("CustomerMobile", RAMESH).putExtra("remitterMobile", RAMESH)
                .putExtra("transferRequestFrom", "BANKIT").putExtra("Ifsc", b.ifsc));
        // 30000 is over the 25000.00 monthly limit, so IMPS is refused with the amount left. Time
        // is advanced around each step so they run a second apart.
        type(transfer, R.id.amount, "30000");
        advance(1000);
        click(transfer, R.id.button_IMPS);
        assertEquals("Amount is over the remitter's monthly limit: 25000.00 left", snackbar(transfer));
        advance(1000);
        type(transfer, R.id.amount, "2000");
        click(transfer, R.id.button_IMPS);
        confirm();
        // 2000 plus its 20 charge leaves 15000 - 2020 = 12980.
        assertEquals(new BigDecimal("12980.00"), a.balance.setScale(2));
    }

    @Test
    public void ekoBeneficiaryIsAddedWithVerificationOrCopiedFromBankIt() {
        signIn("RT10001");
        // Added with verification at State Bank of India, the beneficiary must be confirmed by
        // toast and stored with the typed account.
        EkoAddbenefActivity add = addEko(launch(EkoAddbenefActivity.class, new Intent().putExtra("SenderMobile", RAMESH)), "STATE BANK OF INDIA");
        assertEquals(add.getString(R.string.beneficiary_added_successfully), toast());
        assertEquals("123456789012", stored(Beneficiaries.EKO, RAMESH).account);

        // Mohan Lal is put on the server as RAMESH's BankIt beneficiary, so the Eko screen's
        // BankIt tab has a row to copy; afterwards he is the newest Eko beneficiary.
        mohan(Beneficiaries.BANKIT);
        copyFirst(launch(EkoAddbenefActivity.class, add.getIntent()), R.id.bankItBenefListView);
        assertEquals("Mohan Lal", stored(Beneficiaries.EKO, RAMESH).name);

        // Left while a copy is refused, the screen drops the late reply.
        server.handle("EkoAddOtherDMRBeneficiary", p -> "COMMERROR");
        // The tab switch and row click are written out instead of using copyFirst, because leave
        // must come after the click and before the settle that would deliver the reply.
        add = launch(EkoAddbenefActivity.class, add.getIntent());
        ((ViewPager) add.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        ListView rows = add.findViewById(R.id.bankItBenefListView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.transBenef).performClick();
        leave(add);
        // No assertion follows; the test passes when settling after leave raises nothing.
        settle();
    }

    @Test
    public void channelChooserOpensTheCheckScreensWithTheTypedMobile() {
        signIn("RT10001");
        click(launch(RetailerMainActivity.class), R.id.tile_dmrChannel);
        ChooseChannelActivity chooser = start(ChooseChannelActivity.class);
        // Ultima with no mobile typed is refused with the begin-with snackbar.
        click(chooser, R.id.layout_ultima);
        assertEquals(chooser.getString(R.string.number_begin_with), snackbar(chooser));
        type(chooser, R.id.remitterMobileNumber, NEW);
        // Maxima with NEW typed must open the Maxima check screen with NEW as SenderMobile.
        click(chooser, R.id.layout_maxima);
        assertEquals(NEW, start(MaximaCheckRemitterActivity.class).getIntent().getStringExtra("SenderMobile"));
        // Nano is clicked on a freshly launched chooser with nothing typed, and its check screen
        // must still be the next one started.
        click(launch(ChooseChannelActivity.class), R.id.layout_nano);
        start(NanoCheckRemitterActivity.class);
    }

    @Test
    public void oldEkoBeneficiariesShowForTheMobileTypedInTheDialog() {
        signIn("RT10001");
        // A single Eko beneficiary is stored for RAMESH, so the old-beneficiary list must show
        // exactly one row.
        mohan(Beneficiaries.EKO);
        PipeTransferActivity pipe = launch(PipeTransferActivity.class);
        click(pipe, R.id.ViewBeneficiary);
        // The mobile is set directly on the dialog found under the tag bingo, and its Maxima view
        // button opens the list screen.
        View dialog = ((DialogFragment) pipe.getSupportFragmentManager().findFragmentByTag("bingo")).requireView();
        ((TextView) dialog.findViewById(R.id.dialog_mobile)).setText(RAMESH);
        dialog.findViewById(R.id.maxima_view_benef).performClick();
        ViewOldBeneficiaryActivity old = start(ViewOldBeneficiaryActivity.class);
        advance(1000);
        assertEquals(1, ((ListView) old.findViewById(R.id.beneficiaryList)).getCount());
    }

    @Test
    public void failedTransferIsRefundedOnceWithTheRemittersOtp() {
        State.Account a = signIn("RT10001");
        // The beneficiary is created on the server, and the transfer screen is launched with its
        // fields, skipping the hub.
        Beneficiaries.Beneficiary b = Beneficiaries.of(server.state()).add(Beneficiaries.BANKIT, RAMESH, "Ravi Kumar",
                "9811122233", "123456789", "PUNB0007001", "Punjab National Bank", "PUNB");
        BankItTransferMoneyActivity transfer = launch(BankItTransferMoneyActivity.class, new Intent()
                .putExtra("benefName", b.name).putExtra("bankName", b.bankName).putExtra("Code", b.code)
                .putExtra("AccountNumber", b.account).putExtra("CustomerMobile", RAMESH).putExtra("Ifsc", b.ifsc)
                .putExtra("amount", "1000").putExtra("channel", "IMPS").putExtra("remitterMobile", RAMESH)
                .putExtra("transferRequestFrom", "BANKIT"));
        advance(1000);
        click(transfer, R.id.transferButton);
        confirm();
        // 1000 plus the minimum 10 charge leaves 15000 - 1010 = 13990.
        assertEquals(new BigDecimal("13990.00"), a.balance.setScale(2));
        PipeTransferActivity pipe = launch(PipeTransferActivity.class);
        // Checking the status of the first transaction under the account must point the retailer
        // to BankIt Refund.
        pipe.OnCheckStatusListener(server.state().transactionsUnder(a).get(0).id);
        settle();
        assertTrue(snackbar(pipe).endsWith("refund it from BankIt Refund"));

        click(launch(RetailerMainActivity.class), R.id.tile_bankItRefund);
        // The intent started by the refund tile is kept and reused to launch the refund screen
        // once for each attempt.
        Intent search = nextStarted();
        StringBuilder replies = new StringBuilder();
        // There are three attempts: a wrong OTP, then the right OTP twice. The first shows status
        // Failure and no response, the second refunds with the success message, and the third sees
        // status Refunded and no response, so the money comes back only once.
        for (String otp : new String[]{"00000", null, null}) {
            BankItRefundProcess refund = launch(BankItRefundProcess.class, search);
            // Today's date in dd/MM/yyyy, with the account and amount of the transfer, identifies
            // the failed transaction.
            type(refund, R.id.dialog_date, new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            type(refund, R.id.dialog_account, "123456789");
            type(refund, R.id.dialog_amount, "1000");
            click(refund, R.id.confirm);
            replies.append(((TextView) refund.findViewById(R.id.translog_status)).getText()).append(' ');
            // A null entry means the server's last OTP for the account is typed.
            type(refund, R.id.otp, otp == null ? server.state().lastOtp(a.userKey) : otp);
            click(refund, R.id.submitButton);
            replies.append(((TextView) refund.findViewById(R.id.response)).getText()).append('|');
            // Only a wrong OTP must leave the submit button on screen.
            if (otp != null) {
                assertEquals("Invalid OTP", snackbar(refund));
                assertTrue(refund.findViewById(R.id.submitButton).isShown());
            }
        }
        assertEquals("Failure |Failure Message : Refund process successfully done.|Refunded |", replies.toString());
        // The one refund returns the full 1010, amount and charge, so the balance is back at
        // 15000.
        assertEquals(new BigDecimal("15000.00"), a.balance.setScale(2));
    }

    @Test
    public void senderNotWithEkoRegistersWithEkoByOtpThenGetsAnEkoBeneficiary() {
        String sunita = "9123456780";
        State.Account a = signIn("RT10001");
        click(launch(RetailerMainActivity.class), R.id.tile_remittance);
        type(start(MoneyRemittanceActivity.class), R.id.remitterMobileNumber, sunita);
        settle();
        BankItEkoDMRActivity hub = start(BankItEkoDMRActivity.class);
        // Sunita has no Eko registration yet, so the hub hides the Eko add button.
        assertEquals(View.GONE, hub.findViewById(R.id.addEkoBeneficiary).getVisibility());
        // Register opens the EkoSender dialog. A wrong OTP is refused by toast and the dialog
        // stays open; the server's last OTP then closes it.
        click(hub, R.id.registerEko);
        View dialog = ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("EkoSender")).requireView();
        ((TextView) dialog.findViewById(R.id.remitterOtp)).setText("00000");
        dialog.findViewById(R.id.button_submitOtp).performClick();
        settle();
        assertEquals("Invalid OTP", toast());
        ((TextView) dialog.findViewById(R.id.remitterOtp)).setText(server.state().lastOtp(a.userKey));
        dialog.findViewById(R.id.button_submitOtp).performClick();
        settle();
        assertEquals(null, hub.getSupportFragmentManager().findFragmentByTag("EkoSender"));
        // After registration the hub shows the 25000.00 Eko limit and the add button.
        assertEquals(hub.getString(R.string.rupoee) + " 25000.00", ((TextView) hub.findViewById(R.id.ekoLimit)).getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.addEkoBeneficiary).getVisibility());

        click(hub, R.id.addEkoBeneficiary);
        // addEko gets the Eko add screen that the hub's button started.
        addEko(start(EkoAddbenefActivity.class), "STATE BANK OF INDIA");
        assertEquals("Ravi Kumar", stored(Beneficiaries.EKO, sunita).name);
        // Looking Sunita up again must now pass Eko status 1 to the hub.
        type(launch(MoneyRemittanceActivity.class), R.id.remitterMobileNumber, sunita);
        settle();
        assertEquals("1", start(BankItEkoDMRActivity.class).getIntent().getStringExtra("ekoRemitterStatus"));
    }
}
