package com.ym.sdk.m4399ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendeno.AppTestBase;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * J3: game events show interstitial slots 1 and 2 and the rewarded video; only a video watched to
 * the end gives the reward.
 */
public class AdsTest extends AppTestBase {

    @Test
    public void videoWatchedToTheEndRewardsAndAnyOtherEndFails() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"));
        ValretixAdsConfig.CONFIG_HOST = server.url();
        try {
            ShadowLog.clear();
            start();
            waitFor(() -> logged("onAdsReady:video1"));
            printed();
            activity.SendEvent("Advertisement", "ShowVideoAd");
            StringBuilder out = new StringBuilder();
            waitFor(() -> out.append(printed()).indexOf("AdvertisementControl.") >= 0);
            assertTrue(out.toString().contains("AdvertisementControl.FinishAdvertisement()"));

            String[][] slots = {{"MainStart", "inter1"}, {"PauseStart", "inter2"}};
            for (String[] slot : slots) {
                waitFor(() -> reported(server, "04", slot[1]));
                activity.SendEvent("Advertisement", slot[0]);
                waitFor(() -> reported(server, "05", slot[1]));
            }
        } finally {
            server.stop();
        }

        for (ValretixAds.FinishState state : new ValretixAds.FinishState[]{ValretixAds.FinishState.SKIPPED, ValretixAds.FinishState.ERROR}) {
            AD4399Sdk.getInstance().listener.onAdsDismissed("video1", state);
            idle();
            String sent = printed();
            assertTrue(sent.contains("AdvertisementControl.FailAdvertisement()"));
            assertFalse(sent.contains("FinishAdvertisement"));
        }
    }

    private static boolean reported(StubServer server, String event, String blockId) {
        for (String report : server.reports()) {
            if (report.contains("\"eventType\":\"" + event + "\"") && report.contains("\"blockId\":\"" + blockId + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("edlog_4399ad")) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
