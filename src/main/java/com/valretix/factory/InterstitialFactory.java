/*
 * Picks and builds interstitial ad adapters by platform type, but only for platforms whose SDK
 * classes are found on the classpath. createPlatform fills the detected-name list through
 * judgeThirdPartyPlatform when that list is empty. It then maps the type string to an adapter
 * class and records the result under block id plus type, where getPlatform later finds it. Seven
 * types share one adapter across all block ids through mSingleMap; the rest get a fresh adapter on
 * each create call. All state is static and shared by every caller until onDestory clears it,
 * after which the next createPlatform probes the classpath again.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.interstitial.AdMobInterstitial;
import com.valretix.platform.interstitial.AdviewInterstitial;
import com.valretix.platform.interstitial.AliyunInterstitial;
import com.valretix.platform.interstitial.ApplovinInterstitial;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.platform.interstitial.ChartBoostInterstitial;
import com.valretix.platform.interstitial.FacebookInterstitial;
import com.valretix.platform.interstitial.GDTInterstitial;
import com.valretix.platform.interstitial.InmobiInterstitial;
import com.valretix.platform.interstitial.IronSourceInterstitial;
import com.valretix.platform.interstitial.JinliInterstitial;
import com.valretix.platform.interstitial.LenovoInterstitial;
import com.valretix.platform.interstitial.MeizuInterstitial;
import com.valretix.platform.interstitial.MiInterstitial;
import com.valretix.platform.interstitial.ValretixInterstitial;
import com.valretix.platform.interstitial.MobvistaInterstitial;
import com.valretix.platform.interstitial.OppoInterstitial;
import com.valretix.platform.interstitial.ToutiaoInterstitial;
import com.valretix.platform.interstitial.UniplayInterstitial;
import com.valretix.platform.interstitial.VivoInterstitial;
import com.valretix.platform.interstitial.YumiInterstitial;
import com.valretix.platform.interstitialnative.GDT_YSInterstitial;
import com.valretix.platform.interstitialnative.Valretix_YSInterstitial;

import java.util.ArrayList;
import java.util.HashMap;

public class InterstitialFactory {

    /**
     * Holds the type names whose SDK classes were found by the last judgeThirdPartyPlatform run,
     * in probe order. createPlatform treats a type as usable only when its name is here. When no
     * SDK is found the list stays empty, so every createPlatform call then repeats the full probe.
     */
    private static ArrayList<String> mPlatformName = new ArrayList<>();//第三方collection

    /**
     * Holds shared adapters keyed by the bare type name, used only by the branches that reuse one
     * adapter. judgeThirdPartyPlatform does not touch it and only onDestory empties it, so a
     * shared adapter outlives a fresh detection run.
     */
    private static HashMap<String, BasePlatform> mSingleMap = new HashMap();//单例模式
    /**
     * For example, block "B1" with type "GDT" gives the key "B1GDT". The map keeps the latest
     * adapter stored for each key.
     */
    private static HashMap<String, BasePlatform> mPlatformMap = new HashMap();//key 为ourBlockId+第三方名称；

    //获取对象
    public static BasePlatform getPlatform(String ourBlockId,String thirdPlatformType){
        // Returns null when either argument is null or empty, or when createPlatform has not
        // stored that pair since the last onDestory. Otherwise it returns the stored adapter; for
        // example block "B7" with type "Oppo" looks up "B7Oppo".
        return ((!TextUtils.isEmpty(ourBlockId)) && (!TextUtils.isEmpty(thirdPlatformType)) && mPlatformMap.containsKey(ourBlockId+thirdPlatformType))
                ? mPlatformMap.get(ourBlockId+thirdPlatformType) : null;
    }

    //创建对象
    public static BasePlatform createPlatform(String ourBlockId, String thirdPlatformType){
        // Stays null when the type matches no branch or its SDK was not detected, and the caller
        // then gets null.
        BasePlatform singlePlatform = null;//获取新创建的对象

        // 如果第三方集合为空，则动态判断存在的第三方平台；不为空则不需要判定了
        if(mPlatformName.isEmpty()){
            judgeThirdPartyPlatform();
        }
        // Matching is exact and case-sensitive against the names added in judgeThirdPartyPlatform;
        // for example "Xiaomi" builds MiInterstitial and "Supersonic" builds
        // IronSourceInterstitial. A null type matches no branch because equals is called on the
        // literal.
        if("GDT".equals(thirdPlatformType)) {
            if(mPlatformName.contains("GDT")) {
                // Non-shared types get a new adapter on every call, so a second call for the same
                // block and type replaces the stored adapter and getPlatform then returns the
                // newer one.
                singlePlatform = new GDTInterstitial();
            }
        } else if("Inmobi".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Inmobi")) {
                singlePlatform = new InmobiInterstitial();
            }
        } else if("Adview".equals(thirdPlatformType)){
            if(mPlatformName.contains("Adview")) {
                // Adview, Yumi, Uniplay, Mobvista, Valretix, Supersonic and Valretix_YS reuse one
                // adapter for every block id. It is created on the first request and kept in
                // mSingleMap.
                if (!mSingleMap.containsKey("Adview")) {
                    singlePlatform = new AdviewInterstitial();
                    mSingleMap.put("Adview", singlePlatform);
                } else {
                    // Later requests from any block id get this same instance, so several
                    // mPlatformMap keys can point at one adapter and any state it holds is shared
                    // by those blocks.
                    singlePlatform = mSingleMap.get("Adview");
                }
            }
        } else if("Yumi".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Yumi")) {
                if (!mSingleMap.containsKey("Yumi")) {
                    singlePlatform = new YumiInterstitial();
                    mSingleMap.put("Yumi", singlePlatform);
                } else {
                    singlePlatform = mSingleMap.get("Yumi");
                }
            }
        } else if("Meizu".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Meizu")) {
                singlePlatform = new MeizuInterstitial();
            }
        } else if("Jinli".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Jinli")) {
                singlePlatform = new JinliInterstitial();
            }
        } else if("LenovoAd".equals(thirdPlatformType)) {
            if(mPlatformName.contains("LenovoAd")) {
                singlePlatform = new LenovoInterstitial();
            }
        } else if("Oppo".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Oppo")) {
                singlePlatform = new OppoInterstitial();
            }
        } else if("Uniplay".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Uniplay")) {
                if(!mSingleMap.containsKey("Uniplay")) {
                    singlePlatform = new UniplayInterstitial();
                    mSingleMap.put("Uniplay", singlePlatform);
                } else {
                    singlePlatform = mSingleMap.get("Uniplay");
                }
            }
        } else if("Applovin".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Applovin")) {
                singlePlatform = new ApplovinInterstitial();
            }
        } else if("Chartboost".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Chartboost")) {
                singlePlatform = new ChartBoostInterstitial();
            }
        } else if("Facebook".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Facebook")) {
                singlePlatform = new FacebookInterstitial();
            }
        } else if("AdMob".equals(thirdPlatformType)) {
            if(mPlatformName.contains("AdMob")) {
                singlePlatform = new AdMobInterstitial();
            }
        } else if("Aliyun".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Aliyun")) {
                singlePlatform = new AliyunInterstitial();
            }
        } else if("Xiaomi".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Xiaomi")) {
                singlePlatform = new MiInterstitial();
            }
        } else if("Mobvista".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Mobvista")) {
                if(!mSingleMap.containsKey("Mobvista")) {
                    singlePlatform = new MobvistaInterstitial();
                    mSingleMap.put("Mobvista", singlePlatform);
                } else {
                    singlePlatform = mSingleMap.get("Mobvista");
                }
            }
        } else if("Valretix".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Valretix")) {
                if(!mSingleMap.containsKey("Valretix")) {
                    singlePlatform = new ValretixInterstitial();
                    mSingleMap.put("Valretix", singlePlatform);
                } else {
                    singlePlatform = mSingleMap.get("Valretix");
                }
            }
        } else if("Supersonic".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Supersonic")) {
                if(!mSingleMap.containsKey("Supersonic")) {
                    singlePlatform = new IronSourceInterstitial();
                    mSingleMap.put("Supersonic", singlePlatform);
                } else {
                    singlePlatform = mSingleMap.get("Supersonic");
                }
            }
        } else if("Vivo".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Vivo")) {
                singlePlatform = new VivoInterstitial();
            }
        } else if("Toutiao".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Toutiao")) {
                singlePlatform = new ToutiaoInterstitial();
            }
        }
        else if("Valretix_YS".equals(thirdPlatformType)) {
            if(mPlatformName.contains("Valretix_YS")) {
                if(!mSingleMap.containsKey("Valretix_YS")) {
                    singlePlatform = new Valretix_YSInterstitial();
                    mSingleMap.put("Valretix_YS", singlePlatform);
                } else {
                    singlePlatform = mSingleMap.get("Valretix_YS");
                }
            }
        } else if("GDT_YS".equals(thirdPlatformType)) {
            if(mPlatformName.contains("GDT_YS")) {
                // Detected through the GDT native ad class rather than its interstitial class, so
                // GDT_YS can be usable when GDT is not, and the reverse.
                singlePlatform = new GDT_YSInterstitial();
            }
        }
        // Stores the adapter just created for the block/type pair, so getPlatform returns the one
        // the caller loads. Unknown or undetected types store nothing.
        if(mPlatformName.contains(thirdPlatformType)) {
            // The block id is not checked here. An empty block id stores the adapter under the
            // bare type name, which a getPlatform call with that same empty id cannot reach,
            // because getPlatform returns null for empty ids.
            mPlatformMap.put(ourBlockId+thirdPlatformType, singlePlatform);
        }

        // This is the same object just stored in mPlatformMap, so the caller and later getPlatform
        // calls work on one instance.
        return singlePlatform;
    }

    /**
     * 判断集成了那些第三方平台,并存入集合
     */
    public static String judgeThirdPartyPlatform() {
        StringBuilder stringBuilder = new StringBuilder("");
        Class mClass;

        if(!mPlatformName.isEmpty()) {
            // Clearing first makes each run a fresh snapshot, so repeated calls do not add
            // duplicate names.
            mPlatformName.clear();
        }

        try {
            // Class.forName either returns the loaded class or throws, so the null check always
            // passes and a name is added when its class loads. A missing class is printed and
            // skipped, and the later probes still run. Loading by name also initializes the class,
            // so a probed SDK's static initializers run here. The probe order fixes the order of
            // names in the list and in the returned string.
            mClass = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
            if(mClass != null) mPlatformName.add("GDT");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.kuaiyou.adbid.AdInstlBIDView");
            if(mClass != null) mPlatformName.add("Adview");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
            if(mClass != null) mPlatformName.add("Yumi");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if(mClass != null) mPlatformName.add("Inmobi");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.gionee.ad.sspsdk.normalAd.HjInsertAd");
            if(mClass != null) mPlatformName.add("Jinli");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.meizu.advertise.api.Interstitial");
            if(mClass != null) mPlatformName.add("Meizu");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.lestore.ad.sdk.Interstitial");
            if(mClass != null) mPlatformName.add("LenovoAd");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.oppo.mobad.api.ad.InterstitialAd");
            if(mClass != null) mPlatformName.add("Oppo");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.uniplay.adsdk.InterstitialAd");
            if(mClass != null) mPlatformName.add("Uniplay");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.applovin.sdk.AppLovinSdk");
            if(mClass != null) mPlatformName.add("Applovin");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.chartboost.sdk.Chartboost");
            if(mClass != null) mPlatformName.add("Chartboost");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.facebook.ads.InterstitialAd");
            if(mClass != null) mPlatformName.add("Facebook");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.google.android.gms.ads.InterstitialAd");
            if(mClass != null) mPlatformName.add("AdMob");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("cn.sirius.nga.properties.NGAInsertProperties");
            if(mClass != null) mPlatformName.add("Aliyun");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.xiaomi.ad.adView.InterstitialAd");
            if(mClass != null) mPlatformName.add("Xiaomi");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.mobvista.msdk.out.MVInterstitialHandler");
            if(mClass != null) mPlatformName.add("Mobvista");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // This probe, like the Valretix_YS one, looks up an adapter class from this library's
            // own packages rather than an SDK class.
            mClass = Class.forName("com.valretix.platform.interstitial.ValretixInterstitial");
            if(mClass != null) mPlatformName.add("Valretix");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.ironsource.mediationsdk.IronSource");
            if(mClass != null) mPlatformName.add("Supersonic");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.vivo.mobilead.manager.VivoAdManager");
            if(mClass != null) mPlatformName.add("Vivo");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
            if(mClass != null) mPlatformName.add("Toutiao");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.valretix.platform.interstitialnative.Valretix_YSInterstitial");
            if(mClass != null) mPlatformName.add("Valretix_YS");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            mClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            // The class found here is the same native ad class that NativeFactory checks for GDT,
            // not the GDT interstitial class.
            if(mClass != null) mPlatformName.add("GDT_YS");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //拼接字符串
        if(!mPlatformName.isEmpty() && mPlatformName.size() > 0) {
            for (String item: mPlatformName) {
                stringBuilder.append(item).append(",");
            }
        }
        String result = stringBuilder.toString();
        if(!TextUtils.isEmpty(result)) {
            // Drops the trailing comma; for example GDT and Adview build "GDT,Adview," of length
            // 11, and substring(0, 10) gives "GDT,Adview".
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    //当activity销毁
    public static void onDestory() {
        // After this, getPlatform returns null for every pair until createPlatform runs again. The
        // next createPlatform probes the classpath afresh and builds new shared adapters instead
        // of reusing the old ones.
        mPlatformName.clear();
        mSingleMap.clear();
        mPlatformMap.clear();
    }
}
