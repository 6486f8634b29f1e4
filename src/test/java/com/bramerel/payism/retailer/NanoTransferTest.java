/*
 * Tests the Nano wallet, beneficiary and transfer screens for SENDER. Their dialogs are framework
 * DialogFragments, reached through getFragmentManager and read with frame. wallet() opens the
 * wallet straight through the service calls, passing CreateWalletNano's reply to VerifyOTPNano
 * with the current OTP, so the hub and transfer tests start with a wallet in place. Tests check
 * screen text, the hub's list, the retailer balance, and whether a dialog is back after rotate.
 */
package com.bramerel.payism.retailer;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bramerel.payism.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Money transfer through Nano: wallet with OTP, beneficiaries, transfer. */
public class NanoTransferTest extends TransferScreens {

    private void wallet() {
        calls.VerifyOTPNano(key, "1234", SENDER, calls.CreateWalletNano(key, "1234", SENDER, "Asha Verma"), otp());
    }

    /** A view of the framework dialog fragment with this tag. */
    private TextView frame(Activity activity, String tag, int id) {
        // Reads through getDialog, so this works only while the tagged fragment's dialog exists.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    @Test
    public void walletIsOpenedWithTheSmsOtp() {
        signIn("RT10001");
        NanoCheckRemitterActivity check = launch(NanoCheckRemitterActivity.class);
        type(check, R.id.remitterMobileNumber, SENDER);
        // Lets the screen react to the typed mobile before the name is entered.
        settle();
        type(check, R.id.newRemitterName, "As");
        click(check, R.id.button_getOtp);
        assertEquals(check.getString(R.string.Invalid_Remitter_name), snackbar(check));
        type(check, R.id.newRemitterName, "Asha Verma");
        click(check, R.id.button_getOtp);
        type(check, R.id.remitterOtp, "000000");
        click(check, R.id.button_submitOtp);
        // A wrong OTP shows the invalid OTP hint; the right one starts the next screen with the
        // mobile as "Mobile".
        assertEquals(check.getString(R.string.hint_invalidotp), snackbar(check));
        type(check, R.id.remitterOtp, otp());
        click(check, R.id.button_submitOtp);
        assertEquals(SENDER, nextStarted().getStringExtra("Mobile"));
    }

    @Test
    public void beneficiaryIsAddedListedAndDeleted() {
        signIn("RT10001");
        wallet();
        NanoMoneyTransferActivity hub = launch(NanoMoneyTransferActivity.class, extras("Mobile", SENDER));
        advance(1000);
        // The add dialog opens from the hub's menu and is filled through frame.
        shadowOf(hub).clickMenuItem(R.id.nav_addBeneficiary);
        settle();
        frame(hub, "Beneficiary", R.id.name).setText("Mohan Lal");
        frame(hub, "Beneficiary", R.id.account).setText("50012345678");
        frame(hub, "Beneficiary", R.id.ifsc).setText("PUNB0007001");
        frame(hub, "Beneficiary", R.id.addBeneficiary).performClick();
        settle();
        advance(1000);
        ListView list = hub.findViewById(R.id.beneficiaryList);
        assertEquals(1, list.getAdapter().getCount());
        // "Yes" to delete only showed "deleted": the beneficiary stayed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        advance(1000);
        // The toast names the beneficiary, and once the list reloads it has no rows.
        assertEquals("Mohan Lal deleted", toast());
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(hub).clickMenuItem(R.id.nav_addBeneficiary);
        settle();
        // After rotating, the recreated hub does not bring back the add dialog that was just
        // opened.
        assertNull(rotate(hub).getFragmentManager().findFragmentByTag("Beneficiary"));
    }

    @Test
    public void transferIsQuotedConfirmedWithTheTPinAndDebited() {
        State.Account retailer = signIn("RT10001");
        wallet();
        // AddbenefNano's reply is split on _SEP_, and its first part becomes the Code extra for
        // the transfer screen.
        String code = calls.AddbenefNano(key, "1234", SENDER, "Mohan Lal", "50012345678", "Savings", "PUNB0007001").split("_SEP_")[0];
        NanoTransferMoneyActivity transfer = launch(NanoTransferMoneyActivity.class, extras("Name", "Mohan Lal", "Type", "Bank Account",
                "Code", code, "AccountNumber", "50012345678", "AccountType", "Savings", "Ifsc", "PUNB0007001", "CustomerMobile", SENDER));
        type(transfer, R.id.amount, "5");
        click(transfer, R.id.transferButton);
        // 5 is refused as an amount; 500 is then quoted.
        assertEquals(transfer.getString(R.string.Invalid_amount), snackbar(transfer));
        type(transfer, R.id.amount, "500");
        click(transfer, R.id.transferButton);
        // The deduction is the 500 plus a 10.00 charge.
        assertEquals("510.00", frame(transfer, "Transfer", R.id.confirm_deduction).getText().toString());
        frame(transfer, "Transfer", R.id.confirm_tpin).setText("1234");
        frame(transfer, "Transfer", R.id.confirm).performClick();
        awayAndBack(transfer);
        // The result dialog, tagged "bingo", is read after awayAndBack, so it must still be
        // showing when the screen returns; its dialog_mobile field holds the account number.
        assertEquals("Success!", frame(transfer, "bingo", R.id.dialog_messages).getText().toString());
        assertEquals("50012345678", frame(transfer, "bingo", R.id.dialog_mobile).getText().toString());
        // 15000 less the 510.00 deducted is 14490.00, and the newest transaction carries the
        // sender's mobile.
        assertEquals("14490.00", State.money(retailer.balance));
        assertEquals(SENDER, lastTransaction(retailer).number);
        // Rotating does not bring back the result dialog.
        assertNull(rotate(transfer).getFragmentManager().findFragmentByTag("bingo"));
    }
}
