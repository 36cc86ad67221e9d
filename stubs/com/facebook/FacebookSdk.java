package com.facebook;

/** Stand-in for the Facebook SDK (sign-in needs Facebook's servers): init does nothing. */
public final class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
