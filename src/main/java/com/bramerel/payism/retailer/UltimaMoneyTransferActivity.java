package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.View;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ultima (pipe "ULTIMA") beneficiaries of one sender, from UltimaGetBeneficiaryList. A tapped
 * verified row opens UltimaTransferMoneyActivity, an unverified one UltimaVerifyAccountActivity;
 * "Add Beneficiary" opens UltimaAddBeneficiary. The list reloads when either returns RESULT_OK.
 */
public class UltimaMoneyTransferActivity extends BeneficiaryHubActivity<UltimaMoneyTransferActivity.Beneficiary> {
    private static final int ADD_BENEFICIARY = 103;
    private static final int VERIFY_BENEFICIARY = 104;

    public UltimaMoneyTransferActivity() {
        super(R.layout.activity_wallet_money_transfer, R.layout.wallet_money_transfer_row, false);
    }

    @Override
    protected void setUpHub() {
        ShowSender(getIntent().getStringExtra("moneyLimit"));
        AddBeneficiaryButton(R.id.addBeneficiary, UltimaAddBeneficiary.class, ADD_BENEFICIARY);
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
        Intent intent;
        if (beneficiary.verified) {
            intent = new Intent(UltimaMoneyTransferActivity.this, UltimaTransferMoneyActivity.class);
            intent.putExtra("amount", amount);
            intent.putExtra("channel", channel);
        } else {
            intent = new Intent(UltimaMoneyTransferActivity.this, UltimaVerifyAccountActivity.class);
        }
        intent.putExtra("benefName", beneficiary.name);
        intent.putExtra("bankName", beneficiary.bank);
        intent.putExtra("Code", beneficiary.code);
        intent.putExtra("AccountNumber", beneficiary.account);
        intent.putExtra("CustomerMobile", senderMobile);
        intent.putExtra("Ifsc", beneficiary.ifsc);
        if (beneficiary.verified) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, VERIFY_BENEFICIARY);
        }
    }

    static class Beneficiary {
        String code, name, bank, account, ifsc;
        boolean verified;
    }
}
