/*
 * Lists the Prime wallet beneficiaries of one sender and opens the transfer screen for a tapped
 * one. The class overrides BeneficiaryHubActivity hooks to call PWGetBeneficiaryList, read each
 * row's code, name, type, account, account type and IFSC, and draw and open it. The row display
 * puts account type and IFSC together in the column that other hubs use for the bank. The transfer
 * screen receives every field read from the row, plus senderMobile, amount and channel from the
 * hub.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.View;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prime wallet (pipe "PRIME" or "REINITIATE") beneficiaries of one sender, from
 * PWGetBeneficiaryList. A tapped row opens PwTransferMoneyActivity; "Add Beneficiary" opens
 * PwAddBeneficiaryActivity and reloads the list when it returns RESULT_OK.
 */
public class PwWalletMoneyTransferActivity extends BeneficiaryHubActivity<PwWalletMoneyTransferActivity.Beneficiary> {
    /**
     * Request code for PwAddBeneficiaryActivity, separate from the Itz (101) and Maxima (102)
     * hubs.
     */
    private static final int ADD_BENEFICIARY = 105;

    public PwWalletMoneyTransferActivity() {
        super(R.layout.activity_wallet_money_transfer, R.layout.wallet_money_transfer_row, false);
    }

    @Override
    protected void setUpHub() {
        // Only the money limit comes from the intent; the sender is known by senderMobile alone.
        ShowSender(getIntent().getStringExtra("moneyLimit"));
        AddBeneficiaryButton(R.id.addBeneficiary, PwAddBeneficiaryActivity.class, ADD_BENEFICIARY);
    }

    @Override
    protected String listCall() {
        return "PWGetBeneficiaryList";
    }

    @Override
    protected String getList(WebServices webServices) {
        // The reply is the raw string the hub parses, with the user key and TPin taken from
        // AppManager.
        return webServices.PWGetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
    }

    /**
     * Reads a row of "[{BeneficiaryCode, BeneficiaryName, BeneficiaryType, AccountNumber,
     * AccountType, IFSC}]".
     */
    @Override
    protected Beneficiary readBeneficiary(JSONObject jsonObject) throws JSONException {
        Beneficiary beneficiary = new Beneficiary();
        // Each getString throws JSONException on a missing key, so every row needs all six fields.
        beneficiary.code = jsonObject.getString("BeneficiaryCode");
        beneficiary.name = jsonObject.getString("BeneficiaryName");
        beneficiary.type = jsonObject.getString("BeneficiaryType");
        beneficiary.account = jsonObject.getString("AccountNumber");
        beneficiary.accountType = jsonObject.getString("AccountType");
        beneficiary.ifsc = jsonObject.getString("IFSC");
        return beneficiary;
    }

    @Override
    protected void showBeneficiary(View row, Beneficiary beneficiary) {
        // Account type and IFSC share the bank column with two spaces between, so "Savings" and
        // "X1" show as "Savings  X1".
        ShowWalletRow(row, beneficiary.name, beneficiary.accountType + "  " + beneficiary.ifsc, beneficiary.account);
    }

    @Override
    protected void openBeneficiary(Beneficiary beneficiary) {
        Intent intent = new Intent(PwWalletMoneyTransferActivity.this, PwTransferMoneyActivity.class);
        intent.putExtra("Name", beneficiary.name);
        intent.putExtra("Type", beneficiary.type);
        intent.putExtra("Code", beneficiary.code);
        intent.putExtra("AccountNumber", beneficiary.account);
        intent.putExtra("AccountType", beneficiary.accountType);
        // The sender's mobile goes under CustomerMobile, the same key the Maxima transfer screen
        // uses.
        intent.putExtra("CustomerMobile", senderMobile);
        intent.putExtra("Ifsc", beneficiary.ifsc);
        intent.putExtra("amount", amount);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * One beneficiary row, with every field kept as the string read from JSON.
     */
    static class Beneficiary {
        String code, name, type, account, accountType, ifsc;
    }
}
