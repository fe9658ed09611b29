/*
 * Stand-in for the Unity Ads SDK (one placement per process). initialize loads an ad: ready, or
 * an initialize error when the game id contains "fail". show: start, finish COMPLETED (SKIPPED
 * when the game id contains "skip"); nothing ready: a show error. Each initialize loads anew.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum UnityAdsError { INITIALIZE_FAILED, SHOW_ERROR }

    public enum FinishState { SKIPPED, COMPLETED }

    private static final String PLACEMENT = "rewardedVideo";

    private static String sGameId = "";
    private static IUnityAdsListener sListener;
    private static boolean sReady;

    /**
     * Ignored in this stub, whereas Unity Ads turns on debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sGameId = gameId == null ? "" : gameId;
        sListener = listener;
        sReady = false;
        post(() -> {
            sReady = !sGameId.contains("fail");
            if (sReady) {
                sListener.onUnityAdsReady(PLACEMENT);
            } else {
                sListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "invalid game id " + sGameId);
            }
        });
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void show(Activity activity) {
        post(() -> {
            if (!sReady) {
                sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no ad ready");
                return;
            }
            sReady = false;
            sListener.onUnityAdsStart(PLACEMENT);
            sListener.onUnityAdsFinish(PLACEMENT, sGameId.contains("skip") ? FinishState.SKIPPED : FinishState.COMPLETED);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
