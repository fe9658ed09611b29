/*
 * Keeps one splash ad adapter for each platform name whose SDK class is found, and hands those
 * adapters out by name. judgeThirdPartySplashPlatform must run first: it probes each SDK with
 * Class.forName, creates and stores an adapter for every class found, and records the found names
 * in adlist. createPlatform and getPlatform build nothing; both return the stored adapter, so
 * every caller asking for one name gets the same instance. createPlatform also logs a warning when
 * detection has stored nothing or the name is empty.
 */
package com.valretix.factory;

import android.text.TextUtils;
import android.util.Log;

import com.valretix.platform.splash.AdviewSplash;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.splash.CentrixLinkSplash;
import com.valretix.platform.splash.GDTSplash;
import com.valretix.platform.splash.InmobiSplash;
import com.valretix.platform.splash.MiSplash;
import com.valretix.platform.splash.ValretixSplash;
import com.valretix.platform.splash.OppoSplash;
import com.valretix.platform.splashnative.Valretix_YSSplash;
import com.valretix.platform.splashnative.Oppo_YSSplash;

import java.util.HashMap;

public class SplashFactory {
    private static final String TAG = "ValretixAds_SplashFactory";
    /**
     * Maps platform names such as "Oppo_YS" to adapters. Nothing in this class removes entries.
     */
    private static HashMap<String, BaseSplashPlatform> mPlatformMap = new HashMap();
    /**
     * Holds the comma-separated names found by the last detection run. It is empty until
     * judgeThirdPartySplashPlatform runs, and stays empty when no SDK is found.
     */
    private static String adlist = "";

    public static BaseSplashPlatform createPlatform(String thirdPartyName){

        BaseSplashPlatform platform = null;

        // An empty map means detection has not run or found nothing. The two warnings tell that
        // case apart from an empty name, and both return null.
        if(mPlatformMap.size() < 1){
            Log.w(TAG, "thirdParty hashmap error!!!");
        } else if (TextUtils.isEmpty(thirdPartyName)){
            Log.w(TAG, "thirdPartyName error!!!");
        } else {
            if(mPlatformMap.containsKey(thirdPartyName)){
                platform = mPlatformMap.get(thirdPartyName);
            }
        }
        return platform;
    }

    public static BaseSplashPlatform getPlatform(String thirdPartyName){
        BaseSplashPlatform platform = null;

        // Runs no checks and logs nothing; a null or unknown name returns null.
        if(mPlatformMap.containsKey(thirdPartyName)){
            platform = mPlatformMap.get(thirdPartyName);
        }
        return platform;
    }


    public static String getAdList(){
        // Returns the names from the last detection run, for example "GDT,Oppo".
        return adlist;
    }

    /**
     * 判断集成了那些第三方平台,并存入集合
     */
    public static void judgeThirdPartySplashPlatform() {

        StringBuilder stringBuilder = new StringBuilder();
        Class mClass = null;

        //gdt
        try {
            mClass = Class.forName("com.qq.e.ads.splash.SplashAD");
            if(mClass != null) {
                stringBuilder.append("GDT").append(",");
            }
            // Class.forName throws when the class is missing, which skips both the append and this
            // put, so a name appears in adlist only when its adapter is stored. Each run creates
            // new adapters and overwrites earlier ones under the same names. It does not remove
            // names that are no longer found, while adlist is rebuilt from this run only.
            mPlatformMap.put("GDT", new GDTSplash());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        //adview
        try {
            mClass = Class.forName("com.kuaiyou.adbid.AdSpreadBIDView");
            if(mClass != null) {
                stringBuilder.append("Adview").append(",");
            }
            mPlatformMap.put("Adview", new AdviewSplash());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //inmobi
        try {
            // Inmobi splash support is detected through the InMobiNative class, and Oppo_YS
            // through the Oppo native ad class, not through a splash class.
            mClass = Class.forName("com.inmobi.ads.InMobiNative");
            if(mClass != null) {
                stringBuilder.append("Inmobi").append(",");
            }
            mPlatformMap.put("Inmobi",new InmobiSplash());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //centrixlink
        try {
            mClass = Class.forName("com.centrixlink.SDK.Centrixlink");
            if(mClass != null) {
                stringBuilder.append("CentrixLink").append(",");
            }
            mPlatformMap.put("CentrixLink",new CentrixLinkSplash());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //mi
        try {
            mClass = Class.forName("com.xiaomi.ad.adView.SplashAd");
            if(mClass != null) {
                stringBuilder.append("Xiaomi").append(",");
            }
           mPlatformMap.put("Xiaomi",new MiSplash());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //Valretix
        try {
            // Checks for this library's own splash adapter class rather than a third-party SDK
            // class, as the Valretix_YS probe also does.
            mClass = Class.forName("com.valretix.platform.splash.ValretixSplash");
            if (mClass != null) {
                stringBuilder.append("Valretix").append(",");
            }
            mPlatformMap.put("Valretix",new ValretixSplash());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //Oppo
        try{
            mClass = Class.forName("com.oppo.mobad.api.ad.SplashAd");
            if (mClass != null) {
                stringBuilder.append("Oppo").append(",");
            }
            mPlatformMap.put("Oppo",new OppoSplash());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //valretix_ys
        try {
            mClass = Class.forName("com.valretix.platform.splashnative.Valretix_YSSplash");
            if(mClass != null) {
                stringBuilder.append("Valretix_YS").append(",");
            }
            mPlatformMap.put("Valretix_YS", new Valretix_YSSplash());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //oppo_ys
        try {
            mClass = Class.forName("com.oppo.mobad.api.ad.NativeAd");
            if(mClass != null) {
                stringBuilder.append("Oppo_YS").append(",");
            }
            mPlatformMap.put("Oppo_YS", new Oppo_YSSplash());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        adlist = stringBuilder.toString();
        if(!TextUtils.isEmpty(adlist)) {
            // Drops the trailing comma; for example GDT and Valretix build "GDT,Valretix,", which
            // becomes "GDT,Valretix".
            adlist = adlist.substring(0, adlist.length() - 1);
        }
    }

}
