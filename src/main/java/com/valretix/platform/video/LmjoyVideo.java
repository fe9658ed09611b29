/*
 * Wraps the LmJoy VideoSdk, which is driven through static calls, behind BaseVideoPlatform.
 * Preload stores the app key and listener and posts VideoSdk.init to the UI thread. getStatusCode
 * polls VideoSdk.isCanPlay to move the status to 2, and show plays a rewarded video in the current
 * orientation only when the status is 2. mStatusCode is shared with the inner listener, which sets
 * 3 when the detail view closes and 4 on a play failure. Because only getStatusCode sets 2,
 * callers must ask for the status before show will play anything.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.md.listener.OnPlayListenner;
import com.md.videosdkshell.VideoSdk;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * LmJoy广告平台SDK
 */

public class LmjoyVideo extends BaseVideoPlatform {

    /**
     *
     * ☆平台相关字段处理☆
     *
     *--------------------------------------------------------------------------------------------------------
     */

    private static final String TAG = "ValretixAds_LmJoyVideo";

    public static final String NAME = "Lmjoy";

    /**
     * 平台主类类名
     */
    public static final String CLASS_NAME = "com.md.videosdkshell.VideoSdk";
    /**
     * 返回sdk版本号号
     */
    public static final String VERSION = "3.0.3";
    /**
     *
     * ☆初始化相关字段☆
     *
     *--------------------------------------------------------------------------------------------------------
     */

    private int mStatusCode = 0;

    /**
     * Block id for reports and listener calls; only a non-empty id passed to show replaces it.
     */
    private String mOurBlockId = "";

    /**
     * Channel id passed to every VideoSdk.init call.
     */
    private static final String CHANEL_ID = "default";

    private Context mContext;

    /**
     * Set on the UI thread after VideoSdk.init returns; getStatusCode does not query the SDK
     * before that.
     */
    private boolean isInit;

    private LmJoyListener mLmJoyListener;

    private VideoEventListener mVideoEventListener;

    /**
     * Kept across preloads, so an empty key passed later leaves the earlier one in place; the
     * UI-thread init reads this field when it runs.
     */
    private String mAppkey = "";

    /**
     * Set when playback finishes, passed to onVideoFinished when the detail view closes, then
     * cleared.
     */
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
        LogUtil.i(TAG, "LmjoyVideo getStatusCode: " + mStatusCode);
        // Once initialized, a ready answer from the SDK moves the status to 2, overwriting 3 or 4;
        // an unready answer leaves the stored value unchanged.
        if (isInit && VideoSdk.isCanPlay()) {
            LogUtil.d(TAG, "LmjoyVideo STATUS_CODE_READY");
            mStatusCode = 2;
        }

        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, String pAppkey, String pBlockId, String pAppSecret,
                        VideoEventListener pVideoEventListener) {
        try {
            // Class.forName throws when the SDK is absent, and the catch returns before any state
            // changes.
            Class<?> lmjoy = Class.forName(CLASS_NAME);
            if (lmjoy == null) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mVideoEventListener = pVideoEventListener;

        // Replaced on each preload and later read by the init task and by show's orientation
        // check.
        mContext = pActivity.getApplicationContext();

        if (!TextUtils.isEmpty(pAppkey)) {
            mAppkey = pAppkey;
        }
        LogUtil.i(TAG, "LmJoyVideo preload: " + pAppkey);

        ReportHelper.Builder builder =
                new ReportHelper.Builder().setEventType("03")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Set before init runs and kept at 1 until getStatusCode sees the SDK ready.
        mStatusCode = 1;

        // Each preload posts a fresh init with the current app key and channel.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoSdk.init(mContext, mAppkey, CHANEL_ID);
                VideoSdk.setDebugModel(true);
                isInit = true;

            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "LmjoyVideo show: " + activity);

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // With any other status show does nothing, not even the event 14 report.
        if (mStatusCode == 2) {
            // One listener is created lazily and reused for every later play.
            if (mLmJoyListener == null) {
                mLmJoyListener = new LmJoyListener();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder =
                            new ReportHelper.Builder().setEventType("14")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    boolean isLandscape = false;

                    // The orientation is read at show time from the stored application context and
                    // decides between landscape and portrait playback.
                    if (Configuration.ORIENTATION_LANDSCAPE == ContextUtil.getOrientation(mContext)) {
                        isLandscape = true;
                    }

                    VideoSdk.playStimulateVideo(isLandscape, mLmJoyListener);

                    // Event 05 is sent as soon as playStimulateVideo returns, not from an SDK
                    // callback.
                    builder = new ReportHelper.Builder().setEventType("05")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                }
            });
        }
    }

    private class LmJoyListener implements OnPlayListenner {

        /**
         * The end of playback both marks the reward and triggers onVideoStarted; onVideoFinished
         * waits for onVideoDetailClose.
         */
        @Override
        public void onPlayFinish() {
            LogUtil.d(TAG, "onPlayFinish");
            isReward = true;

            ReportHelper.Builder builder =
                    new ReportHelper.Builder().setEventType("08")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }

        }

        @Override
        public void onPlayFail(String msg) {
            LogUtil.d(TAG, "onPlayFail-->" + msg);
            // The reward flag is left as it is.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }

        }

        @Override
        public void onDownloadAction() {
            LogUtil.d(TAG, "onDownloadAction");
            ReportHelper.Builder builder =
                    new ReportHelper.Builder().setEventType("06")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {

                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        /**
         * Closing the detail view ends a show: it sets status 3, reports 07, calls onVideoFinished
         * with the reward flag and then resets the flag.
         */
        @Override
        public void onVideoDetailClose() {
            LogUtil.d(TAG, "onVideoDetailClose");
            mStatusCode = 3;

            ReportHelper.Builder builder =
                    new ReportHelper.Builder().setEventType("07")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {

                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }

            isReward = false;

        }
    }
}
