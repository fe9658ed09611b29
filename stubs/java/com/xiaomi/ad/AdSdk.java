/*
 * Stand-in for the Xiaomi ad SDK: initialize keeps the app id the splash checks.
 */
package com.xiaomi.ad;

import android.content.Context;

public final class AdSdk {

    private static String sAppId;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static void setDebugOn() {
    }

    /** Read by the stand-in's splash: null before initialize. */
    public static String getAppId() {
        return sAppId;
    }
}
