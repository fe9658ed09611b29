/*
 * Video adapter contract: preload, show, one status code per adapter rather than per block, and
 * the platform's name. checkEnv compares the permissions the adapter lists with those the app's
 * manifest declares, so a platform can be turned away before loading.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.properties.ClientProperties;

import java.util.Arrays;

/**
 * 视频平台适配器基类。状态码: 0 初始, 1 加载中, 2 加载成功, 3 播放中或已播放, 4 失败
 */
public abstract class BaseVideoPlatform {

    private static final String TAG = "ValretixAds_BaseVideoPlatform";

    public abstract void preload(Activity activity, String appkey, String blockId, String appSecret,
                                 VideoEventListener eventListener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode();

    public abstract String getPlatformName();

    /**
     * 平台所需权限, 须在应用清单中声明
     */
    public abstract String[] requiredPermission();

    /**
     * True when the app's manifest declares every permission the platform requires.
     */
    public boolean checkEnv() {
        String[] required = requiredPermission();
        // With nothing required, the check passes without reading package info.
        if (required == null || required.length == 0) {
            return true;
        }
        Context context = ClientProperties.getApplicationContext();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest declares
            // none. Only declaration is checked, not whether the user granted a permission.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(required))) {
                return true;
            }
        } catch (Exception e) {
            // A missing package, or a null context before ClientProperties.init, ends up here and
            // then fails the check.
            e.printStackTrace();
        }
        LogUtil.e(TAG, getPlatformName() + " lacks a permission of " + Arrays.toString(required));
        return false;
    }
}
