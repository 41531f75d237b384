// Stand-in for Google Play services' token source: no Google sign-in here, so a token is made
// from the account and scope.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        // Never throws; Play services throws on the main thread.
        return "token:" + accountName + ":" + scope;
    }

    public static void invalidateToken(Context context, String token) {
        // Nothing is cached, so there is nothing to drop.
    }
}
