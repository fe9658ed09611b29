/*
 * Stand-in for the IronSource SDK (one SDK-wide interstitial). loadInterstitial: ready, or load
 * failed when init's app key is missing or contains "fail". showInterstitial: opened, show
 * succeeded, closed; show failed when no interstitial is ready.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {

    private static String sAppKey;
    private static InterstitialListener sListener;
    private static boolean sReady;

    /**
     * Gives the device's ANDROID_ID setting in this stub, whereas IronSource gives the advertising
     * id.
     */
    public static String getAdvertiserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The stand-in sends no request that would carry it. */
    public static void setUserId(String userId) {
    }

    public static void init(Activity activity, String appKey) {
        sAppKey = appKey;
        sReady = false;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            sReady = sAppKey != null && !sAppKey.contains("fail");
            if (sListener == null) {
                return;
            }
            if (sReady) {
                sListener.onInterstitialAdReady();
            } else {
                sListener.onInterstitialAdLoadFailed(new IronSourceError(1, "init failed for app key " + sAppKey));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sReady;
    }

    public static void showInterstitial() {
        post(() -> {
            if (sListener == null) {
                return;
            }
            if (!sReady) {
                sListener.onInterstitialAdShowFailed(new IronSourceError(2, "no interstitial ready"));
                return;
            }
            sReady = false;
            sListener.onInterstitialAdOpened();
            sListener.onInterstitialAdShowSucceeded();
            post(() -> sListener.onInterstitialAdClosed());
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
