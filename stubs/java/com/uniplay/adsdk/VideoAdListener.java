/*
 * Stand-in for the Uniplay SDK: rewarded video callbacks.
 */
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdProgress(int current, int total);

    void onVideoAdFailed(String reason);

    void onVideoAdComplete();

    void onVideoAdClose();
}
