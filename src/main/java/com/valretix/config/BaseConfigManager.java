/*
 * Keeps the mediation config of one ad type and answers, from it, which third-party placement a
 * block should show. update takes the parsed map. choosePlacement first checks that the block is
 * in appBlockIdList and below its daily limit, then takes the first qualifying priority placement
 * in config order, and otherwise draws a normal placement by weight. Readiness comes from the
 * subclass's isPlatformReady, and per-platform daily caps come from ShowLimitHelper keys built on
 * mLimitPrefix. Every state-reading method runs under the instance lock, so it sees a whole
 * update.
 */
package com.valretix.config;

import android.util.Log;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.helper.ShowLimitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Holds the parsed mediation config of one ad type and judges it: block permission
 * (appBlockIdList), daily impression limits, priority placements in config order, normal
 * placements by weight, ready and not-ready platforms. Subclasses say when a platform is ready.
 */
public abstract class BaseConfigManager {

    /**
     * Prefix of the per-platform show-limit keys, e.g. "native" gives "nativeGDT" and
     * "nativeGDTpriorit".
     */
    private final String mLimitPrefix;

    /**
     * Per-block configs (native) are merged into what is known; a type-wide config replaces it.
     */
    private final boolean mMerge;

    private final Random mRandom = new Random();
    /**
     * These maps start empty, not null, because choseLuckyBlockConfig, choosePlacement and the
     * not-ready lists read them without a null check before any update.
     */
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfo = new HashMap<>();
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfos = new HashMap<>();
    /**
     * Null until the first update. judgeBlockIsAllow and impressionLimit read null as no block
     * allowed, and update uses null to spot a merging manager's first call.
     */
    private Map<String, AppBlockInfo> mAppBlockInfo;
    /**
     * A merging manager keeps the old value until some config carries the key, so this can stay
     * null across updates.
     */
    private GlobalConfig mGlobalConfig;
    private ServerInfo mServerInfo;
    private AdData mAdData;

    BaseConfigManager(String limitPrefix, boolean merge) {
        mLimitPrefix = limitPrefix;
        mMerge = merge;
    }

    /**
     * Whether the platform holds an ad it can show now for the block.
     */
    protected abstract boolean isPlatformReady(String ourBlockId, String thirdPartyName);

    /**
     * Takes the map HttpHelper.parseMediationConfig made.
     */
    @SuppressWarnings("unchecked")
    synchronized void update(Map<String, Object> data, String[] blockIds) {
        // A type-wide manager starts from fresh maps on every update, so placements missing from
        // the new config are dropped. A merging manager does this only once. With fresh maps,
        // references the getters handed out earlier keep showing the old config.
        if (!mMerge || mAppBlockInfo == null) {
            mThirdPartyAppInfo = new HashMap<>();
            mThirdPartyBlockInfos = new HashMap<>();
            mAppBlockInfo = new HashMap<>();
        }
        // A block's own config replaces what was known of that block.
        for (int i = 0; mMerge && blockIds != null && i < blockIds.length; i++) {
            mThirdPartyBlockInfos.remove(blockIds[i]);
            mAppBlockInfo.remove(blockIds[i]);
        }
        // In merge mode, a block config without the key keeps the previous value. A type-wide
        // update sets it even when the key is absent, and data.get then gives null.
        if (!mMerge || data.containsKey("globalConfig")) {
            mGlobalConfig = (GlobalConfig) data.get("globalConfig");
        }
        if (!mMerge || data.containsKey("serverInfo")) {
            mServerInfo = (ServerInfo) data.get("serverInfo");
        }
        List<ThirdPartyAppInfo> apps = (List<ThirdPartyAppInfo>) data.get("thirdPartyAppInfo");
        for (int i = 0; apps != null && i < apps.size(); i++) {
            // A later entry with the same thirdPartyName overwrites an earlier one. In merge mode,
            // app infos brought in by other blocks stay.
            mThirdPartyAppInfo.put(apps.get(i).getThirdPartyName(), apps.get(i));
        }
        List<ThirdPartyBlockInfo> blocks = (List<ThirdPartyBlockInfo>) data.get("thirdBlockList");
        for (int i = 0; blocks != null && i < blocks.size(); i++) {
            mThirdPartyBlockInfos.put(blocks.get(i).getOurBlockId(), blocks.get(i));
        }
        List<AppBlockInfo> appBlocks = (List<AppBlockInfo>) data.get("appBlockIdList");
        for (int i = 0; appBlocks != null && i < appBlocks.size(); i++) {
            // judgeBlockIsAllow checks membership in this map, so a block left out of
            // appBlockIdList cannot show even when it has placements.
            mAppBlockInfo.put(appBlocks.get(i).getOurBlockId(), appBlocks.get(i));
        }
    }

    synchronized void setAdData(AdData adData) {
        mAdData = adData;
    }

    /**
     * 由DSP应答解析的广告数据, 未同步时为 null
     */
    public synchronized AdData getAdData() {
        return mAdData;
    }

    /**
     * Keyed by thirdPartyName.
     */
    public synchronized Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        // Returns the map itself, so a merging manager's later updates show through it.
        return mThirdPartyAppInfo;
    }

    /**
     * Keyed by ourBlockId.
     */
    public synchronized Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfos;
    }

    /**
     * Keyed by ourBlockId; null until a config has been taken.
     */
    public synchronized Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfo;
    }

    public synchronized GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public synchronized ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * 广告位是否在应用的投放列表中
     */
    public synchronized boolean judgeBlockIsAllow(String ourBlockId) {
        return mAppBlockInfo != null && mAppBlockInfo.containsKey(ourBlockId);
    }

    /**
     * True while the block's shows today stay below its daily limit.
     */
    public synchronized boolean impressionLimit(String ourBlockId) {
        // The block's own count is keyed by the bare ourBlockId, without the type prefix. A block
        // with no AppBlockInfo fails. A showLimit of 5 with 5 shows today gives false, and 0 means
        // unlimited.
        AppBlockInfo info = mAppBlockInfo == null ? null : mAppBlockInfo.get(ourBlockId);
        return info != null && ShowLimitHelper.underLimit(ourBlockId, info.getShowLimit());
    }

    /**
     * The first priority placement, in config order, that is ready and below its limit.
     */
    public synchronized ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String ourBlockId,
            List<ThirdPartyBlockInfo.PrioritBlockConfig> list) {
        // A null list yields null and null entries are skipped. The first match wins, so list
        // order is the priority.
        for (int i = 0; list != null && i < list.size(); i++) {
            ThirdPartyBlockInfo.PrioritBlockConfig config = list.get(i);
            // The limit key carries no block id, so every block of this type shares one priority
            // count per platform, kept apart from that platform's normal count.
            if (config != null && isPlatformReady(ourBlockId, config.getThirdPartyName())
                    && ShowLimitHelper.underLimit(mLimitPrefix + config.getThirdPartyName() + "priorit", config.getShowLimit())) {
                return config;
            }
        }
        return null;
    }

    /**
     * One normal placement of the block, drawn by weight among those that are ready, have app info
     * and are below their limit; null when none is.
     */
    public synchronized ThirdPartyBlockInfo.BlockConfig choseLuckyBlockConfig(String ourBlockId) {
        ThirdPartyBlockInfo info = mThirdPartyBlockInfos.get(ourBlockId);
        if (info == null) {
            return null;
        }
        List<ThirdPartyBlockInfo.BlockConfig> candidates = new ArrayList<>();
        int total = 0;
        for (ThirdPartyBlockInfo.BlockConfig config : info.getBlockConfig()) {
            // Only positive weights take part, so every candidate adds to total and the walk below
            // stays in step. Unlike priority placements, a normal one also needs its platform's
            // app info.
            if (config.getWeight() > 0 && mThirdPartyAppInfo.containsKey(config.getThirdPartyName())
                    && isPlatformReady(ourBlockId, config.getThirdPartyName())
                    && ShowLimitHelper.underLimit(mLimitPrefix + config.getThirdPartyName(), config.getShowLimit())) {
                candidates.add(config);
                total += config.getWeight();
            }
        }
        // No candidate leaves total at 0, and Random.nextInt would throw on a bound of 0.
        if (total <= 0) {
            return null;
        }
        // Cumulative walk: with weights A=3 and B=1, total is 4. A lucky of 0, 1 or 2 goes below 0
        // at A. A lucky of 3 gives 0 after A, then -1 at B, so A gets 3/4 of draws.
        int lucky = mRandom.nextInt(total);
        for (ThirdPartyBlockInfo.BlockConfig config : candidates) {
            lucky -= config.getWeight();
            if (lucky < 0) {
                return config;
            }
        }
        return null;
    }

    /**
     * The platform name and its block id to show for the block: its priority placement, else a
     * normal one by weight; null when the block may not show now or nothing is ready.
     */
    public synchronized String[] choosePlacement(String ourBlockId) {
        // Order: allowed, then block limit, then priority, then normal. Choosing records no show;
        // the counts checked here grow through ShowLimitHelper.updateShowLimit.
        if (!judgeBlockIsAllow(ourBlockId)) {
            return null;
        }
        if (!impressionLimit(ourBlockId)) {
            Log.w("ValretixAds_" + getClass().getSimpleName(), "judge block show limit not pass");
            return null;
        }
        ThirdPartyBlockInfo info = mThirdPartyBlockInfos.get(ourBlockId);
        if (info == null) {
            return null;
        }
        // Any qualifying priority placement wins outright, so weights only decide among normal
        // placements.
        ThirdPartyBlockInfo.PrioritBlockConfig priorit = chosePrioritBlockConfig(ourBlockId, info.getPrioritConfig());
        if (priorit != null) {
            return new String[]{priorit.getThirdPartyName(), priorit.getThirdPartyBlockId()};
        }
        ThirdPartyBlockInfo.BlockConfig normal = choseLuckyBlockConfig(ourBlockId);
        // Index 0 is the platform name and index 1 is that platform's block id.
        return normal == null ? null : new String[]{normal.getThirdPartyName(), normal.getThirdBlockId()};
    }

    /**
     * The app info of the normal placement choseLuckyBlockConfig draws.
     */
    public synchronized ThirdPartyAppInfo choseLuckyPlatform(String ourBlockId) {
        // This runs its own draw, so it may name a different platform than an earlier
        // choosePlacement or choseLuckyBlockConfig call.
        ThirdPartyBlockInfo.BlockConfig config = choseLuckyBlockConfig(ourBlockId);
        return config == null ? null : mThirdPartyAppInfo.get(config.getThirdPartyName());
    }

    /**
     * Priority placements of the allowed blocks whose platform is not ready and that are below
     * their limit; never null.
     */
    public synchronized List<PrioritPlatformBean> getNotReadyPriorit() {
        // Blocks come in HashMap order, so the list order is unspecified. Blocks with nothing
        // qualifying get no bean.
        List<PrioritPlatformBean> result = new ArrayList<>();
        for (ThirdPartyBlockInfo info : mThirdPartyBlockInfos.values()) {
            if (!judgeBlockIsAllow(info.getOurBlockId())) {
                continue;
            }
            PrioritPlatformBean bean = new PrioritPlatformBean(info.getOurBlockId());
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                if (!isPlatformReady(info.getOurBlockId(), config.getThirdPartyName())
                        && ShowLimitHelper.underLimit(mLimitPrefix + config.getThirdPartyName() + "priorit", config.getShowLimit())) {
                    bean.getList().add(config);
                }
            }
            if (!bean.getList().isEmpty()) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Normal placements (weight above 0) of the allowed blocks whose platform is not ready; never
     * null.
     */
    public synchronized List<NormalPlatformBean> getNotReadyNormal() {
        List<NormalPlatformBean> result = new ArrayList<>();
        for (ThirdPartyBlockInfo info : mThirdPartyBlockInfos.values()) {
            if (!judgeBlockIsAllow(info.getOurBlockId())) {
                continue;
            }
            NormalPlatformBean bean = new NormalPlatformBean(info.getOurBlockId());
            for (ThirdPartyBlockInfo.BlockConfig config : info.getBlockConfig()) {
                // Unlike the priority list, this applies no show limit and needs no app info.
                if (config.getWeight() > 0 && !isPlatformReady(info.getOurBlockId(), config.getThirdPartyName())) {
                    bean.getList().add(config);
                }
            }
            if (!bean.getList().isEmpty()) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Names of the ready platforms of all blocks, joined by ",".
     */
    public String getReadyPlatforms() {
        return getReadyPlatforms(null);
    }

    /**
     * Names of the ready platforms of the block (all blocks for null), joined by ",".
     */
    public synchronized String getReadyPlatforms(String ourBlockId) {
        // LinkedHashSet drops repeats and keeps first-seen order, priority before normal within a
        // block. Priority [A] and normal [A,B], all ready, give "A,B"; an unknown block id gives
        // "".
        Set<String> names = new LinkedHashSet<>();
        for (ThirdPartyBlockInfo info : mThirdPartyBlockInfos.values()) {
            String block = info.getOurBlockId();
            if (ourBlockId != null && !ourBlockId.equals(block)) {
                continue;
            }
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                if (isPlatformReady(block, config.getThirdPartyName())) {
                    names.add(config.getThirdPartyName());
                }
            }
            for (ThirdPartyBlockInfo.BlockConfig config : info.getBlockConfig()) {
                if (isPlatformReady(block, config.getThirdPartyName())) {
                    names.add(config.getThirdPartyName());
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(builder.length() > 0 ? "," : "").append(name);
        }
        return builder.toString();
    }
}
