/*
 * Stand-in for the InMobi SDK: init keeps the account id; the stand-in's ads load only after an
 * init whose id does not contain "fail".
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    public enum LogLevel { ERROR }

    private static String sAccountId;

    public static void init(Context context, String accountId) {
        sAccountId = accountId;
    }

    /**
     * Ignored in this stub, whereas the InMobi SDK sets its log verbosity.
     */
    public static void setLogLevel(LogLevel level) {
    }

    /** Read by the stand-in's ad classes. */
    public static boolean isReady() {
        return sAccountId != null && !sAccountId.contains("fail");
    }
}
