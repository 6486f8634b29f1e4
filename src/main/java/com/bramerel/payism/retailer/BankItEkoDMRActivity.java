package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New DMR sender screen (BankIt + Eko) for the sender in "senderMobile": name, mobile, BankIt
 * limit, Eko limit when the sender is registered with Eko, and the BankIt and Eko beneficiaries of
 * the sender. A tap on a row opens BankItEkoTransferMoneyActivity; the add buttons open
 * NewDMRBankItAddBeneficiary and EkoAddbenefActivity, and a RESULT_OK from either reloads the list.
 */
public class BankItEkoDMRActivity extends BeneficiaryHubActivity<BankItEkoDMRActivity.Beneficiary> {
    private static final int ADD_BENEFICIARY = 116;

    public BankItEkoDMRActivity() {
        super(R.layout.activity_bank_it_eko_dmr, R.layout.bank_it_beneficiary_row, true);
    }

    @Override
    protected String senderMobileExtra() {
        return "senderMobile";
    }

    @Override
    protected void setUpHub() {
        String bankItMoneyLimit = getIntent().getStringExtra("bankItMoneyLimit");
        String ekoRemitterStatus = getIntent().getStringExtra("ekoRemitterStatus");
        String ekoLimit = getIntent().getStringExtra("ekoLimit");
        String remitterName = getIntent().getStringExtra("remitterName");

        TextView name = findViewById(R.id.remitterName);
        TextView senderMobileView = findViewById(R.id.senderMobile);
        TextView bankItLimit = findViewById(R.id.bankItLimit);
        name.setText(remitterName);
        senderMobileView.setText(senderMobile);
        bankItLimit.setText(getString(R.string.rupoee) + " " + bankItMoneyLimit);

        AddBeneficiaryButton(R.id.addBankItBeneficiary, NewDMRBankItAddBeneficiary.class, ADD_BENEFICIARY);
        // Eko status "0": the sender is not registered with Eko, so there is no Eko limit and no
        // Eko beneficiary to add.
        if ("0".equals(ekoRemitterStatus)) {
            findViewById(R.id.ekoLimitLayout).setVisibility(View.GONE);
            findViewById(R.id.addEkoBeneficiary).setVisibility(View.GONE);
        } else {
            TextView ekoLimitText = findViewById(R.id.ekoLimit);
            ekoLimitText.setText(getString(R.string.rupoee) + " " + ekoLimit);
            AddBeneficiaryButton(R.id.addEkoBeneficiary, EkoAddbenefActivity.class, ADD_BENEFICIARY);
        }
    }

    @Override
    protected String listCall() {
        return "NewDMRBankItGetBeneficiaryList";
    }

    /** The sender's BankIt and Eko beneficiaries ("100" + JSON array). */
    @Override
    protected String getList(WebServices webServices) {
        return webServices.NewDMRBankItGetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
    }

    @Override
    protected Beneficiary readBeneficiary(JSONObject jsonObject) throws JSONException {
        return new Beneficiary(jsonObject);
    }

    @Override
    protected void showBeneficiary(View row, Beneficiary beneficiary) {
        beneficiary.show(row);
        ((TextView) row.findViewById(R.id.benef_source)).setText(beneficiary.TransferRequestFrom);
    }

    @Override
    protected void openBeneficiary(Beneficiary beneficiary) {
        Intent intent = new Intent(BankItEkoDMRActivity.this, BankItEkoTransferMoneyActivity.class);
        intent.putExtra("benefName", beneficiary.Name);
        intent.putExtra("bankName", beneficiary.BankName);
        intent.putExtra("Code", beneficiary.Code);
        intent.putExtra("AccountNumber", beneficiary.AccountNumber);
        intent.putExtra("CustomerMobile", senderMobile);
        intent.putExtra("remitterMobile", senderMobile);
        // "BANKIT" or "EKO": which of the two the beneficiary belongs to, sent with
        // BankItTransferMoneyNEW by BankItTransferConfirmActivity.
        intent.putExtra("transferRequestFrom", beneficiary.TransferRequestFrom);
        intent.putExtra("Ifsc", beneficiary.Ifsc);
        startActivity(intent);
    }

    /** A BankIt row plus "TransferRequestFrom". */
    static class Beneficiary extends BankItMoneyTransferActivity.Beneficiary {
        String TransferRequestFrom;

        Beneficiary(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            TransferRequestFrom = jsonObject.getString("TransferRequestFrom");
        }
    }
}
