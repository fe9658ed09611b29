/*
 * Exercises the native ad against the stub server: the order of priority and normal preloads,
 * image caching, new preloads on connectivity messages, forwarding from a second instance to the
 * first, retries after a failing priority network, a wifi-only setting, and a new sync when no
 * config was loaded. Before each test, the cached native config, the config analysis singleton,
 * the adapters and the ad cache are cleared and a fresh activity is built. Each test then starts
 * the server and inits the SDK. Outcomes are read from the report bodies the server records,
 * counted by event type and block.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Utils;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.NativeFactory;
import com.valretix.properties.ClientProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValretixNativeAdTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Without this reset, the native entry of the SDK map and the singleton set through
        // reflection would still hold a config parsed by an earlier test.
        ClientProperties.sdkMap.remove("native");
        Field analysis = AdConfigAnalysis.class.getDeclaredField("sInstance");
        analysis.setAccessible(true);
        analysis.set(null, null);
        NativeFactory.onDestory();
        NativeCacheManager.getInstance().getNativeCache().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Every test calls start, so server is set by the time this runs.
        server.stop();
    }

    private void start(File data) throws Exception {
        server = StubServer.start(data);
        ValretixAdsConfig.CONFIG_HOST = server.url();
        // The stub content base is set to this server so the served ads and click URLs point back
        // at it, which the click URL check in the first test relies on.
        System.setProperty("stubs.contentBase", server.url());
        ValretixAds.init(activity.getApplication(), "vxkey");
    }

    /** Reports the server received with this event for this block. */
    private int reports(String event, String block) {
        int n = 0;
        for (String r : server.reports()) {
            // A report counts only when its text holds both the event type and the block id as
            // exact quoted pairs; matching is a plain substring search, not JSON parsing.
            n += r.contains("\"eventType\":\"" + event + "\"") && r.contains("\"blockId\":\"" + block + "\"") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void priorityLoadsFirstThenNormalAndSecondInstanceForwards() throws Exception {
        start(new File("stubs/server-data"));
        ValretixNativeAd ad = new ValretixNativeAd(activity, Collections.singletonList("native1"));
        ValretixAdsTest.await(() -> reports("04", "native1") == 1);
        // The priority GDT placement was not ready, so the normal InMobi one was not preloaded.
        assertNull(NativeFactory.getPlatform("native1", "Inmobi"));

        NativeAdBeanPro gdt = ad.getNativeAdBeanPro("native1");
        assertEquals("GDT", gdt.platformName);
        assertEquals("GDT ad gdt-native-1", gdt.title);
        // Images are cached in the native folder under the MD5 of the image URL as the file name.
        assertTrue(new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + Utils.md5(gdt.imageUrl)).isFile());
        assertNull("block not in the config", ad.getNativeAdBeanPro("native9"));

        // Config known: the preload starts at once, now the normal placement, without a new sync.
        ad.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
        // A second 04 report shows that a second preload ran, and the 02 count staying at one is
        // how the test checks that no new sync ran.
        ValretixAdsTest.await(() -> reports("04", "native1") == 2);
        assertNotNull(NativeFactory.getPlatform("native1", "Inmobi"));
        assertEquals(1, reports("02", "native1"));

        // A later instance holds nothing itself and forwards to the registered one, which now
        // preloads and shows on the later instance's activity.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixNativeAd2 second = new ValretixNativeAd2(next, Collections.singletonList("native1"));
        assertFalse(second.getInitSuccess());
        Field shownOn = ValretixNativeAd.class.getDeclaredField("mActivity");
        shownOn.setAccessible(true);
        // Reflection reads the first instance's private mActivity field, which must now be the
        // later activity rather than the one it was built with.
        assertSame(next, shownOn.get(ad));
        View view = new View(activity);
        // Exposure and click go through the second instance, and each is expected to be reported
        // once under the block of the first instance.
        second.onAdExposure(view, gdt);
        second.onAdClick(view, gdt);
        ValretixAdsTest.await(() -> reports("06", "native1") == 1);
        assertEquals(1, reports("14", "native1"));
        // GDT's one priority show a day is used up: the InMobi ad comes next.
        NativeAdBeanPro inmobi = second.getNativeAdBeanPro("native1");
        assertEquals("Inmobi", inmobi.platformName);
        // The click URL is built on the stub server's address because start set that address as
        // the content base.
        assertEquals(server.url() + "sdk/landing?network=inmobi&placement=2001", inmobi.clickUrl);
    }

    @Test
    public void failingPriorityLetsTheNormalPlacementsPreloadAfterFourPasses() throws Exception {
        File data = tmp.newFolder();
        File dir = new File(data, "adx/v2/intergration");
        dir.mkdirs();
        // The sample native1 config is read as text so that a copy can be edited by plain string
        // replacement. Renaming native1 everywhere keeps its structure, and the extra normal entry
        // is inserted at the start of blockConfig with weight 100.
        String sample = new String(Files.readAllBytes(new File("stubs/server-data/adx/v2/intergration/5-native1.json").toPath()), "UTF-8");
        // GDT fails every load; Uniplay has no app info in the config.
        Files.write(new File(dir, "5-retry1.json").toPath(), sample.replace("native1", "retry1").replace("gdt-native-1", "gdt-fail-1")
                .replace("\"blockConfig\":[", "\"blockConfig\":[{\"thirdPartyName\":\"Uniplay\",\"thirdBlockId\":\"u\",\"weight\":100},")
                .getBytes("UTF-8"));
        start(data);
        ValretixNativeAd ad = new ValretixNativeAd(activity, Collections.singletonList("retry1"));
        ValretixAdsTest.await(() -> reports("02", "retry1") == 1);
        // The constructor made the first pass, and passes two to four each retry the priority
        // network; the normal adapter must still be absent after every one of them.
        for (int pass = 2; pass <= 4; pass++) {
            ad.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(NativeFactory.getPlatform("retry1", "Inmobi"));
        }
        // The fifth message is the first one that lets the normal placements preload.
        ad.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
        ValretixAdsTest.await(() -> NativeFactory.getPlatform("retry1", "Inmobi") != null);
        assertNotNull(NativeFactory.getPlatform("retry1", "Inmobi"));
    }

    @Test
    public void wifiOnlyConfigPreloadsOnlyOnWifi() throws Exception {
        File data = tmp.newFolder();
        File dir = new File(data, "adx/v2/intergration");
        dir.mkdirs();
        String sample = new String(Files.readAllBytes(new File("stubs/server-data/adx/v2/intergration/5-native1.json").toPath()), "UTF-8");
        // Changing supportNetworkType from 1 to 0 is the setting this test expects to restrict
        // preloading to wifi.
        Files.write(new File(dir, "5-wifi1.json").toPath(), sample.replace("native1", "wifi1")
                .replace("\"supportNetworkType\":1", "\"supportNetworkType\":0").getBytes("UTF-8"));
        start(data);
        ValretixNativeAd ad = new ValretixNativeAd(activity, Collections.singletonList("wifi1"));
        ValretixAdsTest.await(() -> reports("02", "wifi1") == 1);
        assertNull("no preload on a mobile network", NativeFactory.getPlatform("wifi1", "GDT"));

        // The shadow connectivity manager now reports a connected wifi network, so the next
        // message sees wifi.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ad.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
        ValretixAdsTest.await(() -> reports("03", "wifi1") == 1);
        assertNotNull(NativeFactory.getPlatform("wifi1", "GDT"));
    }

    @Test
    public void connectivityWithoutConfigSyncsAgain() throws Exception {
        // An empty folder leaves the server with no config to serve for this block.
        start(tmp.newFolder());
        ValretixNativeAd ad = new ValretixNativeAd(activity, Collections.singletonList("none1"));
        ValretixAdsTest.await(() -> reports("02", "none1") == 1);
        // The screen-on message is not expected to trigger anything; only the connectivity message
        // should cause the second 02 report, and the final check confirms the count did not go
        // past two.
        ad.onMessageReceived("android.intent.action.SCREEN_ON");
        ad.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
        ValretixAdsTest.await(() -> reports("02", "none1") == 2);
        assertEquals(2, reports("02", "none1"));
    }
}
