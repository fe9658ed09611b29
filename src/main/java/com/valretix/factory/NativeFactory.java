/*
 * Chooses and builds native ad adapters for five platform types, using a detected-name list filled
 * by probing SDK classes with Class.forName. createPlatform runs the probe when the list is empty,
 * builds a new adapter for a detected type, and records it under block id plus type so getPlatform
 * can return it later. No adapter is shared between block ids. All state is static and lasts until
 * onDestory empties it.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.platform.nativead.GDTNative;
import com.valretix.platform.nativead.InmobiNative;
import com.valretix.platform.nativead.ValretixNative;
import com.valretix.platform.nativead.OppoNative;
import com.valretix.platform.nativead.UniplayNative;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeFactory {
    /**
     * Holds the names detected by this factory's own probe. It is separate from
     * InterstitialFactory's list, so each factory probes on its own first createPlatform call.
     */
    private static ArrayList<String> mPlatformName = new ArrayList<>();//第三方collection

    /**
     * For example, "B1" + "Oppo" gives the key "B1Oppo". The map keeps the latest adapter stored
     * for each pair.
     */
    private static HashMap<String, BaseNativePlatform> mPlatformMap = new HashMap();//key 为ourBlockId+第三方名称；

    /**
     * 获取对象
     */
    public static BaseNativePlatform getPlatform(String ourBlockId, String thirdPlatformType) {
        // Returns null for a null or empty argument, or for a pair not stored since the last
        // onDestory.
        return ((!TextUtils.isEmpty(ourBlockId)) && (!TextUtils.isEmpty(thirdPlatformType)) && mPlatformMap.containsKey(ourBlockId + thirdPlatformType))
                ? mPlatformMap.get(ourBlockId + thirdPlatformType) : null;
    }

    public static BaseNativePlatform createPlatform(String ourBlockId, String thirdPlatformType) {
        // Null is returned for an unknown type or for one whose SDK class was not found.
        BaseNativePlatform singlePlatform = null;//获取新创建的对象

        // 如果第三方集合为空，则动态判断存在的第三方平台；不为空则不需要判定了
        if(mPlatformName.isEmpty()){
            judgeThirdPartyPlatform();
        }

        // Each call builds a new adapter, so a second call for the same pair replaces the one
        // getPlatform returns.
        if("GDT".equals(thirdPlatformType)){
            if(mPlatformName.contains("GDT")){
                singlePlatform = new GDTNative();
            }

        } else if("Inmobi".equals(thirdPlatformType)){
            if(mPlatformName.contains("Inmobi")){
                singlePlatform = new InmobiNative();
            }
        } else if("Valretix".equals(thirdPlatformType)){
            if(mPlatformName.contains("Valretix")){
                singlePlatform = new ValretixNative();
            }

        } else if("Uniplay".equals(thirdPlatformType)){
            if(mPlatformName.contains("Uniplay")){
                singlePlatform = new UniplayNative();
            }

        } else if("Oppo".equals(thirdPlatformType)){
            if(mPlatformName.contains("Oppo")){
                singlePlatform = new OppoNative();
            }

        }

        // Stores the adapter just created for the pair, only for detected names, so getPlatform
        // returns the one the caller loads.
        if(mPlatformName.contains(thirdPlatformType)) {
            mPlatformMap.put(ourBlockId+thirdPlatformType, singlePlatform);
        }
       return singlePlatform;
    }

    /**
     * 判断集成了那些第三方平台,并存入集合
     */
    public static String judgeThirdPartyPlatform() {
        StringBuilder stringBuilder = new StringBuilder("");
        Class mClass;

        if(!mPlatformName.isEmpty()){
            // Clearing first keeps repeated runs from adding duplicate names.
            mPlatformName.clear();
        }

        //广点通
        try {
            // Class.forName returns the class or throws ClassNotFoundException, so a name is added
            // when its class loads, and a miss is printed and skipped without stopping later
            // probes.
            mClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if(mClass != null)
                mPlatformName.add("GDT");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //inmobi
        try {
            mClass = Class.forName("com.inmobi.ads.InMobiNative");
            if(mClass != null)
                mPlatformName.add("Inmobi");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //Valretix
        try {
            // Checks for this library's own native adapter class, not a third-party SDK class.
            mClass = Class.forName("com.valretix.platform.nativead.ValretixNative");
            if (mClass != null)
                mPlatformName.add("Valretix");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //uniplay
        try {
            mClass = Class.forName("com.uniplay.adsdk.AdNative");
            if(mClass != null)
                mPlatformName.add("Uniplay");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //oppo
        try {
            mClass = Class.forName("com.oppo.mobad.api.ad.NativeAd");
            if(mClass != null)
                mPlatformName.add("Oppo");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //拼接字符串
        if (!mPlatformName.isEmpty() && mPlatformName.size() > 0) {
            for (String item : mPlatformName) {
                stringBuilder.append(item).append(",");
            }
        }
        String result = stringBuilder.toString();
        if(!TextUtils.isEmpty(result)) {
            // Drops the trailing comma; for example Inmobi and Oppo build "Inmobi,Oppo,", which
            // becomes "Inmobi,Oppo". With no names the result is an empty string.
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * activity销毁
     */
    public static void onDestory() {
        // After this, getPlatform returns null for every pair, and the next createPlatform probes
        // the classpath again.
        mPlatformName.clear();
        mPlatformMap.clear();
    }
}
