/*
 * Wraps the SplashAd SDK view. preload stores the context, activity, keys and listener and reports
 * ready without a request, while show initialises AdSdk and creates and requests the ad on the UI
 * thread inside the container. MiSplashAdListener relays the SDK's present, click, dismiss and
 * failure events to ReportHelper and to SplashAdListener. It also receives exceptions thrown while
 * the ad is created or requested, so the caller sees them as ordinary failures. preload must come
 * before show, since mActivity, mContext, mAppkey and mBlockId are set only by preload.
 */
package com.valretix.platform.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.listener.SplashAdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.SplashAd;

/**
 * Class for xiaomi
 */

@SuppressLint("LongLogTag")
public class MiSplash extends BaseSplashPlatform {

    public static final String NAME = "Xiaomi";
    public static final String VERSION = "20170622";
    public static final String CLASS_NAME = "com.xiaomi.ad.adView.SplashAd";
    private static final String TAG = "ValretixAds_MiSplash";

    /**
     * Starts at 0 and is set to 2 by preload; no SDK callback changes it.
     */
    private int mStatusCode = 0;
    private SplashAdListener mSplashAdListener;

    private Context mContext;
    /**
     * Each of these stays null until preload or show passes a non-empty value; a later empty value
     * keeps the earlier one.
     */
    private String mAppkey;
    private String mBlockId;
    private String mOurBlockId;
    private Activity mActivity;
    private SplashAd mSplashAd;
    private MiSplashAdListener mMiSplashAdListener;

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void preload(Activity activity,String appKey, String appSecret, String blockId, String ourBlockId, SplashAdListener listener) {
        mSplashAdListener = listener;
        // The context and the activity are captured together, on the first preload only. The
        // application context goes to the SDK, and the activity is used only for runOnUiThread.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
            mActivity = activity;
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            this.mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "MiSplash preload: " + appKey+"  blockId-->"+blockId);

        // Ready is reported without any request; the ad is requested in show.
        mStatusCode = 2;
        if (null != mSplashAdListener) {
            mSplashAdListener.onAdsReady(mOurBlockId);
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "MiSplash show: " + viewGroup+"   blockId-->"+blockId);
        // show can change the block id reported in the callbacks, but the id requested from the
        // SDK stays the mBlockId from preload.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(MiSplash.NAME).setDspVersion(MiSplash.VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    builder = new ReportHelper.Builder().setEventType("14").setDspId(MiSplash.NAME).setDspVersion(MiSplash.VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // The SDK is initialised on every show, with the key stored by preload.
                    AdSdk.initialize(mContext, mAppkey);
                    AdSdk.setDebugOn();
                    mMiSplashAdListener = new MiSplashAdListener();
                    try {
                        // The fallback drawable is looked up by the name "default_splash".
                        // An exception from creating the ad or requesting it fails the splash.
                        mSplashAd = new SplashAd(mContext, viewGroup, ResourceUtil.getResourceId(mContext, "default_splash", "drawable"), mMiSplashAdListener);
                        mSplashAd.requestAd(mBlockId);
                    } catch (Exception pE) {
                        pE.printStackTrace();
                        // An exception takes the same route as an SDK failure. For example, a
                        // thrown exception yields a reason such as "onAdFailed errorCode-->"
                        // followed by the exception's toString.
                        mMiSplashAdListener.onAdFailed(pE.toString());
                    }

                }
            });
        }
    }

    /**
     * Each callback reads mOurBlockId when it fires, so it reflects any block id set by a show in
     * the meantime.
     */
    private class MiSplashAdListener implements com.xiaomi.ad.SplashAdListener {

        public void onAdPresent() {
            LogUtil.d(TAG, "onAdPresent-->");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(MiSplash.NAME).setDspVersion(MiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);

            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsPresent(mOurBlockId);
            }
        }

        public void onAdClick() {
            LogUtil.d(TAG, "onAdClick-->");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(MiSplash.NAME).setDspVersion(MiSplash.VERSION);
            // A click is only reported; the listener gets no click callback.
            ReportHelper.getInstance().reportSplash(builder);
        }

        public void onAdDismissed() {
            LogUtil.d(TAG, "onADDismissed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(MiSplash.NAME).setDspVersion(MiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);
            if (null != mSplashAdListener) {
                // The dismissal is always reported as COMPLETED.
                mSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
            }

        }

        public void onAdFailed(String reason) {
            LogUtil.d(TAG, "onAdFailed: " + reason);
            if (null != mSplashAdListener) {
                // No report event is sent for a failure, only the listener call.
                mSplashAdListener.onAdsFailure(mOurBlockId,
                        ValretixAdsError.INTERNAL_ERROR, "onAdFailed errorCode-->"+reason);
            }

        }

    }
}
