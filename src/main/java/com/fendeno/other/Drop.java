/*
 * Forwards three drop switches to the Unity object PlatformSetting, one UnitySendMessage per
 * switch: SetIsDrop, SetIsDropB and SetIsDropC.
 */
package com.fendeno.other;

import com.unity3d.player.UnityPlayer;

/**
 * Passes the item drop settings on to the game's PlatformSetting object.
 */
public class Drop {

    public static void setIsDrop(int dropA) {
        // The int is sent as its decimal text, for example 1 becomes "1".
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetIsDrop", "" + dropA);
    }

    public static void setIsDropB(int dropB) {
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetIsDropB", "" + dropB);
    }

    public static void setIsDropC(int dropC) {
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetIsDropC", "" + dropC);
    }
}
