/*
 * Native adapter contract: preload with app, package and platform ids plus an event listener, show
 * an ad bean into a view, pass clicks and unbinding for that view, and report a per-block status
 * code.
 */
package com.valretix.inteface;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * 原生广告平台接口
 */
public interface NativePlatformInterface {
    void preload(Activity activity, String appId, String pkgName, String thirdId, String blockId,
                 InterstitialAdEventListener interstitialAdEventListener);

    void show(Activity activity, NativeAdBeanPro adBeanPro, View nativeView);

    int getStatusCode(String blockId);

    void click(View v, NativeAdBeanPro adBeanPro);

    void unbindView(View v, NativeAdBeanPro adBeanPro);
}
