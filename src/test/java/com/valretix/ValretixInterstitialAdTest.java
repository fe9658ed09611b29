/*
 * Drives the interstitial ad against a stub server that serves mediation configs from a folder,
 * then checks which adapters preload, what status codes they report and which show counters move.
 * start points the SDK at the server and clears cached adapters, and config writes a one-block
 * config into a temporary folder; the video tests reuse both. The sample-data test follows a
 * priority placement shown first and a reload after the close. The second test follows a priority
 * network that fails and falls back to a normal one that also fails.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValretixInterstitialAdTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Serves dir, inits the SDK against it and forgets adapters of earlier tests. */
    static StubServer start(File dir) throws Exception {
        StubServer server = StubServer.start(dir);
        ValretixAdsConfig.CONFIG_HOST = server.url();
        ValretixAds.init(RuntimeEnvironment.getApplication(), "vxkey");
        // InterstitialFactory keeps its adapters in static state, so clearing them after init
        // keeps one test's adapters out of the next.
        InterstitialFactory.onDestory();
        return server;
    }

    /** A data folder whose mediation config of adType is the given "data" object. */
    static File config(TemporaryFolder tmp, int adType, String data) throws Exception {
        File dir = tmp.newFolder();
        // The type number becomes the file name, so here type 2 is the interstitial config and the
        // video tests write type 1.
        File f = new File(dir, "adx/v2/intergration/" + adType + ".json");
        f.getParentFile().mkdirs();
        // Single quotes let the config be written inline without escaping, and every one is turned
        // into a double quote, so the data must not hold a literal apostrophe.
        Files.write(f.toPath(), ("{\"ret\":0,\"data\":" + data.replace('\'', '"') + "}").getBytes("UTF-8"));
        return dir;
    }

    @Test
    public void sampleConfigPreloadsInmobiAndIronSourceAndShowsPriorityFirst() throws Exception {
        StubServer server = start(new File("stubs/server-data"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final ValretixInterstitialAd ad = new ValretixInterstitialAd(activity);
            // Besides both blocks being ready, the wait needs inter1's normal adapter to exist and
            // report status 2, because the later checks read it.
            ValretixAdsTest.await(() -> ad.isReady("inter1") && ad.isReady("inter2")
                    && InterstitialFactory.getPlatform("inter1", "Supersonic") != null
                    && InterstitialFactory.getPlatform("inter1", "Supersonic").getStatusCode("inter1") == 2);
            assertTrue(ad.isReady("inter1"));
            assertTrue(ad.isReady("inter2"));
            assertEquals(2, InterstitialFactory.getPlatform("inter2", "Inmobi").getStatusCode("inter2"));
            assertFalse(ad.isReady("inter3"));

            // inter1 names InMobi as its priority placement: it is shown before IronSource.
            ad.show(activity, "inter1");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShowLimitHelper.getShowCount("inter1"));
            // Show counts are kept per block and per placement key, so the priority placement's
            // key moves to one while the normal key stays at zero.
            assertEquals(1, ShowLimitHelper.getShowCount("interstitialInmobipriorit"));
            assertEquals(0, ShowLimitHelper.getShowCount("interstitialSupersonic"));

            ad.show(activity, "inter2");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShowLimitHelper.getShowCount("inter2"));
            // Either normal network may serve inter2, so only the sum of their two counters is
            // fixed at one.
            assertEquals(1, ShowLimitHelper.getShowCount("interstitialInmobi")
                    + ShowLimitHelper.getShowCount("interstitialSupersonic"));

            // The close re-syncs and preloads the next ad.
            ValretixAdsTest.await(() -> ad.isReady("inter1")
                    && InterstitialFactory.getPlatform("inter1", "Supersonic").getStatusCode("inter1") == 2);
            assertTrue(ad.isReady("inter1"));
            // A second preload of the ready IronSource interstitial leaves it ready.
            InterstitialFactory.getPlatform("inter1", "Supersonic").preload(activity, "", "", "", "inter1", null);
            assertEquals(2, InterstitialFactory.getPlatform("inter1", "Supersonic").getStatusCode("inter1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failingPriorityNetworkFallsBackToNormalAndNothingIsReady() throws Exception {
        StubServer server = start(config(tmp, 2, "{'thirdPartyAppInfo':["
                + "{'thirdPartyName':'Inmobi','thirdPartyAppkey':'fail-account'},"
                + "{'thirdPartyName':'Valretix','thirdPartyAppkey':'k'}],"
                + "'thirdBlockList':[{'ourBlockId':'interX',"
                + "'prioritConfig':[{'thirdPartyName':'Inmobi','thirdPartyBlockId':'1001'}],"
                + "'blockConfig':[{'thirdPartyName':'Valretix','thirdBlockId':'v','weight':5}]}],"
                + "'appBlockIdList':[{'ourBlockId':'interX'}]}"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ValretixInterstitialAd ad = new ValretixInterstitialAd(activity);
            ValretixAdsTest.await(() -> InterstitialFactory.getPlatform("interX", "Valretix") != null);
            // The one-second idle lets delayed callbacks of the failed loads run before the
            // statuses are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // Both the priority adapter and the fallback adapter end at status 4, and with nothing
            // loaded isReady stays false.
            assertEquals(4, InterstitialFactory.getPlatform("interX", "Inmobi").getStatusCode("interX"));
            assertEquals(4, InterstitialFactory.getPlatform("interX", "Valretix").getStatusCode("interX"));
            assertFalse(ad.isReady("interX"));
            ad.show(activity, "interX");
            shadowOf(Looper.getMainLooper()).idle();
            // Showing a block that is not ready leaves its counter at zero.
            assertEquals(0, ShowLimitHelper.getShowCount("interX"));
            // An adapter made again for the block is the one that getPlatform returns.
            assertSame(InterstitialFactory.createPlatform("interX", "Inmobi"), InterstitialFactory.getPlatform("interX", "Inmobi"));
        } finally {
            server.stop();
        }
    }
}
