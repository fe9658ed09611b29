/*
 * Drives interstitial ads for one activity. The constructor checks SDK init, reports an event and
 * starts a config sync; each finished sync resets retry and runs downloadAd, which preloads
 * platforms through InterstitialFactory. Preload callbacks keep the chain going: a priority
 * placement that becomes ready or fails starts another downloadAd pass, and closing an ad starts a
 * fresh sync. isReady and show both go through choose, which asks the InterstitialConfigManager
 * which platform and block to use.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;

import java.util.List;
import java.util.Map;

/**
 * ValretixInterstitialAd 插屏广告: syncs the interstitial config (ad type 2), preloads its
 * platforms (priority placements first, normal ones once none is pending) and shows one chosen at
 * show time.
 */
public class ValretixInterstitialAd {

    private static final String TAG = "ValretixAds_" + ValretixInterstitialAd.class.getSimpleName();
    /**
     * Type 2 keys both the config processor lookup and the sync request.
     */
    private static final int AD_TYPE = 2;
    /**
     * 优先投放平台
     */
    private static final int PRIORIT = 1;
    /**
     * 普通投放平台
     */
    private static final int NORMAL = 2;

    /**
     * 同步配置时传入的第三方平台列表
     */
    private String adsList = "";
    /**
     * Set only when the constructor passes its checks; an object built before SDK init or with a
     * null activity stays unusable, and choose always returns null for it.
     */
    private boolean isInit = false;
    /**
     * Passes that preloaded priority placements since the last sync; after 4 the normal ones load.
     */
    private int retry = 0;
    private Activity mActivity;
    private Context mContext;
    private String mAppkey;

    /**
     * Returns early, leaving isInit false and starting no sync, when the SDK is not initialised or
     * activity is null.
     */
    public ValretixInterstitialAd(Activity activity) {
        Log.i(TAG, "----------ValretixInterstitialAd init----------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (activity == null) {
            Log.e(TAG, "activity is empty!");
            return;
        }
        mActivity = activity;
        mContext = ClientProperties.getApplicationContext();
        mAppkey = ClientProperties.getAppKey();
        // Computed once per instance and sent with every sync this instance makes.
        adsList = InterstitialFactory.judgeThirdPartyPlatform();
        ReportHelper.getInstance().reportInterstitial(new ReportHelper.Builder().setEventType("15"));
        isInit = true;
        syncConfig();
    }

    /**
     * 广告位是否有可展示的插屏
     */
    public boolean isReady(String ourBlockId) {
        return choose(ourBlockId) != null;
    }

    public void show(Activity activity, String ourBlockId) {
        Log.i(TAG, "----------ValretixInterstitialAd show: " + ourBlockId + "----------");
        String[] chosen = choose(ourBlockId);
        if (chosen == null) {
            Log.w(TAG, "no interstitial ready for " + ourBlockId);
            return;
        }
        // Index 0 of chosen is the platform name and index 1 is its block id; a null activity
        // falls back to the one given at construction.
        InterstitialFactory.getPlatform(ourBlockId, chosen[0]).show(activity != null ? activity : mActivity, chosen[1], ourBlockId);
    }

    /**
     * The platform name and its block id to show for the block, or null when the block may not
     * show now or no platform is ready.
     */
    private String[] choose(String ourBlockId) {
        if (!ValretixAds.isInit() || !isInit) {
            Log.e(TAG, "ValretixInterstitialAd is not initialized");
            return null;
        }
        // Without a network connection both isReady and show treat the block as not ready, even if
        // an ad is already cached.
        if (TextUtils.isEmpty(ourBlockId) || !ContextUtil.isNetworkConnected(mContext)) {
            Log.w(TAG, "blockId empty or no network");
            return null;
        }
        InterstitialConfigManager manager = getConfigProcessor();
        return manager == null ? null : manager.choosePlacement(ourBlockId);
    }

    private void syncConfig() {
        AdConfigAnalysis.getInstance().syncConfig(mContext, mAppkey, AD_TYPE, null, IdsUtil.getChannel(mContext), adsList,
                new AdConfigRequestListener() {
                    @Override
                    public void onFinished(String ourBlockId) {
                        ReportHelper.getInstance().reportInterstitial(new ReportHelper.Builder().setEventType("02"));
                        // Resetting retry gives priority placements up to four fresh passes after
                        // every sync.
                        retry = 0;
                        downloadAd();
                    }
                });
    }

    /**
     * While a priority placement is not ready (and fewer than 4 passes tried them) only priority
     * placements preload; otherwise the normal ones do.
     */
    private void downloadAd() {
        InterstitialConfigManager manager = getConfigProcessor();
        if (manager == null || !checkGlobalEnv(manager)) {
            return;
        }
        Map<String, ThirdPartyAppInfo> apps = manager.getThirdPartyAppInfo();
        List<PrioritPlatformBean> notReadyPriorit = manager.getNotReadyPriorit();
        // Worked trace: while priority placements are pending, passes with retry 0, 1, 2 and 3
        // preload them and raise retry to 4; the fifth pass, or any pass once none is pending,
        // preloads normal placements instead.
        if (!notReadyPriorit.isEmpty() && retry <= 3) {
            retry++;
            for (PrioritPlatformBean bean : notReadyPriorit) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig config : bean.getList()) {
                    // apps maps a platform name to its credentials; a name missing from the map
                    // yields null, and preload skips it.
                    preload(apps.get(config.getThirdPartyName()), config.getThirdPartyBlockId(), bean.getOurBlockId(), PRIORIT);
                }
            }
        } else {
            for (NormalPlatformBean bean : manager.getNotReadyNormal()) {
                for (ThirdPartyBlockInfo.BlockConfig config : bean.getList()) {
                    preload(apps.get(config.getThirdPartyName()), config.getThirdBlockId(), bean.getOurBlockId(), NORMAL);
                }
            }
        }
    }

    private void preload(ThirdPartyAppInfo info, String thirdPartyBlockId, String ourBlockId, final int which) {
        if (info == null) {
            return;
        }
        // Reuses the platform already registered for this block and name, otherwise creates one; a
        // null result from either is skipped below.
        BasePlatform platform = InterstitialFactory.getPlatform(ourBlockId, info.getThirdPartyName());
        if (platform == null) {
            platform = InterstitialFactory.createPlatform(ourBlockId, info.getThirdPartyName());
        }
        // 状态码为1或2时不再重复预加载
        if (platform == null || platform.getStatusCode(ourBlockId) == 1 || platform.getStatusCode(ourBlockId) == 2) {
            return;
        }
        // which is captured by the listener, so each callback knows whether it serves a priority
        // or a normal placement.
        platform.preload(mActivity, info.getThirdPartyAppkey(), thirdPartyBlockId, info.getThirdPartyAppsecret(), ourBlockId,
                new InterstitialAdEventListener() {
                    @Override
                    public void onAdClick(String ourBlockId) {
                        LogUtil.d(TAG, "onAdClick:" + ourBlockId);
                    }

                    @Override
                    public void onAdShow(String ourBlockId, String platform) {
                        LogUtil.d(TAG, "onAdShow:" + ourBlockId + " " + platform);
                        ShowLimitHelper.updateShowLimit(ourBlockId);
                        // Counts the show twice: once against the block, and once against a
                        // platform key, e.g. interstitialXpriorit for a priority placement on
                        // platform X and interstitialX for a normal one.
                        ShowLimitHelper.updateShowLimit("interstitial" + platform + (which == PRIORIT ? "priorit" : ""));
                    }

                    @Override
                    public void onAdFailed(String ourBlockId, ValretixAdsError err, String msg) {
                        LogUtil.d(TAG, "onAdFailed:" + ourBlockId + "   " + err + "   " + msg);
                        // A settled priority placement lets the next pass go on (retry or normal).
                        if (which == PRIORIT) {
                            downloadAd();
                        }
                    }

                    @Override
                    public void onAdClose(String ourBlockId) {
                        LogUtil.d(TAG, "onAdClose:" + ourBlockId);
                        // The next ad is preloaded from a fresh config.
                        syncConfig();
                    }

                    @Override
                    public void onCacheReady(String ourBlockId) {
                        LogUtil.d(TAG, "onCacheReady:" + ourBlockId);
                        // A ready priority placement also advances to the next pass; normal
                        // placements never call downloadAd again, so preloading rests after the
                        // normal pass until the next sync.
                        if (which == PRIORIT) {
                            downloadAd();
                        }
                    }
                });
    }

    /**
     * A support type of 0 allows preload only on wifi.
     */
    private boolean checkGlobalEnv(InterstitialConfigManager manager) {
        GlobalConfig config = manager.getGlobalConfig();
        // When the type is 0, any network other than wifi, including an unknown or absent one,
        // blocks preload; a null global config allows every network.
        if (config != null && config.getSupportNetworkType() == 0 && !"wifi".equals(ContextUtil.getSimpleNetwork(mContext))) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    private InterstitialConfigManager getConfigProcessor() {
        // A null processor passes through the cast as null, and callers then treat the block as
        // not ready.
        return (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(AD_TYPE);
    }
}
