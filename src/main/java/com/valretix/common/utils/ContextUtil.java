/*
 * Answers context questions for the SDK. getActiveNetwork is the shared lookup behind the
 * connectivity checks here and behind SystemUtil.getNetworkType, and getIMEI puts a permission
 * check in front of SystemUtil.getIMEI.
 */
package com.valretix.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * Context-based helpers: permissions, installed apps, network state and orientation.
 */
public class ContextUtil {

    public static boolean checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the calling process during an IPC call, not
        // only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The device id when the phone-state permission is held, otherwise "".
     */
    public static String getIMEI(Context context) {
        if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        return SystemUtil.getIMEI(context);
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        // Null or empty names return false without asking PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 fetch only basic info; NameNotFoundException means the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 1 on Wi-Fi, 0 on another connected network (mobile), -1 with no connection.
     */
    public static int getNetworkTypeInt(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every connected type other than Wi-Fi, including ethernet, is reported as 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * "wifi", "mobile" or "none", after getNetworkTypeInt.
     */
    public static String getSimpleNetwork(Context context) {
        int type = getNetworkTypeInt(context);
        return type == 1 ? "wifi" : type == 0 ? "mobile" : "none";
    }

    /**
     * Configuration.orientation: 1 portrait, 2 landscape.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Keeps letters, digits, '-', '_' and '.', so "Pixel 7 Pro" gives "Pixel7Pro"; null gives "".
     */
    public static String stringClean(String text) {
        // The regex drops every other character, non-ASCII letters included, so "a b/é_1.0" gives
        // "ab_1.0".
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9_.\\-]", "");
    }
}
