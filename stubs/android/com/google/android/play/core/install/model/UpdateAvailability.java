/*
 * Stands in for com.google.android.play.core.install.model.UpdateAvailability of Google Play Core
 * (in-app updates), which no registry serves. A small replacement written for this project; it
 * holds only what the app calls.
 */
package com.google.android.play.core.install.model;

/**
 * Whether the store has an update. The stand-in always answers UPDATE_NOT_AVAILABLE.
 */
public final class UpdateAvailability {

    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    private UpdateAvailability() {
    }
}
