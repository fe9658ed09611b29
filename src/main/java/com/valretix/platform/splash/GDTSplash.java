/*
 * Adapts the SplashAD SDK view to SplashAdListener. preload only stores the activity, keys and
 * listener, then reports ready at once without any request. show builds the SDK splash inside the
 * given container on the UI thread. The SDK callbacks are relayed both to ReportHelper, as event
 * codes tagged with NAME and VERSION, and to the stored listener. preload must come first, because
 * show builds nothing until preload has stored an activity.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Class for GDT
 */

public class GDTSplash extends BaseSplashPlatform {

    public static final String NAME = "GDT";
    public static final String VERSION = "4.13.555";
    public static final String CLASS_NAME = "com.qq.e.ads.splash.SplashAD";
    private static final String TAG = "ValretixAds_GDTSplash";

    /**
     * Starts at 0, and preload is the only code here that changes it, setting it to 2.
     */
    private int mStatusCode = 0;
    /**
     * Kept from the first preload that supplies it; later preloads with another activity leave it
     * unchanged.
     */
    private Activity mActivity;
    private SplashAdListener mSplashAdListener;
    /**
     * These three start empty, and preload overwrites them only with non-empty arguments, so an
     * empty or null argument keeps the earlier value.
     */
    private String mAppkey = "";
    private String mBlockId = "";
    private String mOurBlockId = "";

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // The ourBlockId argument is not consulted, so every block id reads the same per-instance
        // code.
        return mStatusCode;
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void preload(Activity activity,
                        String appKey,
                        String appSecret,
                        String blockId,
                        String ourBlockId,
                        SplashAdListener splashAdListener) {
        // Replaced on every preload, even by null, in which case every later callback is silently
        // dropped.
        mSplashAdListener = splashAdListener;
        if (mActivity == null) {
            mActivity = activity;
        }
        if (!TextUtils.isEmpty(appKey)) {
            this.mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            this.mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }

        LogUtil.i(TAG, "GDTSplash preload");

        // Readiness is reported with no network request made; the ad is only fetched when show
        // constructs SplashAD.
        mStatusCode = 2;
        if (null != mSplashAdListener) {
            mSplashAdListener.onAdsReady(mOurBlockId);
        }
    }

    @Override
    public void show(final ViewGroup pContainer,String blockId, String ourBlockId) {
        // The key and block id passed to SplashAD come from preload's stored fields, not from
        // show's arguments.
        LogUtil.i(TAG, "GDTSplash preload: " + mAppkey + " " + mBlockId + " " + ourBlockId);

        if (mActivity != null) {
            // The SDK view is created and attached to the container on the UI thread, so show may
            // be called from any thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Two report events are sent before the SDK request starts, whatever the
                    // request's outcome.
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").
                            setDspId(GDTSplash.NAME).
                            setDspVersion(GDTSplash.VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    builder = new ReportHelper.Builder().setEventType("14").
                            setDspId(GDTSplash.NAME).
                            setDspVersion(GDTSplash.VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // The callbacks below run in the SDK's order, which is either present, then
                    // ticks, then dismissed, or else no ad.
                    new SplashAD(mActivity, pContainer, mAppkey, mBlockId, new SplashADListener() {

                        @Override
                        public void onADDismissed() {
                            LogUtil.d(TAG, "onADDismissed");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").
                                    setDspId(GDTSplash.NAME).
                                    setDspVersion(GDTSplash.VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (null != mSplashAdListener) {
                                // The dismissal is always reported as COMPLETED, under the block
                                // id stored by preload.
                                mSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // The failure goes to the listener as INTERNAL_ERROR with the SDK
                            // message in the text, and no report event is sent.
                            LogUtil.d(TAG, "onNoAD: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                            if (null != mSplashAdListener) {
                                mSplashAdListener.onAdsFailure(mOurBlockId,
                                        ValretixAdsError.INTERNAL_ERROR, "onNoAd errorMsg-->" + adError.getErrorMsg());
                            }
                        }

                        @Override
                        public void onADPresent() {
                            LogUtil.d(TAG, "onADPresent");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(GDTSplash.NAME).setDspVersion(GDTSplash.VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (null != mSplashAdListener) {
                                mSplashAdListener.onAdsPresent(mOurBlockId);
                            }
                        }

                        @Override
                        public void onADClicked() {
                            LogUtil.d(TAG, "onADClicked");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(GDTSplash.NAME).setDspVersion(GDTSplash.VERSION);
                            // A click is only reported; the listener gets no click callback from
                            // this class.
                            ReportHelper.getInstance().reportSplash(builder);
                        }

                        @Override
                        public void onADTick(long l) {
                            // Ticks are only logged.
                            LogUtil.d(TAG, "onADTick: " + l);
                        }
                    }, 3000);
                }
            });
        }
    }
}
