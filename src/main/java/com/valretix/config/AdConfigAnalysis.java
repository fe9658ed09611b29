/*
 * Each sync hands HttpHelper an Answer that remembers the request's block ids, whether it asked
 * for DSP data, and its listener. Answer reposts HttpHelper's result to the main thread, where
 * take stores it. DSP results are decoded into an AdData set on the type's manager, while
 * mediation results go to the manager's update together with the block ids. The manager map is
 * read by outside getters and written by that main-thread work, so every access holds this
 * instance's lock. finish always runs last, so the listener hears only after any new or cached
 * config is stored.
 */
package com.valretix.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.listener.AdConfigRequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the mediation and DSP configs through HttpHelper and keeps one config manager per ad type
 * (1 video, 2 interstitial, 4 splash, 5 native). Answers are taken on the main thread; a failed
 * request falls back to the answer HttpHelper cached last time, and the listener hears either way.
 */
public class AdConfigAnalysis {

    private static final String TAG = "ValretixAds_AdConfigAnalysis";

    /**
     * Created lazily under the class lock by getInstance and never replaced.
     */
    private static AdConfigAnalysis sInstance;

    /**
     * Keyed by the raw adType that HttpHelper reports back; processor makes each manager on first
     * need, and it is then kept and reused.
     */
    private final Map<Integer, BaseConfigManager> mProcessors = new HashMap<>();
    /**
     * Posting through this handler moves HttpHelper's callbacks, whatever thread they arrive on,
     * to the main thread before any manager changes.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AdConfigAnalysis() {
    }

    public static synchronized AdConfigAnalysis getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfigAnalysis();
        }
        return sInstance;
    }

    /**
     * 同步聚合配置
     */
    public void syncConfig(Context context, String appkey, int adType, String[] blockIds, String channelId,
                           String adsList, AdConfigRequestListener listener) {
        // adsList is passed only on this mediation path; the Answer built with dsp false later
        // sends the result to the manager's update.
        HttpHelper.getInstance().getConfig(context, adType, appkey, blockIds, channelId, adsList,
                new Answer(blockIds, false, listener));
    }

    /**
     * 同步DSP配置
     */
    public void syncDspConfig(Context context, String appkey, int adType, String[] blockIds, String channelId,
                              AdConfigRequestListener listener) {
        // This is the same request without adsList; dsp true makes take decode the result's
        // "AdData" JSONObject instead.
        HttpHelper.getInstance().getConfig(context, adType, appkey, blockIds, channelId,
                new Answer(blockIds, true, listener));
    }

    /**
     * The manager of the ad type, or null before any answer for it.
     */
    public synchronized BaseConfigManager getConfigProcessor(int adType) {
        // The lookup is by type only. It returns a manager once processor has made one, and that
        // happens on every success and also on every failure, even when there was no cached data
        // to load.
        return mProcessors.get(adType);
    }

    /**
     * The native manager once this block's config is known, else null.
     */
    public synchronized BaseConfigManager getConfigProcessor(String ourBlockId) {
        BaseConfigManager manager = mProcessors.get(5);
        // Only the manager under key 5 is checked. The block must appear in its app block info or
        // in its third-party infos. A null app block info means nothing has loaded yet.
        return manager != null && ourBlockId != null && manager.getAppBlockInfo() != null
                && (manager.getAppBlockInfo().containsKey(ourBlockId)
                || manager.getThirdPartyBlockInfos().containsKey(ourBlockId)) ? manager : null;
    }

    private synchronized BaseConfigManager processor(int adType) {
        BaseConfigManager manager = mProcessors.get(adType);
        if (manager == null) {
            // Types 1, 2 and 4 get their own manager class. Any other value, 5 or not, gets a
            // NativeConfigManager stored under that value.
            manager = adType == 1 ? new VideoConfigManager() : adType == 2 ? new InterstitialConfigManager()
                    : adType == 4 ? new SplashConfigManager() : new NativeConfigManager();
            mProcessors.put(adType, manager);
        }
        return manager;
    }

    /**
     * The key HttpHelper caches the answer's "data" under.
     */
    private static String cacheKey(int adType, String[] blockIds, boolean dsp) {
        // Only native keys use a block id, and only the first one. For example, a non-DSP native
        // request for {"b7","b8"} is cached under NATIVE_DATA + "b7". A null or empty array adds
        // nothing.
        String block = blockIds != null && blockIds.length > 0 ? blockIds[0] : "";
        switch (adType) {
            case 1:
                return dsp ? HttpHelper.DSP_VIDEO_DATA : HttpHelper.VIDEO_DATA;
            case 2:
                return dsp ? HttpHelper.DSP_INTERSTITIAL_DATA : HttpHelper.INTERSTITIAL_DATA;
            case 4:
                return dsp ? HttpHelper.DSP_SPLASH_DATA : HttpHelper.SPLASH_DATA;
            default:
                return (dsp ? HttpHelper.DSP_NATIVE_DATA : HttpHelper.NATIVE_DATA) + block;
        }
    }

    /**
     * One Answer exists per request. It keeps that request's block ids, DSP flag and listener so
     * the later callback knows where to store the result.
     */
    private class Answer implements AdRequestStateListener {
        private final String[] mBlockIds;
        private final boolean mDsp;
        private final AdConfigRequestListener mListener;

        Answer(String[] blockIds, boolean dsp, AdConfigRequestListener listener) {
            mBlockIds = blockIds;
            mDsp = dsp;
            mListener = listener;
        }

        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess(final int adType, final Map<String, Object> resultData) {
            // take and finish run together on the main thread, so the listener is told only after
            // the manager holds the new config.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    take(adType, resultData);
                    finish();
                }
            });
        }

        @Override
        public void onRequestFailed(final int adType, final int errorCode) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.w(TAG, "sync config failed, adType " + adType + " code " + errorCode);
                    BaseConfigManager manager = processor(adType);
                    // Decides whether config is already in memory. For DSP it checks whether
                    // AdData is set; for native mediation, whether the native manager knows the
                    // first block id; otherwise, whether the type's app block info exists. Calling
                    // processor here also creates the manager if none existed.
                    boolean known = mDsp ? manager.getAdData() != null : adType == 5
                            ? mBlockIds != null && mBlockIds.length > 0 && getConfigProcessor(mBlockIds[0]) != null
                            : manager.getAppBlockInfo() != null;
                    String cached = PrefUtil.getString(cacheKey(adType, mBlockIds, mDsp), "");
                    // The cache is used only when nothing is known, so a failure never overwrites
                    // config already loaded in this process. With no cached text the manager stays
                    // empty.
                    if (!known && !TextUtils.isEmpty(cached)) {
                        try {
                            JSONObject data = new JSONObject(cached);
                            Map<String, Object> result = new HashMap<>();
                            result.put("AdData", data);
                            // The cached text is the answer's "data" object. For DSP it is wrapped
                            // under "AdData" as take expects; for mediation,
                            // HttpHelper.parseMediationConfig turns it into the map that update
                            // takes.
                            take(adType, mDsp ? result : HttpHelper.parseMediationConfig(data));
                        } catch (JSONException e) {
                            // An unparsable cache is logged and skipped; finish below still runs.
                            LogUtil.w(TAG, "cached config is not valid json");
                        }
                    }
                    finish();
                }
            });
        }

        private void take(int adType, Map<String, Object> resultData) {
            if (mDsp) {
                AdData adData = new AdData();
                // resultData must hold a JSONObject under "AdData"; any other value fails this
                // cast.
                adData.decode((JSONObject) resultData.get("AdData"));
                processor(adType).setAdData(adData);
            } else {
                processor(adType).update(resultData, mBlockIds);
            }
        }

        private void finish() {
            if (mListener != null) {
                // The listener gets the first requested block id, or "" when none were given,
                // whether the request succeeded, fell back to the cache or loaded nothing.
                mListener.onFinished(mBlockIds != null && mBlockIds.length > 0 ? mBlockIds[0] : "");
            }
        }
    }
}
