/*
 * Example of the Valretix SDK under Robolectric: a caller's part of the native and splash ads,
 * against the stand-in server serving stubs/server-data (or -Ddata=<folder>) and the network
 * stand-ins. Prints the native beans of block native1 and native9, their exposure, click and close
 * with the reports the server received, then each splash network preloaded, shown and dismissed.
 * Run: mvn -B -q test -Dtest=AdsExample -Drobolectric.logging=stdout
 */
package com.valretix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.BaseConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsExample {

    /**
     * Kept as a field so newReports and count can read its received reports.
     */
    private StubServer server;
    /**
     * Set by the config and splash callbacks and polled by await; reset before each splash network
     * so each wait is for that network alone.
     */
    private boolean splashDone;
    /**
     * Number of reports already printed by newReports, an index into server.reports().
     */
    private int printed;

    @Test
    public void run() throws Exception {
        server = StubServer.start(new File(System.getProperty("data", "stubs/server-data")));
        ValretixAdsConfig.CONFIG_HOST = server.url();
        // The server url is also published as the system property stubs.contentBase, for any code
        // that reads it.
        System.setProperty("stubs.contentBase", server.url());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs after CONFIG_HOST is set, so its requests go to the server started above.
        ValretixAds.init(activity.getApplication(), "vx4399demo");

        // Native block "native1": GDT is its priority placement (one show a day), InMobi its normal one.
        ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Collections.singletonList("native1"));
        View adView = new View(activity);
        // Round i waits until at least i received reports contain eventType "04". So the second
        // round needs one more such report than the first before it takes a bean.
        for (int i = 1; i <= 2; i++) {
            final int loaded = i;
            await(() -> count("\"eventType\":\"04\"") >= loaded, Duration.ZERO);
            NativeAdBeanPro bean = nativeAd.getNativeAdBeanPro("native1");
            System.out.println("[example] native bean: " + (bean == null ? null : bean.platformName + " | " + bean.title
                    + " | " + bean.desc + " | icon " + bean.iconUrl + " | image " + bean.imageUrl + " | click " + bean.clickUrl));
            // Each newReports call waits 300 ms and then prints only the reports that arrived
            // since the previous call, so every step shows its own reports.
            newReports("getNativeAdBeanPro");
            nativeAd.onAdExposure(adView, bean);
            newReports("onAdExposure");
            nativeAd.onAdClick(adView, bean);
            newReports("onAdClick");
            // The activity the click started, if any; its data is the address opened.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            System.out.println("[example] click opened: " + (opened == null ? null : opened.getData()));
            nativeAd.onAdClose(adView, bean);
            newReports("onAdClose");
        }
        // Asks for a block the config does not name, to print what getNativeAdBeanPro returns
        // then.
        System.out.println("[example] native bean for block native9 (not in the config): " + nativeAd.getNativeAdBeanPro("native9"));

        // Splash block "splash1": every platform of its config is preloaded and, once ready, shown.
        SplashFactory.judgeThirdPartySplashPlatform();
        System.out.println("[example] splash platforms: " + SplashFactory.getAdList());
        // The same number 4 is passed here and to getConfigProcessor below, which ties the config
        // fetched to the processor read. The callback only sets splashDone, which await polls for
        // up to 10 s.
        AdConfigAnalysis.getInstance().syncConfig(activity, "vx4399demo", 4, new String[]{"splash1"}, IdsUtil.getChannel(activity),
                SplashFactory.getAdList(), ourBlockId -> splashDone = true);
        await(() -> splashDone, Duration.ZERO);
        BaseConfigManager config = AdConfigAnalysis.getInstance().getConfigProcessor(4);
        final FrameLayout container = new FrameLayout(activity);
        // The container becomes the content view, so splash views shown in it are attached to the
        // activity.
        activity.setContentView(container);
        ThirdPartyBlockInfo splash1 = config.getThirdPartyBlockInfos().get("splash1");
        if (splash1 == null) {
            System.out.println("[example] the splash config names no block splash1");
        }
        // Without a splash1 block the loop gets an empty list, so only the message above prints.
        for (ThirdPartyBlockInfo.BlockConfig block : splash1 == null
                ? Collections.<ThirdPartyBlockInfo.BlockConfig>emptyList() : splash1.getBlockConfig()) {
            ThirdPartyAppInfo app = config.getThirdPartyAppInfo().get(block.getThirdPartyName());
            final BaseSplashPlatform splash = SplashFactory.createPlatform(block.getThirdPartyName());
            final String name = block.getThirdPartyName();
            final String blockId = block.getThirdBlockId();
            // Reset before preload, so await waits for this network's failure or dismissal and not
            // an earlier one.
            splashDone = false;
            splash.preload(activity, app.getThirdPartyAppkey(), app.getThirdPartyAppsecret(), blockId, "splash1", new SplashAdListener() {
                public void onAdsReady(String ourBlockId) {
                    System.out.println("[example] " + name + " splash ready");
                    // show is called from onAdsReady with the same third-party and own block ids
                    // used for preload.
                    splash.show(container, blockId, "splash1");
                }

                public void onAdsPresent(String ourBlockId) {
                    // Prints the class of the container's first child, the view the platform put
                    // there.
                    System.out.println("[example] " + name + " splash shown: " + container.getChildAt(0).getClass().getSimpleName());
                }

                public void onAdsClick(String ourBlockId) {
                    System.out.println("[example] " + name + " splash clicked");
                }

                public void onAdsFailure(String ourBlockId, ValretixAdsError error, String msg) {
                    System.out.println("[example] " + name + " splash failed: " + msg);
                    splashDone = true;
                }

                public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState state) {
                    System.out.println("[example] " + name + " splash dismissed: " + state);
                    splashDone = true;
                }
            });
            // Each turn advances the looper clock by 50 ms while sleeping 20 ms of real time.
            // Within the 10 s real deadline that allows at most about 500 turns, roughly 25 s of
            // looper time, for splash countdowns.
            await(() -> splashDone, Duration.ofMillis(50));
            // Cleared so the next network starts with an empty container and getChildAt(0) is its
            // own view.
            container.removeAllViews();
        }
        server.stop();
    }

    /** Prints event/platform of each report the server received in the next 300 ms. */
    private void newReports(String step) throws Exception {
        long end = System.currentTimeMillis() + 300;
        // Idles the looper for 300 ms of real time, so reports triggered by the step can reach the
        // server first.
        await(() -> System.currentTimeMillis() > end, Duration.ZERO);
        List<String> all = server.reports();
        StringBuilder events = new StringBuilder();
        for (String report : all.subList(printed, all.size())) {
            // Each report is parsed from its first '{' on. A report without dspId prints as
            // eventType followed by "/-".
            JSONObject json = new JSONObject(report.substring(report.indexOf('{')));
            events.append(' ').append(json.optString("eventType")).append('/').append(json.optString("dspId", "-"));
        }
        printed = all.size();
        System.out.println("[example] after " + step + " the server received:" + (events.length() == 0 ? " nothing" : events));
    }

    /**
     * Matches the text anywhere in a report's raw string, not a parsed field, and counts each
     * report at most once.
     */
    private int count(String text) {
        int n = 0;
        for (String report : server.reports()) {
            n += report.contains(text) ? 1 : 0;
        }
        return n;
    }

    /** Lets the main looper run (and its clock advance by step each turn) until done, at most 10 s. */
    private static void await(BooleanSupplier done, Duration step) throws InterruptedException {
        // The deadline is 10 s of real time. On timeout the method returns without error, so the
        // caller goes on whether or not done holds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // With Duration.ZERO only work already due runs; a positive step also moves the looper
            // clock forward.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
    }
}
