package com.bramerel.payism.app;

/**
 * Implemented by the screens that validate an IFSC; ShowConfirmIfsc calls it when the user accepts
 * the branch details.
 */
public interface ConfirmIfscListener {
    void onConfirmIfscListener();
}
