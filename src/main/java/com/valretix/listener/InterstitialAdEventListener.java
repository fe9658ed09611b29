/*
 * Events an interstitial or native adapter reports under our block id, from loaded (onCacheReady)
 * through show, click, close or failure.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * 插屏/原生平台适配器的事件监听器
 */
public interface InterstitialAdEventListener {
    void onAdClick(String ourBlockId);

    void onAdShow(String ourBlockId, String platform);

    void onAdFailed(String ourBlockId, ValretixAdsError err, String msg);

    void onAdClose(String ourBlockId);

    void onCacheReady(String ourBlockId);
}
