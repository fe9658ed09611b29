/*
 * Holds one static SharedPreferences handle that init sets and that the string getter and setter
 * use.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: the SharedPreferences file "ValretixAds". init runs in
 * ValretixAds.init; before it, writes are dropped and reads give the default.
 */
public class PrefUtil {

    public static final String PREF_NAME = "ValretixAds";

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        // The application context is taken, so the static handle never holds on to an Activity.
        sPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is readable from memory at
        // once.
        if (sPrefs != null) sPrefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPrefs == null ? defValue : sPrefs.getString(key, defValue);
    }
}
