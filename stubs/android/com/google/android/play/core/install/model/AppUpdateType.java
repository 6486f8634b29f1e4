/*
 * Stands in for com.google.android.play.core.install.model.AppUpdateType of Google Play Core
 * (in-app updates), which no registry serves. A small replacement written for this project; it
 * holds only what the app calls.
 */
package com.google.android.play.core.install.model;

/**
 * Kinds of in-app update. SuperDistMainActivity passes the literal 0 for FLEXIBLE.
 */
public final class AppUpdateType {

    public static final int FLEXIBLE = 0;

    private AppUpdateType() {
    }
}
