package com.bramerel.payism.app;

/**
 * Implemented by the screens that add a beneficiary; MaxWithoutVerifyBenefDialog calls it when the
 * user confirms adding without verification.
 */
public interface AddBenefWithoutVerify {
    void onAddBenefWithoutVerifyListener();
}
