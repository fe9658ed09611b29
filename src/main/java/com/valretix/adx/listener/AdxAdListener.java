/*
 * Receives ad lifecycle events one block id at a time, each with the current Activity. Only a
 * failed load carries an int error code; a playback failure does not.
 */
package com.valretix.adx.listener;

import android.app.Activity;

/**
 * ADX广告事件回调, AdxAdVideoSDK 把每个广告事件转给它
 */
public interface AdxAdListener {

    void onAdLoaded(Activity activity, String blockId);

    void onAdFailed(Activity activity, String blockId, int errorCode);

    void onAdShow(Activity activity, String blockId);

    void onAdClick(Activity activity, String blockId);

    void onAdReward(Activity activity, String blockId);

    void onAdClose(Activity activity, String blockId);

    void onPlayFailed(Activity activity, String blockId);
}
