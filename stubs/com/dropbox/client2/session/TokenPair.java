// Stand-in for the Dropbox SDK v1 token pair: an OAuth key and secret.
package com.dropbox.client2.session;

public class TokenPair {

    public final String key, secret;

    public TokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
