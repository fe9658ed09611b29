/*
 * Wraps the Lestore video ad SDK behind BaseVideoPlatform: preload checks that the SDK class can
 * be loaded, initializes the SDK once per process, then builds a VideoAdvert on the UI thread with
 * the inner listener and starts a load, and show plays that ad on the UI thread. mStatusCode is
 * shared between these calls and the listener callbacks. Preload sets it to 1, a successful
 * request to 2, show to 3 and a failed request to 4. The callbacks also send ReportHelper events
 * and forward results to the VideoEventListener kept from the last preload, using the block id
 * kept from the last show.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.VideoAdvert;
import com.lestore.ad.sdk.listener.VideoAdvertListener;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 联想商店广告平台SDK
 */

public class LenovoAdVideo extends BaseVideoPlatform {

    /**
     *
     * ☆平台相关字段处理☆
     *
     *--------------------------------------------------------------------------------------------------------
     */

    private static final String TAG = "ValretixAds_LenovoVideo";

    /**
     * Used both as the platform name and as the DSP id in every report this class sends, and
     * passed to onVideoStarted.
     */
    public static final String NAME = "LenovoAd";

    /**
     * 平台主类类名
     */
    public static final String CLASS_NAME = "com.lestore.ad.sdk.VideoAdvert";
    /**
     * 返回sdk版本号号
     */
    public static final String VERSION = "3.3";

    /**
     *
     * ☆初始化相关字段☆
     *
     *--------------------------------------------------------------------------------------------------------
     */

    private int mStatusCode = 0;

    /**
     * Block id used for reports and listener calls; only a non-empty id passed to show replaces
     * it, so it stays empty until such a show.
     */
    private String mOurBlockId = "";

    /**
     * Created and loaded on the UI thread by the first preload, reused by later preloads and by
     * show, and released by onDestroy.
     */
    private VideoAdvert mVideoAdvert;

    /**
     * Non-null once the first preload's UI-thread task has run; preload uses it to tell a first
     * call from a reload.
     */
    private LenovoListener mLenovoListener;

    private Activity mActivity;

    private Context mContext;

    private VideoEventListener mVideoEventListener;

    /**
     * Set when the SDK reports the video shown and read on dismiss to choose the event 08 report
     * and the onVideoFinished value, then cleared; a failed request also clears it.
     */
    private boolean isReward;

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
        LogUtil.i(TAG, "LenovoVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, String pAppkey, String pBlockId, String pAppSecret,
                        VideoEventListener pVideoEventListener) {
        try {
            // Class.forName throws when the SDK is not on the classpath, and the catch then
            // returns before any field is touched.
            final Class<?> lenovo = Class.forName(CLASS_NAME);
            if (lenovo == null) {
                LogUtil.e(TAG, "Lenovo is not exist!");
                return;
            }

            if (pActivity == null) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The application context is taken only once, so later preloads with another activity keep
        // the first one.
        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
        }

        mVideoEventListener = pVideoEventListener;

        mActivity = pActivity;

        LogUtil.i(TAG, "Lenovo preload: " + pAppkey);

        // The first preload takes this branch. Later ones only reload, and only when the status is
        // not 1, so a preload while a load is pending does nothing.
        if (mLenovoListener == null) {
            // ValretixAdsConfig.lenovoStatus is shared by the whole process, so LestoreAD.init runs
            // at most once. The flag is set before the init is posted, so a second preload cannot
            // post another init.
            if (!ValretixAdsConfig.lenovoStatus) {
                ValretixAdsConfig.lenovoStatus = true;
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LestoreAD.init(mContext);
                    }
                });
            }

            // runOnUiThread keeps posting order, or runs at once when already on the UI thread, so
            // either way the init posted above runs before this VideoAdvert is created.
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLenovoListener = new LenovoListener();
                    mVideoAdvert = new VideoAdvert(mActivity, "", mLenovoListener);
                    mVideoAdvert.loadVideoAd();
                }
            });

            // Set right after posting, before the load actually starts on the UI thread.
            mStatusCode = 1;

            ReportHelper.Builder builder =
                    new ReportHelper.Builder().setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        } else if (mStatusCode != 1 && mVideoAdvert != null) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAdvert.loadVideoAd();
                }
            });
        }
    }

    @Override
    public void show(Activity activity, final String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "LenovoVideo show: " + activity);

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // The event 14 report and the show task both need an activity; with null, show only
        // records the block id.
        if (activity != null) {

            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoAdvert != null) {
                        mVideoAdvert.showVideoAd();
                    }

                    // Set on the UI thread after the show call, whether or not a VideoAdvert
                    // exists.
                    mStatusCode = 3;
                }
            });
        }
    }

    public void onDestroy() {
        if (mVideoAdvert != null) {
            mVideoAdvert.destroy();
        }
    }

    /**
     * Receives the SDK's request and playback callbacks and turns them into status changes,
     * reports and VideoEventListener calls.
     */
    private class LenovoListener implements VideoAdvertListener {

        /**
         * Only sets status 2 and reports event 04; the VideoEventListener is not told, so callers
         * learn readiness by polling getStatusCode.
         */
        public void onVideoRequestSuccess() {
            LogUtil.d(TAG, "onVideoRequestSuccess");

            mStatusCode = 2;

            ReportHelper.Builder builder =
                    new ReportHelper.Builder().setEventType("04")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        /**
         * Status 4 lets the next preload take the reload path.
         */
        public void onVideoRequestFailed(String errorMsg) {
            LogUtil.d(TAG, "onVideoRequestFailed-->" + errorMsg);
            mStatusCode = 4;

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId , ValretixAdsError.INTERNAL_ERROR, errorMsg);
            }

            isReward = false;
        }

        public void onVideoShowSuccess() {
            LogUtil.d(TAG, "onVideoShowSuccess");

            isReward = true;
        }

        /**
         * On dismiss the reports go out as 05, then 08 only when rewarded, then 07. The listener
         * then gets onVideoStarted followed by onVideoFinished with the reward flag, which is
         * reset for the next show.
         */
        public void onVideoDismiss() {
            LogUtil.d(TAG, "onVideoDismiss");

            ReportHelper.Builder builder =
                    new ReportHelper.Builder().setEventType("05")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (isReward) {
                builder =
                        new ReportHelper.Builder().setEventType("08")
                                .setBlockId(mOurBlockId)
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }

            builder =
                    new ReportHelper.Builder().setEventType("07")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {

                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);

                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);

            }

            isReward = false;
        }
    }
}
