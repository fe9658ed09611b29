/*
 * Gives a per-install id stored in PrefUtil's preferences file. The file is opened directly here,
 * so this works even before PrefUtil.init.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's user id for this install: a random UUID made on first use and kept in the SDK's
 * preferences.
 */
public class UDIDUtil {

    private static final String KEY_UDID = "udid";

    /**
     * synchronized, so two first calls in one process cannot each make and store a different UUID.
     */
    public static synchronized String getUdid(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PrefUtil.PREF_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the next call reads this same
            // id.
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}
