/*
 * Reads the host app's display label and versionName from PackageManager, turning absent values
 * into empty strings.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own label and version.
 */
public class PackageUtil {

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the app declares none; it becomes "" like a failed lookup.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
