/*
 * Shared set-up for the app tests. Standard output is captured so the printed game messages and
 * analytics calls can be asserted. Static pay state is reset before each test because it outlives
 * a single test. Tests call start to build and resume the activity, and idle to run work posted to
 * the main thread.
 */
package com.fendeno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ym.sdk.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Starts the app as the game does and records what it prints (UnitySendMessage, analytics). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void capture() {
        stdout = System.out;
        // Autoflush makes each println reach the buffer before printed reads it.
        System.setOut(new PrintStream(printed, true));
        // Static flags survive between tests in one JVM. A gate left closed by an earlier pay test
        // would drop the next purchase.
        Constants.payover = true;
        UnityPlayerActivity.UnityPlayerActivity_isjidi = 0;
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    protected ShadowTelephonyManager phone() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    }

    protected UnityPlayerActivity start() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        // Runs everything queued on the paused main looper, such as results posted from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What was printed since the last call. */
    protected String printed() {
        String s = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        printed.reset();
        return s;
    }
}
