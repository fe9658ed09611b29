/*
 * During attachBaseContext, registers this application with YMSDK and loads plugin_config.ext. It
 * then builds, by reflection, each class named in APP_PROXY_NAME through a constructor taking an
 * Application. Those proxies then receive attachBaseContext, onCreate and configuration changes in
 * list order.
 */
package com.ym.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.ym.sdk.plugins.PluginFactory;
import com.ym.sdk.utils.IApplicationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the proxy applications that APP_PROXY_NAME in assets/plugin_config.ext names
 * (comma-separated) and hands them this application's lifecycle.
 */
public class YMApplication extends Application {

    private final List<IApplicationListener> proxies = new ArrayList<IApplicationListener>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        YMSDK.getInstance().setApplication(this);
        PluginFactory.getInstance().loadPluginInfoExt(this);
        // APP_PROXY_NAME is read only after loadPluginInfoExt sets it. Its default "000" and empty
        // entries left by stray commas are skipped.
        for (String name : YMSDK.APP_PROXY_NAME.split(",")) {
            if (TextUtils.isEmpty(name) || "000".equals(name)) {
                continue;
            }
            try {
                proxies.add((IApplicationListener) Class.forName(name.trim())
                        .getDeclaredConstructor(Application.class).newInstance(this));
                Log.e("YMMID", "add a new proxy application: " + name);
            } catch (Throwable e) {
                Log.e("YMMID", "fail to build proxy application " + name + ": " + e);
            }
        }
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyConfigurationChanged(newConfig);
        }
    }
}
