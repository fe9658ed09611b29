/*
 * Stand-in for the Umeng analytics agent: prints each event it is given instead of sending it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        System.out.println("MobclickAgent.onEvent " + eventId + " " + new TreeMap<String, String>(map));
    }
}
