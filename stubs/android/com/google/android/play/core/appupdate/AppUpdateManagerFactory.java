/*
 * Stands in for com.google.android.play.core.appupdate.AppUpdateManagerFactory of Google Play Core
 * (in-app updates), which no registry serves. A small replacement written for this project; it
 * holds only what the app calls.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
