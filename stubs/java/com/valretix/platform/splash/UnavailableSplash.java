/*
 * Every splash adapter subclass inherits this behaviour: preload keeps the listener and then calls
 * show, so a show before any preload only logs a warning, and the lifecycle callbacks do nothing.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.valretix.ValretixAdsError;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

/**
 * Stand-in base of the splash adapters whose networks are not part of this project: preload and
 * show fail (status 4, onAdsFailure on the main looper), so the platform is never ready.
 */
public abstract class UnavailableSplash extends BaseSplashPlatform {

    private int statusCode = 0;
    private SplashAdListener mSplashAdListener;

    @Override
    public void preload(Activity activity, String appKey, String appSecret, String blockId, String ourBlockId,
                        SplashAdListener splashAdListener) {
        mSplashAdListener = splashAdListener;
        statusCode = 4;
        show(null, blockId, ourBlockId);
    }

    @Override
    public void show(ViewGroup container, String blockId, final String ourBlockId) {
        final String name = getClass().getSimpleName();
        LogUtil.w("ValretixAds_" + name, name + " is not available");
        final SplashAdListener listener = mSplashAdListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, name + " is not available");
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return statusCode;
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
}
