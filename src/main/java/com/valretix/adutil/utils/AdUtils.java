/*
 * Works out from the package manager whether the app is still within its first day after first
 * install.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Ad request helpers.
 */
public class AdUtils {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * True within the first 24 hours after the app was first installed.
     */
    public static boolean isNewUser(Context context) {
        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // A negative age counts as not new. Example: an install 25 hours ago gives an age of
            // 90,000,000 ms, which is over DAY at 86,400,000, so the result is false.
            long age = System.currentTimeMillis() - installed;
            return age >= 0 && age < DAY;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
