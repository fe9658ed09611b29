/*
 * Wraps one ValretixInterstitialAd built from the Activity and shows one of two interstitial
 * blocks. init and init2 each read their id from AppConfig and drop its last character. Each calls
 * show only when isReady is true and otherwise returns quietly.
 */
package com.ym.sdk.m4399ad;

import android.app.Activity;
import android.util.Log;

import com.valretix.ValretixInterstitialAd;

public class InterstialAd {
    private static String TAG = "edlog_4399ad";
    ValretixInterstitialAd valretixInterstitialAd;
    private String interstial_id="";
    private String interstial2_id="";

    /**
     * Leaves valretixInterstitialAd null, so init and init2 then throw.
     */
    public InterstialAd(){

    }

    public InterstialAd(Activity activity){
        valretixInterstitialAd = new ValretixInterstitialAd(activity);
    }

    public void init(Activity act) {
        interstial_id = AppConfig.interstial_value;
        // The metadata value must have at least one character; for example, abc1x becomes abc1.
        interstial_id = interstial_id.substring(0, interstial_id.length() - 1);
        Log.d(TAG, "interstial_id=" + interstial_id);
        if(valretixInterstitialAd.isReady(interstial_id)){
            valretixInterstitialAd.show(act,interstial_id);
        }

    }

    public void init2(Activity act){
        interstial2_id = AppConfig.interstial2_value;
        // Same trimming as init, applied to the second interstitial id.
        interstial2_id = interstial2_id.substring(0, interstial2_id.length() - 1);
        Log.d(TAG, "interstial2_id=" + interstial2_id);
        if(valretixInterstitialAd.isReady(interstial2_id)){
            valretixInterstitialAd.show(act,interstial2_id);
        }
    }
}
