/*
 * Stand-in for the old Dropbox Core SDK (com.dropbox.client2), which no registry serves and whose
 * server is gone: only the members SettingsActivity calls, for a plain sign-in. Not the real SDK.
 */
package com.dropbox.client2;

public class DropboxAPI<SESS> {
    private final SESS session;

    public DropboxAPI(SESS session) {
        this.session = session;
    }

    public SESS getSession() {
        return session;
    }
}
