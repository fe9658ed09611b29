/*
 * Writes acceptance lines to the Android log at info level under a fixed tag, prefixing interface
 * calls with "interface: " and config answers with "config: ". The single instance is created
 * eagerly and holds no state.
 */
package com.valretix.adutil.utils;

import android.util.Log;

/**
 * Dev-mode (ValretixAdsConfig.DEV_MODE) acceptance trail: writes each interface call and each
 * config answer to the log under its own tag, whatever the debug mode.
 */
public class AcceptanceTools {

    private static final String TAG = "ValretixAds_Acceptance";
    private static final AcceptanceTools sInstance = new AcceptanceTools();

    public static AcceptanceTools getInstance() {
        return sInstance;
    }

    public void setInterfaceInfo(String info) {
        Log.i(TAG, "interface: " + info);
    }

    public void setConfigInfo(String info) {
        Log.i(TAG, "config: " + info);
    }
}
