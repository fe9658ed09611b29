/*
 * Plays video ads through the interstitial test's stub-server helpers and checks the callbacks the
 * listener receives. The listener turns each callback into a short string of kind, block and
 * reason in a shared list, so tests can wait for a given event and compare the order of events by
 * their index. One test plays a priority placement to its end and a normal one that ends skipped.
 * The other uses up the priority placement's show limit so the normal one loads, then shows twice
 * in a row.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.valretix.helper.ShowLimitHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValretixVideoAdTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Callbacks may arrive off the test thread while the test polls, so a copy-on-write list lets
     * the await predicates read it while entries are being added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final IValretixAdsListener listener = new IValretixAdsListener() {
        @Override
        public void onAdsReady(String blockId) {
            events.add("ready " + blockId);
        }

        @Override
        public void onAdsPresent(String blockId) {
            events.add("present " + blockId);
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            events.add("failure " + blockId);
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState reason) {
            // The finish state is appended by its name, so an entry reads, for example, dismissed
            // video1 COMPLETED.
            events.add("dismissed " + blockId + " " + reason);
        }

        @Override
        public void onAdsClick(String blockId) {
            events.add("click " + blockId);
        }
    };

    @Test
    public void videoPlaysToItsEndAndSkipPlacementEndsSkipped() throws Exception {
        // Type 1 is the video config. video1 has only a priority placement and videoS only a
        // normal one, and each network gets its own app key in thirdPartyAppInfo.
        StubServer server = ValretixInterstitialAdTest.start(ValretixInterstitialAdTest.config(tmp, 1,
                "{'thirdPartyAppInfo':[{'thirdPartyName':'Unity','thirdPartyAppkey':'unity-game'},"
                + "{'thirdPartyName':'Uniplay','thirdPartyAppkey':'skip-uniplay'}],"
                + "'thirdBlockList':[{'ourBlockId':'video1','prioritConfig':[{'thirdPartyName':'Unity'}]},"
                + "{'ourBlockId':'videoS','blockConfig':[{'thirdPartyName':'Uniplay','weight':1}]}],"
                + "'appBlockIdList':[{'ourBlockId':'video1'},{'ourBlockId':'videoS'}]}"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final ValretixVideoAd ad = new ValretixVideoAd(activity, listener);
            ValretixAdsTest.await(() -> ad.isReady("video1") && ad.isReady("videoS"));
            assertTrue(events.contains("ready video1"));

            ad.show(activity, "video1");
            ValretixAdsTest.await(() -> events.contains("dismissed video1 COMPLETED"));
            // The earlier wait makes sure the dismissal is present, so this comparison checks that
            // the present event was recorded before it.
            assertTrue(events.indexOf("present video1") < events.indexOf("dismissed video1 COMPLETED"));

            ad.show(activity, "videoS");
            ValretixAdsTest.await(() -> events.contains("dismissed videoS SKIPPED"));
            assertTrue(events.toString(), events.contains("present videoS"));
            // Exactly two dismissals across both shows mean neither show ended twice.
            assertEquals(events.toString(), 2, events.stream().filter(e -> e.startsWith("dismissed")).count());
        } finally {
            server.stop();
        }
    }

    @Test
    public void priorityPlacementAtItsLimitLetsTheNormalOnePreload() throws Exception {
        // The priority placement allows one show while the block itself allows five, and the
        // normal placement carries weight 100.
        StubServer server = ValretixInterstitialAdTest.start(ValretixInterstitialAdTest.config(tmp, 1,
                "{'thirdPartyAppInfo':[{'thirdPartyName':'LenovoAd','thirdPartyAppkey':'lenovo'},"
                + "{'thirdPartyName':'Lmjoy','thirdPartyAppkey':'lmjoy'}],"
                + "'thirdBlockList':[{'ourBlockId':'video1','prioritConfig':[{'thirdPartyName':'LenovoAd','showLimit':1}],"
                + "'blockConfig':[{'thirdPartyName':'Lmjoy','weight':100}]}],"
                + "'appBlockIdList':[{'ourBlockId':'video1','showLimit':5}]}"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final ValretixVideoAd ad = new ValretixVideoAd(activity, listener);
            ValretixAdsTest.await(() -> ad.isReady("video1"));
            ad.show(activity, "video1");
            ValretixAdsTest.await(() -> events.contains("dismissed video1 COMPLETED"));
            // The priority placement's counter is kept under a key made of the ad kind, the
            // network and the priorit suffix.
            assertEquals(1, ShowLimitHelper.getShowCount("videoLenovoAdpriorit"));

            // Lenovo's one show a day is used: Lmjoy, the normal placement, preloads and shows.
            ValretixAdsTest.await(() -> ad.isReady("video1"));
            // Clearing the list means the next wait sees only events from the shows that follow.
            events.clear();
            ad.show(activity, "video1");
            // A second show before the video starts: its play fails and the caller hears of it.
            ad.show(activity, "video1");
            // The wait needs both a completed and an error dismissal because the two back-to-back
            // shows end differently.
            ValretixAdsTest.await(() -> events.contains("dismissed video1 COMPLETED") && events.contains("dismissed video1 ERROR"));
            // Only the show that actually played counts toward the normal placement.
            assertEquals(events.toString(), 1, ShowLimitHelper.getShowCount("videoLmjoy"));
            assertTrue(events.toString(), events.contains("dismissed video1 ERROR"));
        } finally {
            server.stop();
        }
    }
}
