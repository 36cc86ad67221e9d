package com.facebook;

/** Stand-in for the Facebook SDK's access token: none is current unless a test sets one. */
public final class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Held in memory only, unlike Facebook's, which also caches it.
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }
}
