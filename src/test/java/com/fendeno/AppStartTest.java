/*
 * Robolectric tests of app start-up. They start the activity through AppTestBase and check what is
 * read from the config assets, which plugins are logged under YMMID, which setting messages are
 * printed for the game and how the SIM operator becomes card_type. Both logs and printed output
 * are matched by substring, so other lines may come in between.
 */
package com.fendeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.ym.sdk.YMSDK;
import com.ym.sdk.plugins.PayParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestBase {

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YMMID")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startReadsConfigsLoadsPluginsAndTellsTheGame() {
        // The operator is set before start because start-up reads it there. The test expects
        // card_type 2 for 46001.
        phone().setSimOperator("46001");
        start();
        assertSame(activity, YMSDK.getInstance().getContext());
        assertEquals("com.ym.sdk.m4399ad.AD4399ProxyApplication", YMSDK.APP_PROXY_NAME);
        assertTrue(logged("Curr Supported Plugin: 1; name:[com.ym.sdk.m4399ad.AD4399User]"));
        assertTrue(logged("Curr Supported Plugin: 2; name:[com.ym.sdk.m4399ad.AD4399Pay]"));
        assertEquals("2001", YMSDK.getInstance().getMetaData().get("channelId").toString());
        assertEquals(2, UnityPlayerActivity.card_type);
        String out = printed();
        assertTrue(out, out.contains("UnitySendMessage PlatformSetting.SetSdkExit(1)"));
        assertTrue(out, out.contains("UnitySendMessage PlatformSetting.SetSdkExitWithJidi(0)"));
        // These fourteen numbers are the same defaults that GameEventsTest restores after it
        // changes the settings.
        assertTrue(out, out.contains("UnitySendMessage PlatformSetting.SetSpecialParams(0|0|0|0|2|0|1|0|0|0|0|0|0|0)"));
        assertTrue(out, out.contains("UnitySendMessage PlatformSetting.SetNoCard(0)"));
        assertTrue(out, out.contains("UMGameAgent.init com.ym.sdk.lcn"));
    }

    @Test
    public void lcpayGivesCodesNamesGameCodesAndSixAppNames() {
        start();
        PayParams p = PayParams.getInstance();
        assertEquals("LC0001", p.getLCCode("1"));
        assertEquals("LC0006", p.getLCCode("6"));
        // An index beyond the six products gives null, not an exception.
        assertEquals(null, p.getLCCode("7"));
        assertEquals("金币礼包", p.getProductName("2"));
        assertEquals("001", p.getLCAndGameUniCode("1"));
        assertEquals("006", p.getLCAndGameUniCode("6"));
        assertEquals("热血奥特超人跑酷", p.getcomandappNameinSDK_LC("6"));
    }

    @Test
    public void operatorMapsToANumberAndNoSimIsReported() {
        // Each pair holds an operator code and the card_type expected from it. An unlisted code
        // such as 31026 gives 0.
        String[][] cases = {{"46000", "1"}, {"46007", "1"}, {"46006", "2"}, {"46011", "3"}, {"31026", "0"}};
        for (String[] c : cases) {
            phone().setSimOperator(c[0]);
            start();
            assertEquals(c[0], Integer.parseInt(c[1]), UnityPlayerActivity.card_type);
        }
        // The operator is cleared and the SIM made absent. The printed call just below drops
        // earlier output, so the SetNoCard(1) check sees only this start.
        phone().setSimOperator("");
        phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
        printed();
        start();
        assertEquals(0, UnityPlayerActivity.card_type);
        assertTrue(printed().contains("UnitySendMessage PlatformSetting.SetNoCard(1)"));
    }
}
