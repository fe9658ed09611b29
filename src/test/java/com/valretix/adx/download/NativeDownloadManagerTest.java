/*
 * Checks that NativeDownloadManager answers each download exactly once. The answer is failed when
 * any of a bean's icon or image can't be fetched, and ok when all of them arrive or there is
 * nothing to fetch. Downloads run one at a time against a StubServer serving stubs/server-data.
 */
package com.valretix.adx.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsTest;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.listener.NativeDownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeDownloadManagerTest {

    private final List<String> answers = new CopyOnWriteArrayList<>();

    private void download(String iconUrl, String imageUrl) throws Exception {
        NativeAdBean bean = new NativeAdBean();
        bean.iconUrl = iconUrl;
        bean.imageUrl = imageUrl;
        NativeDownloadManager.getInstance().download(RuntimeEnvironment.getApplication(), "b1", bean, new NativeDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean nativeBean) {
                answers.add("ok");
            }

            @Override
            public void onDownloadFailed(NativeAdBean nativeBean) {
                answers.add("failed");
            }
        });
        // Counts the answers before waiting, then waits until this download adds one.
        int before = answers.size();
        ValretixAdsTest.await(() -> answers.size() > before);
        // The pause and looper idle give a second answer time to show up, so a double answer would
        // break the expected list.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersOnceWhenAllFilesArriveOrOneFails() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"));
        try {
            ValretixAds.init(RuntimeEnvironment.getApplication(), "vxkey");
            download(server.url() + "sdk/icon.png", server.url() + "sdk/missing.png");
            // Both files missing still give a single failed answer.
            download(server.url() + "sdk/missing2.png", server.url() + "sdk/missing3.png");
            download(server.url() + "sdk/icon.png", server.url() + "sdk/image.png");
            // Empty URLs need no download and are answered ok.
            download("", "");
            assertEquals("[failed, failed, ok, ok]", answers.toString());
            // Only two files are stored in AD_NATIVE_ROOT_PATH after all four downloads.
            assertEquals(2, new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH).list().length);
        } finally {
            server.stop();
        }
    }
}
