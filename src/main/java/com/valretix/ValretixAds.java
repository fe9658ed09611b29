/*
 * Sets up process-wide SDK state once: client properties, preferences, four ad-file folders under
 * the app's external files dir (or the internal files dir when external storage is unavailable),
 * and a server time request. sInit is set last, so ad objects made earlier, or after a rejected
 * init, see isInit false and do nothing.
 */
package com.valretix;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.ErrorCode;
import com.valretix.adutil.Exceptions;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

import java.io.File;

/**
 * Entry point of the SDK: init once with the application and the app's key before any ad object
 * is made.
 */
public class ValretixAds {

    private static final String TAG = "ValretixAds";

    /**
     * Volatile so that isInit, which is not synchronized, sees the write made inside the
     * synchronized init.
     */
    private static volatile boolean sInit = false;

    /**
     * How a full-screen ad ended.
     */
    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    public static synchronized void init(Application application, String appkey) {
        if (application == null || TextUtils.isEmpty(appkey)) {
            Exceptions.error("init failed: application or appkey is empty, code " + ErrorCode.APPKEY_ERROR);
            return;
        }
        Log.i(TAG, "init appkey-->" + appkey);
        ClientProperties.init(application, appkey);
        PrefUtil.init(application);

        File base = application.getExternalFilesDir(null);
        if (base == null) {
            base = application.getFilesDir();
        }
        String root = new File(base, "ValretixAds").getAbsolutePath() + File.separator;
        ValretixAdsConfig.AD_VIDEO_ROOT_PATH = mkdirs(root + "video" + File.separator);
        ValretixAdsConfig.AD_HTML_ROOT_PATH = mkdirs(root + "html" + File.separator);
        ValretixAdsConfig.AD_SPLASH_ROOT_PATH = mkdirs(root + "splash" + File.separator);
        ValretixAdsConfig.AD_NATIVE_ROOT_PATH = mkdirs(root + "native" + File.separator);

        // Report times are corrected by the server clock's drift.
        HttpHelper.getInstance().getServerTime();
        sInit = true;
    }

    private static String mkdirs(String path) {
        // Returns the path whether or not mkdirs created anything, for example when the folder
        // already exists.
        new File(path).mkdirs();
        return path;
    }

    public static boolean isInit() {
        return sInit;
    }
}
