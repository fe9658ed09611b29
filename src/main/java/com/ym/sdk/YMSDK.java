/*
 * Singleton hub of the plugin layer. YMApplication hands it the Application early, and
 * PluginFactory fills the static values from plugin_config.ext. init(Activity) keeps the activity,
 * loads plugin info from assets/plugin_config.xml when present or from the static defaults
 * otherwise, and then initializes the user and pay plugins. Plugin results and platform settings
 * go to the single listener registered for each. The activity's lifecycle calls fan out to every
 * registered IActivityCallback.
 */
package com.ym.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ym.sdk.plugins.PluginFactory;
import com.ym.sdk.plugins.YMPay;
import com.ym.sdk.plugins.YMUser;
import com.ym.sdk.utils.IActivityCallback;
import com.ym.sdk.utils.IPlatformSettingListener;
import com.ym.sdk.utils.IYMSDKListener;
import com.ym.sdk.utils.SDKTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the plugins of assets/plugin_config.xml and hands results, platform settings and the
 * activity's lifecycle to what is registered.
 */
public class YMSDK {

    /**
     * Plugin class names used when assets/plugin_config.xml is missing (comma-separated).
     */
    public static String USER_PLUGINS = "";
    public static String PAY_PLUGINS = "";

    /**
     * Values of assets/plugin_config.ext, set by PluginFactory.loadPluginInfoExt.
     */
    public static String APP_PROXY_NAME = "000";
    public static String SDK_EXIT = "000";
    public static String SDK_EXITWITHJIDI = "000";

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static YMSDK instance;

    private Application application;
    /**
     * Set by init, and replaced by each later init.
     */
    private Activity context;
    /**
     * Bound to the main looper at creation, so runOnMainThread can post from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one listener of each kind is held; setting another replaces it.
     */
    private IYMSDKListener listener;
    private IPlatformSettingListener platformSettingListener;
    /**
     * Each setActivityCallback adds an entry and nothing removes them, so a callback registered
     * twice receives every event twice.
     */
    private final List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>();

    private YMSDK() {
    }

    public static YMSDK getInstance() {
        if (instance == null) {
            instance = new YMSDK();
        }
        return instance;
    }

    void setApplication(Application app) {
        application = app;
    }

    /**
     * The activity passed to init; plugins are built with it. Null before init.
     */
    public Activity getContext() {
        return context;
    }

    /**
     * The manifest's application meta-data, empty when none can be read.
     */
    public Bundle getMetaData() {
        // Prefers the init activity, then the application from YMApplication. When both are null,
        // it returns an empty Bundle without calling PluginFactory.
        Context ctx = context != null ? context : application;
        return ctx == null ? new Bundle() : PluginFactory.getInstance().getMetaData(ctx);
    }

    public void init(Activity activity) {
        context = activity;
        PluginFactory factory = PluginFactory.getInstance();
        // The presence of the xml asset decides where plugin info comes from.
        if (SDKTools.getAssetConfigs(activity, "plugin_config.xml") != null) {
            factory.loadPluginInfo(activity);
        } else {
            factory.loadplugininfo();
        }
        YMUser.getInstance().init();
        YMPay.getInstance().init();
    }

    public void setListenerCallback(IYMSDKListener callback) {
        listener = callback;
    }

    public void setPlatformSettingCallback(IPlatformSettingListener callback) {
        platformSettingListener = callback;
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallbacks.add(callback);
    }

    /**
     * Hands a plugin's result to the registered listener.
     */
    public void onResult(int code, String msg) {
        // Logged even when no listener is set. Without a listener, the result is dropped.
        Log.d("YMMID", "onResult code=" + code + " msg=" + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Hands a plugin's platform settings to the registered listener.
     */
    public void setparams(int isView, int dropA, int dropB, int dropC, int isGoumai, int isjidi, int isnothei,
                          int doCancel, int useract, int autoFee, int hsms, int umeng, int showKefu, int cardtype) {
        // Forwards all fourteen values unchanged, in the same order; without a listener they are
        // dropped.
        if (platformSettingListener != null) {
            platformSettingListener.setparams(isView, dropA, dropB, dropC, isGoumai, isjidi, isnothei,
                    doCancel, useract, autoFee, hsms, umeng, showKefu, cardtype);
        }
    }

    public void setparams(JSONObject json) {
        if (platformSettingListener != null) {
            platformSettingListener.setparams(json);
        }
    }

    /**
     * Runs the task now when called on the main thread, otherwise posts it there.
     */
    public void runOnMainThread(Runnable runnable) {
        // On the main thread the task finishes before this returns. From any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void onCreate() {
        // This and the lifecycle methods below call every callback in registration order.
        for (IActivityCallback callback : activityCallbacks) {
            callback.onCreate();
        }
    }

    public void onStart() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onResume() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onBackPress() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onBackPress();
        }
    }
}
