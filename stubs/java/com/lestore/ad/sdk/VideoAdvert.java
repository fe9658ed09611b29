/*
 * Stand-in for the Lenovo store ad SDK's video. loadVideoAd: request success, or request failed
 * before LestoreAD.init or when the id contains "fail". showVideoAd: show success then dismiss;
 * an id containing "skip" is dismissed without show success; nothing loaded: request failed.
 */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.VideoAdvertListener;

public class VideoAdvert {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mId;
    private VideoAdvertListener mListener;
    private boolean mLoaded;

    public VideoAdvert(Activity activity, String id, VideoAdvertListener listener) {
        mId = id == null ? "" : id;
        mListener = listener;
    }

    public void loadVideoAd() {
        mHandler.post(() -> {
            if (mListener == null) {
                return;
            }
            mLoaded = LestoreAD.sInitialised && !mId.contains("fail");
            if (mLoaded) {
                mListener.onVideoRequestSuccess();
            } else {
                mListener.onVideoRequestFailed(LestoreAD.sInitialised ? "no video for id " + mId : "LestoreAD not initialised");
            }
        });
    }

    public void showVideoAd() {
        mHandler.post(() -> {
            if (mListener == null) {
                return;
            }
            if (!mLoaded) {
                mListener.onVideoRequestFailed("no video loaded");
                return;
            }
            mLoaded = false;
            if (!mId.contains("skip")) {
                mListener.onVideoShowSuccess();
            }
            mListener.onVideoDismiss();
        });
    }

    /** Drops the video; no callback follows. */
    public void destroy() {
        mLoaded = false;
        mListener = null;
    }
}
