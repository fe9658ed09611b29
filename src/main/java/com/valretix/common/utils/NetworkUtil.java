/*
 * Reports whether an active network is connected, by delegating to ContextUtil.isNetworkConnected.
 */
package com.valretix.common.utils;

import android.content.Context;

/**
 * Network state.
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return ContextUtil.isNetworkConnected(context);
    }
}
