/*
 * Tests of the purchase path: the activity's Pay call, the payover gate, the single retry after a
 * failure and how onResult codes reach the game. Each test puts fake payers into YMPay's live
 * plugin list. They record their calls in paid, so the test decides which class comes first and
 * which comes last.
 */
package com.fendeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ym.sdk.YMSDK;
import com.ym.sdk.plugins.YMPay;
import com.ym.sdk.utils.Constants;
import com.ym.sdk.utils.IPay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

    /** Every payer records the pay calls it gets; Middle knows a payer by its class name. */
    static final List<String> paid = new ArrayList<>();

    static class Payer implements IPay {
        public void pay(String index) { paid.add(getClass().getSimpleName() + ":" + index); }
        public boolean isSupportMethod(String methodName) { return false; }
    }
    /**
     * These subclasses differ only in name. Tests combine them to reach each retry branch.
     */
    static class LCPay extends Payer {}
    static class JinShanPay extends Payer {}
    static class OtherPay extends Payer {}

    private void payers(Payer... list) {
        paid.clear();
        // YMPay returns its own list, so editing it in place replaces the plugins loaded at start.
        YMPay.getInstance().getympayPluginlist().clear();
        YMPay.getInstance().getympayPluginlist().addAll(Arrays.asList(list));
    }

    @Test
    public void payGoesToThePayerAndResultsReachTheGame() {
        start();
        payers(new LCPay(), new OtherPay());
        activity.Pay(2, "Shop", "OnBuy");
        assertEquals(Arrays.asList("LCPay:2"), paid);
        assertFalse(Constants.payover);
        // Code 6 means success. The gate reopens, the stored object and method receive Success and
        // a toast is shown.
        YMSDK.getInstance().onResult(6, "ok");
        assertTrue(Constants.payover);
        assertTrue(printed().contains("UnitySendMessage Shop.OnBuy(Success)"));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gateDropsPaysForTwoSecondsAndUnknownIndexIsNotSent() {
        start();
        payers(new LCPay());
        activity.Pay(1, "Shop", "OnBuy");
        // Pays 3 and 4 are dropped because the gate stays closed for about two seconds after pay
        // 1.
        activity.Pay(3, "Shop", "OnBuy");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        activity.Pay(4, "Shop", "OnBuy");
        assertEquals(Arrays.asList("LCPay:1"), paid);
        // After 2.1 s in all, the timer has reopened the gate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Constants.payover);
        // Index 99 is outside lcpay, so no payer is called, yet the gate still closes.
        activity.Pay(99, "Shop", "OnBuy");
        assertFalse(Constants.payover);
        assertEquals(Arrays.asList("LCPay:1"), paid);
    }

    @Test
    public void failureRetriesOnceThroughTheLastPayer() {
        start();
        payers(new LCPay(), new OtherPay());
        activity.Pay(3, "Shop", "OnBuy");
        // Code 7 shows a failure toast and reports Fail to the stored object and method.
        YMSDK.getInstance().onResult(7, "no money");
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertTrue(printed().contains("UnitySendMessage Shop.OnBuy(Fail)"));
        // Code 8 shows its own message as the toast and also reports Fail.
        YMSDK.getInstance().onResult(8, "cancelled");
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(printed().contains("UnitySendMessage Shop.OnBuy(Fail)"));
        // Across both failures the index is paid once more, through the last payer, and never
        // twice.
        assertEquals(Arrays.asList("LCPay:3", "OtherPay:3"), paid);
    }

    @Test
    public void noRetryWhenAConditionFails() {
        start();
        // Each list breaks one retry condition: OtherPay comes first, there is a single payer, or
        // JinShanPay comes last.
        Payer[][] lists = {{new OtherPay(), new OtherPay()}, {new LCPay()}, {new LCPay(), new JinShanPay()}};
        for (Payer[] list : lists) {
            payers(list);
            activity.Pay(5, "Shop", "OnBuy");
            YMSDK.getInstance().onResult(7, "fail");
            assertEquals(1, paid.size());
        }
        payers(new JinShanPay(), new OtherPay());
        // With isjidi set to 2, a JinShanPay-then-OtherPay list still gets no retry.
        UnityPlayerActivity.UnityPlayerActivity_isjidi = 2;
        activity.Pay(5, "Shop", "OnBuy");
        YMSDK.getInstance().onResult(8, "cancel");
        assertEquals(Arrays.asList("JinShanPay:5"), paid);
        UnityPlayerActivity.UnityPlayerActivity_isjidi = 0;
        // The activity is restarted so it reads the absent SIM. A failure then again brings no
        // retry.
        phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
        start();
        payers(new JinShanPay(), new OtherPay());
        activity.Pay(5, "Shop", "OnBuy");
        YMSDK.getInstance().onResult(7, "fail");
        assertEquals(Arrays.asList("JinShanPay:5"), paid);
    }

    @Test
    public void resultCodesReachTheGameOnTheMainThread() throws Exception {
        start();
        printed();
        // The results come from a worker thread, so nothing may print until the main looper runs.
        Thread sdk = new Thread(() -> {
            YMSDK.getInstance().onResult(10, "SetVip|1");
            YMSDK.getInstance().onResult(10, "SetName|");
            YMSDK.getInstance().onResult(11, "3");
            YMSDK.getInstance().onResult(12, "");
            YMSDK.getInstance().onResult(13, "");
            // Code 10 calls the method named before | with the text after it. Code 11 passes a
            // reissue index and shows a toast. Codes 12 and 13 finish or fail an ad. Any other
            // code only shows its message as a toast.
            YMSDK.getInstance().onResult(42, "hello");
        });
        sdk.start();
        sdk.join();
        assertEquals("", printed());
        idle();
        assertEquals("UnitySendMessage PlatformSetting.SetVip(1)\n"
                + "UnitySendMessage PlatformSetting.SetName()\n"
                + "UnitySendMessage PlatformSetting.SetOrderReissuePayIndex(3)\n"
                + "UnitySendMessage AdvertisementControl.FinishAdvertisement()\n"
                + "UnitySendMessage AdvertisementControl.FailAdvertisement()\n", printed());
        assertTrue(ShadowToast.showedToast("补发道具"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
