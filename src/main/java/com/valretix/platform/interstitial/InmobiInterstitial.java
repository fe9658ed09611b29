/*
 * Adapts the InMobi interstitial SDK to the shared BasePlatform contract. preload checks that the
 * SDK class is on the classpath, stores the keys and the listener, and reports a start event.
 * Then, on the UI thread, it creates one InMobiInterstitial and loads it, or reloads an existing
 * object that is not ready. The SDK callback object moves statusCode through its states, forwards
 * results to the InterstitialAdEventListener and sends ReportHelper events tagged with NAME,
 * VERSION and mOurBlockId. mHashMap counts consecutive load failures to cap automatic reloads,
 * show displays only a ready ad, and getStatusCode returns the last state for any block id.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InmobiInterstitial extends BasePlatform {

    /**
     * Reported as the DSP version with every ReportHelper event from this adapter.
     */
    public static final String VERSION = "6.1.1";
    /**
     * Used as the key into mHashMap and as the DSP id of each event, and passed to onAdShow.
     */
    public static final String NAME = "Inmobi";
    /**
     * Fully qualified SDK class that preload looks up to detect whether the InMobi library is
     * present.
     */
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiInterstitial";
    /**
     * Numeric placement id, parsed from mBlockId only once, when the SDK object is first created.
     */
    private long realBlockId;
    private static final String TAG = "ValretixAds_InmobiInterstitial";
    /**
     * Created on the first preload and reused afterwards; later preloads only reload it.
     */
    private InMobiInterstitial mInMobiInterstitial;
    // 0 初始, 1 加载中, 2 加载成功, 3 已展示, 4 加载失败
    private int statusCode = 0;
    /**
     * Replaced on every preload; each SDK callback reads the current value, so events go to the
     * most recent listener, and a null listener just skips forwarding.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private Activity mActivity;
    /**
     * Holds at most one entry, keyed by NAME, counting load failures since the last success or
     * reset; its value runs from 1 to 3.
     */
    private HashMap<String, Integer> mHashMap = new HashMap<>();
    /**
     * These three keep their previous value when preload or show receives an empty or null
     * argument, so one non-empty call is enough for later calls.
     */
    private String mAppkey = "";
    private String mBlockId = "";
    private String mOurBlockId = "";


    @Override
    public void preload(final Activity activity,
                        String app_key,
                        String block_id,
                        String app_secret,
                        String our_block_id,
                        InterstitialAdEventListener interstitialAdEventListener) {

        try {
            // Class.forName throws when the SDK is absent; the catch then ends preload before any
            // state changes.
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 加载失败重试次数已达上限时重置计数
        if (mHashMap.containsKey(NAME) && mHashMap.get(NAME) == 3) {
            mHashMap.clear();
        }

        mInterstitialAdEventListener = interstitialAdEventListener;

        mActivity = activity;

        if (!TextUtils.isEmpty(app_key)) {
            mAppkey = app_key;
        }

        if (!TextUtils.isEmpty(block_id)) {
            mBlockId = block_id;
        }

        if (!TextUtils.isEmpty(our_block_id)) {
            mOurBlockId = our_block_id;
        }

        LogUtil.i(TAG, NAME + " preload: " + app_key + " " + block_id + " " + our_block_id);

        // Event "03" is reported before any load is requested, and the state becomes loading
        // straight after.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
            .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        statusCode = 1;

        // SDK creation and loading run on the UI thread, so statusCode can still read 1 when
        // preload returns, even if a ready ad already exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInMobiInterstitial == null) {
                    try {
                        // For example "12345" becomes 12345; a non-numeric or empty mBlockId
                        // throws and falls back to 0.
                        realBlockId = Long.valueOf(mBlockId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        realBlockId = 0;
                    }
                    // init runs only here, with the stored key and activity, so keys from later
                    // preloads never reach the SDK once the object exists.
                    InMobiSdk.init(mActivity, mAppkey);
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
                    mInMobiInterstitial = new InMobiInterstitial(mActivity, realBlockId, new InMobiInterstitial.InterstitialAdListener2() {

                        // 加载错误时调用，最多重试3次
                        @Override
                        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            LogUtil.d(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
                            statusCode = 4;
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + inMobiAdRequestStatus.getStatusCode () + "   message:" + inMobiAdRequestStatus.getMessage());
                            }
                            // Trace: the first failure stores 1 and reloads, the second and third
                            // raise it to 2 and 3 with a reload each, and a fourth finds 3 and
                            // stops, so one preload gives at most four load attempts.
                            if (mHashMap.containsKey(NAME)) {
                                if (mHashMap.get(NAME) < 3) {
                                    int value = mHashMap.get(NAME);
                                    value++;
                                    mHashMap.put(NAME, value);
                                    mInMobiInterstitial.load();
                                }
                            } else {
                                mHashMap.put(NAME, 1);
                                mInMobiInterstitial.load();
                            }
                        }

                        @Override
                        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                            LogUtil.d(TAG, "onAdReceived");
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                            LogUtil.d(TAG, "onAdLoadSucceeded");
                            statusCode = 2;
                            //cache成功
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                            }
                            // A success clears the failure count, so the next run of failures
                            // starts from 1 again.
                            if (mHashMap.containsKey(NAME)) {
                                mHashMap.clear();
                            }
                        }

                        @Override
                        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                            LogUtil.d(TAG, "onAdRewardActionCompleted: " + map.size());
                        }

                        // 显示错误时被调用
                        @Override
                        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                            LogUtil.d(TAG, "onAdDisplayFailed");
                        }

                        // 即将显示时被调用
                        @Override
                        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                            LogUtil.d(TAG, "onAdWillDisplay");
                        }

                        // 已经显示时被调用
                        @Override
                        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                            LogUtil.d(TAG, "onAdDisplayed");
                            statusCode = 3;
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                            }
                        }

                        // 用户点击广告后调
                        @Override
                        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                            LogUtil.d(TAG, "onAdInteraction");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClick(mOurBlockId);
                            }
                        }

                        // 关闭广告时被调用
                        @Override
                        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                            LogUtil.d(TAG, "onAdDismissed");
                            // After closing, the state returns to loaded if the SDK already holds
                            // another ready ad; otherwise it stays shown until the next preload
                            // sets loading.
                            if (mInMobiInterstitial.isReady()) {
                                statusCode = 2;
                            } else {
                                statusCode = 3;
                            }
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdClose(mOurBlockId);
                            }
                        }

                        // 广告导致app切到后台时被调用，例如跳转外部浏览器
                        @Override
                        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                            LogUtil.d(TAG, "onUserLeftApplication");
                        }
                    });
                    mInMobiInterstitial.load();
                } else if (!mInMobiInterstitial.isReady()) {
                    mInMobiInterstitial.load();
                } else if (mInMobiInterstitial.isReady()) {
                    statusCode = 2;
                }

            }
        });

    }

    @Override
    public void show(final Activity activity, String id, String our_block_id) {
        LogUtil.i(TAG, NAME + " show: " + our_block_id);
        // A non-empty id replaces the block id used by this report and by later callbacks.
        if (!TextUtils.isEmpty(our_block_id)) {
            mOurBlockId = our_block_id;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad is ready the call does nothing: no event, no callback and no state
                // change.
                if (mInMobiInterstitial != null && mInMobiInterstitial.isReady()) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    mInMobiInterstitial.show();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String our_block_id) {
        // The argument is not used; one state is kept per adapter instance, not per block id.
        LogUtil.i(TAG, NAME + " getStatusCode: " + statusCode);
        return statusCode;
    }
}
