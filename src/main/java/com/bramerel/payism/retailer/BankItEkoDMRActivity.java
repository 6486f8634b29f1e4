package com.bramerel.payism.retailer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bramerel.payism.R;
import com.bramerel.payism.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New DMR sender screen (BankIt + Eko) for the sender in "senderMobile": name, mobile, BankIt
 * limit, Eko limit when the sender is registered with Eko, and the BankIt and Eko beneficiaries of
 * the sender. A tap on a row opens BankItEkoTransferMoneyActivity; the add buttons open
 * NewDMRBankItAddBeneficiary and EkoAddbenefActivity, and a RESULT_OK from either reloads the list.
 * A sender not registered with Eko is offered the registration, confirmed with an OTP in
 * BankItEkoVerifyOTPRemitter.
 */
public class BankItEkoDMRActivity extends BeneficiaryHubActivity<BankItEkoDMRActivity.Beneficiary>
        implements BankItEkoVerifyOTPRemitter.EkoAddSenderInEKo {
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
        // Eko beneficiary to add until it registers.
        if ("0".equals(ekoRemitterStatus)) {
            findViewById(R.id.ekoLimitLayout).setVisibility(View.GONE);
            findViewById(R.id.addEkoBeneficiary).setVisibility(View.GONE);
            findViewById(R.id.registerEko).setVisibility(View.VISIBLE);
            findViewById(R.id.registerEko).setOnClickListener(v -> SendEkoOtp());
        } else {
            ShowEko(ekoLimit);
        }
    }

    private void ShowEko(String ekoLimit) {
        TextView ekoLimitText = findViewById(R.id.ekoLimit);
        ekoLimitText.setText(getString(R.string.rupoee) + " " + ekoLimit);
        AddBeneficiaryButton(R.id.addEkoBeneficiary, EkoAddbenefActivity.class, ADD_BENEFICIARY);
    }

    /** An OTP to the sender ("1..." once sent), then the dialog that takes it. */
    private void SendEkoOtp() {
        CallServer("NewDMRBankItGenerateOTP", webServices -> webServices.NewDMRBankItGenerateOTP(
                appManager.getUserKey(), appManager.getTPin(), senderMobile), result -> {
            if (ShownAsFailure(result)) {
                return;
            }
            if (!result.startsWith("1")) {
                ShowSnackBar(result);
                return;
            }
            ShowDialog(new BankItEkoVerifyOTPRemitter(), "EkoSender", "mobileNumber", senderMobile);
        });
    }

    /** "1_SEP_<Eko limit>": registered, the dialog closes and the Eko parts show; else the reply is shown. */
    @Override
    public void onVerifyAddBenef(String otp) {
        CallServer("NewDMRBankItAddSenderInEko", webServices -> webServices.NewDMRBankItAddSenderInEko(
                appManager.getUserKey(), appManager.getTPin(), senderMobile, otp), result -> {
            if (ShownAsFailure(result)) {
                return;
            }
            if (!result.startsWith("1_SEP_")) {
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                return;
            }
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag("EkoSender")).dismiss();
            findViewById(R.id.registerEko).setVisibility(View.GONE);
            findViewById(R.id.ekoLimitLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.addEkoBeneficiary).setVisibility(View.VISIBLE);
            ShowEko(result.split("_SEP_")[1]);
        });
    }

    /** Closing the OTP dialog leaves the sender unregistered with Eko and the screen as it was. */
    @Override
    public void onDismissListener() {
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
