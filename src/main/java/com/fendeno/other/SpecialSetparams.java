/*
 * Packs fourteen platform settings into one '|'-joined string and sends it to PlatformSetting as
 * SetSpecialParams.
 */
package com.fendeno.other;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Passes the platform settings on to the game's PlatformSetting object in one message, the values
 * joined by '|' in parameter order.
 */
public class SpecialSetparams {

    public static void SpecialGame(Activity activity, int isView, int dropA, int dropB, int dropC, int isGoumai,
                                   int isjidi, int isnothei, int doCancel, int useract, int autoFee, int hsms,
                                   int umeng, int showKefu, int cardtype) {
        // Fourteen values give thirteen separators. For example isView 1 with all others 0 sends
        // "1|0|0|0|0|0|0|0|0|0|0|0|0|0".
        String data = isView + "|" + dropA + "|" + dropB + "|" + dropC + "|" + isGoumai + "|" + isjidi + "|"
                + isnothei + "|" + doCancel + "|" + useract + "|" + autoFee + "|" + hsms + "|" + umeng + "|"
                + showKefu + "|" + cardtype;
        UnityPlayer.UnitySendMessage("PlatformSetting", "SetSpecialParams", data);
    }
}
