/*
 * Reads and writes long and string values in one private shared-preferences file. Each put goes
 * through apply, so the disk write happens in the background, while later reads in the process
 * already see the new value.
 */
package com.cocos.analytics.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the analytics state, kept in the app's shared preferences.
 */
public class StoreEngine {
    private final SharedPreferences mPrefs;

    public StoreEngine(Context context) {
        mPrefs = context.getSharedPreferences("cocos_analytics", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
