/*
 * Runs HttpHelper and ReportHelper against a StubServer that serves files from a temporary folder
 * and records what it is sent. One test sends an interstitial report and reads the posted JSON
 * back from the server's log. The other drives getConfig through bad server answers, a failing
 * server and no server, then checks the adType:code pairs the listener got, in call order. Both
 * point the static CONFIG_HOST at the stub before any request.
 */
package com.valretix.adutil.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsTest;
import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds "adType:success" or "adType:errorCode" for each callback; a copy-on-write list lets
     * callbacks append from another thread while the test thread polls its size.
     */
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private final AdRequestStateListener listener = new AdRequestStateListener() {
        @Override
        public void onRequestSuccess(int adType, Map<String, Object> resultData) {
            failures.add(adType + ":success");
        }

        @Override
        public void onRequestFailed(int adType, int errorCode) {
            failures.add(adType + ":" + errorCode);
        }

        @Override
        public void onRequestStart() {
        }
    };

    /**
     * Takes path, body, path, body and so on, and writes each body as UTF-8 to its path under a
     * fresh folder, making parent folders first, so the server answers that path with that body.
     * An odd count leaves the last path without a body and fails on indexing.
     */
    private StubServer serve(String... pathsAndBodies) throws Exception {
        File dir = tmp.newFolder();
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            File f = new File(dir, pathsAndBodies[i]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), pathsAndBodies[i + 1].getBytes("UTF-8"));
        }
        return StubServer.start(dir);
    }

    @Test
    public void reportReachesServerWithItsFieldsAndServerTime() throws Exception {
        StubServer server = serve();
        ValretixAdsConfig.CONFIG_HOST = server.url();
        ClientProperties.init(RuntimeEnvironment.getApplication(), "vxkey");
        // sDraftTime shifts the clock the reports use: at -86400000 ms the posted time should be
        // one day behind local time, checked below to within 10000 ms.
        ClientProperties.sDraftTime = -86400000L;
        try {
            ReportHelper.getInstance().reportInterstitial(new ReportHelper.Builder().setEventType("06")
                    .setDspId("inmobi").setDspVersion("6.1.1").setBlockId("inter1"));
            ValretixAdsTest.await(() -> !server.reports().isEmpty());

            String line = server.reports().get(0);
            assertTrue(line, line.startsWith("POST /adx/v2/report "));
            // The logged line is the request line followed by the body, so the JSON starts at the
            // first brace.
            JSONObject report = new JSONObject(line.substring(line.indexOf('{')));
            assertEquals("06", report.getString("eventType"));
            assertEquals("inmobi", report.getString("dspId"));
            assertEquals("6.1.1", report.getString("dspVersion"));
            assertEquals("inter1", report.getString("blockId"));
            // reportInterstitial fills in adType 2 itself; the builder never sets it.
            assertEquals(2, report.getInt("adType"));
            assertEquals("vxkey", report.getString("appKey"));
            assertTrue(report.getString("udid").length() > 0);
            assertEquals(System.currentTimeMillis() - 86400000L, report.getLong("time"), 10000);
        } finally {
            // sDraftTime is static, so it is put back for later tests.
            ClientProperties.sDraftTime = 0;
            server.stop();
        }
    }

    @Test
    public void configErrorsReachTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtil.init(app);
        // Seeds a cached splash config so that its clearing can be seen at the end.
        PrefUtil.putString(HttpHelper.SPLASH_DATA, "{\"old\":1}");
        String path = "adx/v2/intergration/";
        // A type-2 request for blocks {"bad"} is answered from "2-bad.json", so the block ids end
        // up in the file name; the five-argument getConfig is answered from adx/v2/dsp/1.json.
        StubServer server = serve(path + "4.json", "{\"ret\":3}", "adx/v2/dsp/1.json", "{\"ret\":3}",
                path + "2-bad.json", "not json", path + "2-nodata.json", "{\"ret\":0}");
        ServerSocket odd = ValretixAdsTest.oddServer(500);
        HttpHelper http = HttpHelper.getInstance();
        try {
            ValretixAdsConfig.CONFIG_HOST = server.url();
            // ret not 0 (both requests): a failure (204), and splash's cached config is cleared
            http.getConfig(app, 4, "vxkey", null, "2001", "", listener);
            // Waiting for each answer before the next call keeps the list in call order.
            ValretixAdsTest.await(() -> failures.size() == 1);
            http.getConfig(app, 1, "vxkey", null, "2001", listener);
            ValretixAdsTest.await(() -> failures.size() == 2);
            // bad JSON and a missing "data" are reported with the HTTP status
            http.getConfig(app, 2, "vxkey", new String[]{"bad"}, "2001", "", listener);
            ValretixAdsTest.await(() -> failures.size() == 3);
            http.getConfig(app, 2, "vxkey", new String[]{"nodata"}, "2001", "", listener);
            ValretixAdsTest.await(() -> failures.size() == 4);
            // This server's status, 500, is what the listener gets for this request.
            ValretixAdsConfig.CONFIG_HOST = ValretixAdsTest.url(odd);
            http.getConfig(app, 1, "vxkey", null, "2001", "", listener);
            ValretixAdsTest.await(() -> failures.size() == 5);
            // Once it is closed, nothing listens at CONFIG_HOST, so the next request fails in
            // transport and reports 101.
            odd.close();
            // no server: transport failure
            http.getConfig(app, 1, "vxkey", null, "2001", listener);
            ValretixAdsTest.await(() -> failures.size() == 6);

            assertEquals(List.of("4:204", "1:204", "2:200", "2:200", "1:500", "1:101"), failures);
            assertEquals("", PrefUtil.getString(HttpHelper.SPLASH_DATA, null));
        } finally {
            server.stop();
            // Closing an already closed ServerSocket does nothing, so this also works when the
            // test closed it earlier.
            odd.close();
        }
    }
}
