package com.valretix.platform.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valretix.ValretixAdsError;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * Stand-in base of the video adapters whose networks are not part of this project: each preload
 * fails (status 4, onVideoFailed on the main looper), so the platform is never ready.
 */
public abstract class UnavailableVideo extends BaseVideoPlatform {

    private int statusCode = 0;

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
                        final VideoEventListener listener) {
        LogUtil.w("ValretixAds_" + getPlatformName(), getPlatformName() + " is not available");
        statusCode = 4;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoFailed("", ValretixAdsError.INTERNAL_ERROR, getPlatformName() + " is not available");
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return getClass().getSimpleName();
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }
}
