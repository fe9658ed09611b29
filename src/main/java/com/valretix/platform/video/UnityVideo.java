/*
 * Adapts the Unity Ads SDK to the BaseVideoPlatform contract. preload checks that the SDK class
 * exists and that the API level is at least 16. It then reports a load request and calls
 * UnityAds.initialize with a listener that updates statusCode, sends report events and passes
 * results to the VideoEventListener. show plays through UnityAds.show whenever UnityAds.isReady()
 * is true, without checking statusCode. Readiness is read from the static UnityAds API, and
 * statusCode is static, so every UnityVideo object shares one status.
 */
package com.valretix.platform.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityVideo extends BaseVideoPlatform {


    public static final String NAME = "Unity";
    public static final String CLASS_NAME = "com.unity3d.ads.UnityAds";
    public static final String VERSION = "2.1.0";
    private static final String TAG = "ValretixAds_UnityVideo";

    /**
     * Static, so all instances share one value, and callbacks from any initialize change what
     * getStatusCode returns on every instance.
     */
    private static int statusCode = 0;

    private Activity mActivity;
    private Context mContext;
    /**
     * Empty until show receives a non-empty id, so ready and error callbacks before that pass an
     * empty id.
     */
    private String mOurBlockId = "";

    private VideoEventListener mVideoEventListener;


    @Override
    public void preload(Activity activity, String appkey, String blockId,
                        String appSecret, VideoEventListener eventListener) {
        // A missing class makes Class.forName throw, which ends preload before anything is stored.
        try {
            Class<?> unityClass = Class.forName(CLASS_NAME);
            if (unityClass == null) {
                LogUtil.e(TAG, "Unity is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            LogUtil.e(TAG, "Unity can not run in API lower than 16!!!");
            return;
        }

        mVideoEventListener = eventListener;

        // The activity and context are kept only from the first preload. show also overwrites
        // mActivity, so a later preload initializes with whatever activity show last stored.
        if (mActivity == null) {
            mActivity = activity;
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        LogUtil.i(TAG, "Unity preload: " + activity + " " + appkey);

        final ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(UnityVideo.NAME)
                .setDspVersion(UnityVideo.VERSION);
        ReportHelper.getInstance().reportVideo(builder);


        UnityAds.setDebugMode(true);

        // Set before initialize, so the status reads 1 until a listener callback changes it.
        statusCode = 1;

        // The placement string s that each callback receives is only logged. All callbacks update
        // the same status and block id whatever the placement.
        UnityAds.initialize(mActivity, appkey, new IUnityAdsListener() {
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                LogUtil.d(TAG, "onUnityAdsError: " + unityAdsError.toString() + "   " + s);

                statusCode = 4;

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, unityAdsError.toString() + "   " + s);
                }
            }

            @Override
            public void onUnityAdsReady(String s) {
                LogUtil.d(TAG, "onUnityAdsReady: " + s);

                statusCode = 2;

                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(UnityVideo.NAME)
                        .setDspVersion(UnityVideo.VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }

            @Override
            public void onUnityAdsStart(String s) {
                LogUtil.d(TAG, "onUnityAdsStart: " + s);

                statusCode = 3;

                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(UnityVideo.NAME)
                        .setDspVersion(UnityVideo.VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(mOurBlockId, UnityVideo.NAME);
                }
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                LogUtil.d(TAG, "onUnityAdsFinish: " + s + "   " + finishState.toString());

                // After any finish, statusCode goes back to 2 if the SDK already has another ad
                // ready, and is otherwise set to 3.
                if (UnityAds.isReady()) {
                    statusCode = 2;
                } else {
                    statusCode = 3;
                }

                // COMPLETED sends events 07 and 08 and finishes with a reward. SKIPPED sends only
                // 07 and finishes without a reward. Any other state sends no event and is passed
                // to the listener as a play failure.
                if (finishState == UnityAds.FinishState.COMPLETED) {

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07")
                            .setBlockId(mOurBlockId)
                            .setDspId(UnityVideo.NAME)
                            .setDspVersion(UnityVideo.VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    ReportHelper.Builder builder1 = new ReportHelper.Builder()
                            .setEventType("08")
                            .setBlockId(mOurBlockId)
                            .setDspId(UnityVideo.NAME)
                            .setDspVersion(UnityVideo.VERSION);
                    ReportHelper.getInstance().reportVideo(builder1);

                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoFinished(mOurBlockId, true);
                    }
                } else if (finishState == UnityAds.FinishState.SKIPPED) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07")
                            .setBlockId(mOurBlockId)
                            .setDspId(UnityVideo.NAME)
                            .setDspVersion(UnityVideo.VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoFinished(mOurBlockId, false);
                    }
                } else {
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(mOurBlockId);
                    }
                }
            }
        });

    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {

        LogUtil.i(TAG, "Unity show: " + activity + " " + ourBlockId);

        // Replaces the stored activity; because preload only fills mActivity when it is null,
        // later preloads keep using this one.
        mActivity = activity;

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // A null activity makes show do nothing. Playback also needs UnityAds.isReady() to be true
        // when the runnable runs, regardless of statusCode.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UnityAds.isReady()) {
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("14")
                                .setBlockId(mOurBlockId)
                                .setDspId(UnityVideo.NAME)
                                .setDspVersion(UnityVideo.VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        UnityAds.show(activity);
                    }
                }
            });
        }

    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Unity getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        // Declares the network permissions this SDK needs.
        return new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
    }
}
