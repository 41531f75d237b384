// Stand-in for the Dropbox SDK v1 access token pair (a linked user's key and secret).
package com.dropbox.client2.session;

public class AccessTokenPair extends TokenPair {

    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
