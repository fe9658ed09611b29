/*
 * Static holders for process-wide SDK state: the application context and app key set by init, a
 * registry of shared SDK objects, a shared date format and the server clock offset. Nothing resets
 * them, so a later init overwrites the earlier values.
 */
package com.valretix.properties;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide state of the SDK, filled by ValretixAds.init.
 */
public class ClientProperties {

    /**
     * SDK objects kept for the whole process by name ("native", "dspvideo").
     */
    public static final Map<String, Object> sdkMap = new HashMap<>();

    /**
     * Format of the local times written to logs and acceptance info.
     */
    public static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Server clock minus local clock in milliseconds (HttpHelper.getServerTime).
     */
    public static volatile long sDraftTime = 0;

    private static Context sApplicationContext;
    private static String sAppKey;

    public static void init(Context context, String appKey) {
        // The application context outlives any one Activity. The given context is used only when
        // getApplicationContext returns null.
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppKey = appKey;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
