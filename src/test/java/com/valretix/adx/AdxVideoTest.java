/*
 * Drives the in-house ADX video ad end to end against a StubServer. The server serves a mediation
 * config naming video1, a DSP answer built from the sample one, and the sample video and zipped
 * end card. Listener calls are captured by dynamic-proxy recorders as "method arg ..." strings,
 * and await pumps the main looper while background downloads finish. The tests cover a show
 * through AdxVideoActivity from click to close, which cached files make getCacheReady true,
 * resuming a partial video download, and refusing an APK ad whose package is installed.
 */
package com.valretix.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixVideoAd;
import com.valretix.adx.listener.AdxAdListener;
import com.valretix.factory.VideoFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdxVideoTest {

    private static final File SAMPLE = new File("stubs/server-data/adx");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new CopyOnWriteArrayList<>();
    private File data;
    private StubServer server;
    private Activity activity;

    /** A listener of the interface that records "method arg arg ...". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Each call becomes one line, with an Activity argument written as "activity" so lines
        // compare as fixed strings. The handler returns null, so it fits methods returning void or
        // objects. It loops over args, so every recorded method must take at least one argument,
        // since args is null otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            StringBuilder line = new StringBuilder(m.getName());
            for (Object arg : args) {
                line.append(' ').append(arg instanceof Activity ? "activity" : arg);
            }
            events.add(line.toString());
            return null;
        });
    }

    /**
     * Polls for at most 10 seconds, running queued main-looper tasks every 20 ms so posted
     * callbacks arrive; on timeout it returns quietly and the assertion after it fails.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Serves the sample DSP answer at this server's address, with each (from, to) pair replaced. */
    private void dsp(String... replace) throws Exception {
        // URLs in the sample written with the "{host}" placeholder are pointed at this stub
        // server.
        String json = new String(Files.readAllBytes(new File(SAMPLE, "v2/dsp/1.json").toPath()), "UTF-8")
                .replace("{host}", server.url());
        for (int i = 0; i < replace.length; i += 2) {
            json = json.replace(replace[i], replace[i + 1]);
        }
        // The server reads this file when it is asked, so rewriting it changes the answer to the
        // next loadAd without a restart.
        Files.write(new File(data, "adx/v2/dsp/1.json").toPath(), json.getBytes("UTF-8"));
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder();
        new File(data, "adx/v2/intergration").mkdirs();
        new File(data, "adx/v2/dsp").mkdirs();
        new File(data, "adx/ad").mkdirs();
        // The DSP answer's media are served from adx/ad under the served folder.
        for (String name : new String[]{"video.mp4", "endcard.zip"}) {
            Files.copy(new File(SAMPLE, "ad/" + name).toPath(), new File(data, "adx/ad/" + name).toPath());
        }
        // A mediation config whose only video placement is the in-house ADX one.
        Files.write(new File(data, "adx/v2/intergration/1.json").toPath(), ("{'ret':0,'data':{"
                + "'thirdPartyAppInfo':[{'thirdPartyName':'Valretix','thirdPartyAppkey':'vxkey'}],"
                + "'thirdBlockList':[{'ourBlockId':'video1','blockConfig':[{'thirdPartyName':'Valretix','weight':1}]}],"
                + "'appBlockIdList':[{'ourBlockId':'video1'}]}}").replace('\'', '"').getBytes("UTF-8"));
        server = StubServer.start(data);
        // Needs the started server's address, so it runs after start.
        dsp();
        // The host is set before init, which fetches the mediation config from it.
        ValretixAdsConfig.CONFIG_HOST = server.url();
        ValretixAds.init(RuntimeEnvironment.getApplication(), "vxkey");
        // Each cache root is a fresh folder ending in "/", since file names are appended to it
        // directly, as the video and zip paths below show.
        ValretixAdsConfig.AD_VIDEO_ROOT_PATH = tmp.newFolder().getPath() + "/";
        ValretixAdsConfig.AD_HTML_ROOT_PATH = tmp.newFolder().getPath() + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void videoPlaysFromLoadToRewardAndClose() throws Exception {
        // A fresh adapter, as on a first run (the factory keeps adapters between tests).
        VideoFactory.getInstance().createAdPlatform("Valretix");
        final ValretixVideoAd ad = new ValretixVideoAd(activity, recorder(IValretixAdsListener.class));
        // Loading runs in the background after the ad is built, so the loop waits for isReady to
        // turn true.
        await(() -> ad.isReady("video1"));
        assertTrue(events.toString(), events.contains("onAdsReady video1"));

        ad.show(activity, "video1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdxVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The player is built from the very intent that show started, so it gets the same extras.
        AdxVideoActivity player = Robolectric.buildActivity(AdxVideoActivity.class, intent).setup().get();
        // The content view's first child is the ad layout: the VideoView at index 0, the end-card
        // WebView at 1, the click area at 2 and the close control at 3, as used below.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView video = shadowOf((VideoView) root.getChildAt(0));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The played file must hold exactly the served sample bytes.
        assertTrue(Arrays.equals(bytes(new File(SAMPLE, "ad/video.mp4")), bytes(new File(video.getVideoPath()))));
        assertTrue(events.contains("onAdsPresent video1"));

        // A click goes to the listener and to the jump: the sample's APK jump asks first on mobile.
        root.getChildAt(2).performClick();
        assertTrue(events.contains("onAdsClick video1"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Calling the completion listener by hand stands in for the video reaching its end.
        video.getOnCompletionListener().onCompletion(null);
        WebView endCard = (WebView) root.getChildAt(1);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        String page = shadowOf(endCard).getLastLoadedUrl();
        // The zip is unpacked under AD_HTML_ROOT_PATH, and the end card loads the
        // endcard/index.html inside it.
        assertEquals("file://" + ValretixAdsConfig.AD_HTML_ROOT_PATH + "endcard/index.html", page);
        assertTrue(new File(page.substring(7)).isFile());
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("onAdsDismissed")));

        // Only the close control reports the dismissal, as COMPLETED since the video ran to its
        // end.
        root.getChildAt(3).performClick();
        assertTrue(events.toString(), events.contains("onAdsDismissed video1 COMPLETED"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void cacheIsReadyOnlyWithTheFilesItNeedsAndResumesAPartialVideo() throws Exception {
        // Uses AdxAdVideoSDK directly, without the mediation layer.
        AdxAdVideoSDK sdk = AdxAdVideoSDK.getInstance();
        sdk.init(activity, "vxkey", recorder(AdxAdListener.class));
        File videoFile = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "video.mp4");
        File zip = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + "endcard.zip");
        // A partial file from a broken download: only the rest is fetched.
        Files.write(new File(videoFile.getPath() + ".tmp").toPath(), "XXXXXXXX".getBytes());
        sdk.loadAd();
        await(() -> events.contains("onAdLoaded activity "));
        byte[] served = bytes(new File(SAMPLE, "ad/video.mp4"));
        byte[] cached = bytes(videoFile);
        assertEquals("XXXXXXXX", new String(cached, 0, 8));
        // From byte 8 on, the cache equals the served file from byte 8 on, so only the bytes after
        // the existing 8 were fetched.
        assertTrue(Arrays.equals(Arrays.copyOfRange(served, 8, served.length), Arrays.copyOfRange(cached, 8, cached.length)));
        assertTrue(sdk.getCacheReady(activity));
        // Once the activity given at init is gone, show plays from the activity it is given.
        Field stored = AdxAdVideoSDK.class.getDeclaredField("mActivity");
        stored.setAccessible(true);
        ((WeakReference<?>) stored.get(sdk)).clear();
        sdk.show(activity, "video1");
        assertEquals(AdxVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A zip end card needs the zip too.
        assertTrue(zip.delete());
        assertFalse(sdk.getCacheReady(activity));

        // An end card that is no zip needs only the video.
        dsp("adx/ad/endcard.zip", "adx/ad/endcard.html");
        events.clear();
        sdk.loadAd();
        await(() -> events.contains("onAdLoaded activity "));
        // After the reload with an html end card, readiness depends on video.mp4 alone.
        assertTrue(sdk.getCacheReady(activity));
        assertTrue(videoFile.delete());
        assertFalse(sdk.getCacheReady(activity));
    }

    @Test
    public void anApkAdOfAnInstalledAppIsNotLoaded() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.vx.sample.game";
        // Installs this package in the shadow package manager; with it present, loading the sample
        // APK ad fails with 112 and no video is fetched.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AdxAdVideoSDK.getInstance().init(activity, "vxkey", recorder(AdxAdListener.class));
        AdxAdVideoSDK.getInstance().loadAd();
        await(() -> !events.isEmpty());
        assertEquals("[onAdFailed activity  112]", events.toString());
        assertFalse(new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + "video.mp4").exists());
    }
}
