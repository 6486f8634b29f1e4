package com.bramerel.payism.app;

/**
 * Implemented by the screens that add a beneficiary; MaxVerifyBeneficiary calls it when the user
 * confirms "verify and add".
 */
public interface AddBeneficiaryWithVerify {
    void onAddBeneficiaryWithVerify();
}
