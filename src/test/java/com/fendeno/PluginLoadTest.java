/*
 * Checks that start-up runs the proxy application and the plugins named in assets. It also checks
 * that a loaded pay plugin ends the pay list, that SendEvent reaches a user plugin that supports
 * it and that exit still finishes the activity.
 */
package com.fendeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ym.sdk.plugins.YMPay;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The plugins that assets name, as they run once their package joins the build. */
public class PluginLoadTest extends AppTestBase {

    private static boolean logged(String text) {
        // Needs an exact match on lines under the plugin's own log tag, unlike the substring check
        // in AppStartTest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("edlog_4399ad")) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void proxyAndPluginsRunAndUserCallsGoOnlyWhereSupported() {
        start();
        assertTrue(logged("AppKey:vx4399demo"));
        List<Object> payers = YMPay.getInstance().getympayPluginlist();
        assertEquals("AD4399Pay", payers.get(payers.size() - 1).getClass().getSimpleName());
        activity.SendEvent("LevelUp", "a-1");
        assertTrue(logged("type= countly event= LevelUp value= a-1"));
        activity.OnExitGame();
        assertTrue(activity.isFinishing());
    }
}
