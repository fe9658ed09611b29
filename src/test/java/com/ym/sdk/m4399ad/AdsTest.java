/*
 * Plays game events through AD4399Sdk on top of AppTestBase, with a StubServer serving the sample
 * mediation configs and collecting reports. A ShowVideoAd event must print
 * AdvertisementControl.FinishAdvertisement(). Each interstitial event must lead to a 05 report for
 * its slot after a 04 report. Skipped or failed video dismissals, fed straight to the SDK listener
 * after the server stops, must print FailAdvertisement and no FinishAdvertisement.
 */
package com.ym.sdk.m4399ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendeno.AppTestBase;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

/**
 * Game events show interstitial slots 1 and 2 and the rewarded video; only a video watched to
 * the end gives the reward.
 */
public class AdsTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void videoWatchedToTheEndRewardsAndAnyOtherEndFails() throws Exception {
        // The sample configs, with video1 on Unity Ads alone.
        File data = tmp.newFolder();
        Path configs = Files.createDirectories(data.toPath().resolve("adx/v2/intergration"));
        Path sample = Paths.get("stubs/server-data/adx/v2/intergration");
        Files.copy(sample.resolve("2.json"), configs.resolve("2.json"));
        String video = new String(Files.readAllBytes(sample.resolve("1.json")), StandardCharsets.UTF_8);
        // The pattern reaches from each "blockConfig":[ to the first ] after it, so every
        // blockConfig list in 1.json becomes empty; 2.json is copied as is.
        Files.write(configs.resolve("1.json"), video.replaceAll("\"blockConfig\":\\[[^]]*]", "\"blockConfig\":[]").getBytes(StandardCharsets.UTF_8));
        StubServer server = StubServer.start(data);
        ValretixAdsConfig.CONFIG_HOST = server.url();
        try {
            start();
            waitFor(() -> AD4399Sdk.getInstance().valretixVideoAd.isReady("video1"));
            printed();
            activity.SendEvent("Advertisement", "ShowVideoAd");
            StringBuilder out = new StringBuilder();
            // Output is gathered across polls until an AdvertisementControl call appears.
            waitFor(() -> out.append(printed()).indexOf("AdvertisementControl.") >= 0);
            assertTrue(out.toString().contains("AdvertisementControl.FinishAdvertisement()"));

            String[][] slots = {{"MainStart", "inter1"}, {"PauseStart", "inter2"}};
            for (String[] slot : slots) {
                // Each slot's event is sent only after its 04 report, and the loop then waits for
                // that block's 05 report.
                waitFor(() -> reported(server, "04", slot[1]));
                activity.SendEvent("Advertisement", slot[0]);
                waitFor(() -> reported(server, "05", slot[1]));
            }
        } finally {
            server.stop();
        }

        for (ValretixAds.FinishState state : new ValretixAds.FinishState[]{ValretixAds.FinishState.SKIPPED, ValretixAds.FinishState.ERROR}) {
            // Calls the listener directly, so no ad needs to play.
            AD4399Sdk.getInstance().listener.onAdsDismissed("video1", state);
            idle();
            String sent = printed();
            assertTrue(sent.contains("AdvertisementControl.FailAdvertisement()"));
            assertFalse(sent.contains("FinishAdvertisement"));
        }
    }

    /**
     * Matches on raw text, so the report body must write these fields with no spaces around the
     * colon.
     */
    private static boolean reported(StubServer server, String event, String blockId) {
        for (String report : server.reports()) {
            if (report.contains("\"eventType\":\"" + event + "\"") && report.contains("\"blockId\":\"" + blockId + "\"")) {
                return true;
            }
        }
        return false;
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Unlike await in the other tests, a timeout here fails the test, and idle() runs between
        // polls.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
