/*
 * Example of the update SDK under Robolectric: serves stubs/server-data (or -Dupdate.data=<folder>)
 * with the stand-in server and checks for an update three times, printing every dialog and what
 * the download did: a newer version ("update now", download, MD5 check, install intent), the
 * same version (up to date), the server down (no update information).
 * Run: mvn -B -q test -Dtest=UpdateExample -Drobolectric.logging=stdout
 */
package com.solnebex.update.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateExample {

    /**
     * Count of dialogs already printed, an index into ShadowDialog.getShownDialogs. printDialogs
     * advances it; awaitDialog reads it to know which dialogs are new.
     */
    private int shown;
    /**
     * The last progress line printed, so a text change that yields the same line is not printed
     * again.
     */
    private String progress;

    @Test
    public void run() throws Exception {
        // The server is started and ApiClient.serverUrl is set before the first check, so every
        // request in the run goes to this server.
        StubServer server = StubServer.start(new File(System.getProperty("update.data", "stubs/server-data")));
        ApiClient.serverUrl = server.url();
        // External storage is reported as mounted before any check or download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager manager = UpdateManager.getInstance();

        System.out.println("== 1. newer version on the server");
        manager.checkUpdate(activity, true);
        // awaitDialog waits for the first UpdateDialog of this check; press clicks the first view
        // whose text contains the given label.
        press(awaitDialog(), "立即更新");
        // The cast relies on the latest shown dialog, right after the press, being an
        // UpdateDialog.
        UpdateDialog download = (UpdateDialog) ShadowDialog.getLatestDialog();
        download.progressText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                String line = "progress " + download.progressBar.getProgress() + "% " + s;
                if (!line.equals(progress)) {
                    System.out.println(progress = line);
                }
            }
        });
        // Waits up to 15 s of real time, idling the looper, until the download dialog closes; the
        // watcher prints progress meanwhile.
        waitFor(() -> !download.isShowing());
        File apk = new File(manager.apkPath);
        System.out.println("downloaded " + manager.apkPath + " exists=" + apk.exists()
                + (apk.exists() ? " md5=" + Md5Util.getFileMd5(apk) : "") + ", expected md5=" + manager.updateInfo.md5);
        // The next activity the application started, which is where an install intent would show;
        // null when none was started.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println(intent == null ? "no install intent"
                : "install intent: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());

        System.out.println("== 2. same version installed");
        // Setting the installed versionCode to the server's makes the second check find the same
        // version.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode =
                manager.updateInfo.versionCode;
        UpdateManager.getInstance().checkUpdate(activity, true);
        press(awaitDialog(), "确定");

        System.out.println("== 3. update server down");
        // With the server stopped, the third request cannot connect.
        server.stop();
        UpdateManager.getInstance().checkUpdate(activity, true);
        press(awaitDialog(), "确定");
    }

    /** Lets the main looper run until the next UpdateDialog shows, printing every dialog shown. */
    private UpdateDialog awaitDialog() throws InterruptedException {
        // Because printDialogs advances shown while waiting, size > from means a dialog that
        // appeared after this call began.
        int from = shown;
        waitFor(() -> ShadowDialog.getShownDialogs().size() > from
                && ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private void press(UpdateDialog dialog, String button) {
        System.out.println("press [" + button + "]");
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches ignoring case and also on part of the text. found.get(0)
        // throws when no view carries the label.
        dialog.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        printDialogs();
    }

    private void printDialogs() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; shown < dialogs.size(); shown++) {
            Dialog d = dialogs.get(shown);
            System.out.println("dialog " + d.getClass().getSimpleName() + ": " + texts(d.getWindow().getDecorView()));
        }
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is real time, 15 s, with the looper idled and new dialogs printed every 5
        // ms; it ends in AssertionError when done never holds.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            printDialogs();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    private static String texts(View v) {
        // A view that is GONE or INVISIBLE adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof ViewGroup) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // The separator goes only between two non-empty parts. For example children "A",
                // "" and "B" give "A | B".
                sb.append(sb.length() > 0 && !t.isEmpty() ? " | " : "").append(t);
            }
            return sb.toString();
        }
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        // Button extends TextView, so buttons keep their text but are shown in brackets.
        return v instanceof Button ? "[" + t + "]" : t;
    }
}
