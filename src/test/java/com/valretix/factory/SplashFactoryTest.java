/*
 * Checks SplashFactory's platform detection, then runs each detected splash platform through
 * preload and show against a StubServer. Each case is {platform, app id, splash id}, optionally
 * with a fourth note. The listener logs "platform:event" into one list, adding the container's
 * child count on present. Three-element cases show as soon as they are ready; the four-element
 * case shows only after a second of main-looper time. Each case waits for a failed or COMPLETED
 * event before the container is emptied for the next.
 */
package com.valretix.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashFactoryTest {

    @Test
    public void detectedPlatformsShowIntoContainerAndDismiss() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"));
        ValretixAdsConfig.CONFIG_HOST = server.url();
        System.setProperty("stubs.contentBase", server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixAds.init(activity.getApplication(), "vxkey");

        SplashFactory.judgeThirdPartySplashPlatform();
        assertEquals("GDT,Inmobi,Xiaomi,Valretix,Valretix_YS", SplashFactory.getAdList());
        // Oppo isn't among the detected platforms, so no platform is made for it.
        assertNull(SplashFactory.createPlatform("Oppo"));

        final FrameLayout container = new FrameLayout(activity);
        String[][] cases = {{"GDT", "gdt-app", "gdt-splash"}, {"Inmobi", "inmobi-acc", "3001"},
                {"Xiaomi", "mi-app", "mi-splash"}, {"Xiaomi", "mi-app", "mi-fail"},
                {"Inmobi", "inmobi-acc", "3001", "shown after its image is in"}};
        final List<String> events = new ArrayList<>();
        for (final String[] c : cases) {
            final BaseSplashPlatform splash = SplashFactory.createPlatform(c[0]);
            splash.preload(activity, c[1], "", c[2], "splash1", new SplashAdListener() {
                public void onAdsReady(String ourBlockId) {
                    events.add(c[0] + ":ready");
                    if (c.length == 3) {
                        splash.show(container, c[2], "splash1");
                    }
                }

                public void onAdsPresent(String ourBlockId) {
                    // A count of 1 shows that the splash put exactly one view into the container.
                    events.add(c[0] + ":present" + container.getChildCount());
                }

                public void onAdsClick(String ourBlockId) {
                }

                public void onAdsFailure(String ourBlockId, ValretixAdsError error, String msg) {
                    events.add(c[0] + ":failed");
                }

                public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState state) {
                    events.add(c[0] + ":" + state);
                }
            });
            if (c.length > 3) {
                // Runs a second of posted main-looper work before the late show.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                splash.show(container, c[2], "splash1");
            }
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 seconds for the case's last event to be a failure or a completed
            // dismissal.
            while (!events.get(events.size() - 1).matches(".*(failed|COMPLETED)") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // Emptied so that the next present counts only its own view.
            container.removeAllViews();
        }
        server.stop();
        // The mi-fail case gives ready and then failed, with no present.
        assertEquals("[GDT:ready, GDT:present1, GDT:COMPLETED, Inmobi:ready, Inmobi:present1, Inmobi:COMPLETED, "
                + "Xiaomi:ready, Xiaomi:present1, Xiaomi:COMPLETED, Xiaomi:ready, Xiaomi:failed, "
                + "Inmobi:ready, Inmobi:present1, Inmobi:COMPLETED]", events.toString());
    }
}
