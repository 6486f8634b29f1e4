package com.bramerel.payism.retailer;

import android.app.Activity;
import android.content.Intent;

import com.bramerel.payism.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money transfer through Ultima: remitter, beneficiary verified by OTP, transfer, refund. */
public class UltimaTransferTest extends TransferScreens {

    private String listed() {
        return calls.UltimaGetBeneficiaryList(key, "1234", SENDER);
    }

    @Test
    public void remitterRegisters() {
        signIn("RT10001");
        UltimaCheckRemitterExistActivity check = launch(UltimaCheckRemitterExistActivity.class,
                extras("SenderMobile", SENDER, "service", "ULTIMA", "amount", "", "channel", "IMPS", "remitterNumberStatus", ""));
        type(check, R.id.firstName, "Asha");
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
        calls.UltimaAddNewRemitter(key, "1234", SENDER, "Asha", "Verma", "Female");
        UltimaAddBeneficiary add = launch(UltimaAddBeneficiary.class, extras("SenderMobile", SENDER));
        type(add, R.id.name, "Mohan Lal");
        type(add, R.id.account, "30012345678");
        select(add, R.id.banks, 1);
        click(add, R.id.noIfsc);
        select(add, R.id.states, 1);
        select(add, R.id.city, 1);
        select(add, R.id.branch, 2);
        // BankGetIFSCCode was sent the branch's name instead of its id.
        assertEquals("SBIN0007002", text(add, R.id.ifsc));
        type(add, R.id.confirm_tpin, "1234");
        click(add, R.id.addBeneficiary);
        dialog(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.remitterOtp).setText("12345");
        dialog(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.button_submitOtp).performClick();
        settle();
        assertEquals("Invalid OTP", toast());
        dialog(add.getSupportFragmentManager(), "VerifyOTPBeneficiary", R.id.cancel).performClick();
        assertTrue(listed().contains("\"IfscCode\":\"SBIN0007002\",\"IsVerified\":\"False\""));

        String code = listed().split("\"BeneficiaryCode\":\"")[1].split("\"")[0];
        UltimaVerifyAccountActivity verify = launch(UltimaVerifyAccountActivity.class,
                extras("benefName", "Mohan Lal", "Code", code, "CustomerMobile", SENDER));
        click(verify, R.id.resendOtp);
        type(verify, R.id.remitterOtp, otp());
        click(verify, R.id.button_submitOtp);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(listed().contains("\"IsVerified\":\"True\""));
    }

    @Test
    public void transferIsDebitedAndRefundedWithTheOtp() {
        State.Account retailer = signIn("RT10001");
        calls.UltimaAddNewRemitter(key, "1234", SENDER, "Asha", "Verma", "Female");
        String code = calls.UltimaAddNewBeneficiary(key, "1234", SENDER, "Mohan Lal", "HDFC0007001", "40012345678").split("_SEP_")[0];
        calls.UltimaValidateBenef(key, "1234", SENDER, code, otp());
        Intent row = extras("benefName", "Mohan Lal", "bankName", "HDFC Bank", "Code", code, "AccountNumber", "40012345678",
                "CustomerMobile", SENDER, "Ifsc", "HDFC0007001", "amount", "2000", "channel", "IMPS");
        UltimaTransferMoneyActivity transfer = launch(UltimaTransferMoneyActivity.class, row);
        click(transfer, R.id.transferButton);
        ShadowActivity.IntentForResult quote = shadowOf(transfer).getNextStartedActivityForResult();
        UltimaTransferConfirmActivity confirm = launch(UltimaTransferConfirmActivity.class, quote.intent);
        type(confirm, R.id.confirm_tpin, "1234");
        click(confirm, R.id.confirm);
        shadowOf(transfer).receiveResult(quote.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        settle();
        assertNotNull(transfer.getSupportFragmentManager().findFragmentByTag("Transaction"));
        assertEquals("12980.00", State.money(retailer.balance));

        UltimaRefundProcess refund = launch(UltimaRefundProcess.class, extras("TransactionResult", "ULTIMA"));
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
