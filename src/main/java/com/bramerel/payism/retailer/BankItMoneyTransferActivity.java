package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BankIt pipe hub: lists the beneficiaries of the sender in "SenderMobile". A tap on a row opens
 * BankItTransferMoneyActivity for that beneficiary with this screen's amount and channel; "Add
 * beneficiary" opens BankItAddbenefActivity, and its RESULT_OK reloads the list.
 */
public class BankItMoneyTransferActivity extends BeneficiaryHubActivity<BankItMoneyTransferActivity.Beneficiary> {
    private static final int ADD_BENEFICIARY = 115;

    public BankItMoneyTransferActivity() {
        super(R.layout.activity_bank_it_money_transfer, R.layout.bank_it_beneficiary_row, true);
    }

    @Override
    protected void setUpHub() {
        String moneyLimit = getIntent().getStringExtra("moneyLimit");
        TextView senderMobileView = findViewById(R.id.senderMobile);
        senderMobileView.setText(senderMobile);
        // The limit comes only from PipeTransferActivity; after a new registration it is "".
        if (moneyLimit != null && moneyLimit.length() > 0) {
            TextView limit = findViewById(R.id.moneyLimit);
            limit.setText(getString(R.string.rupoee) + " " + moneyLimit);
        } else {
            findViewById(R.id.moneyLimitLayout).setVisibility(View.GONE);
        }
        AddBeneficiaryButton(R.id.addBeneficiary, BankItAddbenefActivity.class, ADD_BENEFICIARY);
    }

    @Override
    protected String listCall() {
        return "BankItGetBeneficiaryList";
    }

    /** The sender's BankIt beneficiaries ("100" + JSON array). */
    @Override
    protected String getList(WebServices webServices) {
        return webServices.BankItGetBeneficiaryList(appManager.getUserKey(), appManager.getTPin(), senderMobile);
    }

    @Override
    protected Beneficiary readBeneficiary(JSONObject jsonObject) throws JSONException {
        return new Beneficiary(jsonObject);
    }

    @Override
    protected void showBeneficiary(View row, Beneficiary beneficiary) {
        beneficiary.show(row);
        row.findViewById(R.id.benef_source).setVisibility(View.GONE);
    }

    @Override
    protected void openBeneficiary(Beneficiary beneficiary) {
        Intent intent = new Intent(BankItMoneyTransferActivity.this, BankItTransferMoneyActivity.class);
        intent.putExtra("benefName", beneficiary.Name);
        intent.putExtra("bankName", beneficiary.BankName);
        intent.putExtra("Code", beneficiary.Code);
        intent.putExtra("AccountNumber", beneficiary.AccountNumber);
        intent.putExtra("CustomerMobile", senderMobile);
        intent.putExtra("Ifsc", beneficiary.Ifsc);
        intent.putExtra("amount", amount);
        intent.putExtra("channel", channel);
        // BankItTransferMoneyActivity hands its whole extras on to
        // BankItTransferConfirmActivity, which sends these two with BankItTransferMoneyNEW.
        intent.putExtra("remitterMobile", senderMobile);
        intent.putExtra("transferRequestFrom", "BANKIT");
        startActivity(intent);
    }

    /** A row of "[{BenefCode, BenefName, BankName, AccountNumber, IFSC, ...}]". */
    static class Beneficiary {
        String Code, Name, BankName, AccountNumber, Ifsc;

        Beneficiary(JSONObject jsonObject) throws JSONException {
            Code = jsonObject.getString("BenefCode");
            Name = jsonObject.getString("BenefName");
            BankName = jsonObject.getString("BankName");
            AccountNumber = jsonObject.getString("AccountNumber");
            Ifsc = jsonObject.getString("IFSC");
        }

        /** Shows the row in a bank_it_beneficiary_row, all but its source. */
        void show(View row) {
            ((TextView) row.findViewById(R.id.benef_name)).setText(Name);
            ((TextView) row.findViewById(R.id.benef_bank_name)).setText(BankName);
            ((TextView) row.findViewById(R.id.benef_account)).setText(AccountNumber);
            ((TextView) row.findViewById(R.id.benef_ifsc)).setText(Ifsc);
        }
    }
}
