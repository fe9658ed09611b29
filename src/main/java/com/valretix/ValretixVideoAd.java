/*
 * Drives rewarded videos for one activity and forwards platform events to the app's listener. The
 * constructor checks SDK init, fixes the process-wide platform list once, reports an event and
 * starts a config sync; each finished sync resets retry and runs downloadAd, which preloads
 * through the VideoFactory singleton. Priority placements that become ready or fail start another
 * pass, and a finished or failed playback starts a fresh sync. isReady and show both go through
 * choose, which asks the VideoConfigManager which platform and block to use.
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
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.properties.ClientProperties;

import java.util.List;
import java.util.Map;

/**
 * ValretixVideoAd 激励视频: syncs the video config (ad type 1), preloads its platforms through
 * VideoFactory (priority placements first, normal ones once none is pending), shows one chosen at
 * show time and passes the platform's events to the app's listener.
 */
public class ValretixVideoAd {

    private static final String TAG = "ValretixAds_" + ValretixVideoAd.class.getSimpleName();
    /**
     * Type 1 keys both the config processor lookup and the sync request.
     */
    private static final int AD_TYPE = 1;
    /**
     * 优先投放平台
     */
    private static final int PRIORIT = 1;
    /**
     * 普通投放平台
     */
    private static final int NORMAL = 2;

    /**
     * 同步配置时传入的第三方平台列表; VideoFactory.getPlatformList is asked once per process.
     */
    private static String sAdsList;
    /**
     * Set only when the constructor passes its checks; otherwise choose always returns null and
     * show reports failure.
     */
    private boolean isInit = false;
    /**
     * Passes that preloaded priority placements since the last sync; after 4 the normal ones load.
     */
    private int retry = 0;
    private Activity mActivity;
    private Context mContext;
    private String mAppkey;
    private IValretixAdsListener mListener;

    /**
     * listener may be null; every callback checks it before use.
     */
    public ValretixVideoAd(Activity activity, IValretixAdsListener listener) {
        Log.i(TAG, "----------ValretixVideoAd init----------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (activity == null) {
            Log.e(TAG, "activity is empty!");
            return;
        }
        mActivity = activity;
        mListener = listener;
        mContext = ClientProperties.getApplicationContext();
        mAppkey = ClientProperties.getAppKey();
        // Static, so the first successful construction fixes the list for every later instance in
        // the process.
        if (sAdsList == null) {
            sAdsList = VideoFactory.getInstance().getPlatformList();
        }
        ReportHelper.getInstance().reportVideo(new ReportHelper.Builder().setEventType("15"));
        isInit = true;
        syncConfig();
    }

    /**
     * 广告位是否有可播放的视频
     */
    public boolean isReady(String ourBlockId) {
        return choose(ourBlockId) != null;
    }

    public void show(Activity activity, String ourBlockId) {
        Log.i(TAG, "----------ValretixVideoAd show: " + ourBlockId + "----------");
        String[] chosen = choose(ourBlockId);
        if (chosen == null) {
            if (mListener != null) {
                // With nothing ready, show reports the failure to the app as INTERNAL_ERROR
                // instead of staying silent.
                mListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "no video ready");
            }
            return;
        }
        // Index 0 of chosen is the platform name and index 1 is its block id; platforms here are
        // looked up by name alone, not per block.
        VideoFactory.getInstance().getPlatform(chosen[0]).show(activity != null ? activity : mActivity, chosen[1], ourBlockId);
    }

    /**
     * The platform name and its block id to show for the block, or null when the block may not
     * show now or no platform is ready.
     */
    private String[] choose(String ourBlockId) {
        if (!ValretixAds.isInit() || !isInit) {
            Log.e(TAG, "ValretixVideoAd is not initialized");
            return null;
        }
        // Without a network connection the block counts as not ready, even if a video is already
        // cached.
        if (TextUtils.isEmpty(ourBlockId) || !ContextUtil.isNetworkConnected(mContext)) {
            Log.w(TAG, "blockId empty or no network");
            return null;
        }
        VideoConfigManager manager = getConfigProcessor();
        return manager == null ? null : manager.choosePlacement(ourBlockId);
    }

    private void syncConfig() {
        AdConfigAnalysis.getInstance().syncConfig(mContext, mAppkey, AD_TYPE, null, IdsUtil.getChannel(mContext), sAdsList,
                new AdConfigRequestListener() {
                    @Override
                    public void onFinished(String ourBlockId) {
                        ReportHelper.getInstance().reportVideo(new ReportHelper.Builder().setEventType("02"));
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
        VideoConfigManager manager = getConfigProcessor();
        if (manager == null || !checkGlobalEnv(manager)) {
            return;
        }
        Map<String, ThirdPartyAppInfo> apps = manager.getThirdPartyAppInfo();
        List<PrioritPlatformBean> notReadyPriorit = manager.getNotReadyPriorit();
        // Worked trace: while priority placements are pending, passes with retry 0 to 3 preload
        // them and leave retry at 4; the next pass, or any pass once none is pending, preloads
        // normal placements.
        if (!notReadyPriorit.isEmpty() && retry <= 3) {
            retry++;
            for (PrioritPlatformBean bean : notReadyPriorit) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig config : bean.getList()) {
                    // A platform name missing from apps yields null, and preload skips it.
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

    private void preload(ThirdPartyAppInfo info, String thirdPartyBlockId, final String ourBlockId, final int which) {
        if (info == null) {
            return;
        }
        VideoFactory factory = VideoFactory.getInstance();
        // Only a platform that passed its environment check is registered and can be shown.
        if (factory.getPlatform(info.getThirdPartyName()) == null) {
            factory.createAdPlatform(info.getThirdPartyName());
        }
        // Read back from the factory after creation, so a platform that createAdPlatform did not
        // register is null here and skipped.
        BaseVideoPlatform platform = factory.getPlatform(info.getThirdPartyName());
        // 状态码为1或2时不再重复预加载
        if (platform == null || platform.getStatusCode() == 1 || platform.getStatusCode() == 2) {
            return;
        }
        platform.preload(mActivity, info.getThirdPartyAppkey(), thirdPartyBlockId, info.getThirdPartyAppsecret(),
                new VideoEventListener() {
                    // Platforms learn the block id only at show, so earlier events name the
                    // block this preload was for.
                    private String block(String id) {
                        return TextUtils.isEmpty(id) ? ourBlockId : id;
                    }

                    @Override
                    public void onVideoReady(String id) {
                        if (which == PRIORIT) {
                            // The next pass starts before the app hears onAdsReady; normal
                            // placements never start one.
                            downloadAd();
                        }
                        if (mListener != null) {
                            mListener.onAdsReady(block(id));
                        }
                    }

                    @Override
                    public void onVideoStarted(String id, String platform) {
                        ShowLimitHelper.updateShowLimit(block(id));
                        // Counts the show against the block and against a platform key, e.g.
                        // videoXpriorit for a priority placement on platform X and videoX for a
                        // normal one.
                        ShowLimitHelper.updateShowLimit("video" + platform + (which == PRIORIT ? "priorit" : ""));
                        if (mListener != null) {
                            mListener.onAdsPresent(block(id));
                        }
                    }

                    @Override
                    public void onVideoClick(String id) {
                        if (mListener != null) {
                            mListener.onAdsClick(block(id));
                        }
                    }

                    @Override
                    public void onVideoFinished(String id, boolean isReward) {
                        if (mListener != null) {
                            // isReward true maps to COMPLETED and false to SKIPPED; in both cases
                            // the app is told first, then a new sync begins.
                            mListener.onAdsDismissed(block(id), isReward ? ValretixAds.FinishState.COMPLETED : ValretixAds.FinishState.SKIPPED);
                        }
                        // The next video is preloaded from a fresh config.
                        syncConfig();
                    }

                    @Override
                    public void onVideoFailed(String id, ValretixAdsError err, String msg) {
                        if (mListener != null) {
                            mListener.onAdsFailure(block(id), err, msg);
                        }
                        // A load failure does not resync; only a priority placement moves on to
                        // the next pass.
                        if (which == PRIORIT) {
                            downloadAd();
                        }
                    }

                    @Override
                    public void onPlayFailed(String id) {
                        if (mListener != null) {
                            // A failure during playback ends the ad with ERROR and, like a
                            // finished video, starts a fresh sync.
                            mListener.onAdsDismissed(block(id), ValretixAds.FinishState.ERROR);
                        }
                        syncConfig();
                    }
                });
    }

    /**
     * A support type of 0 allows preload only on wifi.
     */
    private boolean checkGlobalEnv(VideoConfigManager manager) {
        GlobalConfig config = manager.getGlobalConfig();
        // Same rule as for interstitials: type 0 blocks preload on anything but wifi.
        if (config != null && config.getSupportNetworkType() == 0 && !"wifi".equals(ContextUtil.getSimpleNetwork(mContext))) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    private VideoConfigManager getConfigProcessor() {
        // A null processor passes through the cast, and callers treat the block as not ready.
        return (VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(AD_TYPE);
    }
}
