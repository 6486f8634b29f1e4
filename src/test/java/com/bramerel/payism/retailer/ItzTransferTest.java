package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.WebServices;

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
public class ItzTransferTest extends ScreenTest {

    private static final String SENDER = "9876500105";

    static void dialogClick(FragmentManager fragments, String tag, int id) {
        ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
    }

    static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    /** Registers SENDER with Itz through the server, as ItzCheckRemitterActivity does; its SenderID. */
    private String remitter() {
        AppManager session = new AppManager(app);
        WebServices server = new WebServices(app);
        String id = server.SenderRegistrationRequest(session.getUserKey(), session.getTPin(), SENDER, "Asha", "Verma");
        server.SenderConfirm(session.getUserKey(), session.getTPin(), SENDER, id, Remittances.of(this.server.state()).lastOtp(SENDER));
        return id;
    }

    private String beneficiaries() {
        AppManager session = new AppManager(app);
        return new WebServices(app).GetBeneficiaryList(session.getUserKey(), session.getTPin(), SENDER);
    }

    private void fillForm(Activity form, String mobile) {
        type(form, R.id.mobileNumber, mobile);
        type(form, R.id.firstName, "Mohan");
        type(form, R.id.lastName, "Lal");
        type(form, R.id.account, "30012345678");
    }

    @Test
    public void remitterRegistersWithTheSmsOtpAndOpensTheHub() {
        signIn("RT10001");
        Intent start = new Intent().putExtra("SenderMobile", SENDER).putExtra("service", "SELECT")
                .putExtra("amount", "").putExtra("channel", "IMPS").putExtra("remitterNumberStatus", "");
        ItzCheckRemitterActivity check = launch(ItzCheckRemitterActivity.class, start);
        type(check, R.id.newRemitterFirstName, "As");
        click(check, R.id.button_getOtp);
        assertEquals(check.getString(R.string.Invalid_Remitter_first_name), snackbar(check));
        type(check, R.id.newRemitterFirstName, "Asha");
        type(check, R.id.newRemitterLastName, "Verma");
        click(check, R.id.button_getOtp);
        type(check, R.id.remitterOtp, "000000");
        click(check, R.id.button_submitOtp);
        assertEquals(check.getString(R.string.Unable_to_open_wallet_tryAgain), toast());
        type(check, R.id.remitterOtp, Remittances.of(server.state()).lastOtp(SENDER));
        click(check, R.id.button_submitOtp);

        Intent hub = nextStarted();
        assertEquals(ItzMoneyTransferActivity.class.getName(), hub.getComponent().getClassName());
        Remittances.Remitter remitter = Remittances.of(server.state()).remitter(Remittances.ITZ, SENDER);
        assertTrue(remitter.active);
        assertEquals(remitter.id, hub.getStringExtra("SenderID"));

        check = launch(ItzCheckRemitterActivity.class, start);
        type(check, R.id.newRemitterFirstName, "Asha");
        type(check, R.id.newRemitterLastName, "Verma");
        click(check, R.id.button_getOtp);
        assertEquals(check.getString(R.string.sender_already_registered), snackbar(check));
    }

    @Test
    public void beneficiaryIsAddedByTypedIfscBranchUniversalBankOrFromBankIt() {
        signIn("RT10001");
        Intent sender = new Intent().putExtra("SenderMobile", SENDER).putExtra("SenderID", remitter());

        // Tabbed screen, typed and validated IFSC (its add once read the empty city and branch spinners).
        ItzAddbenefActivity tabs = launch(ItzAddbenefActivity.class, sender);
        fillForm(tabs, "981110001");
        click(tabs, R.id.addBeneficiary);
        assertEquals(tabs.getString(R.string.Invalid_mobile_number), snackbar(tabs));
        fillForm(tabs, "9811100011");
        select(tabs, R.id.banks, 1);
        settle();
        click(tabs, R.id.yesIfsc);
        type(tabs, R.id.ifsc, "SBIN0007002");
        click(tabs, R.id.validateIfsc);
        FragmentManager form = tabs.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        dialogClick(form, "Transfer", R.id.addBeneficiary);
        click(tabs, R.id.addBeneficiary);
        assertTrue(tabs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertTrue(beneficiaries().contains("\"BankName\":\"State Bank of India\",\"MobileNumber\":\"9811100011\""));

        // Single screen, IFSC found by state, city and branch, added with verification.
        ItzAddBeneficiaryActivity single = launch(ItzAddBeneficiaryActivity.class, sender);
        fillForm(single, "9811100012");
        type(single, R.id.account, "40012345678");
        select(single, R.id.banks, 2);
        settle();
        click(single, R.id.noIfsc);
        select(single, R.id.statesSpinner, 2);
        settle();
        select(single, R.id.city, 2);
        settle();
        select(single, R.id.branch, 1);
        settle();
        click(single, R.id.addBeneficiaryWithVerify);
        dialogClick(single.getSupportFragmentManager(), "Beneficiary", R.id.confirm);
        settle();
        assertEquals(single.getString(R.string.beneficiary_added_successfully), toast());
        assertTrue(beneficiaries().contains("\"BankName\":\"HDFC Bank\",\"MobileNumber\":\"9811100012\",\"AccountNumber\":\"40012345678\",\"IsVerified\":\"True\""));

        // A bank of ApiUtils.bank_ifsc_codes needs no IFSC.
        single = launch(ItzAddBeneficiaryActivity.class, sender);
        fillForm(single, "9811100013");
        type(single, R.id.account, "50012345678");
        select(single, R.id.banks, 5);
        settle();
        click(single, R.id.addBeneficiary);
        assertTrue(beneficiaries().contains("\"BankName\":\"Paytm Payments Bank\",\"MobileNumber\":\"9811100013\""));

        // "Other Beneficiaries" tab: the sender's BankIt beneficiary is added to Itz.
        BankItHubs.Beneficiaries.of(server.state()).add(BankItHubs.Beneficiaries.BANKIT, SENDER, "Ravi Shankar", "9811100014",
                "60012345678", "ICIC0007001", "ICICI Bank", "ICIC");
        tabs = launch(ItzAddbenefActivity.class, sender);
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        click(tabs, R.id.transBenef);
        assertTrue(tabs.isFinishing());
        assertTrue(beneficiaries().contains("\"BenefName\":\"Ravi Shankar\",\"BankName\":\"ICICI Bank\""));
    }

    @Test
    public void transferIsDebitedFoundByNumberAndRefundedOnceWithTheOtp() {
        State.Account retailer = signIn("RT10001");
        String senderId = remitter();
        AppManager session = new AppManager(app);
        new WebServices(app).AddBenefStep3(session.getUserKey(), "1234", SENDER, senderId, "Mohan", "Lal", "RBI000000000001",
                "-1", "-1", "-1", "30012345678", "9811100011", "SBIN0007002", "Y", "NO");

        ItzMoneyTransferActivity hub = launch(ItzMoneyTransferActivity.class, new Intent().putExtra("SenderMobile", SENDER)
                .putExtra("SenderID", senderId).putExtra("amount", "").putExtra("channel", "").putExtra("moneyLimit", ""));
        advance(1000);
        assertEquals("Money limit : " + hub.getString(R.string.rs) + " 25000.00", ((TextView) hub.findViewById(R.id.moneyLimit)).getText().toString());
        ListView list = hub.findViewById(R.id.beneficiaryList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ItzTransferMoneyActivity transfer = launch(ItzTransferMoneyActivity.class, nextStarted());
        type(transfer, R.id.amount, "26000");
        click(transfer, R.id.transferButton);
        assertEquals("Amount exceeds the remitter's monthly limit. Limit left: Rs 25000.00", toast());
        type(transfer, R.id.amount, "6000");
        click(transfer, R.id.transferButton);

        ShadowActivity.IntentForResult quote = shadowOf(transfer).getNextStartedActivityForResult();
        ItzTransConfirmActivity confirm = launch(ItzTransConfirmActivity.class, quote.intent);
        assertEquals("60.00", ((TextView) confirm.findViewById(R.id.confirm_serviceCharge)).getText().toString());
        type(confirm, R.id.confirm_tpin, "1111");
        click(confirm, R.id.confirm);
        assertEquals(confirm.getString(R.string.wrong_tpin), snackbar(confirm));
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
        shadowOf(transfer).receiveResult(quote.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        settle();
        DialogFragment status = (DialogFragment) transfer.getSupportFragmentManager().findFragmentByTag("Transaction");
        assertEquals(transfer.getString(R.string.transaction_processed),
                ((TextView) status.getDialog().findViewById(R.id.trans_status)).getText().toString());
        assertEquals("8940.00", State.money(retailer.balance));
        java.util.List<State.Transaction> made = server.state().transactionsUnder(retailer);
        State.Transaction sent = made.get(made.size() - 1);
        assertEquals(SENDER, sent.number);
        assertEquals("MoneyTransfer", sent.type);

        ItzRefundProcess refund = launch(ItzRefundProcess.class, new Intent().putExtra("TransactionResult", "SELECT"));
        type(refund, R.id.dialog_date, new SimpleDateFormat("dd_MM_yyyy").format(new Date()));
        type(refund, R.id.dialog_account, "30012345678");
        type(refund, R.id.dialog_amount, "6000");
        click(refund, R.id.confirm);
        assertEquals(sent.id, ((TextView) refund.findViewById(R.id.translog_transID)).getText().toString());
        type(refund, R.id.otp, "000000");
        click(refund, R.id.submitButton);
        assertEquals("Message : Invalid OTP", ((TextView) refund.findViewById(R.id.response)).getText().toString());
        type(refund, R.id.otp, Remittances.of(server.state()).lastOtp(SENDER));
        click(refund, R.id.submitButton);
        assertEquals("Message : Refund of Rs 6060.00 credited for transaction " + sent.id,
                ((TextView) refund.findViewById(R.id.response)).getText().toString());
        assertEquals("15000.00", State.money(retailer.balance));
        assertEquals("Refunded", sent.status);
        click(refund, R.id.submitButton);
        assertEquals("Message : This transaction is already refunded", ((TextView) refund.findViewById(R.id.response)).getText().toString());
    }
}
