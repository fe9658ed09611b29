package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

/**
 * 开屏广告事件监听器
 */
public interface SplashAdListener {
    /**
     * 预加载完成，可以展示
     */
    void onAdsReady(String ourBlockId);

    /**
     * 广告已展示
     */
    void onAdsPresent(String ourBlockId);

    /**
     * 广告被点击
     */
    void onAdsClick(String ourBlockId);

    /**
     * 广告失败
     */
    void onAdsFailure(String ourBlockId, ValretixAdsError error, String msg);

    /**
     * 广告关闭
     */
    void onAdsDismissed(String ourBlockId, ValretixAds.FinishState state);
}
