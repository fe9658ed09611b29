/*
 * Wraps android.util.Log behind a process-wide switch that setDebug sets; getStackTrace turns a
 * throwable into text for a log line.
 */
package com.valretix.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's log. Debug and info lines are written only in debug mode (DebugControl); warnings and
 * errors always.
 */
public class LogUtil {

    /**
     * volatile, so a setDebug call on any thread is seen at once by loggers on other threads.
     */
    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        if (sDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * A null throwable gives "" rather than an exception.
     */
    public static String getStackTrace(Throwable t) {
        if (t == null) return "";
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
