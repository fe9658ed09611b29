/*
 * Interstitial adapter contract: preload a platform block under our block id with an event
 * listener, then show. InterstitialConfigManager compares getStatusCode with 2 to decide
 * readiness.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.listener.InterstitialAdEventListener;

/**
 * 插屏平台适配器基类。状态码: 0 初始, 1 加载中, 2 加载成功, 3 已展示, 4 失败
 */
public abstract class BasePlatform {

    public abstract void preload(Activity activity, String app_key, String block_id, String app_secret,
                                 String our_block_id, InterstitialAdEventListener interstitialAdEventListener);

    public abstract void show(Activity activity, String id, String our_block_id);

    public abstract int getStatusCode(String our_block_id);
}
