/*
 * Stands in for com.google.android.play.core.appupdate.AppUpdateInfo of Google Play Core (in-app
 * updates), which no registry serves. A small replacement written for this project; it holds only
 * what the app calls.
 */
package com.google.android.play.core.appupdate;

/**
 * What the store says about an update for this app.
 */
public class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    /**
     * One of the UpdateAvailability constants.
     */
    public int updateAvailability() {
        return updateAvailability;
    }

    /**
     * One of the InstallStatus constants.
     */
    public int installStatus() {
        return installStatus;
    }

    /**
     * No update type is allowed when there is no update.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
