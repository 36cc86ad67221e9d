/*
 * Thin wrappers that write debug, warning, error and exception messages to the Android log under
 * one tag.
 */
package com.cocos.analytics.net;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CAAgent";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }
}
