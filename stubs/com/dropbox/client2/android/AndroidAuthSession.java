/*
 * Stand-in for the old Dropbox Core SDK (com.dropbox.client2), which no registry serves and whose
 * server is gone: only the members SettingsActivity calls, for a plain sign-in. Not the real SDK.
 * Starting a sign-in stands for the user approving the app in Dropbox's app; finishing it gives
 * the session a token made for that sign-in.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private String pendingSignIn;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    /** Stands for the user approving this app in Dropbox's app, which then returns to it. */
    public void startOAuth2Authentication(Context context) {
        // Unlike the real SDK, which starts Dropbox's sign-in activity, this starts no activity.
        pendingSignIn = UUID.randomUUID().toString();
    }

    /** True once a sign-in was started and not yet finished. */
    public boolean authenticationSuccessful() {
        return pendingSignIn != null;
    }

    /** Sets the token of the approved sign-in on this session. */
    public void finishAuthentication() throws IllegalStateException {
        if (pendingSignIn == null) {
            throw new IllegalStateException("No sign-in was started, or it was already finished");
        }
        accessToken = appKeyPair.key + "." + pendingSignIn;
        pendingSignIn = null;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
