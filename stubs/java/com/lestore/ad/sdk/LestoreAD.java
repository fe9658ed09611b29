/*
 * Stand-in for the Lenovo store ad SDK: init must come before any VideoAdvert loads.
 */
package com.lestore.ad.sdk;

import android.content.Context;

public final class LestoreAD {

    static boolean sInitialised;

    public static void init(Context context) {
        sInitialised = true;
    }
}
