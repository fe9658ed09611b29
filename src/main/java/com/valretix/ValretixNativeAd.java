/*
 * Serves native ads from a preloaded cache and drives the preloading behind it. The constructor
 * registers one instance under "native" in the shared SDK map, reports module init and starts a
 * config sync for each block id. When a sync finishes, an event is reported and downloadAd runs:
 * it checks the stored network rule, then preloads priority placements before normal ones through
 * NativeFactory platforms. getNativeAdBeanPro reads the cache, trying the chosen priority config
 * before the normal platform pick. The exposure, click and close hooks forward to the matching
 * platform, and exposure also re-syncs config.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.NativeConfigManager;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValretixNativeAd 广告
 */
public class ValretixNativeAd {


    /**
     * Tag shared by every log line of this class, e.g. "ValretixAds_ValretixNativeAd".
     */
    private static final String TAG = "ValretixAds_" + ValretixNativeAd.class.getSimpleName();
    /**
     * 优先投放平台
     */
    private static final int PRIORIT = 1;
    /**
     * 普通投放平台
     */
    private static final int NORMAL = 2;

    /**
     * 配置文件解析类
     */
    private NativeConfigManager mNativeConfigManager;

    /**
     * 业务代码定义的原生广告位标识Id
     */
    private List<String> mOurBlockIds;

    /**
     * 同步配置时传入的第三方平台列表
     */
    private String adsList = "";

    /**
     * 标识初始化结果，影响到getNativeAdBeanPro等直接方法（错误的调用情况下直接返回）
     */
    private boolean isInit = false;

    /**
     * 记录重试次数
     */
    private int retry = 0;

    /**
     * Activity passed to platform preload and show; a later construction with a non-null activity
     * replaces it on the registered instance.
     */
    private Activity mActivity;
    /**
     * Application context from ClientProperties, used for network checks and SharedPreferences;
     * while it is null, getGlobalConfig returns null.
     */
    private Context mContext;
    private String mAppkey;

    /**
     * 实例化对象
     *
     * @param ctx     上下文对象
     * @param blockId 该app下的广告位唯一标识列表
     */
    public ValretixNativeAd(Activity ctx, List<String> blockId) {
        Log.i("ValretixAds_PRODUCT_INFO", "author:Author1 email:author1@mail.example version:3.8.0 productName:ValretixNativeAd");
        Log.i(TAG, "----------ValretixNativeAd init----------");
        // Nothing is registered or initialized until ValretixAds itself is initialized, so a later
        // construction can still become the registered instance.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        // Only one instance per process holds state. A later construction returns here with isInit
        // still false, so its public methods log and return early unless a subclass forwards them.
        // The registered instance then preloads and shows on this construction's activity.
        if (ClientProperties.sdkMap.containsKey("native")) {
            if (ctx != null) {
                ((ValretixNativeAd) ClientProperties.sdkMap.get("native")).mActivity = ctx;
            }
            return; //  加载Native广告时会new 该类实例,因此如果发现sdkMap中已存在该实例则返回
        }

        // This dev-mode log runs before the argument checks, so a construction that fails those
        // checks is still recorded in the acceptance tool.
        if (ValretixAdsConfig.DEV_MODE) {
            Date d = new Date(System.currentTimeMillis());
            String st = ClientProperties.sSimpleDateFormat.format(d);
            AcceptanceTools.getInstance().setInterfaceInfo(st + " " + "ValretixNativeAd 初始化\n\n");
        }

        if (ctx == null) {
            Log.e(TAG, "activity is empty!");
            return;
        }

        // An empty block list aborts before registration, so a later construction can still become
        // the registered instance.
        if (blockId == null || blockId.size() < 1) {
            Log.e(TAG, "ourBlockIds is empty!");
            return;
        }

        if (isInit) {
            LogUtil.w(TAG, "Please init once!");
            return;
        }

        // 第二种广告调用的单例，走到这里后，将对象缓存到全局map
        // 第二次new 这个对象的时候 ,因为map里面存在了对象，就直接退出init方法了，不用每次都要调用初始化的方法。
        ClientProperties.sdkMap.put("native", this);

        mActivity = ctx;
        mContext = ClientProperties.getApplicationContext();
        mAppkey = ClientProperties.getAppKey();
        mOurBlockIds = blockId;

        // The third-party platform list is computed once here and sent with every config sync this
        // instance makes.
        adsList = NativeFactory.judgeThirdPartyPlatform();

        // Reports the module init event and sets isInit, which gates every public entry point;
        // this must happen before the sync whose callback preloads.
        initMoudule();
        // 初始化成功后直接同步配置
        syncConfig(mOurBlockIds);

    }


    /**
     * 获取原生广告是否初始化成功
     *
     * @return boolean
     */
    public boolean getInitSuccess() {
        return isInit;
    }

    /**
     * 在预加载成功后可以直接向内存要广告bean,优先读取优先投放,在没有的情况下再尝试读取普通投放
     */
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        Log.i(TAG, "----------ValretixNativeAd getNativeAdBeanPro----------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return null;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixNativeAd is not initialized");
            return null;
        }

        if (TextUtils.isEmpty(ourBlockId) || TextUtils.isEmpty(mAppkey) || mContext == null) {
            Log.e(TAG, "getCacheReady param error");
            return null;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date d = new Date(System.currentTimeMillis());
            String st = ClientProperties.sSimpleDateFormat.format(d);
            AcceptanceTools.getInstance().setInterfaceInfo(st + " " + "ValretixNativeAd getNativeAdBeanPro: " + ourBlockId + "\n\n");
        }

        // When offline, the method reports event type 1703 for the block and returns null even if
        // a cached ad exists.
        if (!ContextUtil.isNetworkConnected(mContext)) {
            Log.w(TAG, "getCacheReady network connection failed");

            ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType("1703");
            ReportHelper.getInstance().reportNative(builder);
            return null;
        }

        // The three config gates run in order: a missing manager, a block the config does not
        // allow, and a block past its impression limit each yield null.
        if (getConfigProcessor(ourBlockId) == null) {
            return null;
        }

        if (!getConfigProcessor(ourBlockId).judgeBlockIsAllow(ourBlockId)) {
            return null;
        }
        if (!getConfigProcessor(ourBlockId).impressionLimit(ourBlockId)) {
            Log.w(TAG, "judge block show limit not pass");
            return null;
        }

        Map<String, ThirdPartyBlockInfo> thirdBlockInfoMap = getConfigProcessor(ourBlockId).getThirdPartyBlockInfos();
        ThirdPartyAppInfo thirdPartyAppInfoBean;
        // 优先从优先投放获取
        ThirdPartyBlockInfo thirdBlockInfo = thirdBlockInfoMap.get(ourBlockId);
        if (thirdBlockInfo != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig block = getConfigProcessor(ourBlockId).chosePrioritBlockConfig(ourBlockId, thirdBlockInfo
                    .getPrioritConfig());
            if (block != null) {
                NativeAdBeanPro data
                        = NativeCacheManager.getInstance().getNativeCache(ourBlockId, block.getThirdPartyName());
                if (data != null) {
                    // Only a cache hit reports event type 1700 before the bean is returned; a miss
                    // on both paths reports nothing.
                    postCacheReady(ourBlockId);
                    return data;
                }
            }

        }

        // 优先投放没有数据尝试在普通投放读取当前广告位的所有配置
        thirdPartyAppInfoBean = getConfigProcessor(ourBlockId).choseLuckyPlatform(ourBlockId);

        if (thirdPartyAppInfoBean != null) {
            Log.d(TAG, "thirdPartyPlatformInfoBean-->" + thirdPartyAppInfoBean);
            NativeAdBeanPro data
                = NativeCacheManager.getInstance().getNativeCache(ourBlockId, thirdPartyAppInfoBean.getThirdPartyName());
            if (data != null) {
                postCacheReady(ourBlockId);
                return data;
            }
        } else {
            Log.e(TAG, "info is null");
        }

        // Null here means neither pick had a cached ad for this block.
        return null;
    }

    private void postCacheReady(String ourBlockId) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(ourBlockId)
                .setEventType("1700");
        ReportHelper.getInstance().reportNative(builder);
    }

    /**
     * 广告曝光时调用
     */
    public void onAdExposure(View view, NativeAdBeanPro nativeAdBeanPro) {
        Log.i(TAG, "----------ValretixNativeAd onAdExposure----------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixNativeAd is not initialized");
            return;
        }

        if (nativeAdBeanPro == null) {
            Log.e(TAG, "nativeAdBeanPro is null");
            return;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date d = new Date(System.currentTimeMillis());
            String st = ClientProperties.sSimpleDateFormat.format(d);
            AcceptanceTools.getInstance().setInterfaceInfo(st + " " + "ValretixNativeAd onAdExposure: " + nativeAdBeanPro.ourBlockId +  "\n\n");
        }

        // The platform instance is looked up by the bean's block id and platform name; if none
        // exists, nothing is shown, but config is still synced.
        BaseNativePlatform platform = NativeFactory.getPlatform(nativeAdBeanPro.ourBlockId, nativeAdBeanPro.platformName);
        if (platform != null) {
            platform.show(mActivity, nativeAdBeanPro, view);
        }
        // Re-syncing after each exposure makes the finished-sync callback run downloadAd, so the
        // block can be preloaded again after its ad was used.
        syncConfig(nativeAdBeanPro.ourBlockId);
    }

    /**
     * 第三方渠道点击时调用
     */
    public void onAdClick(View view, NativeAdBeanPro nativeAdBeanPro) {
        Log.i(TAG, "----------ValretixNativeAd onAdClick----------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixNativeAd is not initialized");
            return;
        }

        if (nativeAdBeanPro == null) {
            Log.e(TAG, "nativeAdBeanPro is null");
            return;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date d = new Date(System.currentTimeMillis());
            String st = ClientProperties.sSimpleDateFormat.format(d);
            AcceptanceTools.getInstance().setInterfaceInfo(st + " " + "ValretixNativeAd onAdClick: " + nativeAdBeanPro.ourBlockId +  "\n\n");
        }

        // The click goes straight to the platform; unlike exposure, no config sync follows.
        BaseNativePlatform platform = NativeFactory.getPlatform(nativeAdBeanPro.ourBlockId, nativeAdBeanPro.platformName);
        if (platform != null) {
            platform.click(view, nativeAdBeanPro);
        }

    }

    /**
     * 广告关闭时调用
     */
    public void onAdClose(View view, NativeAdBeanPro nativeAdBeanPro) {
        Log.i(TAG, "----------ValretixNativeAd onAdClose----------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        if (!isInit) {
            Log.e(TAG, "ValretixNativeAd is not initialized");
            return;
        }

        if (nativeAdBeanPro == null) {
            Log.e(TAG, "nativeAdBeanPro is null");
            return;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date d = new Date(System.currentTimeMillis());
            String st = ClientProperties.sSimpleDateFormat.format(d);
            AcceptanceTools.getInstance().setInterfaceInfo(st + " " + "ValretixNativeAd onAdClose: " + nativeAdBeanPro.ourBlockId +  "\n\n");
        }

        // unbindView receives the view and bean; nothing is synced or reported on close.
        BaseNativePlatform platform = NativeFactory.getPlatform(nativeAdBeanPro.ourBlockId, nativeAdBeanPro.platformName);
        if (platform != null) {
            platform.unbindView(view, nativeAdBeanPro);
        }
    }


    /**
     * 同步自身配置文件
     *
     * @param list 广告位Id
     */
    private void syncConfig(List<String> list) {

        // Sends one request per block id, each with its own callback; an empty list sends nothing.
        for (String ourBlockId : list) {
            syncConfig(ourBlockId);
        }
    }

    private void syncConfig(String ourBlockId) {
        // When the sync finishes, the listener reports event type 02 for the block and then
        // preloads it.
        AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String ourBlockId) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("02")
                        .setBlockId(ourBlockId);
                ReportHelper.getInstance().reportNative(builder);
                downloadAd(ourBlockId);
            }
        };
        // The block id is wrapped in a one-element array, so each request and each callback covers
        // exactly one block.
        AdConfigAnalysis.getInstance().syncConfig(mContext, mAppkey, 5, new String[]{ourBlockId}, IdsUtil.getChannel(mContext), adsList, adConfigRequestListener);
    }

    /**
     * Preload runs only if the network rule allows it and platform app info exists. While any
     * priority placement is not ready (and fewer than 4 passes tried them), only priority
     * placements are preloaded in this pass. Otherwise the normal placements are loaded.
     */
    private void downloadAd(String ourBlockId) {
        if (!checkGlobalEnv(ourBlockId)) {
            return;
        }
        NativeConfigManager configProcessor = getConfigProcessor(ourBlockId);
        if (configProcessor == null) {
            return;
        }
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = configProcessor.getThirdPartyAppInfo();
        if (thirdPartyAppInfoMap == null || thirdPartyAppInfoMap.isEmpty()) {
            return;
        }

        List<PrioritPlatformBean> notReadyPriorit = configProcessor.getNotReadyPriorit();
        // retry is one counter shared by all block ids and is never reset in this class; once it
        // passes 3, every later call goes to the normal branch, even if priority placements are
        // still not ready.
        if (!notReadyPriorit.isEmpty() && retry <= 3) {
            retry++;
            // 优先投放允许预加载
            for (PrioritPlatformBean bean : notReadyPriorit) {
                for (ThirdPartyBlockInfo.PrioritBlockConfig config : bean.getList()) {
                    if (config == null) {
                        continue;
                    }
                    String thirdPartyName = config.getThirdPartyName();
                    String thirdPartyBlockId = config.getThirdPartyBlockId();
                    // A platform name with no app info yields null, which downloadAdResource
                    // skips.
                    downloadAdResource(thirdPartyAppInfoMap.get(thirdPartyName), thirdPartyBlockId, bean.getOurBlockId(), PRIORIT);
                }
            }
        } else {
            // 下载普通投放
            List<NormalPlatformBean> notReadyNormal = configProcessor.getNotReadyNormal();
            if (notReadyNormal.isEmpty()) {
                return;
            }
            for (NormalPlatformBean bean : notReadyNormal) {
                for (ThirdPartyBlockInfo.BlockConfig config : bean.getList()) {
                    if (config == null) {
                        continue;
                    }
                    String thirdPartyName = config.getThirdPartyName();
                    String thirdPartyBlockId = config.getThirdBlockId();
                    // Normal configs feed the same preload path as priority ones, but tagged
                    // NORMAL, so their shows are counted under the normal key.
                    downloadAdResource(thirdPartyAppInfoMap.get(thirdPartyName), thirdPartyBlockId, bean.getOurBlockId(), NORMAL);
                }
            }
        }


    }

    /**
     * 下载广告所需资源
     *
     * @param info 第三方APP配置信息
     */
    private void downloadAdResource(ThirdPartyAppInfo info, String thirdPartyBlockId, String ourBlockId, int which) {

        // A platform without app info in the config is not preloaded.
        if (info == null || getConfigProcessor(ourBlockId) == null) {
            return;
        }

        if (getConfigProcessor(ourBlockId).getThirdPartyAppInfo() == null) {
            return;
        }

        // An existing platform for this block and name is reused; one is created only when absent,
        // and a null result ends the preload.
        BaseNativePlatform platform = NativeFactory.getPlatform(ourBlockId, info.getThirdPartyName());
        if (platform == null) {
            platform = NativeFactory.createPlatform(ourBlockId, info.getThirdPartyName());
        }

        if (platform == null) {
            return;
        }
        int statusCode = platform.getStatusCode(ourBlockId);
        // 状态码为1或2时不再重复预加载
        if (statusCode == 1 || statusCode == 2) {
            return;
        }
        platformPreload(platform, info.getThirdPartyAppkey(), thirdPartyBlockId, ourBlockId, info.getThirdPartyAppsecret(), which);

    }

    /*
    * 具体平台加载广告数据接口
    *
    * */
    private void platformPreload(BaseNativePlatform platform, String appkey, String thirdPartyBlockId, String ourBlockId, String appSecret, final int which) {
        // which is captured by the listener so that onAdShow can count each show under either the
        // priority key or the normal key.
        platform.preload(mActivity, appkey, thirdPartyBlockId, appSecret, ourBlockId, new InterstitialAdEventListener() {
            @Override
            public void onAdClick(String ourBlockId) {
                LogUtil.d(TAG, "onAdClick:" + ourBlockId);
            }

            @Override
            public void onAdShow(String ourBlockId, String platform) {
                LogUtil.d(TAG, "onAdShow:" + ourBlockId);
                // Every show increments the block's own count, plus one platform key; for platform
                // "abc" the key is "nativeabcpriorit" for priority and "nativeabc" for normal.
                ShowLimitHelper.updateShowLimit(ourBlockId);
                if (which == PRIORIT) {
                    ShowLimitHelper.updateShowLimit("native" + platform + "priorit");    //  优先投放
                } else {
                    ShowLimitHelper.updateShowLimit("native" + platform);
                }
            }

            @Override
            public void onAdFailed(String ourBlockId, ValretixAdsError err, String msg) {
                LogUtil.d(TAG, "onAdFailed:" + ourBlockId + "   " + err + "   " + msg);
            }

            @Override
            public void onAdClose(String ourBlockId) {
                LogUtil.d(TAG, "onAdClose:" + ourBlockId);
            }

            @Override
            public void onCacheReady(String ourBlockId) {
                LogUtil.d(TAG, "onCacheReady:" + ourBlockId);
            }
        });
    }

    /**
     * 检查全局配置中的网络环境要求
     *
     * @return true允许执行预加载操作
     */
    private boolean checkGlobalEnv(String ourBlockId) {
        // Preload is refused only when the support type is 0 and the simple network name is not
        // "wifi"; any other type, or a wifi connection, passes.
        GlobalConfig config = getConfig(ourBlockId);
        // 默认双网，如果不为null再进行下一步判断
        if (config != null && config.getSupportNetworkType() == 0
                && !ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    /**
     * 获取所有前置条件
     */
    private synchronized GlobalConfig getConfig(String ourBlockId) {
        // A fresh GlobalConfig is built on every call; empty stored JSON leaves it undecoded, and
        // on malformed JSON the stack trace is printed and the object is still returned.
        GlobalConfig globalConfig = new GlobalConfig();
        String json = getGlobalConfig(ourBlockId);
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jo = new JSONObject(json);
                globalConfig.decode(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return globalConfig;
    }

    /**
     * 获取Env数据
     */
    private String getGlobalConfig(String ourBlockId) {
        if (mContext == null) {
            return null;
        }
        // Reads the "ValretixAds" preferences under "native_global_config" plus the block id, e.g.
        // "native_global_configB1" for block B1; a missing entry gives the empty string.
        SharedPreferences sp = mContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
        return sp.getString("native_global_config" + ourBlockId, "");
    }


    /**
     * 此接口提供于外部调用
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "ValretixNativeAd onMessageReceived is not initialized");
            return;
        }
        if (action != null) {
            // Only a connectivity-change action while connected does anything; other actions are
            // ignored without a log.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && NetworkUtil.isConnected(mContext)) {
                for (String ourBlockId : mOurBlockIds) {
                    // A block counts as configured when its stored global config is non-empty and
                    // the manager has app block info. It is then preloaded directly; otherwise a
                    // sync is requested and its callback preloads.
                    if (!TextUtils.isEmpty(getGlobalConfig(ourBlockId)) && getConfigProcessor(ourBlockId) != null
                            && getConfigProcessor(ourBlockId).getAppBlockInfo() != null) { // 已有网络且已有配置时直接下载
                        Log.i(TAG, "Have network, have config, downloadNativeAd");
                        downloadAd(ourBlockId);
                    } else {// 有网络无配置文件，请求最新配置
                        Log.i(TAG, "Have network, syncConfig");
                        syncConfig(ourBlockId);
                    }

                }
            }
        } else {
            Log.w(TAG, "onMessageReceived params error!!!");
        }
    }


    /**
     * 获取配置解析实例
     *
     * @return NativeConfigManager
     */
    private NativeConfigManager getConfigProcessor(String ourBlockId) {
        // The manager is fetched with the first block id asked for, and that same object is
        // returned for every later block id. While AdConfigAnalysis returns null, it stays null
        // and is fetched again on the next call.
        if (mNativeConfigManager == null) {
            mNativeConfigManager = (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(ourBlockId);
        }
        return mNativeConfigManager;
    }

    /**
     * 原生模块初始化，上报初始化事件
     */
    private void initMoudule() {
        // The isInit check limits the init event to one report per instance.
        if (!isInit) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("15");
            ReportHelper.getInstance().reportNative(builder);
            isInit = true;
        }
    }

}
