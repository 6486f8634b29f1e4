/*
 * Stands in for com.google.android.play.core.appupdate.AppUpdateManager of Google Play Core
 * (in-app updates), which no registry serves. A small replacement written for this project; it
 * holds only what the app calls. The real one asks the Play Store; there is no store here, so this
 * one always answers that no update is available.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    /**
     * A task that is already complete with UPDATE_NOT_AVAILABLE.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN));
    }

    /**
     * Listeners are kept, but no install state ever changes, so none is called.
     */
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * There is never an update to start, so no flow is started and false is returned.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                            Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }

    /**
     * Nothing is ever downloaded, so there is nothing to install.
     */
    public void completeUpdate() {
    }
}
