/*
 * Tests of the game-facing calls on the activity: analytics events and levels, the exit and menu
 * calls, the phone-info JSON, platform settings and lifecycle forwarding. Most tests first call
 * printed to discard start-up output, then compare the new output exactly, so any extra print
 * breaks them.
 */
package com.fendeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ym.sdk.YMSDK;
import com.ym.sdk.utils.IActivityCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class GameEventsTest extends AppTestBase {

    @Test
    public void eventsAndLevelsReachAnalytics() {
        start();
        printed();
        // The expected output shows how the value is read. It is split on | and each piece on -,
        // empty pieces are skipped, a third part such as x is ignored and a later key replaces an
        // earlier one, so a-1||b-2-x|a-3| becomes {a=3, b=2}.
        activity.SendEvent("LevelUp", "a-1||b-2-x|a-3|");
        // An Advertisement event adds nothing to the exact output checked below.
        activity.SendEvent("Advertisement", "MainStart");
        activity.StartLevel("3");
        activity.FinishLevel("3");
        activity.FailLevel("4");
        activity.PayEvent(6.0f, 60.0f, 1);
        activity.pay(6.0, "gem", 10, 0.6, 2);
        assertEquals("MobclickAgent.onEvent LevelUp {a=3, b=2}\n"
                + "UMGameAgent.startLevel 3\n"
                + "UMGameAgent.finishLevel 3\n"
                + "UMGameAgent.failLevel 4\n"
                + "UMGameAgent.pay cash=6.0 coin=60.0 source=1\n"
                + "UMGameAgent.pay cash=6.0 item=gem amount=10 price=0.6 source=2\n", printed());
        // A piece without a dash, such as b, throws instead of being skipped.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> activity.SendEvent("LevelUp", "a-1|b"));
    }

    @Test
    public void exitEndsTheGameWhenNoPluginShowsOne() {
        start();
        activity.OnMoreGame();
        activity.OnAboutInfo();
        // The more-games and about calls must leave the activity running; only exit may end it.
        assertFalse(activity.isFinishing());
        activity.OnExitGame();
        assertTrue(activity.isFinishing());
        // Exit finishes the activity and kills this process, which Robolectric only records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void phoneInfoIsJsonOr404() throws Exception {
        phone().setDeviceId("860000000000001");
        phone().setSubscriberId("460001234567890");
        start();
        JSONObject json = new JSONObject(activity.GetPhoneInfoJsonData());
        assertEquals("860000000000001", json.getString("IMEI"));
        assertEquals("460001234567890", json.getString("IMSI"));
        assertEquals("3", json.getString("versionCode"));
        assertEquals(2001, json.getInt("channelid"));
        assertTrue(json.has("MAC"));
        // With no device id, the IMEI field falls back to the MAC value.
        phone().setDeviceId(null);
        assertEquals(json.getString("MAC"), new JSONObject(activity.GetPhoneInfoJsonData()).getString("IMEI"));
        // Without the phone-state permission the call returns the plain string 404 instead of
        // JSON. The finally block restores the permission for later tests.
        phone().setReadPhoneStatePermission(false);
        try {
            assertEquals("404", activity.GetPhoneInfoJsonData());
        } finally {
            phone().setReadPhoneStatePermission(true);
        }
    }

    @Test
    public void platformSettingsAreStoredAndPassedOn() {
        start();
        printed();
        try {
            settingsArePassedOn();
        } finally {
            // The settings are static, so they are reset to the start-up values even when an
            // assertion fails.
            YMSDK.getInstance().setparams(0, 0, 0, 0, 2, 0, 1, 0, 0, 0, 0, 0, 0, 0); // the defaults
        }
    }

    private void settingsArePassedOn() {
        YMSDK.getInstance().setparams(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        // The fourteen arguments land in the activity's static fields in the listener's parameter
        // order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), Arrays.asList(
                UnityPlayerActivity.M_isView, UnityPlayerActivity.M_dropA, UnityPlayerActivity.M_dropB,
                UnityPlayerActivity.M_dropC, UnityPlayerActivity.M_isGoumai,
                UnityPlayerActivity.UnityPlayerActivity_isjidi, UnityPlayerActivity.isnothei,
                UnityPlayerActivity.M_doCancel, UnityPlayerActivity.M_useract, UnityPlayerActivity.M_autoFee,
                UnityPlayerActivity.M_hsms, UnityPlayerActivity.M_umeng, UnityPlayerActivity.M_showKefu,
                UnityPlayerActivity.M_cardtype));
        // Only five messages go out at once. The platform version comes from the last argument,
        // the gift version from the last and the fifth, and then the three drop values.
        assertEquals("UnitySendMessage PlatformSetting.SetPlatformVersion(14)\n"
                + "UnitySendMessage PlatformSetting.SetGiftVersion(14|5)\n"
                + "UnitySendMessage PlatformSetting.SetIsDrop(2)\n"
                + "UnitySendMessage PlatformSetting.SetIsDropB(3)\n"
                + "UnitySendMessage PlatformSetting.SetIsDropC(4)\n", printed());
        // A new start prints SetSpecialParams from the stored fields, so the settings outlive the
        // activity.
        start();
        assertTrue(printed().contains("PlatformSetting.SetSpecialParams(1|2|3|4|5|6|7|8|9|10|11|12|13|14)"));
    }

    @Test
    public void lifecycleReachesCallbacksAndTheUnityView() {
        List<String> calls = new ArrayList<>();
        // The callback is registered before start so that onCreate is recorded too.
        YMSDK.getInstance().setActivityCallback(new IActivityCallback() {
            public void onCreate() { calls.add("create"); }
            public void onStart() { calls.add("start"); }
            public void onResume() { calls.add("resume"); }
            public void onNewIntent(Intent intent) { }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onRestart() { }
            public void onDestroy() { }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
            public void onBackPress() { calls.add("back"); }
        });
        start();
        controller.pause().stop().start().resume();
        activity.onBackPressed();
        // Each step reaches the callback once and in order. The second start and resume come from
        // the restart, and back comes last.
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "start", "resume", "back"), calls);
        long t = SystemClock.uptimeMillis();
        // Touch and key events return true and appear below as injectEvent lines, so both reach
        // the player view.
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        controller.pause().stop().destroy();
        String out = printed();
        // (?s) lets .* cross newlines, so the pattern checks only the order of these lines within
        // all the output.
        assertTrue(out, out.matches("(?s).*UnityPlayer resume.*UnityPlayer pause.*UnityPlayer resume.*"
                + "injectEvent MotionEvent.*injectEvent KeyEvent.*UnityPlayer pause.*UnityPlayer quit.*"));
    }
}
