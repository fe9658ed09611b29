/*
 * Lets a proxy application receive the host application's create, base-context attach and
 * configuration-change calls.
 */
package com.ym.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * A proxy application named by APP_PROXY_NAME in plugin_config.ext, built with an (Application)
 * constructor. YMApplication hands it its own lifecycle.
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);
}
