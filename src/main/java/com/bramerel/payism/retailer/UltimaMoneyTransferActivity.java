package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ultima (pipe "ULTIMA") beneficiaries of one sender, from UltimaGetBeneficiaryList. A tapped
 * verified row opens UltimaTransferMoneyActivity; an unverified one asks for confirmation
 * (UltimaVerifyBeneficiary), whose Confirm opens UltimaVerifyAccountActivity;
 * "Add Beneficiary" opens UltimaAddBeneficiary. The list reloads when either returns RESULT_OK.
 * The menu's "Transaction Status" asks the status of a transaction (CheckTransStatusDialog, then
 * TransResponseStatusDialog); a long press on a row and a "Yes" delete the beneficiary with an OTP
 * sent to the sender (VerifyDeleteBeneficiary).
 */
public class UltimaMoneyTransferActivity extends BeneficiaryHubActivity<UltimaMoneyTransferActivity.Beneficiary>
        implements CheckTransStatusDialog.CheckTransactionStatus, VerifyDeleteBeneficiary.DeleteBenefListener,
        UltimaVerifyBeneficiary.AddBeneficiaryWithVerify {
    private static final int ADD_BENEFICIARY = 103;
    private static final int VERIFY_BENEFICIARY = 104;

    public UltimaMoneyTransferActivity() {
        super(R.layout.activity_wallet_money_transfer, R.layout.wallet_money_transfer_row, false);
    }

    @Override
    protected void setUpHub() {
        ShowSender(getIntent().getStringExtra("moneyLimit"));
        AddBeneficiaryButton(R.id.addBeneficiary, UltimaAddBeneficiary.class, ADD_BENEFICIARY);
        beneficiaryListView.setOnItemLongClickListener((parent, view, position, id) -> {
            String code = beneficiaryArrayList.get(position).code;
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setMessage("Are you sure, You wanted to delete this beneficiary")
                    .setPositiveButton("Yes", (dialog, which) -> SendDeleteOtp(code, false))
                    .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                    .show();
            // The long press is consumed, so the row's tap does not also open the transfer screen.
            return true;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ultima_money_transfer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_checkTransStatus) {
            ShowDialog(new CheckTransStatusDialog(), "CheckTransStatus");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The status dialog stays open; the reply shows in TransResponseStatusDialog above it. */
    @Override
    public void onCheckTransStatus(String tpin, String transNumber) {
        CallServer("UltimaCheckTransStatus", webServices -> webServices.UltimaCheckTransStatus(
                appManager.getUserKey(), tpin, transNumber), result -> {
            if (ShownAsFailure(result)) {
                return;
            }
            ShowDialog(new TransResponseStatusDialog(), "TransStatus", "ResponseResult", result);
        });
    }

    /** Sends the sender an OTP for the beneficiary, then opens the delete dialog (or, on resend, says so). */
    private void SendDeleteOtp(String benefCode, boolean resend) {
        CallServer("UltimaResendBenefOTP", webServices -> webServices.UltimaResendBenefOTP(
                appManager.getUserKey(), appManager.getTPin(), senderMobile, benefCode), result -> {
            if (ShownAsFailure(result)) {
                return;
            }
            if (!result.equals("1")) {
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            } else if (resend) {
                Toast.makeText(this, "OTP sent successfully!", Toast.LENGTH_SHORT).show();
            } else {
                ShowDialog(new VerifyDeleteBeneficiary(), "DeleteBeneficiary", "benefID", benefCode, "mobile", senderMobile);
            }
        });
    }

    @Override
    public void onResendOTPListener(String benefCode) {
        SendDeleteOtp(benefCode, true);
    }

    /** "1": the dialog closes and the list reloads; any other reply is shown and the dialog stays. */
    @Override
    public void onDeleteVerifyBenefListener(String otp, String benefCode) {
        CallServer("UltimaDeleteBeneficiary", webServices -> webServices.UltimaDeleteBeneficiary(
                appManager.getUserKey(), appManager.getTPin(), senderMobile, benefCode, otp), result -> {
            if (ShownAsFailure(result)) {
                return;
            }
            if (result.equals("1")) {
                ((DialogFragment) getSupportFragmentManager().findFragmentByTag("DeleteBeneficiary")).dismiss();
                Toast.makeText(this, "Beneficiary deleted", Toast.LENGTH_SHORT).show();
                RefreshListView();
            } else {
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected String listCall() {
        return "UltimaGetBeneficiaryList";
    }

    @Override
    protected String getList(WebServices webServices) {
        return webServices.UltimaGetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
    }

    /**
     * Reads a row of "[{BeneficiaryCode, BenefName, BankName, AccountNumber, IfscCode,
     * IsVerified}]"; IsVerified "True" marks a beneficiary whose OTP was confirmed.
     */
    @Override
    protected Beneficiary readBeneficiary(JSONObject jsonObject) throws JSONException {
        Beneficiary beneficiary = new Beneficiary();
        beneficiary.code = jsonObject.getString("BeneficiaryCode");
        beneficiary.name = jsonObject.getString("BenefName");
        beneficiary.bank = jsonObject.getString("BankName");
        beneficiary.account = jsonObject.getString("AccountNumber");
        beneficiary.ifsc = jsonObject.getString("IfscCode");
        beneficiary.verified = jsonObject.getString("IsVerified").equals("True");
        return beneficiary;
    }

    @Override
    protected void showBeneficiary(View row, Beneficiary beneficiary) {
        ShowWalletRow(row, beneficiary.name, beneficiary.bank + "  " + beneficiary.ifsc, beneficiary.account);
        row.findViewById(R.id.benef_status).setVisibility(beneficiary.verified ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void openBeneficiary(Beneficiary beneficiary) {
        if (!beneficiary.verified) {
            ShowDialog(new UltimaVerifyBeneficiary(), "VerifyBeneficiary", "beneficiaryName", beneficiary.name,
                    "remitterNo", senderMobile, "beneficiaryCode", beneficiary.code, "ifsc", beneficiary.ifsc,
                    "accountNumber", beneficiary.account);
            return;
        }
        Intent intent = BeneficiaryIntent(UltimaTransferMoneyActivity.class, senderMobile, beneficiary.code,
                beneficiary.name, beneficiary.account, beneficiary.ifsc, beneficiary.bank);
        intent.putExtra("amount", amount);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /** Confirmed in UltimaVerifyBeneficiary: the OTP screen of that beneficiary, with the bank of its row. */
    @Override
    public void onVerifyBenef(String remiterno, String beneficiaryCode, String name, String accnumber, String ifsc) {
        String bank = null;
        for (Beneficiary beneficiary : beneficiaryArrayList) {
            if (beneficiary.code.equals(beneficiaryCode)) {
                bank = beneficiary.bank;
            }
        }
        startActivityForResult(BeneficiaryIntent(UltimaVerifyAccountActivity.class, remiterno, beneficiaryCode,
                name, accnumber, ifsc, bank), VERIFY_BENEFICIARY);
    }

    private Intent BeneficiaryIntent(Class<?> screen, String mobile, String code, String name, String account,
                                     String ifsc, String bank) {
        Intent intent = new Intent(UltimaMoneyTransferActivity.this, screen);
        intent.putExtra("benefName", name);
        intent.putExtra("bankName", bank);
        intent.putExtra("Code", code);
        intent.putExtra("AccountNumber", account);
        intent.putExtra("CustomerMobile", mobile);
        intent.putExtra("Ifsc", ifsc);
        return intent;
    }

    static class Beneficiary {
        String code, name, bank, account, ifsc;
        boolean verified;
    }
}
