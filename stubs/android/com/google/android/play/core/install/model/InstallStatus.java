/*
 * Stands in for com.google.android.play.core.install.model.InstallStatus of Google Play Core
 * (in-app updates), which no registry serves. A small replacement written for this project; it
 * holds only what the app calls.
 */
package com.google.android.play.core.install.model;

/**
 * Install states of an update. The stand-in never downloads anything, so it only reports UNKNOWN.
 */
public final class InstallStatus {

    public static final int UNKNOWN = 0;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
