/*
 * Stands in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), which no
 * registry serves. A small replacement written for this project; it holds only what the app
 * calls. Push registration needs a Firebase project and Google's servers, so no token is ever
 * obtained here.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * Stays null until a token exists. Nothing registers with a push server here, so it stays
     * null.
     */
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The push token, or null while none exists (as the real one answers before registration).
     */
    public String getToken() {
        return token;
    }
}
