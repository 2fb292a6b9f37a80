/*
 * Stand-in for the old Dropbox Core SDK (com.dropbox.client2), which no registry serves and whose
 * server is gone: only the members SettingsActivity calls, for a plain sign-in. Not the real SDK.
 */
package com.dropbox.client2.session;

/** The app's key and secret, as the app registered them with Dropbox. */
public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
