/*
 * Stand-in for the Uniplay SDK's rewarded video (one per process). loadVideoAd: ready, or failed
 * when the app key contains "fail". playVideoAd: start, complete, close; a key containing "skip"
 * closes without complete; nothing loaded: failed.
 */
package com.uniplay.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.uniplay.adsdk.imp.OnVideoLPGListener;

public class VideoAd {

    private static final VideoAd INSTANCE = new VideoAd();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppKey = "";
    private VideoAdListener mListener;
    private OnVideoLPGListener mLPGListener;
    private boolean mLoaded;

    public static VideoAd getInstance() {
        return INSTANCE;
    }

    public VideoAd init(Activity activity, String appKey, VideoAdListener listener) {
        mAppKey = appKey == null ? "" : appKey;
        mListener = listener;
        mLoaded = false;
        return this;
    }

    /** Kept for a landing-page click; the stand-in plays no page that could be clicked. */
    public void setOnLPGClickListener(OnVideoLPGListener listener) {
        mLPGListener = listener;
    }

    public void loadVideoAd() {
        mHandler.post(() -> {
            mLoaded = !mAppKey.contains("fail");
            if (mLoaded) {
                mListener.onVideoAdReady();
            } else {
                mListener.onVideoAdFailed("no video for app key " + mAppKey);
            }
        });
    }

    public void playVideoAd() {
        mHandler.post(() -> {
            if (!mLoaded) {
                mListener.onVideoAdFailed("no video loaded");
                return;
            }
            mLoaded = false;
            mListener.onVideoAdStart();
            if (!mAppKey.contains("skip")) {
                mListener.onVideoAdProgress(100, 100);
                mListener.onVideoAdComplete();
            }
            mListener.onVideoAdClose();
        });
    }
}
