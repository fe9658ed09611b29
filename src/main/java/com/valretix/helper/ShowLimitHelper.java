/*
 * Keeps daily show counters in prefs as "yyyyMMdd:count" under "show_limit_" plus the key. A new
 * day resets counts without deleting anything, because a value stamped with another day reads as 0
 * and the next show overwrites it.
 */
package com.valretix.helper;

import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 展示次数统计: 每个键（广告位id或平台键）按天计数, 存于 prefs, 日期按服务器时间（含时钟偏差）
 */
public class ShowLimitHelper {

    private static final String PREFIX = "show_limit_";

    /**
     * 记一次展示
     */
    public static synchronized void updateShowLimit(String key) {
        // Read, increment and write run under the class lock. A stored "<yesterday>:7" reads as 0,
        // so today's first show writes "<today>:1".
        PrefUtil.putString(PREFIX + key, today() + ":" + (getShowCount(key) + 1));
    }

    /**
     * 今日已展示次数; a count stored on another day reads as 0.
     */
    public static synchronized int getShowCount(String key) {
        String value = PrefUtil.getString(PREFIX + key, "");
        String day = today() + ":";
        if (value == null || !value.startsWith(day)) {
            return 0;
        }
        try {
            // An unparsable count reads as 0.
            return Integer.parseInt(value.substring(day.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True while the key stays below limit today; a limit of 0 or less means no limit.
     */
    public static boolean underLimit(String key, int limit) {
        // With limit 3, count 2 passes and count 3 fails.
        return limit <= 0 || getShowCount(key) < limit;
    }

    private static String today() {
        // Shifting by sDraftTime makes the day roll over by the server clock.
        long now = System.currentTimeMillis() + ClientProperties.sDraftTime;
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
    }
}
