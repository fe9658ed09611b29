/*
 * Loads the pay parameters through PluginFactory and passes the SDK's exit settings to the Unity
 * object PlatformSetting.
 */
package com.fendeno.other;

import android.util.Log;

import com.fendeno.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.ym.sdk.YMSDK;
import com.ym.sdk.plugins.PayParams;
import com.ym.sdk.plugins.PluginFactory;

public class fendenoControl {

    /**
     * Loads the pay codes of assets/lcpay.xml into PayParams.
     */
    public static void InitPayCode() {
        // Uses UnityPlayerActivity.mContext, which must be set first. The result is only logged,
        // as loaded or failed according to whether it is null.
        PayParams params = PluginFactory.getInstance().getPayParams(UnityPlayerActivity.mContext);
        Log.d("YMMID", "InitPayCode " + (params != null ? "loaded" : "failed"));
    }

    /**
     * Tells the game whether the SDK shows the exit (SDK_EXIT, SDK_EXITWITHJIDI of
     * plugin_config.ext), so that it hides its own exit dialog.
     */
    public static void ExitGameSettings() {
        // Two messages in this order: the game receives SetSdkExit before SetSdkExitWithJidi.
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetSdkExit", YMSDK.SDK_EXIT);
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetSdkExitWithJidi", YMSDK.SDK_EXITWITHJIDI);
    }
}
