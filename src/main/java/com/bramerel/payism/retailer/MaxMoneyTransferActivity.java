/*
 * Lists the Maxima beneficiaries of one sender and opens the transfer screen for a tapped one. The
 * class overrides BeneficiaryHubActivity hooks to make the GetRecepients call, turn the reply into
 * JSON rows and read, draw and open each beneficiary. The reply is nested: the row array sits two
 * levels down, under data and recipient_list. This hub keeps no sender ID of its own; the sender
 * is identified downstream only by senderMobile, sent as CustomerMobile.
 */
package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.View;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maxima (pipe "MAXIMA", Eko-style calls) beneficiaries of one sender, from GetRecepients. A tapped
 * row opens MaxTransferMoneyActivity; "Add Beneficiary" opens MaxAddBeneficiaryActivity and reloads
 * the list when it returns RESULT_OK.
 */
public class MaxMoneyTransferActivity extends BeneficiaryHubActivity<MaxMoneyTransferActivity.Beneficiary> {
    /**
     * Request code for MaxAddBeneficiaryActivity, distinct from the Itz (101) and Prime (105)
     * hubs.
     */
    private static final int ADD_BENEFICIARY = 102;

    public MaxMoneyTransferActivity() {
        super(R.layout.activity_wallet_money_transfer, R.layout.wallet_money_transfer_row, false);
    }

    @Override
    protected void setUpHub() {
        // Only the money limit is read from the intent; unlike the Itz hub, no SenderID is kept.
        ShowSender(getIntent().getStringExtra("moneyLimit"));
        AddBeneficiaryButton(R.id.addBeneficiary, MaxAddBeneficiaryActivity.class, ADD_BENEFICIARY);
    }

    @Override
    protected String listCall() {
        return "GetRecepients";
    }

    @Override
    protected String getList(WebServices webServices) {
        return webServices.GetRecepients(appManager.getUserKey(), appManager.getTPin(), senderMobile);
    }

    /** "-1": the sender has no beneficiaries yet; any other reply is the list's JSON. */
    @Override
    protected String beneficiaryJson(String result) {
        // The comparison is exact, so a reply such as " -1" or "-1\n" is treated as JSON and goes
        // on to beneficiaryRows.
        return result.equals("-1") ? null : result;
    }

    @Override
    protected void showNoList(String result) {
        beneficiaryListView.setVisibility(View.GONE);
        ShowSnackBar("Add Beneficiary");
    }

    /**
     * The rows of {message, status, data: {recipient_list: [{recipient_id, recipient_name,
     * recipient_mobile, bank, account, ...}]}}. data and recipient_list may also come as JSON text.
     */
    @Override
    protected JSONArray beneficiaryRows(String JSONResult) throws JSONException {
        // Reading data and recipient_list with getString and reparsing works for both shapes. A
        // nested object comes back as its JSON text, and a string already holding JSON text is
        // parsed as is.
        JSONObject data = new JSONObject(new JSONObject(JSONResult).getString("data"));
        return new JSONArray(data.getString("recipient_list"));
    }

    @Override
    protected Beneficiary readBeneficiary(JSONObject jsonObject) throws JSONException {
        Beneficiary beneficiary = new Beneficiary();
        // Any missing key throws JSONException, so the row must carry all five fields.
        beneficiary.id = jsonObject.getString("recipient_id");
        beneficiary.name = jsonObject.getString("recipient_name");
        beneficiary.mobile = jsonObject.getString("recipient_mobile");
        beneficiary.bank = jsonObject.getString("bank");
        beneficiary.account = jsonObject.getString("account");
        return beneficiary;
    }

    @Override
    protected void showBeneficiary(View row, Beneficiary beneficiary) {
        ShowWalletRow(row, beneficiary.name, beneficiary.bank, beneficiary.account);
    }

    @Override
    protected void openBeneficiary(Beneficiary beneficiary) {
        Intent intent = new Intent(MaxMoneyTransferActivity.this, MaxTransferMoneyActivity.class);
        intent.putExtra("Name", beneficiary.name);
        intent.putExtra("Mobile", beneficiary.mobile);
        intent.putExtra("Account", beneficiary.account);
        intent.putExtra("Bank", beneficiary.bank);
        // The transfer screen takes the sender's mobile under CustomerMobile and the beneficiary
        // under RecipientId, not the Itz keys.
        intent.putExtra("CustomerMobile", senderMobile);
        intent.putExtra("RecipientId", beneficiary.id);
        intent.putExtra("amount", amount);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * One recipient row, kept as the strings read from JSON.
     */
    static class Beneficiary {
        String id, name, mobile, bank, account;
    }
}
