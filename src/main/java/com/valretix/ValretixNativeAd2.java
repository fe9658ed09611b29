/*
 * Forwards each public entry point to the instance registered under "native" in the SDK map
 * whenever one exists, and uses its own inherited logic only when there is no such entry. The base
 * constructor returns early without initializing once an instance is registered. A second object
 * of this type therefore serves ads, reports exposures and handles network messages through the
 * registered instance's state, config manager and activity.
 */
package com.valretix;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.properties.ClientProperties;

import java.util.List;

public class ValretixNativeAd2 extends ValretixNativeAd{

    public ValretixNativeAd2(Activity ctx,List<String> blockId) {
        super(ctx,blockId);
    }

    @Override
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        //直接调用第一种接口的时候，第二种对象比第一种后初始化
        if (ClientProperties.sdkMap.containsKey("native")) {
            ValretixNativeAd registered = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            return registered.getNativeAdBeanPro(ourBlockId);
        }
        // With no registered instance, the base checks run on this object's own state, which is
        // initialized only if its own construction registered it.
        return super.getNativeAdBeanPro(ourBlockId);
    }


    @Override
    public void onAdExposure(View contentView, NativeAdBeanPro data) {
        //直接调用第一种接口的时候，第二种对象比第一种后初始化
        if (ClientProperties.sdkMap.containsKey("native")) {
            ValretixNativeAd registered = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            registered.onAdExposure(contentView, data);
        } else {
            // The same fallback as above applies: without a registered instance, the inherited
            // checks decide whether the exposure is handled.
            super.onAdExposure(contentView, data);
        }
    }

    @Override
    public void onAdClick(View contentView, NativeAdBeanPro data) {
        //直接调用第一种接口的时候，第二种对象比第一种后初始化
        if (ClientProperties.sdkMap.containsKey("native")) {
            ValretixNativeAd registered = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            registered.onAdClick(contentView, data);
        } else {
            super.onAdClick(contentView, data);
        }
    }

    @Override
    public void onAdClose(View contentView, NativeAdBeanPro data) {
        //直接调用第一种接口的时候，第二种对象比第一种后初始化
        if (ClientProperties.sdkMap.containsKey("native")) {
            ValretixNativeAd registered = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            registered.onAdClose(contentView, data);
        } else {
            super.onAdClose(contentView, data);
        }
    }

    @Override
    public void onMessageReceived(String action) {
        //直接调用第一种接口的时候，第二种对象比第一种后初始化
        if (ClientProperties.sdkMap.containsKey("native")) {
            ValretixNativeAd registered = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            registered.onMessageReceived(action);
        } else {
            super.onMessageReceived(action);
        }
    }

}
