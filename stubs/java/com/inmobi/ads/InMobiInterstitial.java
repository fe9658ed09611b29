/*
 * Stand-in for the InMobi SDK's interstitial. load: ready, or failed when InMobiSdk has no valid
 * account id or the placement is not a positive number. show: will display, displayed, dismissed.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mPlacementId;
    private final InterstitialAdListener2 mListener;
    private boolean mReady;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        mHandler.post(() -> {
            InMobiAdRequestStatus error = InMobiAdRequestStatus.check(mPlacementId);
            mReady = error == null;
            if (error != null) {
                mListener.onAdLoadFailed(this, error);
                return;
            }
            mListener.onAdReceived(this);
            mListener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady) {
            mHandler.post(() -> mListener.onAdDisplayFailed(this));
            return;
        }
        mReady = false;
        mHandler.post(() -> {
            mListener.onAdWillDisplay(this);
            mListener.onAdDisplayed(this);
        });
        // This stub posts dismissed right after displayed and draws nothing, while the InMobi SDK
        // shows a full-screen ad and reports dismissed only when the user closes it.
        mHandler.post(() -> mListener.onAdDismissed(this));
    }
}
