/*
 * Adapts the Uniplay rewarded-video SDK to the BaseVideoPlatform contract. preload checks its
 * inputs and reports a load request. On the UI thread it builds one VideoAd whose listener
 * callbacks move statusCode, send report events and pass results to the VideoEventListener. show
 * stores the caller's block id and plays only after the ready callback has set statusCode to 2, so
 * preload must run first and that callback must arrive before show has any effect. The listener,
 * block id and reward flag are fields shared between these calls and the SDK callbacks.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;
import com.uniplay.adsdk.imp.OnVideoLPGListener;

/**
 * Uniplay 激励视频
 */
public class UniplayVideo extends BaseVideoPlatform {


    public static final String NAME = "Uniplay";
    public static final String CLASS_NAME = "com.uniplay.adsdk.VideoAd";
    public static final String VERSION = "5.5.6";
    private static final String TAG = "ValretixAds_UniplayVideo";

    private Activity mActivity;
    private Context mContext;
    /**
     * Returned by getStatusCode and checked by show: 0 until preload gets past its checks, 1 after
     * the load request is reported, 2 on ready, 3 on start, and 4 on bad input or SDK failure.
     */
    private int statusCode = 0;
    /**
     * Sent with report events and passed to the listener; it stays empty until show receives a
     * non-empty id, so callbacks that arrive before the first show carry an empty id.
     */
    private String mOurBlockId = "";
    private String mAppkey;
    /**
     * Carries the reward decision from the completion callback to the close callback of the same
     * playback.
     */
    private boolean isReward = false;

    private VideoAd mVideoAd;
    private VideoEventListener mVideoEventListener;


    @Override
    public void preload(Activity activity, String appkey, String blockId,
                        String appSecret, VideoEventListener eventListener) {
        // If the SDK class cannot be loaded, Class.forName throws, and preload returns with
        // statusCode unchanged and no listener stored.
        try {
            Class<?> uniplayClass = Class.forName(CLASS_NAME);
            if (uniplayClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mVideoEventListener = eventListener;

        // A null activity or empty appkey sets statusCode to 4 and returns without notifying the
        // listener, although the listener has already been stored.
        if (activity == null) {
            statusCode = 4;
            return;
        } else {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        if (TextUtils.isEmpty(appkey)) {
            statusCode = 4;
            return;
        } else {
            mAppkey = appkey;
        }

        LogUtil.i(TAG, "Uniplay preload: " + appkey);

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(UniplayVideo.NAME)
                .setDspVersion(UniplayVideo.VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Set before the UI-thread work, so a status check right after preload already shows the
        // request in progress.
        statusCode = 1;

        // Setup and loading run later on the UI thread, so preload returns before loading has
        // started.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The VideoAd and its listeners are created only once. Later preloads reuse them
                // and only request another load. The callbacks read the fields each time, so they
                // use the listener from the latest preload.
                if (mVideoAd == null) {
                    mVideoAd = VideoAd.getInstance().init(mActivity, mAppkey, new VideoAdListener() {
                        @Override
                        public void onVideoAdReady() {
                            LogUtil.d(TAG, "onVideoAdReady");
                            statusCode = 2;

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("04")
                                    .setDspId(UniplayVideo.NAME)
                                    .setDspVersion(UniplayVideo.VERSION);
                            ReportHelper.getInstance().reportVideo(builder);

                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReady(mOurBlockId);
                            }
                        }

                        @Override
                        public void onVideoAdStart() {
                            LogUtil.d(TAG, "onVideoAdStart");
                            statusCode = 3;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(UniplayVideo.NAME)
                                    .setDspVersion(UniplayVideo.VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(mOurBlockId, UniplayVideo.NAME);
                            }
                        }

                        @Override
                        public void onVideoAdProgress(int i, int i1) {
                        }

                        @Override
                        public void onVideoAdFailed(String s) {
                            LogUtil.d(TAG, "onVideoAdFailed: " + s);
                            statusCode = 4;

                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
                            }
                        }

                        @Override
                        public void onVideoAdComplete() {
                            LogUtil.d(TAG, "onVideoAdComplete");
                            // Marks this playback as rewarded. Completion only sends event 07
                            // here; the listener learns of it when the video closes.
                            isReward = true;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(UniplayVideo.NAME)
                                    .setDspVersion(UniplayVideo.VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                        }

                        @Override
                        public void onVideoAdClose() {
                            LogUtil.d(TAG, "onVideoAdClose");
                            // Event 08 is sent only if the video completed before closing, while
                            // onVideoFinished is called on every close with the flag.
                            if (isReward) {
                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setEventType("08")
                                        .setBlockId(mOurBlockId)
                                        .setDspId(UniplayVideo.NAME)
                                        .setDspVersion(UniplayVideo.VERSION);
                                ReportHelper.getInstance().reportVideo(builder);
                            }

                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                            }
                            // Reset after reporting, so the next playback starts unrewarded.
                            isReward = false;
                        }
                    });

                    mVideoAd.setOnLPGClickListener(new OnVideoLPGListener() {
                        @Override
                        public void onVideoLPGClickListener() {
                            LogUtil.d(TAG, "onVideoLPGClickListener");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(UniplayVideo.NAME)
                                    .setDspVersion(UniplayVideo.VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                        }
                    });

                    mVideoAd.loadVideoAd();
                } else {
                    mVideoAd.loadVideoAd();
                }
            }
        });

    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {

        LogUtil.i(TAG, "Uniplay show: " + ourBlockId);

        // An empty ourBlockId keeps the previous id rather than clearing it.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Plays only when statusCode is 2, the value set by the ready callback. Otherwise
                // the call does nothing, for example while a video is playing (3) or after a
                // failure (4).
                if (mVideoAd != null && statusCode == 2) {

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setBlockId(mOurBlockId)
                            .setDspId(UniplayVideo.NAME)
                            .setDspVersion(UniplayVideo.VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    mVideoAd.playVideoAd();
                }

            }
        });

    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Uniplay getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        // This SDK declares no extra permissions.
        return new String[0];

    }
}
