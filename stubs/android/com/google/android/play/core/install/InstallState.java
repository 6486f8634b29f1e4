/*
 * Stands in for com.google.android.play.core.install.InstallState of Google Play Core (in-app
 * updates), which no registry serves. A small replacement written for this project; it holds only
 * what the app calls.
 */
package com.google.android.play.core.install;

/**
 * One install state change, as passed to {@link InstallStateUpdatedListener}.
 */
public class InstallState {

    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    /**
     * One of the InstallStatus constants.
     */
    public int installStatus() {
        return installStatus;
    }
}
