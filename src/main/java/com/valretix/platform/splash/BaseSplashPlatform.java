/*
 * Splash adapter contract: preload with the platform's keys and block under our block id,
 * reporting through SplashAdListener, then show into a container view. The status code is kept per
 * our block id, and the three lifecycle hooks are left to each adapter.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * Base of every splash adapter that SplashFactory registers. Status codes follow the other
 * platforms: 0 initial, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BaseSplashPlatform {

    public abstract void preload(Activity activity, String appKey, String appSecret, String blockId,
                                 String ourBlockId, SplashAdListener splashAdListener);

    /**
     * 展示到容器中
     */
    public abstract void show(ViewGroup container, String blockId, String ourBlockId);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestory();
}
