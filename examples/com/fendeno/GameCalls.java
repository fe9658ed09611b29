/*
 * The start: does the game's part and no more. Launches the app under Robolectric, then plays the
 * game's calls from the file that -Dcalls names, one a line: a method name of UnityPlayerActivity
 * and its arguments separated by spaces ("wait N" lets N ms pass; '#' starts a comment). Prints
 * each call's return value, and each Toast and dialog that appears; UnitySendMessage, the
 * analytics stand-ins and (with -Drobolectric.logging=stdout) the app's log lines print themselves.
 * The stand-in ad server serves the folder that -Ddata names (stubs/server-data by default) and
 * prints each report it receives; "wait N" lets real time pass too, for its answers.
 * As the phone, it opens the activities and services that the app starts; lines starting with '@'
 * are the player's: "@end" lets the videos of the activity on top play to their end, "@back"
 * presses back there, "@tap TEXT" taps the shown view or dialog button that shows TEXT.
 */
package com.fendeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Toast;

import com.valretix.ValretixAdsConfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameCalls {

    private int toasts;
    private int dialogs;
    private final List<Activity> opened = new ArrayList<>();

    @Test
    public void play() throws Exception {
        // The calls file is read whole before anything starts, so a missing or unreadable file
        // fails the test before the server or the activity exists.
        String file = System.getProperty("calls", "examples/calls.txt");
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        // The server is started and CONFIG_HOST is pointed at its url before the activity is built
        // and before any call line runs.
        StubServer server = StubServer.start(new File(System.getProperty("data", "stubs/server-data")));
        ValretixAdsConfig.CONFIG_HOST = server.url();
        // The phone holds a China Mobile SIM.
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // The SIM values are set before the activity is built, so the app's first reads of the
        // telephony service already see them.
        phone.setSimOperator("46000");
        phone.setDeviceId("860000000000001");
        phone.setSubscriberId("460001234567890");
        System.out.println("> start UnityPlayerActivity");
        // setup() drives the activity through create, start and resume. The settle(0) that follows
        // runs what those steps posted and opens anything they started. An exception from that
        // first settle is outside the try below, so it ends the test.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        settle(0);
        for (String line : lines) {
            // A blank line splits into one empty word, which the isEmpty check skips. Runs of
            // spaces count as one separator.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                // "wait" with no number makes words[1] throw; the generic catch prints it and the
                // script goes on. The continue skips the later settle(0), since settle has already
                // run.
                if (words[0].equals("wait")) {
                    settle(Long.parseLong(words[1]));
                    continue;
                }
                if (words[0].startsWith("@")) {
                    // The top is the last activity host opened that is not finishing, or the main
                    // activity when there is none. The text is the rest of the trimmed line, with
                    // inner spaces kept. For example "@tap  OK  now" gives action "@tap" and text
                    // "OK  now".
                    player(opened.isEmpty() ? activity : opened.get(opened.size() - 1), words[0], line.trim().substring(words[0].length()).trim());
                } else {
                    call(activity, words);
                }
            } catch (InvocationTargetException e) {
                System.out.println("! " + words[0] + " threw " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // settle(0) runs after every line, failed ones too, so posted work, started
            // activities, Toasts and dialogs are handled before the next line.
            settle(0);
        }
        System.out.println("> end" + (activity.isFinishing() ? " (the activity is finishing)" : ""));
        server.stop();
    }

    /**
     * Searches the public methods, inherited ones included, for the first that matches both name
     * and argument count. For example "foo 1 x" looks for a two-parameter foo. If converting an
     * argument fails, the call throws rather than trying another overload with the same count.
     */
    private void call(Object target, String[] words) throws Exception {
        int argc = words.length - 1;
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(words[0]) || m.getParameterCount() != argc) {
                continue;
            }
            Object[] args = new Object[argc];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < argc; i++) {
                args[i] = convert(words[i + 1], types[i]);
            }
            Object result = m.invoke(target, args);
            // Only non-void methods print a result; a null result prints as "= null".
            if (m.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
            return;
        }
        // No public method has that name with that many parameters.
        throw new NoSuchMethodException(words[0] + " with " + argc + " argument(s)");
    }

    /**
     * Only int, long, float, double, boolean and String parameters can be filled. A bad number
     * throws NumberFormatException, which play prints. Boolean.parseBoolean gives false for
     * anything except "true", ignoring case.
     */
    private static Object convert(String s, Class<?> type) {
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        if (type == String.class) return s;
        throw new IllegalArgumentException("cannot pass " + s + " as " + type.getSimpleName());
    }

    /** The player's part on the activity on top: its videos end, back, or a tap on a text. */
    private void player(Activity top, String action, String text) {
        // The activity's views are collected before those of the latest dialog. So when both show
        // the same text, "@tap" clicks the activity's view.
        List<View> views = new ArrayList<>();
        collect(top.getWindow().getDecorView(), views);
        if (!ShadowDialog.getShownDialogs().isEmpty()) {
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        }
        for (View v : views) {
            // Only the first VideoView in tree order that has a completion listener is completed
            // per "@end" line. Its listener receives null for the MediaPlayer.
            if (action.equals("@end") && v instanceof VideoView && shadowOf((VideoView) v).getOnCompletionListener() != null) {
                shadowOf((VideoView) v).getOnCompletionListener().onCompletion(null);
                return;
            }
            // The whole text must match exactly, case included, and the view must be shown, so
            // hidden views with the same text are passed over.
            if (action.equals("@tap") && v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        // "@back" never matches inside the loop, so it is handled after it, on the top activity.
        if (action.equals("@back")) {
            top.onBackPressed();
            return;
        }
        // Reached for an unknown action, or for "@end" or "@tap" when no view fits.
        System.out.println("! nothing to " + action + " " + text);
    }

    /**
     * Depth-first, each view before its children, so lists follow the on-screen tree order.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Opens what the app started: its own activities and services; others are only printed. */
    private void host() throws Exception {
        // getNextStartedActivity and getNextStartedService take each recorded intent once, in
        // start order, so a later settle does not reopen them. An intent without a component is
        // only printed, as its action and data. The component's class must load and be an Activity
        // or Service, or the exception leaves settle.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            System.out.println("Device opens activity: " + (i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData()));
            if (i.getComponent() != null) {
                opened.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get());
            }
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            System.out.println("Device starts service: " + i.getComponent().getShortClassName());
            // Each started service is created and given one start command, with flags 0 and
            // startId 1.
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1);
        }
        // Finishing activities are dropped, so the last entry stays the top for '@' lines.
        opened.removeIf(Activity::isFinishing);
    }

    /** Lets ms milliseconds pass, on the main looper and for real, then prints new Toasts and dialogs. */
    private void settle(long ms) throws Exception {
        // Real time and the main looper's clock advance together in steps of at most 50 ms, so the
        // server's answers and the app's timed main-thread work interleave. For example "wait 120"
        // runs steps of 50, 50 and 20.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 50);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        // The first idle lets posted startActivity and startService calls record their intents.
        // The second idle runs what the newly opened activities and services posted, before Toasts
        // and dialogs are printed.
        shadowOf(Looper.getMainLooper()).idle();
        host();
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The Toast's text is read from its shadow's field named "text" by reflection, and
            // printed as whatever that field holds.
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
            System.out.println("Toast: " + text);
        }
        List<Dialog> open = ShadowDialog.getShownDialogs();
        for (; dialogs < open.size(); dialogs++) {
            Dialog d = open.get(dialogs);
            ShadowDialog sd = Shadow.extract(d);
            System.out.println("Dialog: " + sd.getTitle() + (d instanceof AlertDialog
                    ? " / " + shadowOf((AlertDialog) d).getMessage() : ""));
        }
    }
}
