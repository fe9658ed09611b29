package com.valretix.platform.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valretix.ValretixAdsError;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Stand-in base of the interstitial adapters whose networks are not part of this project: each
 * preload fails (status 4, onAdFailed on the main looper), so the platform is never ready.
 */
public abstract class UnavailableInterstitial extends BasePlatform {

    private int statusCode = 0;

    @Override
    public void preload(Activity activity, String app_key, String block_id, String app_secret,
                        final String our_block_id, final InterstitialAdEventListener listener) {
        final String name = getClass().getSimpleName();
        LogUtil.w("ValretixAds_" + name, name + " is not available");
        statusCode = 4;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(our_block_id, ValretixAdsError.INTERNAL_ERROR, name + " is not available");
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String id, String our_block_id) {
    }

    @Override
    public int getStatusCode(String our_block_id) {
        return statusCode;
    }
}
