/*
 * Declares the contract each native ad network adapter fills in. preload fetches an ad for a block
 * id and reports through the listener. show, click and unbindView act on the rendered view, and
 * getStatusCode reports progress. All five methods are abstract, so the class adds no behaviour.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.inteface.NativePlatformInterface;
import com.valretix.listener.InterstitialAdEventListener;

public abstract class BaseNativePlatform implements NativePlatformInterface {

    @Override
    public abstract void preload(Activity activity, String appId, String pkgName, String thirdId, String
            blockId, InterstitialAdEventListener interstitialAdEventListener);

    @Override
    public abstract void show(Activity activity, NativeAdBeanPro adBeanPro, View nativeView);

    @Override
    public abstract int getStatusCode(String blockId);

    @Override
    public abstract void click(View v, NativeAdBeanPro adBeanPro);

    @Override
    public abstract void unbindView(View v, NativeAdBeanPro adBeanPro);
}
