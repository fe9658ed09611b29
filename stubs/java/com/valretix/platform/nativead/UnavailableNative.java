/*
 * Reports status 0 until the first preload and 4 after it for every block id, since getStatusCode
 * ignores its argument; show, click and unbindView do nothing.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Stand-in base of the native adapters whose networks are not part of this project: each preload
 * fails (status 4, onAdFailed on the main looper), so the platform is never ready.
 */
public abstract class UnavailableNative extends BaseNativePlatform {

    private int statusCode = 0;

    @Override
    public void preload(Activity activity, String appId, String pkgName, String thirdId, final String blockId,
                        final InterstitialAdEventListener listener) {
        final String name = getClass().getSimpleName();
        LogUtil.w("ValretixAds_" + name, name + " is not available");
        statusCode = 4;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, name + " is not available");
                }
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro adBeanPro, View nativeView) {
    }

    @Override
    public int getStatusCode(String blockId) {
        return statusCode;
    }

    @Override
    public void click(View v, NativeAdBeanPro adBeanPro) {
    }

    @Override
    public void unbindView(View v, NativeAdBeanPro adBeanPro) {
    }
}
