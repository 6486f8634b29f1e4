package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.AppManager;
import com.bramerel.payism.R;
import com.bramerel.payism.ScreenTest;
import com.bramerel.payism.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Remittances;
import standin.State;

import static com.bramerel.payism.retailer.ItzTransferTest.dialogClick;
import static com.bramerel.payism.retailer.ItzTransferTest.select;
import static com.bramerel.payism.retailer.ItzTransferTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money transfer through Ultima: remitter, beneficiary verified by OTP, transfer, refund. */
public class UltimaTransferTest extends ScreenTest {

    private static final String SENDER = "9876500107";
    private AppManager session;
    private WebServices calls;

    @Before
    public void callsInOrder() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        session = new AppManager(app);
        calls = new WebServices(app);
    }

    private String otp() {
        return Remittances.of(server.state()).lastOtp(SENDER);
    }

    private String listed() {
        return calls.UltimaGetBeneficiaryList(session.getUserKey(), "1234", SENDER);
    }

    @Test
    public void remitterRegisters() {
        signIn("RT10001");
        Intent start = new Intent().putExtra("SenderMobile", SENDER).putExtra("service", "ULTIMA")
                .putExtra("amount", "").putExtra("channel", "IMPS").putExtra("remitterNumberStatus", "");
        UltimaCheckRemitterExistActivity check = launch(UltimaCheckRemitterExistActivity.class, start);
        type(check, R.id.firstName, "Asha");
        type(check, R.id.lastName, "Ve");
        click(check, R.id.addRemitter);
        assertEquals("Invalid Remitter Last Name", snackbar(check));
        type(check, R.id.lastName, "Verma");
        click(check, R.id.addRemitter);
        assertEquals(UltimaMoneyTransferActivity.class.getName(), nextStartedName());
        click(check, R.id.addRemitter);
        assertEquals("Remitter already registered", snackbar(check));
    }

    @Test
    public void beneficiaryFoundByBranchIsVerifiedWithTheOtpLater() {
        signIn("RT10001");
        calls.UltimaAddNewRemitter(session.getUserKey(), "1234", SENDER, "Asha", "Verma", "Female");
        UltimaAddBeneficiary add = launch(UltimaAddBeneficiary.class, new Intent().putExtra("SenderMobile", SENDER));
        type(add, R.id.name, "Mohan Lal");
        type(add, R.id.account, "30012345678");
        select(add, R.id.banks, 1);
        settle();
        click(add, R.id.noIfsc);
        select(add, R.id.states, 1);
        settle();
        select(add, R.id.city, 1);
        settle();
        select(add, R.id.branch, 2);
        settle();
        // BankGetIFSCCode was sent the branch's name instead of its id.
        assertEquals("SBIN0007002", text(add, R.id.ifsc));
        type(add, R.id.confirm_tpin, "1111");
        click(add, R.id.addBeneficiary);
        assertEquals("Invalid T-Pin!", snackbar(add));
        type(add, R.id.confirm_tpin, "1234");
        click(add, R.id.addBeneficiary);
        DialogFragment otpDialog = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("VerifyOTPBeneficiary");
        ((TextView) otpDialog.getDialog().findViewById(R.id.remitterOtp)).setText("12345");
        dialogClick(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.button_submitOtp);
        settle();
        assertEquals("Invalid OTP", toast());
        dialogClick(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.cancel);
        assertTrue(listed().contains("\"AccountNumber\":\"30012345678\",\"IfscCode\":\"SBIN0007002\",\"IsVerified\":\"False\""));

        String code = listed().split("\"BeneficiaryCode\":\"")[1].split("\"")[0];
        UltimaVerifyAccountActivity verify = launch(UltimaVerifyAccountActivity.class, new Intent().putExtra("benefName", "Mohan Lal")
                .putExtra("Code", code).putExtra("CustomerMobile", SENDER));
        click(verify, R.id.resendOtp);
        type(verify, R.id.remitterOtp, otp());
        click(verify, R.id.button_submitOtp);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(listed().contains("\"IsVerified\":\"True\""));
    }

    @Test
    public void transferIsDebitedAndRefundedWithTheOtp() {
        State.Account retailer = signIn("RT10001");
        calls.UltimaAddNewRemitter(session.getUserKey(), "1234", SENDER, "Asha", "Verma", "Female");
        String code = calls.UltimaAddNewBeneficiary(session.getUserKey(), "1234", SENDER, "Mohan Lal", "HDFC0007001",
                "40012345678").split("_SEP_")[0];
        calls.UltimaValidateBenef(session.getUserKey(), "1234", SENDER, code, otp());
        UltimaTransferMoneyActivity transfer = launch(UltimaTransferMoneyActivity.class, new Intent().putExtra("benefName", "Mohan Lal")
                .putExtra("bankName", "HDFC Bank").putExtra("Code", code).putExtra("AccountNumber", "40012345678")
                .putExtra("CustomerMobile", SENDER).putExtra("Ifsc", "HDFC0007001").putExtra("amount", "2000").putExtra("channel", "IMPS"));
        click(transfer, R.id.transferButton);
        ShadowActivity.IntentForResult quote = shadowOf(transfer).getNextStartedActivityForResult();
        UltimaTransferConfirmActivity confirm = launch(UltimaTransferConfirmActivity.class, quote.intent);
        assertEquals("2020.00", text(confirm, R.id.confirm_deduction));
        type(confirm, R.id.confirm_tpin, "1111");
        click(confirm, R.id.confirm);
        assertEquals("Wrong Tpin", snackbar(confirm));
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
        shadowOf(transfer).receiveResult(quote.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        settle();
        assertNotNull(transfer.getSupportFragmentManager().findFragmentByTag("Transaction"));
        assertEquals("12980.00", State.money(retailer.balance));

        UltimaRefundProcess refund = launch(UltimaRefundProcess.class, new Intent().putExtra("TransactionResult", "ULTIMA"));
        type(refund, R.id.dialog_date, new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        type(refund, R.id.dialog_account, "40012345678");
        type(refund, R.id.dialog_amount, "2000");
        click(refund, R.id.confirm);
        type(refund, R.id.otp, otp());
        click(refund, R.id.submitButton);
        assertEquals("Message : Refund process successfully done.", text(refund, R.id.response));
        assertEquals("15000.00", State.money(retailer.balance));
    }
}
