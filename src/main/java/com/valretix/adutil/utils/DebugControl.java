/*
 * Forwards the debug flag to LogUtil, which the SDK's classes log through.
 */
package com.valretix.adutil.utils;

import com.valretix.common.utils.LogUtil;

/**
 * Switches the SDK's debug and info log lines on or off.
 */
public class DebugControl {

    public static void setDebugMode(boolean debug) {
        LogUtil.setDebug(debug);
    }
}
