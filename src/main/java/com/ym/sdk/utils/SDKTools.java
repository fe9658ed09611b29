/*
 * Stateless helpers that read an assets file into a string and check whether the SIM is ready.
 */
package com.ym.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SDKTools {

    /**
     * Returns the text of an assets file, or null when it cannot be read.
     */
    public static String getAssetConfigs(Context context, String assetsPath) {
        try {
            // Any failure here, such as a missing file or a read error, is caught below and turned
            // into null.
            InputStream in = context.getAssets().open(assetsPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded only after the whole file is buffered, so a multibyte
            // character split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("YMMID", "fail to read assets/" + assetsPath + ": " + e);
            return null;
        }
    }

    /**
     * True when the phone has a SIM card that is ready to use.
     */
    public static boolean getSimUsable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no usable SIM, and so does any state other than
        // ready, such as absent.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
