/*
 * Robolectric tests of the update check. A local stub server serves check.json and the apk from a
 * temporary folder. UpdateManager queries it off the main thread, and the tests poll the main
 * looper until a dialog or an install intent appears. The cases cover a newer version with and
 * without a prompt, the same version, an md5 mismatch, an unreachable server and a cancelled
 * check.
 */
package com.solnebex.update.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Activity activity;
    private final byte[] apk = new byte[5000];

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared by reflection so each test gets a fresh manager that uses this
        // test's server.
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Random bytes make each run's apk unique, so a matching md5 and equal bytes prove the
        // served file was used.
        new Random().nextBytes(apk);
        data.newFolder("update");
        Files.write(new File(data.getRoot(), "update/App.apk").toPath(), apk);
        server = StubServer.start(data.getRoot());
        // ApiClient reads this static URL, so it must be set before any checkUpdate call.
        ApiClient.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionAsksThenDownloadsChecksMd5AndInstalls() throws Exception {
        // Version 4 is above the versionCode 3 that the app sends, so an update is offered.
        answer(4, 1, md5(apk));
        UpdateManager.getInstance().checkUpdate(activity, true);
        UpdateDialog dialog = awaitDialog();
        assertEquals("软件版本更新 what is new 立即更新 退出", text(dialog));
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getBackground() instanceof NinePatchDrawable);

        click(dialog, "立即更新");
        Intent install = awaitInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Once installing starts, progress has reached 100 and the prompt is closed.
        assertEquals(100, UpdateManager.getInstance().progressBar.getProgress());
        assertFalse(UpdateManager.getInstance().updateDialog.isShowing());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // Version 3 equals the app's own, so only an up-to-date notice shows and nothing is
        // installed.
        answer(3, 1, md5(apk));
        UpdateManager.getInstance().checkUpdate(activity, true);
        assertEquals("系统提示 您当前已经是最新版本 确定", text(awaitDialog()));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void showDialogZeroDownloadsSilently() throws Exception {
        // With showDialog 0 and an unasked check, no dialog appears and the download goes straight
        // to install.
        answer(4, 0, md5(apk));
        UpdateManager.getInstance().checkUpdate(activity, false);
        awaitInstall();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void md5MismatchDeletesTheFile() throws Exception {
        // With a wrong md5 the download still finishes, but both the temporary and the final file
        // are removed and nothing is installed.
        answer(4, 0, "0123456789abcdef0123456789abcdef");
        UpdateManager m = UpdateManager.getInstance();
        m.checkUpdate(activity, false);
        await(() -> m.progress == 100 && !new File(m.tmpPath).exists() && !new File(m.apkPath).exists());
        // The final name holds the md5 from the answer and the version: App_<md5>_<version>.apk
        // under Update.
        assertTrue(m.apkPath.endsWith("Update/App_0123456789abcdef0123456789abcdef_4.apk"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noAnswerNotifiesOnlyWhenAsked() throws Exception {
        // No check.json was written, so the check gets no update data and this check, asked for by
        // the user, shows an error.
        UpdateManager.getInstance().checkUpdate(activity, true);
        UpdateDialog dialog = awaitDialog();
        assertEquals("系统提示 无法获取版本更新信息 确定", text(dialog));
        // The request is a GET carrying the package and the app's versionCode.
        assertEquals("GET /update/check?package=com.ym.sdk.lcn&versionCode=3", server.reports().get(0));
        click(dialog, "确定");
        assertFalse(dialog.isShowing());

        // With the server stopped, an unasked check adds no dialog. The two counted are the dialog
        // the first check shows at once and its error dialog.
        server.stop();
        UpdateManager.getInstance().checkUpdate(activity, false);
        // The sleep gives the failing background request time to end before the looper runs its
        // result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // A later asked check still reports the failure, so the silent failure left nothing that
        // blocks new checks.
        UpdateManager.getInstance().checkUpdate(activity, true);
        assertEquals("系统提示 无法获取版本更新信息 确定", text(awaitDialog()));
    }

    @Test
    public void cancelledCheckDropsOnlyItsOwnResult() throws Exception {
        UpdateManager.getInstance().checkUpdate(activity, true);
        // Cancelling the dialog that an asked check shows at once must drop that check's result,
        // so no error dialog follows.
        ShadowDialog.getLatestDialog().cancel();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A new check after the cancel still shows its own error, so the cancel affected only the
        // first check.
        UpdateManager.getInstance().checkUpdate(activity, true);
        assertEquals("系统提示 无法获取版本更新信息 确定", text(awaitDialog()));
    }

    private void answer(int versionCode, int showDialog, String md5) throws Exception {
        String json = "{\"versionCode\":" + versionCode + ",\"downloadUrl\":\"App.apk\",\"description\":\"what is new\","
                + "\"forceExit\":0,\"showDialog\":" + showDialog + ",\"md5\":\"" + md5 + "\"}";
        Files.write(new File(data.getRoot(), "update/check.json").toPath(), json.getBytes("UTF-8"));
    }

    private static String md5(byte[] bytes) throws Exception {
        // %032x keeps leading zeros, so the hex digest always has 32 characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 2000 times at 5 ms, about ten seconds, and idles the main looper each time
        // so posted UI work runs.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static UpdateDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private Intent awaitInstall() throws InterruptedException {
        await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static String text(UpdateDialog dialog) {
        // Collapses whitespace so the dialog's title, message and buttons compare as one line
        // separated by single spaces.
        return shadowOf(dialog.getWindow().getDecorView()).innerText().trim().replaceAll("\\s+", " ");
    }

    private static void click(UpdateDialog dialog, String button) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches, then idles so the work the click posts can
        // run.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
