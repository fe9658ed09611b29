/*
 * Adapts the AdxAdVideoSDK singleton to BaseVideoPlatform. The first preload with an activity
 * initializes it with the app key and an AdxListenerImpl and starts a load, later preloads only
 * load again, and show hands the activity and block id to the SDK when the status is 2.
 * mStatusCode is shared with the listener callbacks: preload sets 1, a load with a ready cache and
 * a registered listener sets 2, onAdShow sets 3, and load or play failures set 4. Listener calls
 * pass the block id given by the SDK callback, while reports use the one kept from show.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adx.AdxAdVideoSDK;
import com.valretix.adx.listener.AdxAdListener;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.lang.ref.WeakReference;

public class ValretixVideo extends BaseVideoPlatform {

    /**
     *
     * ☆平台相关字段处理☆
     *
     *--------------------------------------------------------------------------------------------------------
     */

    private static final String TAG = "ValretixAds_ValretixVideo";

    public static final String NAME = "Valretix";

    /**
     * 平台主类类名
     */
    public static final String CLASS_NAME = "com.valretix.platform.video.ValretixVideo";
    /**
     * 返回sdk版本号号
     */
    public static final String VERSION = "3.8.0";

    /**
     *
     * ☆初始化相关字段☆
     *
     *--------------------------------------------------------------------------------------------------------
     */

    private int mStatusCode = 0;

    /**
     * Used for the event 14 report and the SDK show call; only a non-empty id replaces it.
     */
    private String mOurBlockId = "";

    private AdxAdVideoSDK mAdVideoSDK;

    /**
     * Held weakly so this object does not keep the activity alive; onAdLoaded reads it when
     * checking the cache.
     */
    private WeakReference<Activity> mActivity;

    /**
     * A null listener passed to preload keeps the earlier one.
     */
    private VideoEventListener mVideoEventListener;

    private boolean isReward = false;

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "ValretixVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, String pAppkey, String pBlockId, String pAppSecret,
                        VideoEventListener pVideoEventListener) {
        LogUtil.i(TAG, "ValretixVideo preload: " + pAppkey);
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }

        // With a null activity, preload keeps only the listener; the status and the SDK stay as
        // they were.
        if (pActivity != null) {
            mActivity = new WeakReference<Activity>(pActivity);
            mStatusCode = 1;
            // init runs once per instance, the first time an activity is given, and later preloads
            // call loadAd directly.
            if (mAdVideoSDK == null) {
                mAdVideoSDK = AdxAdVideoSDK.getInstance();
                mAdVideoSDK.init(mActivity.get(), pAppkey, new AdxListenerImpl());
                mAdVideoSDK.loadAd();
            } else {
                mAdVideoSDK.loadAd();
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "ValretixVideo show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        ReportHelper.Builder builder =
                new ReportHelper.Builder().setEventType("14")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // The status check goes through getStatusCode, so it is logged, and the event 14 report
        // above is sent even when the ad is not shown.
        if (mAdVideoSDK != null && getStatusCode() == 2) {
            mAdVideoSDK.show(activity, mOurBlockId);
        }
    }

    public void onDestory() {
        if (mAdVideoSDK != null) {
            mAdVideoSDK.onDestory();
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    private class AdxListenerImpl implements AdxAdListener {

        @Override
        public void onAdClick(Activity activity, String blockId) {
            LogUtil.d(TAG, "onAdClick");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(blockId);
            }
        }

        @Override
        public void onAdClose(Activity activity, String blockId) {
            LogUtil.d(TAG, "onAdClose isReward-->" + isReward);
            if (mVideoEventListener != null) {
                // Passes the reward flag set by onAdReward during this show, then clears it so the
                // next show starts unrewarded.
                mVideoEventListener.onVideoFinished(blockId,isReward);
            }

            isReward = false;
        }

        @Override
        public void onAdFailed(Activity activity, String blockId, int errorCode) {
            LogUtil.d(TAG,"onAdFailed");
            mStatusCode = 4;

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(blockId , ValretixAdsError.INTERNAL_ERROR, "onAdFailed");
            }
        }

        @Override
        public void onAdLoaded(Activity activity, String blockId) {
            boolean cacheReady = mAdVideoSDK.getCacheReady(mActivity.get());

            LogUtil.d(TAG, "onAdLoaded getCacheReady -->" + cacheReady);


            // Status 2 needs both a ready cache and a registered listener; otherwise the status
            // stays at the value preload set and show will not play.
            if (mAdVideoSDK != null && cacheReady) {
                if (mVideoEventListener != null) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(blockId);
                }
            }

        }

        @Override
        public void onAdReward(Activity activity, String blockId) {
            LogUtil.d(TAG, "onAdReward");
            isReward = true;
        }

        @Override
        public void onAdShow(Activity activity, String blockId) {
            LogUtil.d(TAG, "onAdShow");
            // Status 3 blocks further shows until a later preload and load bring the status back
            // to 2.
            mStatusCode = 3;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void onPlayFailed(Activity activity, String blockId) {
            LogUtil.d(TAG, "onPlayFailed");

            if (mVideoEventListener != null) {
                // The status changes to 4 here only when a listener is registered, while
                // onAdFailed sets it unconditionally.
                mStatusCode = 4;
                mVideoEventListener.onPlayFailed(blockId);
            }

        }
    }

}
