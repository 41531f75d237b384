// Stand-in for the Dropbox SDK v1 Android session. There is no Dropbox app or browser here, so
// startAuthentication() grants a new random token pair at once, to finish on the next resume.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

    private final AppKeyPair appKeys;
    private AccessTokenPair access, pending;

    public AndroidAuthSession(AppKeyPair appKeys) {
        this(appKeys, null);
    }

    public AndroidAuthSession(AppKeyPair appKeys, AccessTokenPair access) {
        this.appKeys = appKeys;
        this.access = access;
    }

    public void startAuthentication(Context context) {
        pending = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public boolean authenticationSuccessful() {
        return pending != null;
    }

    public void finishAuthentication() {
        if (pending == null) {
            throw new IllegalStateException("no authentication pending");
        }
        access = pending;
        pending = null;
    }

    public AccessTokenPair getAccessTokenPair() {
        return access;
    }

    public boolean isLinked() {
        return access != null;
    }

    public void unlink() {
        access = null;
    }
}
