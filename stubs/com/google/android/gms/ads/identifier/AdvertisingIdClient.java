package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** Stand-in for Google Play services' ad id: one random id for the process. */
public class AdvertisingIdClient {
    private static final Info sInfo = new Info(UUID.randomUUID().toString());

    /**
     * Unlike Play services, this answers on any thread, including the main one.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return sInfo;
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
