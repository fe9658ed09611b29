/*
 * Tests BaseConfigManager on one fixed mediation config parsed by HttpHelper.parseMediationConfig.
 * It covers reading app keys, block configs and global and server info, which blocks are allowed
 * and preloaded, picking a priority or weighted normal placement among ready platforms, and daily
 * show caps. A subclass takes readiness from the ready set, so each test marks platforms ready as
 * it needs. The last test syncs native configs from a server with no files, then checks that
 * AdConfigAnalysis falls back to configs cached in PrefUtil and merges both blocks into one
 * NativeConfigManager.
 */
package com.valretix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsTest;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.PrefUtil;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.properties.ClientProperties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Single quotes are swapped for double quotes to make JSON. Block b1 has P as a priority
     * placement with showLimit 1 and A, B, C, D as normal placements weighted 3, 1, 0 and 5; "off"
     * is missing from appBlockIdList.
     */
    private static final String DATA = ("{'globalConfig':{'supportNetworkType':0},"
            + "'thirdPartyAppInfo':[{'thirdPartyName':'P','thirdPartyAppkey':'pk','thirdPartyAppsecret':'ps'},"
            + "{'thirdPartyName':'A'},{'thirdPartyName':'B'},{'thirdPartyName':'C'},{'thirdPartyName':'D'}],"
            + "'thirdBlockList':[{'ourBlockId':'b1',"
            + "'prioritConfig':[{'thirdPartyName':'P','thirdPartyBlockId':'p1','showLimit':1}],"
            + "'blockConfig':[{'thirdPartyName':'A','thirdBlockId':'a1','weight':3},"
            + "{'thirdPartyName':'B','thirdBlockId':'b1','weight':1},{'thirdPartyName':'C','weight':0},"
            + "{'thirdPartyName':'D','weight':5}]},"
            + "{'ourBlockId':'off','blockConfig':[{'thirdPartyName':'A','weight':1}]}],"
            + "'appBlockIdList':[{'ourBlockId':'b1','showLimit':2}],"
            + "'serverInfo':{'userType':3,'configId':'cfg7'}}").replace('\'', '"');

    private final Set<String> ready = new HashSet<>();
    /**
     * The name "t" turns up in the show-limit key for priority placements used below.
     */
    private final BaseConfigManager manager = new BaseConfigManager("t", false) {
        @Override
        protected boolean isPlatformReady(String ourBlockId, String thirdPartyName) {
            return ready.contains(thirdPartyName);
        }
    };

    @Before
    public void setUp() throws Exception {
        ValretixAds.init(RuntimeEnvironment.getApplication(), "vxkey");
        // sDraftTime is static and another test moves it, so each test starts from zero.
        ClientProperties.sDraftTime = 0;
        manager.update(HttpHelper.parseMediationConfig(new JSONObject(DATA)), null);
    }

    @Test
    public void parsesConfigAndAllowsOnlyListedBlocks() {
        assertEquals("pk", manager.getThirdPartyAppInfo().get("P").getThirdPartyAppkey());
        assertEquals("ps", manager.getThirdPartyAppInfo().get("P").getThirdPartyAppsecret());
        ThirdPartyBlockInfo b1 = manager.getThirdPartyBlockInfos().get("b1");
        assertEquals("p1", b1.getPrioritConfig().get(0).getThirdPartyBlockId());
        assertEquals(4, b1.getBlockConfig().size());
        assertEquals(3, b1.getBlockConfig().get(0).getWeight());
        assertEquals(0, manager.getGlobalConfig().getSupportNetworkType());
        assertEquals(3, manager.getServerInfo().getUserType());
        assertEquals("cfg7", manager.getServerInfo().getConfigId());
        assertTrue(manager.judgeBlockIsAllow("b1"));
        // Only blocks in appBlockIdList are allowed, and "off" isn't there.
        assertFalse(manager.judgeBlockIsAllow("off"));

        // Only allowed blocks preload, weight 0 never, ready platforms not again.
        ready.add("A");
        assertEquals(1, manager.getNotReadyPriorit().size());
        // A is left out as ready and C for its weight of 0, leaving B and D for b1; "off" gets no
        // entry since it isn't allowed.
        assertEquals("[B, D]", names(manager.getNotReadyNormal().get(0).getList()));
        assertEquals(1, manager.getNotReadyNormal().size());
        assertEquals("A", manager.getReadyPlatforms("b1"));
    }

    @Test
    public void priorityComesFirstThenNormalByWeightAmongReady() {
        ThirdPartyBlockInfo b1 = manager.getThirdPartyBlockInfos().get("b1");
        // No platform is ready yet, so nothing is drawn.
        assertNull(manager.choseLuckyBlockConfig("b1"));
        ready.add("A");
        ready.add("B");
        ready.add("C");
        // The only priority placement, P, isn't ready, so none is chosen.
        assertNull(manager.chosePrioritBlockConfig("b1", b1.getPrioritConfig()));
        int a = 0;
        // D isn't ready and C has weight 0, so each draw is A (weight 3) or B (weight 1). A should
        // come up about 3 times in 4, 3000 of 4000, and the bounds allow 300 either way.
        for (int i = 0; i < 4000; i++) {
            String name = manager.choseLuckyBlockConfig("b1").getThirdPartyName();
            assertTrue(name, name.equals("A") || name.equals("B"));
            a += name.equals("A") ? 1 : 0;
        }
        assertTrue("A drawn " + a, a > 2700 && a < 3300);

        ready.add("P");
        assertSame(b1.getPrioritConfig().get(0), manager.chosePrioritBlockConfig("b1", b1.getPrioritConfig()));
        // P's priority placement shows once a day.
        ShowLimitHelper.updateShowLimit("tPpriorit");
        assertNull(manager.chosePrioritBlockConfig("b1", b1.getPrioritConfig()));
    }

    @Test
    public void blockShowsAreCappedPerDay() {
        // b1's showLimit is 2, so it is allowed after 0 and 1 shows and refused after the second.
        assertTrue(manager.impressionLimit("b1"));
        ShowLimitHelper.updateShowLimit("b1");
        assertTrue(manager.impressionLimit("b1"));
        ShowLimitHelper.updateShowLimit("b1");
        assertFalse(manager.impressionLimit("b1"));
        // "off" isn't listed in appBlockIdList and is refused.
        assertFalse(manager.impressionLimit("off"));
        // The count is per (server) day.
        ClientProperties.sDraftTime = 86400000L;
        assertTrue(manager.impressionLimit("b1"));
        ClientProperties.sDraftTime = 0;
    }

    @Test
    public void failedSyncFallsBackToCachedConfigAndNativeBlocksMerge() throws Exception {
        // The empty folder serves no config, so each sync must fall back to the cached copy.
        StubServer server = StubServer.start(tmp.newFolder());
        ValretixAdsConfig.CONFIG_HOST = server.url();
        try {
            // The cached configs for n1 and n2 are DATA with every quoted "b1" renamed.
            PrefUtil.putString(HttpHelper.NATIVE_DATA + "n1", DATA.replace("\"b1\"", "\"n1\""));
            PrefUtil.putString(HttpHelper.NATIVE_DATA + "n2", DATA.replace("\"b1\"", "\"n2\""));
            final AtomicReference<String> done = new AtomicReference<>();
            for (String block : new String[]{"n1", "n2"}) {
                done.set(null);
                AdConfigAnalysis.getInstance().syncConfig(RuntimeEnvironment.getApplication(), "vxkey", 5,
                        new String[]{block}, "c", "", done::set);
                ValretixAdsTest.await(() -> done.get() != null);
                assertEquals(block, done.get());
            }
            BaseConfigManager n = AdConfigAnalysis.getInstance().getConfigProcessor("n1");
            assertTrue(n instanceof NativeConfigManager);
            assertSame(n, AdConfigAnalysis.getInstance().getConfigProcessor("n2"));
            // The second sync adds n2 to the same manager rather than replacing n1.
            assertTrue(n.judgeBlockIsAllow("n1") && n.judgeBlockIsAllow("n2"));
            assertNull(AdConfigAnalysis.getInstance().getConfigProcessor("n3"));
            assertEquals(0, new JSONObject(PrefUtil.getString("native_global_config" + "n2", "{}"))
                    .getInt("supportNetworkType"));
        } finally {
            server.stop();
        }
    }

    /**
     * Formats the names the way List.toString does.
     */
    private static String names(java.util.List<ThirdPartyBlockInfo.BlockConfig> list) {
        StringBuilder b = new StringBuilder("[");
        for (ThirdPartyBlockInfo.BlockConfig c : list) {
            b.append(b.length() > 1 ? ", " : "").append(c.getThirdPartyName());
        }
        return b.append("]").toString();
    }
}
