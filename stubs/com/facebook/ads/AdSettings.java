package com.facebook.ads;

/** Stand-in for the Facebook Audience Network settings: nothing to set here. */
public class AdSettings {
    public enum MultiprocessSupportMode {
        MULTIPROCESS_SUPPORT_MODE_AUTO,
        MULTIPROCESS_SUPPORT_MODE_ON,
        MULTIPROCESS_SUPPORT_MODE_OFF
    }

    public static void setMultiprocessSupportMode(MultiprocessSupportMode mode) {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
