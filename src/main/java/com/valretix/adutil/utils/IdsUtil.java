/*
 * Reads the channel id from the app's own manifest meta-data.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Ids the app declares in its manifest.
 */
public class IdsUtil {

    /**
     * The manifest meta-data "channelId" as text, "" when it is missing.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. String.valueOf
            // turns a numeric value into its decimal text; for example, 1024 becomes "1024".
            Object channel = info.metaData == null ? null : info.metaData.get("channelId");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
