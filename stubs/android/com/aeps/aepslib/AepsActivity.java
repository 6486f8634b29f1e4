/*
 * Stands in for com.aeps.aepslib.AepsActivity, the vendor AEPS SDK screen that drives a
 * fingerprint device, which no registry serves. A small replacement written for this project: a
 * fingerprint device cannot be rebuilt, so this screen only answers that it is not available.
 */
package com.aeps.aepslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes at once with RESULT_CANCELED and a "message" extra, which ChooseBankForBankitAeps
 * shows as a toast. The launch extras (agent_id, developer_id, password, colours,
 * clientTransactionId, bankVendorType) are not read.
 */
public class AepsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("message", "Fingerprint device is not available.");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
