/*
 * Application-level hook for the ad plugin. It keeps the real Application given at construction.
 * On onProxyCreate it starts the Valretix ad library with the appkey from AppConfig and turns on
 * the library's debug mode. The other proxy callbacks do nothing.
 */
package com.ym.sdk.m4399ad;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.valretix.ValretixAds;
import com.valretix.adutil.utils.DebugControl;
import com.ym.sdk.YMSDK;
import com.ym.sdk.utils.IApplicationListener;

public class AD4399ProxyApplication extends Application implements IApplicationListener {

    private static String TAG = "edlog_4399ad";
    Application mContext;

    public AD4399ProxyApplication(Application application) {
        this.mContext = application;

        // The returned context is neither stored nor used here.
        YMSDK.getInstance().getContext();
    }

    @Override
    public void onProxyCreate() {
        super.onCreate();
        // The first access to any AppConfig field makes all of its constants read their metadata
        // entries, so YMSDK metadata must be ready by the time this runs.
        Log.e(TAG, "AppKey:" + AppConfig.appkey);
        // Initialises ValretixAds with the wrapped application, not this proxy, using the appkey read
        // from manifest metadata.
        ValretixAds.init(mContext,AppConfig.appkey);
        DebugControl.setDebugMode(true);
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
    }


    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }
}
