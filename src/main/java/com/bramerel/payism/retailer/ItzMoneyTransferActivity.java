/*
 * Lists the Itz beneficiaries registered to one sender and hands a tapped one to the transfer
 * screen. The class overrides hooks of BeneficiaryHubActivity for the list service call, reading
 * each JSON row, drawing a row and opening a beneficiary. The sender ID and money limit arrive as
 * intent extras. When either is missing, they are taken from the first beneficiary row, and the
 * sender ID then travels on to both the add screen and the transfer screen.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.View;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Itz (pipe "SELECT") beneficiaries of one sender, from GetBeneficiaryList. A tapped row opens
 * ItzTransferMoneyActivity; "Add Beneficiary" opens ItzAddbenefActivity and reloads the list when
 * it returns RESULT_OK.
 */
public class ItzMoneyTransferActivity extends BeneficiaryHubActivity<ItzMoneyTransferActivity.Beneficiary> {
    /**
     * Request code for the add screen; each hub uses its own value (101 here, 102 for Maxima, 105
     * for Prime).
     */
    private static final int ADD_BENEFICIARY = 101;
    /**
     * Both come from the launching intent and may be null or empty until onBeneficiariesShown
     * fills them from the list.
     */
    private String senderID, moneyLimit;

    public ItzMoneyTransferActivity() {
        super(R.layout.activity_wallet_money_transfer, R.layout.wallet_money_transfer_row, false);
    }

    @Override
    protected void setUpHub() {
        senderID = getIntent().getStringExtra("SenderID");
        moneyLimit = getIntent().getStringExtra("moneyLimit");
        ShowSender(moneyLimit);
        AddBeneficiaryButton(R.id.addBeneficiary, ItzAddbenefActivity.class, ADD_BENEFICIARY);
    }

    @Override
    protected Intent addIntent(Class<?> addScreen) {
        // The add screen receives whatever senderID holds now. That may be the caller's value or
        // the one copied from the first listed row.
        return super.addIntent(addScreen).putExtra("SenderID", senderID);
    }

    @Override
    protected String listCall() {
        return "GetBeneficiaryList";
    }

    @Override
    protected String getList(WebServices webServices) {
        // senderMobile and appManager are inherited from the hub; the reply is the raw service
        // string that the base class parses.
        return webServices.GetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
    }

    @Override
    protected void showNoList(String result) {
        beneficiaryListView.setVisibility(View.GONE);
        ShowSnackBar("Add Beneficiary");
    }

    /**
     * Reads a row of "[{IMPSLimit, SenderID, SenderName, BenefID, BenefName, BankName,
     * MobileNumber, AccountNumber, ...}]".
     */
    @Override
    protected Beneficiary readBeneficiary(JSONObject jsonObject) throws JSONException {
        Beneficiary beneficiary = new Beneficiary();
        // getString throws JSONException when a key is absent, so a row without IMPSLimit, for
        // example, fails this whole read.
        beneficiary.impsLimit = jsonObject.getString("IMPSLimit");
        beneficiary.senderID = jsonObject.getString("SenderID");
        beneficiary.senderName = jsonObject.getString("SenderName");
        beneficiary.id = jsonObject.getString("BenefID");
        beneficiary.name = jsonObject.getString("BenefName");
        beneficiary.bank = jsonObject.getString("BankName");
        beneficiary.mobile = jsonObject.getString("MobileNumber");
        beneficiary.account = jsonObject.getString("AccountNumber");
        return beneficiary;
    }

    @Override
    protected void onBeneficiariesShown() {
        // The caller's SenderID and limit when it gave them, else the ones the list names.
        if (senderID == null || senderID.length() == 0) {
            // Example: if the intent carried no SenderID and row 0 has SenderID "S7", senderID
            // becomes "S7" for later add and transfer intents.
            senderID = beneficiaryArrayList.get(0).senderID;
        }
        if (moneyLimit == null || moneyLimit.length() == 0) {
            // The caller's limit was already shown by ShowSender in setUpHub, so the list's
            // IMPSLimit is shown only when that was empty.
            ShowLimit(beneficiaryArrayList.get(0).impsLimit);
        }
    }

    @Override
    protected void showBeneficiary(View row, Beneficiary beneficiary) {
        ShowWalletRow(row, beneficiary.name, beneficiary.bank, beneficiary.account);
    }

    @Override
    protected void openBeneficiary(Beneficiary beneficiary) {
        Intent intent = new Intent(ItzMoneyTransferActivity.this, ItzTransferMoneyActivity.class);
        intent.putExtra("Name", beneficiary.name);
        intent.putExtra("Mobile", beneficiary.mobile);
        intent.putExtra("Account", beneficiary.account);
        intent.putExtra("Bank", beneficiary.bank);
        intent.putExtra("BeneficiaryId", beneficiary.id);
        // senderMobile comes from the hub, while SenderName is taken from the row rather than from
        // the intent.
        intent.putExtra("SenderMobile", senderMobile);
        intent.putExtra("SenderID", senderID);
        intent.putExtra("SenderName", beneficiary.senderName);
        intent.putExtra("amount", amount);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * Holds one row's fields as the strings read from JSON, with no conversion.
     */
    static class Beneficiary {
        String impsLimit, senderID, senderName, id, name, bank, mobile, account;
    }
}
