/*
 * Stands in for com.google.android.play.core.install.InstallStateUpdatedListener of Google Play
 * Core (in-app updates), which no registry serves. A small replacement written for this project;
 * it holds only what the app calls.
 */
package com.google.android.play.core.install;

/**
 * Told about install state changes of a downloading update. The stand-in never downloads, so it
 * never calls this.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
