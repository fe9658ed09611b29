/*
 * Sends SDK warnings and errors to the log at warning and error level under one fixed tag.
 */
package com.valretix.adutil;

import com.valretix.common.utils.LogUtil;

/**
 * SDK使用引发的异常
 */
public final class Exceptions {
    private static final String TAG = "ValretixAds_Exceptions";

    /**
     * 警告消息
     */
    public static void warning(String message) {
        LogUtil.w(TAG, message);
    }

    /**
     * 错误消息
     */
    public static void error(String message) {
        LogUtil.e(TAG, message);
    }
}
