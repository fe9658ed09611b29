/*
 * Collects device facts for config requests, reading the system afresh on every call with no
 * caching. Most failures and missing services come back as "", 0 or a fallback value rather than
 * an exception. getScreenDirection and the network-type lookup reuse ContextUtil.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

/**
 * Device and system facts that the config requests send.
 */
public class SystemUtil {

    /**
     * The WebView user agent, or the http.agent property when WebView cannot give one.
     */
    public static String getUserAgent(Context context) {
        try {
            // This throws when no WebView can be loaded; the JVM's http.agent property is then the
            // fallback, and "" when that is unset.
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            String agent = System.getProperty("http.agent");
            return agent == null ? "" : agent;
        }
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // DisplayMetrics follows the current orientation, so width and height swap when the screen
        // rotates.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Diagonal in inches, one decimal.
     */
    public static double getPhysicalScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by the physical dots per inch give each side in inches. For example,
        // 1080x2400 at 400 dpi each way gives 2.7 and 6.0 in, a diagonal of 6.579..., which rounds
        // to 6.6.
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        return Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0;
    }

    /**
     * Configuration.orientation: 1 portrait, 2 landscape.
     */
    public static int getScreenDirection(Context context) {
        return ContextUtil.getOrientation(context);
    }

    /**
     * The SIM's operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none.
     */
    public static int getOperator(Context context) {
        String op = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or operator leaves op empty, and an empty op falls to the default
            // 0.
            if (tm != null && tm.getSimOperator() != null) op = tm.getSimOperator();
        } catch (RuntimeException e) {
            return 0;
        }
        // The operator string is matched against three fixed groups of codes, mapped to 1, 2 and
        // 3.
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * 1 Wi-Fi; for a mobile network its generation 2, 3, 4 or 5; 0 with no or an unknown network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ContextUtil.getActiveNetwork(context);
        // No network and an unknown mobile subtype both give 0, so 0 alone cannot tell them apart.
        if (info == null || !info.isConnected()) return 0;
        // Wi-Fi is tested before the subtype, because a Wi-Fi network has no mobile generation.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        // Only non-Wi-Fi connected networks reach this switch; subtypes not listed, such as
        // NETWORK_TYPE_UNKNOWN, give 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The device id, "" when the system refuses it (no permission, newer Android).
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws without the phone-state permission, and that is caught below;
            // ContextUtil.getIMEI checks the permission before calling this.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // A null answer from secure settings becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
