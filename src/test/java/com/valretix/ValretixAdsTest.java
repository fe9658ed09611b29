/*
 * Checks that SDK initialization records the app key and context, creates the video and splash
 * folders, and sets the clock offset from a server's Date header. oddServer runs a throwaway
 * loopback HTTP server on a daemon thread, and url turns that server into the config host. await
 * pumps the Robolectric main looper until a condition holds or ten seconds pass, and the other
 * test classes reuse url and await. The static offset is zeroed in finally so later tests start
 * from zero.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valretix.properties.ClientProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValretixAdsTest {

    static final String OLD_DATE = "Mon, 01 Jan 2024 00:00:00 GMT";

    /** A loopback server answering every request with this status and a Date header of OLD_DATE. */
    public static ServerSocket oddServer(final int status) throws IOException {
        // Port 0 lets the system pick a free port, backlog 5 caps pending connections, and binding
        // to loopback keeps the server local.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Each pass serves one connection; closing the server makes accept throw, the catch
            // swallows it, and isClosed then ends the loop.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    while (head.indexOf("\r\n\r\n") < 0) head.append((char) in.read());
                    // The header is read byte by byte up to the blank line, then any body is
                    // drained by its Content-Length, so the whole request is consumed before the
                    // reply and the close.
                    Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
                    if (m.find()) in.readNBytes(Integer.parseInt(m.group(1)));
                    s.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nDate: " + OLD_DATE
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread does not keep the JVM alive if a test never closes the server.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static String url(ServerSocket server) {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** Idles the main looper until done or 10 s have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idling runs callbacks posted to the main looper; on timeout the method returns quietly,
        // so the following assertion is what reports the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void initKeepsAppStateAndTakesClockDriftFromServerDate() throws Exception {
        ServerSocket server = oddServer(200);
        try {
            ValretixAdsConfig.CONFIG_HOST = url(server);
            ClientProperties.sDraftTime = 0;
            Application app = RuntimeEnvironment.getApplication();
            ValretixAds.init(app, "vxkey");

            assertTrue(ValretixAds.isInit());
            assertEquals("vxkey", ClientProperties.getAppKey());
            assertEquals(app, ClientProperties.getApplicationContext());
            assertTrue(new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH).isDirectory());
            assertTrue(new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH).isDirectory());

            // The expected offset is server time minus local time, so a server date far in the
            // past gives a large negative value; the 5000 ms tolerance covers the time the request
            // takes.
            final long expected = new Date(OLD_DATE).getTime() - System.currentTimeMillis();
            await(() -> Math.abs(ClientProperties.sDraftTime - expected) < 5000);
            assertEquals(expected, ClientProperties.sDraftTime, 5000);
        } finally {
            // The offset is static, so zeroing it here keeps it from leaking into other tests.
            ClientProperties.sDraftTime = 0;
            server.close();
        }
    }
}
