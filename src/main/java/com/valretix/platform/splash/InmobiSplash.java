/*
 * Shows an InMobiNative ad as a full-screen image splash. preload starts the native load,
 * onAdLoadSucceeded pulls an image URL out of the ad content and downloads it to a file, and
 * showImage decodes that file into an ImageView that show adds to the container. The download and
 * show can finish in either order. mImageView and mImagePath let whichever finishes second display
 * the image. Dismissal comes from timers on a main-looper handler rather than from the SDK, and
 * onDestory unbinds the view and drops those timers.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Inmobi
 *
 */

public class InmobiSplash extends BaseSplashPlatform {

    public static final String NAME = "Inmobi";
    public static final String VERSION = "6.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";
    private static final String TAG = "ValretixAds_InmobiSplash";

    /**
     * Set to 2 as soon as preload starts the load, and to 4 only if the load later fails.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    /**
     * Recreated by every preload; the click handler and bind use whichever one is current.
     */
    private InMobiNative mInMobiNative;
    private SplashAdListener mSplashAdListener;
    private String mAppkey = "";
    private String mOurBlockId = "";
    /**
     * A null value means show has not yet added a view for the current ad, so showImage stores the
     * path instead.
     */
    private ImageView mImageView;
    // An image downloaded before show, shown once show adds the view.
    private String mImagePath;
    /**
     * Created by preload. When show runs before any preload it stays null, and show then posts no
     * dismiss timer.
     */
    private Handler mHandler;

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void onDestory() {
        // The unbind is skipped when no native ad was created, or when show never created the
        // ImageView. The dismisses still posted are dropped.
        if (mInMobiNative != null && mImageView != null) {
            InMobiNative.unbind(mImageView);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void preload(Activity activity,
                        String appKey,
                        String appSecret,
                        String blockId,
                        String ourBlockId,
                        SplashAdListener splashAdListener) {
        try {
            // Class.forName throws when the SDK class is absent; the catch then ends preload with
            // the listener not even stored, so the caller gets no callback.
            Class inmobiClass = Class.forName(CLASS_NAME);
            if (inmobiClass == null) {
                return;
            }

        } catch (Exception pE) {
            pE.printStackTrace();
            return;
        }

        if (mActivity == null) {
            mActivity = activity;
        }
        if (!TextUtils.isEmpty(appKey)) {
            this.mAppkey = appKey;
        }

        // Falls back to 0 when blockId is not a number. For example, "123" gives 123, while "abc"
        // or null leaves 0, and the load still proceeds with that id.
        long placementId = 0;
        try {
            placementId = Long.valueOf(blockId);
        } catch (NumberFormatException pE) {
            pE.printStackTrace();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, "InmobiSplash preload:" + appKey + "    " + blockId);
        // The main looper makes the delayed dismisses and the posted showImage run on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        mSplashAdListener = splashAdListener;
        // Each ad is shown in the view that its own show adds.
        mImageView = null;
        mImagePath = null;

        // Initialised with mAppkey, which may still be an earlier non-empty key when appKey is
        // empty.
        InMobiSdk.init(activity,mAppkey);
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").
                setDspId(InmobiSplash.NAME).
                setDspVersion(InmobiSplash.VERSION);
        ReportHelper.getInstance().reportSplash(builder);

        // The listener's load callbacks drive the rest of the flow: a success starts the image
        // download, and a failure reports an error.
        mInMobiNative = new InMobiNative(mActivity,placementId, new InmobiSplashAdLitener());

        mInMobiNative.load();

        // Ready is reported right after the load starts, before the outcome is known; a later load
        // failure arrives as onAdsFailure and status 4.
        mStatusCode = 2;
        if (null != mSplashAdListener) {
            mSplashAdListener.onAdsReady(mOurBlockId);
        }
    }

    /**
     * This adds a full-size ImageView to the container and schedules a dismiss 5 seconds from now.
     * The image is filled in when its download completes, at once if it already has.
     */
    @Override
    public void show(ViewGroup viewGroup, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Inmobi_Splash show: " + mAppkey + " " + ourBlockId);
        // With a null container, initImageView reports a failure and leaves mImageView null, but
        // the dismiss timer below is still posted.
        initImageView(viewGroup);
        // This case covers a download that finished before show; showImage had kept the path then.
        if (mImagePath != null && mImageView != null) {
            showImage(mImagePath);
        }

        if (mHandler != null) {
            // 5秒倒计时
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
                    ReportHelper.getInstance().reportSplash(builder);
                    if (null != mSplashAdListener) {
                        // The dismissal carries a null block id, as do all of this class's
                        // listener callbacks except onAdsReady.
                        mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                    }
                }
            }, 5 * 1000);
        }

    }

    private void initImageView(ViewGroup viewGroup) {
        if (viewGroup == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "InmobiSplash container is null");
            }
            return;
        }
        // Built with the activity stored by the first preload.
        mImageView = new ImageView(mActivity);
        //fitXY
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //变成透明
        mImageView.setBackgroundColor(Color.TRANSPARENT);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInMobiNative != null) {
                    // The click is passed to the native ad; the click report and onAdsClick come
                    // from onUserLeftApplication, not from here.
                    mInMobiNative.reportAdClickAndOpenLandingPage(null);
                }
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        // MATCH_PARENT in both directions makes the image cover the whole container.
        viewGroup.addView(mImageView, params);
    }

    private void downloadImg(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl) && mSplashAdListener != null) {
            mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
            return;
        }

        // The file name is the MD5 of the URL under AD_SPLASH_ROOT_PATH, so the same URL always
        // maps to the same file path.
        String imageName = Utils.md5(imgUrl);
        final String path = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + imageName;
        HttpHelper.getInstance().rangeDownload(imgUrl, path, new DownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProcess(double pPercent, long pLength) {

            }

            @Override
            public void onDownloadCompleted() {
                LogUtil.d(TAG, "OnDownloadCompleted");

                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").
                        setDspId(InmobiSplash.NAME).
                        setDspVersion(InmobiSplash.VERSION);
                ReportHelper.getInstance().reportSplash(builder);
                // ImageView must be touched on the UI thread, so a completion on another thread is
                // posted to the main-looper handler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    showImage(path);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showImage(path);
                        }
                    });
                }
            }

            @Override
            public void onDownloadFailed(String pReason) {
                // A download failure reaches the listener, but mStatusCode is left unchanged.
                LogUtil.d(TAG, "onDownloadFailed-->" + pReason);
                LogUtil.w(TAG, "Inmobi download failed reason：" + pReason);
                if (null != mSplashAdListener) {
                    mSplashAdListener.onAdsFailure(null,
                            ValretixAdsError.INTERNAL_ERROR,
                            "Inmobi download failed reason：" + pReason);
                }
            }
        });
    }

    /**
     * Before show has added the view, the path is kept for show. When the file exists, the image
     * is shown, present is reported and the view is bound to the native ad. When it is missing, no
     * failure is reported; instead a dismiss fires after 5 seconds, in addition to the timer posted
     * in show.
     */
    private void showImage(String path) {
        if (TextUtils.isEmpty(path) && mSplashAdListener != null) {
            mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi path is error");
            return;
        }
        // This is the case where the download finished first: show later finds mImagePath and
        // calls back in with it.
        if (mImageView == null) {
            mImagePath = path;
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // try-with-resources closes the stream, including when decoding throws.
            try (FileInputStream in = new FileInputStream(path)) {
                mImageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException pE) {
                pE.printStackTrace();
                // A read error fails the splash, and the dismiss timer posted by show still fires
                // later.
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi Path :"+path+" File not founds");
                }
                return;
            }
            // onAdsPresent is called before the two report events are sent.
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsPresent(null);
            }
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").
                    setDspId(InmobiSplash.NAME).
                    setDspVersion(InmobiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);

            builder = new ReportHelper.Builder().setEventType("05").
                    setDspId(InmobiSplash.NAME).
                    setDspVersion(InmobiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);

            // Ties the view to the current native ad; onDestory undoes this with unbind.
            InMobiNative.bind(mImageView, mInMobiNative);

        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mSplashAdListener) {
                        mSplashAdListener.onAdsDismissed(null,
                                ValretixAds.FinishState.COMPLETED);
                    }
                }
            }, TimeUnit.SECONDS.toMillis(5));
        }
    }

    /**
     * Receives the native ad's load and lifecycle events, and works on the outer instance's
     * fields.
     */
    private class InmobiSplashAdLitener implements InMobiNative.NativeAdListener {

        @Override
        public void onAdDismissed(InMobiNative inMobiNative) {
            // The SDK's dismiss is only logged; the listener's dismiss comes from the 5-second
            // timers.
            LogUtil.d(TAG, "onAdsDismissed");
        }

        @Override
        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
            LogUtil.d(TAG,"onAdLoadSucceeded: " + mOurBlockId);
            try {
                // The content is expected to be a JSON string whose "screenshots" value is itself
                // a JSON object string holding "url". If "screenshots" or "url" is missing,
                // imageUrl stays empty and downloadImg reports failure, as it is when the outer
                // content is not JSON.
                JSONObject data = new JSONObject((String) inMobiNative.getAdContent());
                LogUtil.d(TAG,"InMobiNative getAdContent： " + data.toString());
                String imageUrl = "";
                try {
                    JSONObject screenshots = new JSONObject(data.getString("screenshots"));
                    imageUrl = screenshots.getString("url");
                } catch (JSONException pE) {
                    pE.printStackTrace();
                }
                downloadImg(imageUrl);
            } catch (JSONException pE) {
                pE.printStackTrace();
                if (null != mSplashAdListener) {
                    mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi ad content is not json");
                }
            }
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            LogUtil.d(TAG,"onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
            // The only place that sets this code.
            mStatusCode = 4;
            if (null != mSplashAdListener) {
                mSplashAdListener.onAdsFailure(null,
                        ValretixAdsError.INTERNAL_ERROR,
                        "Inmobi onAdLoadFailed");
            }
        }

        @Override
        public void onAdDisplayed(InMobiNative inMobiNative) {
            // Only logged; the present callback comes from showImage, once the file is decoded.
            LogUtil.d(TAG,"onAdDisplayed");
        }

        @Override
        public void onUserLeftApplication(InMobiNative inMobiNative) {
            LogUtil.d(TAG,"onUserLeftApplication");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);
            if (null != mSplashAdListener){
                mSplashAdListener.onAdsClick(null);
            }
        }
    }
}
