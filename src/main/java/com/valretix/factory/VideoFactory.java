/*
 * Finds out which third-party video ad SDKs can be loaded in the app and builds a video adapter
 * for one network at a time. getPlatformList loads one known class per SDK and fills the shared
 * list of available names. createAdPlatform runs that scan first whenever the list is empty. It
 * then builds the adapter whose name matches and is on the list, and stores the adapter in a map
 * only when the adapter's own checkEnv passes. getPlatform and getCacheReady only read that map.
 * The single instance from getInstance means every caller shares the same list and map.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.AdcolonyVideo;
import com.valretix.platform.video.AdviewVideo;
import com.valretix.platform.video.AliyunVideo;
import com.valretix.platform.video.ApplovinVideo;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideo;
import com.valretix.platform.video.ChangxianVideo;
import com.valretix.platform.video.ChartboostVideo;
import com.valretix.platform.video.DomobVideo;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.LenovoAdVideo;
import com.valretix.platform.video.LmjoyVideo;
import com.valretix.platform.video.ValretixVideo;
import com.valretix.platform.video.MobvistaVideo;
import com.valretix.platform.video.OnewayVideo;
import com.valretix.platform.video.TapjoyVideo;
import com.valretix.platform.video.ToutiaoVideo;
import com.valretix.platform.video.UniplayVideo;
import com.valretix.platform.video.UnityVideo;
import com.valretix.platform.video.VungleVideo;
import com.valretix.platform.video.YeziVideo;
import com.valretix.platform.video.ZalrelorVideo;
import com.valretix.platform.video.YumiVideo;
import com.valretix.platform.videonative.GDT_YSVideo;
import com.valretix.platform.videonative.Valretix_YSVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide registry, reached only through getInstance because the constructor is private.
 * State added by createAdPlatform is seen by every later getPlatform and getCacheReady call.
 */
public class VideoFactory {
    private static final String TAG = "ValretixAds_VideoFactory";
    /**
     * Network name mapped to the last adapter built for that name whose checkEnv returned true. A
     * later successful createAdPlatform call for the same name replaces the earlier entry, because
     * HashMap.put overwrites.
     */
    private Map<String, BaseVideoPlatform> mPlatforms;
    /**
     * Names found by the most recent scan, in probe order. The synchronized wrapper makes each
     * single add, contains or clear call atomic.
     */
    private List<String> mPlatformName;
    /**
     * Declared volatile so that a thread seeing a non-null value in the unlocked check of
     * getInstance also sees the fields set by the constructor.
     */
    private static volatile VideoFactory sInstance;

    /**
     * Starts with an empty map and an empty list, so the first createAdPlatform call always
     * triggers a scan.
     */
    private VideoFactory() {
        mPlatforms = new HashMap<>();
        mPlatformName = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building their own instance.
     */
    public static VideoFactory getInstance() {
        if (sInstance == null) {
            synchronized (VideoFactory.class) {
                if (sInstance == null) {
                    sInstance = new VideoFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only when an adapter is stored under this exact name and it reports status 2.
     * Names never created, names whose adapter failed checkEnv, and unknown names all give false.
     */
    public boolean getCacheReady(String thirdPartyName) {

        boolean cacheReady = false;

        // Nothing has passed checkEnv yet, so no name can be ready.
        if (mPlatforms.isEmpty()) {
            return cacheReady;
        }

        // The containsKey guard keeps get from returning null for a name that was never stored,
        // since getStatusCode is then called on the result.
        if (mPlatforms.containsKey(thirdPartyName)) {
            BaseVideoPlatform baseVideoPlatform = mPlatforms.get(thirdPartyName);
            // status code 2 means the ad is cached and ready to play
            if (baseVideoPlatform.getStatusCode() == 2) {
                cacheReady = true;
            }
        }
        return cacheReady;
    }

    /**
     * Looks up only adapters that passed checkEnv. TextUtils.isEmpty is true for both null and "",
     * so either input returns null before the map is touched.
     */
    public BaseVideoPlatform getPlatform(String thirdPartyName) {
        if(!TextUtils.isEmpty(thirdPartyName) && mPlatforms.containsKey(thirdPartyName)) {
            return mPlatforms.get(thirdPartyName);
        }
        return null;
    }

    /**
     * Registers the adapter only when its own environment check passes. A failing adapter is not
     * stored, yet createAdPlatform still returns it to the caller.
     */
    private void checkEnv(String thirdPartyName, BaseVideoPlatform platform) {
        if (platform.checkEnv()) {
            mPlatforms.put(thirdPartyName, platform);
        }
    }

    /**
     * Builds a new adapter on every call and returns it, whether or not checkEnv passed. It
     * returns null for a null or empty name, an unrecognized name, or a name the scan did not
     * find. Example: "Unity" with com.unity3d.ads.UnityAds loadable gives a new UnityVideo, stored
     * under "Unity" if its checkEnv is true. Name matching is exact and case-sensitive, so "unity"
     * returns null.
     */
    public BaseVideoPlatform createAdPlatform(String thirdPartyName) {
        BaseVideoPlatform basePlatform = null;
        if (TextUtils.isEmpty(thirdPartyName)) {
            return basePlatform;
        }
        // Scans lazily on first use. If no SDK class is found the list stays empty, so each later
        // call scans again.
        if (mPlatformName.isEmpty()) {
            getPlatformList();
        }
        // The name "Supersonic" is put on the list when the IronSource class loads, and it is
        // served by IronSourceVideo.
        if ("Supersonic".equals(thirdPartyName)) {
            if(mPlatformName.contains("Supersonic")) {
                basePlatform = new IronSourceVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        // These are separate if statements rather than an else-if chain. Since the name equals at
        // most one literal, at most one block assigns basePlatform.
        if ("Yumi".equals(thirdPartyName)) {
            if(mPlatformName.contains("Yumi")) {
                basePlatform = new YumiVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Vungle".equals(thirdPartyName)) {
            if(mPlatformName.contains("Vungle")) {
                basePlatform = new VungleVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Domob".equals(thirdPartyName)) {
            if(mPlatformName.contains("Domob")) {
                basePlatform = new DomobVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("CentrixLink".equals(thirdPartyName)) {
            if(mPlatformName.contains("CentrixLink")) {
                basePlatform = new CentrixLinkVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Changxian".equals(thirdPartyName)) {
            if(mPlatformName.contains("Changxian")) {
                basePlatform = new ChangxianVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Uniplay".equals(thirdPartyName)) {
            if(mPlatformName.contains("Uniplay")) {
                basePlatform = new UniplayVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Unity".equals(thirdPartyName)) {
            if(mPlatformName.contains("Unity")) {
                basePlatform = new UnityVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Oneway".equals(thirdPartyName)) {
            if(mPlatformName.contains("Oneway")) {
                basePlatform = new OnewayVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Adview".equals(thirdPartyName)) {
            if(mPlatformName.contains("Adview")) {
                basePlatform = new AdviewVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("LenovoAd".equals(thirdPartyName)) {
            if(mPlatformName.contains("LenovoAd")) {
                basePlatform = new LenovoAdVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Aliyun".equals(thirdPartyName)) {
            if(mPlatformName.contains("Aliyun")) {
                basePlatform = new AliyunVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Mobvista".equals(thirdPartyName)) {
            if(mPlatformName.contains("Mobvista")) {
                basePlatform = new MobvistaVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Adcolony".equals(thirdPartyName)) {
            if(mPlatformName.contains("Adcolony")) {
                basePlatform = new AdcolonyVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Applovin".equals(thirdPartyName)) {
            if(mPlatformName.contains("Applovin")) {
                basePlatform = new ApplovinVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Chartboost".equals(thirdPartyName)) {
            if(mPlatformName.contains("Chartboost")) {
                basePlatform = new ChartboostVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Tapjoy".equals(thirdPartyName)) {
            if(mPlatformName.contains("Tapjoy")) {
                basePlatform = new TapjoyVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Lmjoy".equals(thirdPartyName)) {
            if(mPlatformName.contains("Lmjoy")) {
                basePlatform = new LmjoyVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Yezi".equals(thirdPartyName)) {
            if(mPlatformName.contains("Yezi")) {
                basePlatform = new YeziVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Zalrelor".equals(thirdPartyName)) {
            if(mPlatformName.contains("Zalrelor")) {
                basePlatform = new ZalrelorVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        // "Valretix" is listed when this module's own ValretixVideo class loads, so this branch
        // works without any external SDK.
        if ("Valretix".equals(thirdPartyName)) {
            if(mPlatformName.contains("Valretix")) {
                basePlatform = new ValretixVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("AdMob".equals(thirdPartyName)) {
            if(mPlatformName.contains("AdMob")) {
                basePlatform = new AdMobVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        // The last two network names of this kind, GDT_YS and Valretix_YS, use adapters from the
        // videonative package instead of the video package.
        if ("GDT_YS".equals(thirdPartyName)) {
            if(mPlatformName.contains("GDT_YS")) {
                basePlatform = new GDT_YSVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Valretix_YS".equals(thirdPartyName)) {
            if(mPlatformName.contains("Valretix_YS")) {
                basePlatform = new Valretix_YSVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Kingsoft".equals(thirdPartyName)) {
            if(mPlatformName.contains("Kingsoft")) {
                basePlatform = new KingsoftVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        if ("Toutiao".equals(thirdPartyName)) {
            if(mPlatformName.contains("Toutiao")) {
                basePlatform = new ToutiaoVideo();
                checkEnv(thirdPartyName, basePlatform);
            }
        }
        // Null here means either that no branch matched or that the matching name was missing from
        // mPlatformName.
        return basePlatform;
    }

    /**
     * Detects bundled ad SDKs by loading one known class from each. A ClassNotFoundException means
     * that SDK is absent; it is printed and that name is skipped. Names are appended in probe
     * order and returned comma-joined, e.g. Unity and Valretix found gives "Unity,Valretix". Finding
     * none gives "".
     */
    public String getPlatformList() {
        // Holds the comma-joined result built after every probe has run.
        StringBuilder builder = new StringBuilder();
        // Cleared first so that a repeated scan does not list a name twice.
        mPlatformName.clear();
        try {
            // Class.forName with one argument also initializes the class it loads, so static
            // initializers of each probed SDK class run during the scan. Only
            // ClassNotFoundException is caught, so any other Throwable from loading or
            // initializing leaves getPlatformList before later names are added.
            Class<?> cls = Class.forName("com.yumi.android.sdk.ads.publish.YumiMedia");
            if (cls != null) {
                mPlatformName.add("Yumi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Every probe below follows the same pattern. Each one is independent, so one missing
            // SDK does not stop the rest from being checked.
            Class<?> cls = Class.forName("com.vungle.publisher.VunglePub");
            if (cls != null) {
                mPlatformName.add("Vungle");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.pad.android_independent_video_sdk.IndependentVideoManager");
            if (cls != null) {
                mPlatformName.add("Domob");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.centrixlink.SDK.Centrixlink");
            if (cls != null) {
                mPlatformName.add("CentrixLink");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("cn.idianyun.streaming.DianyunSdk");
            if (cls != null) {
                mPlatformName.add("Changxian");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.uniplay.adsdk.VideoAd");
            if (cls != null) {
                mPlatformName.add("Uniplay");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.unity3d.ads.UnityAds");
            if (cls != null) {
                mPlatformName.add("Unity");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("mobi.oneway.sdk.OnewaySdk");
            if (cls != null) {
                mPlatformName.add("Oneway");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.kuaiyou.video.AdViewVideoManager");
            if (cls != null) {
                mPlatformName.add("Adview");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.lestore.ad.sdk.VideoAdvert");
            if (cls != null) {
                mPlatformName.add("LenovoAd");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("cn.sirius.nga.properties.NGAVideoProperties");
            if (cls != null) {
                mPlatformName.add("Aliyun");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.mobvista.msdk.out.MVRewardVideoHandler");
            if (cls != null) {
                mPlatformName.add("Mobvista");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.adcolony.sdk.AdColony");
            if (cls != null) {
                mPlatformName.add("Adcolony");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.applovin.sdk.AppLovinAd");
            if (cls != null) {
                mPlatformName.add("Applovin");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.chartboost.sdk.Chartboost");
            if (cls != null) {
                mPlatformName.add("Chartboost");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.tapjoy.Tapjoy");
            if (cls != null) {
                mPlatformName.add("Tapjoy");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.md.videosdkshell.VideoSdk");
            if (cls != null) {
                mPlatformName.add("Lmjoy");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.afk.client.ads.ADSDK");
            if (cls != null) {
                mPlatformName.add("Yezi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.zalrelor.youlansdk.views.ad.RewardedVideo");
            if (cls != null) {
                mPlatformName.add("Zalrelor");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Valretix is probed through this module's own video class rather than an external SDK.
            Class<?> cls = Class.forName("com.valretix.platform.video.ValretixVideo");
            if (cls != null) {
                mPlatformName.add("Valretix");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The IronSource class is recorded under the name "Supersonic", which must match the
            // literal createAdPlatform tests for.
            Class<?> cls = Class.forName("com.ironsource.mediationsdk.IronSource");
            if (cls != null) {
                mPlatformName.add("Supersonic");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // This probe checks the Google Mobile Ads rewarded video class and records it as
            // "AdMob".
            Class<?> cls = Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd");
            if (cls != null) {
                mPlatformName.add("AdMob");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (cls != null) {
                mPlatformName.add("GDT_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Valretix_YS is probed through this module's native ad class, while its video type comes
            // from the videonative package.
            Class<?> cls = Class.forName("com.valretix.platform.nativead.ValretixNative");
            if (cls != null) {
                mPlatformName.add("Valretix_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("com.ksc.ad.sdk.KsyunAdSdk");
            if (cls != null) {
                mPlatformName.add("Kingsoft");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // This is the last probe, so "Toutiao", when found, is always the final entry of the
            // returned string.
            Class<?> cls = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            if (cls != null) {
                mPlatformName.add("Toutiao");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Appends each name followed by a comma. Example: ["Unity", "Valretix"] builds
        // "Unity,Valretix,".
        if (!mPlatformName.isEmpty() && mPlatformName.size() > 0) {
            for (String key : mPlatformName) {
                builder.append(key).append(",");
            }
        }
        String result = builder.toString();
        // Strips the trailing comma, turning "Unity,Valretix," into "Unity,Valretix". The
        // emptiness check matters because, with no names found, substring(0, -1) on "" would throw
        // StringIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        // The returned string only reports the scan. Callers of createAdPlatform rely on
        // mPlatformName, which this call has already refilled as a side effect.
        return result;
    }

    /**
     * The body is empty, so the map, the name list and the singleton all keep their contents after
     * this call.
     */
    public void onDestory() {
    }

}
