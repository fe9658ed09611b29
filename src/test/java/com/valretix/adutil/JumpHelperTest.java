/*
 * Checks where JumpHelper sends the user for each jump type of an ad: a store page, an external
 * browser, a page laid over the activity, or an APK download run by ApkDownloadService that ends
 * in an install prompt. Ads are built by decoding a small JSON object. Before each jump that
 * depends on the network, its state is set through the shadow connectivity manager. Results are
 * read from the activities, services, dialogs and toasts that Robolectric records, and the
 * activity and service queues are consumed as they are read.
 */
package com.valretix.adutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.download.ApkDownloadService;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.AdxVideoTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JumpHelperTest {

    private static final String PKG = "com.vx.sample.game";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(new File("stubs/server-data"));
        ValretixAdsConfig.CONFIG_HOST = server.url();
        ValretixAds.init(app, "vxkey");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdData.AdInfo ad(int jumpType, String targetUrl, String deepLink) throws Exception {
        AdData data = new AdData();
        // org.json accepts the unquoted keys and single quotes used here; packageName is always
        // PKG, so the deep-link check later only needs that one package installed.
        data.decode(new JSONObject("{adType:1,adInfos:[{basicInfo:{packageName:'" + PKG + "',jumpType:" + jumpType
                + ",targetUrl:'" + targetUrl + "',deepLink:'" + deepLink + "'}}]}"));
        return data.getAdInfos().get(0);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type stands for no active network; any other type becomes a connected network
        // of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String nextActivityData() {
        // Each call takes the next recorded activity start off the queue, so consecutive checks
        // see consecutive jumps.
        return shadowApp.getNextStartedActivity().getDataString();
    }

    @Test
    public void jumpGoesWhereItsJumpTypeSays() throws Exception {
        JumpHelper jump = JumpHelper.getInstance();
        jump.jump(activity, ad(1, PKG, ""), "video1");
        assertEquals("market://details?id=" + PKG, nextActivityData());
        jump.jump(activity, ad(2, "http://vx.test/landing", ""), "video1");
        assertEquals("http://vx.test/landing", nextActivityData());

        // 3: a page over the activity; its back button removes it and tells the listener.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counting the decor's children first lets the overlay be found as the first view added
        // after them.
        int views = decor.getChildCount();
        final boolean[] closed = {false};
        jump.jump(activity, ad(3, "http://vx.test/page", ""), "video1", () -> closed[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup page = (ViewGroup) decor.getChildAt(views);
        // Child 1 of the overlay is expected to be its WebView; child 0 is not examined.
        assertEquals("http://vx.test/page", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
        // The button is looked up by the platform id button3 inside the overlay, so the back
        // button must carry that id.
        page.findViewById(android.R.id.button3).performClick();
        assertEquals(views, decor.getChildCount());
        assertTrue(closed[0]);

        // 0 on wifi: the APK is downloaded by the service, which then asks to install it.
        network(ConnectivityManager.TYPE_WIFI);
        String apkUrl = server.url() + "adx/ad/game.apk";
        jump.jump(activity, ad(0, apkUrl, ""), "video1");
        Intent service = shadowApp.getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(apkUrl, ((AdData.AdInfo) service.getSerializableExtra("extra_adinfo")).getBasicInfo().getTargetUrl());
        // The service is built from the very intent JumpHelper started, so it downloads from the
        // stub server's APK URL carried in that intent.
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        AdxVideoTest.await(() -> (install[0] = shadowApp.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The installed file must equal the stub's APK byte for byte, which shows that the
        // download was complete.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server-data/adx/ad/game.apk").toPath()),
                Files.readAllBytes(apk.toPath())));

        // A deep link opens the installed app instead of the jump type.
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        // Registering PKG as installed is what lets the deep link win over jump type 0.
        shadowOf(app.getPackageManager()).installPackage(installed);
        jump.jump(activity, ad(0, apkUrl, "vxgame://open"), "video1");
        assertEquals("vxgame://open", nextActivityData());
        // No download service is started when the deep link is used.
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void downloadOnAMobileNetworkAsksFirst() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // Jump type 7 on a mobile network is expected to ask before downloading.
        AdData.AdInfo adInfo = ad(7, server.url() + "adx/ad/game.apk", "");
        JumpHelper.getInstance().jump(activity, adInfo, "video1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowApp.getNextStartedService());
        // The negative button cancels the download, so no service is started even after the queued
        // work runs.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedService());

        JumpHelper.getInstance().jump(activity, adInfo, "video1");
        // The positive button is expected to start the download service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ApkDownloadService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // No network: no download and no question, only a toast.
        network(-1);
        JumpHelper.getInstance().jump(activity, adInfo, "video1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedService());
    }
}
