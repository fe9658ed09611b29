/*
 * Sends platform version, gift settings and SIM state to the Unity object PlatformSetting, each
 * method as one UnitySendMessage.
 */
package com.fendeno.other;

import com.fendeno.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.ym.sdk.utils.SDKTools;

/**
 * Passes the platform and purchase settings on to the game's PlatformSetting object.
 */
public class LcControl {

    public static void setPlatformVersion(int cardtype) {
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetPlatformVersion", "" + cardtype);
    }

    /**
     * Sends "cardtype|isGoumai".
     */
    public static void setGiftVersion(int cardtype, int isGoumai) {
        // For example cardtype 2 and isGoumai 1 send "2|1".
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetGiftVersion", cardtype + "|" + isGoumai);
    }

    /**
     * Tells the game whether the phone has no usable SIM card ("1") or has one ("0").
     */
    public static void noCarSet() {
        // Uses UnityPlayerActivity.mContext, which must already be set when this is called.
        boolean noCard = !SDKTools.getSimUsable(UnityPlayerActivity.mContext);
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetNoCard", noCard ? "1" : "0");
    }
}
