/*
 * Runs a single video ad through init, load, cache check and show, and reports each outcome to one
 * registered listener. init keeps a weak reference to the activity, the application context and
 * the appkey, and registers the instance in ClientProperties.sdkMap under "dspvideo". loadAd
 * fetches config through AdConfigAnalysis; when it finishes, a load event is reported and the
 * first ad info is stored in mAdInfo and handed to CacheManager for download, whose completion
 * fires onAdLoaded. show launches AdxVideoActivity only once getCacheReady finds the downloaded
 * files on disk. Connectivity broadcasts through onMessageReceived either retry the download or
 * sync config again.
 */
package com.valretix.adx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.ErrorCode;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.cache.CacheManager;
import com.valretix.adx.listener.AdxAdListener;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.properties.ClientProperties;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdxAdVideoSDK {

    private static final String TAG = "ValretixAds_AdxAdVideoAdSDK";

    private boolean isInit;

    /**
     * Held weakly so the singleton does not keep the activity alive; it stays null until init
     * receives a non-null activity, and the load path calls mActivity.get(), so init with an
     * activity must come before loadAd.
     */
    private WeakReference<Activity> mActivity;

    private AdxAdListener mAdxAdListener;

    private VideoConfigManager mVideoConfigManager;

    private Context mAppContext;

    /**
     * The first ad of the last loaded AdData, set before its download starts, so getCacheReady can
     * already see it while the files are still missing.
     */
    private AdData.AdInfo mAdInfo;

    private String mAppkey;

    private AdxAdVideoSDK(){

    }

    private static AdxAdVideoSDK sInstance;

    /**
     * Creates the one instance lazily; the method is synchronized and also double-checks inside a
     * class lock, so concurrent first calls still produce a single object.
     */
    public static synchronized AdxAdVideoSDK getInstance() {
        if (sInstance == null) {
            synchronized (AdxAdVideoSDK.class) {
                if (sInstance == null) {
                    sInstance = new AdxAdVideoSDK();
                }
            }
        }

        return sInstance;
    }

    /**
     * A null listener keeps the previously set one. A null activity reports ACTIVITY_ERROR,
     * passing the earlier activity if there was one, and changes no other state. An empty appkey
     * reports error 108 but the instance is still registered.
     */
    @SuppressLint("LongLogTag")
    public void init(Activity activity, String appkey, AdxAdListener adxListener){
        LogUtil.i(TAG, "----------AdxAdVideoSDK init----------");
        if(adxListener != null) {
            mAdxAdListener = adxListener;
        }

        if(activity == null){
            LogUtil.e(TAG, "activity error!!!");
            onAdFailed(mActivity != null ? mActivity.get() : null, "", ErrorCode.ACTIVITY_ERROR);
        } else {
            mActivity = new WeakReference<Activity>(activity);
            mAppContext = activity.getApplicationContext();

            if(TextUtils.isEmpty(appkey)){
                LogUtil.e(TAG, "appkey error!!!");
                onAdFailed(mActivity.get(), "", 108);
            } else {
                mAppkey = appkey;
            }

            ClientProperties.sdkMap.put("dspvideo", this);

            if(!isInit) {

                isInit = true;
            }
        }
    }

    /**
     * Checks run in order: activity, network, then cached files. Any failure reports onPlayFailed.
     * The elapsed time is logged only when the activity is non-null and the network is up.
     */
    @SuppressLint("LongLogTag")
    public void show(final Activity activity, final String ourBlockId){
        long showStartTime = System.currentTimeMillis();
        LogUtil.i(TAG, "----------AdxAdVideoSDK show----------");
        if(activity == null){
            onPlayFailed(activity, ourBlockId);
        } else if (!ContextUtil.isNetworkConnected(mAppContext)) {
            LogUtil.w(TAG, "getCacheReady network connection failed");
            onPlayFailed(activity, ourBlockId);
        } else {

            if(getCacheReady(activity)){
                // On the main thread the activity is started directly; from any other thread the
                // same steps are posted with runOnUiThread, because starting an activity needs the
                // UI thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (mAdInfo == null) {
                        onPlayFailed(activity, ourBlockId);
                        return;
                    }
                    LogUtil.d(TAG, "main looper");

                    // The CacheManager copy is checked separately from mAdInfo; if it is missing,
                    // SHOW_ERROR is reported and nothing is launched.
                    AdData.AdInfo adInfo = CacheManager.getInstance().getVideoAdInfoCache();
                    if (adInfo == null) {
                        onAdFailed(activity, "", ErrorCode.SHOW_ERROR);
                        return;
                    }

                    Intent intent = new Intent(mAppContext, AdxVideoActivity.class);
                    intent.putExtra("extra_block_id", ourBlockId);
                    activity.startActivity(intent);
                } else {
                    LogUtil.d(TAG, "other looper");
                    // Only the launch is posted here, so the time logged below does not include
                    // it, and an error from the posted code reaches the listener later.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdData.AdInfo adInfo = CacheManager.getInstance().getVideoAdInfoCache();
                            if (adInfo == null) {
                                onAdFailed(activity, "", ErrorCode.SHOW_ERROR);
                                return;
                            }
                            Intent intent = new Intent(mAppContext, AdxVideoActivity.class);
                            intent.putExtra("extra_block_id", ourBlockId);
                            activity.startActivity(intent);
                        }
                    });
                }
            } else {
                onPlayFailed(activity, ourBlockId);
            }
            long showEndTime = System.currentTimeMillis();
            LogUtil.d(TAG, "show time 1-->" + (showEndTime - showStartTime));
        }

    }

    /**
     * Returns false when init has not set the app context, when offline, when no ad is loaded, or
     * when either the video or the html URL is empty. Any exception while building the paths also
     * leaves the result false.
     */
    @SuppressLint("LongLogTag")
    public boolean getCacheReady(Activity activity){
        boolean cacheReady = false;
        LogUtil.i(TAG, "----------AdxAdVideoSDK getCacheReady----------");

        if(mAppContext != null){
            if (!ContextUtil.isNetworkConnected(mAppContext)) {
                LogUtil.w(TAG, "getCacheReady network connection failed");
                return cacheReady;
            } else if (mAdInfo == null) {
                LogUtil.d(TAG, "adconfig is null");
                return cacheReady;
            } else if (TextUtils.isEmpty(mAdInfo.getExtraInfo().getVideoUrl())
                    || TextUtils.isEmpty(mAdInfo.getExtraInfo().getHtmlUrl())){
                LogUtil.e(TAG, "videoUrl or htmlUrl is null");
                return cacheReady;
            }


            try {
                // The file name is the text after the last '/', for example a URL ending in
                // "/media/clip.mp4" gives AD_VIDEO_ROOT_PATH + "clip.mp4".
                String videoName = mAdInfo.getExtraInfo().getVideoUrl().substring(
                        mAdInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
                File videoFile = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoName);
                if (!TextUtils.isEmpty(mAdInfo.getExtraInfo().getHtmlUrl())) {
                    // A zip html page is downloaded as a file too, so both files must exist; for
                    // any other html URL only the video file is required.
                    if (mAdInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")) {
                        String htmlName = mAdInfo.getExtraInfo().getHtmlUrl().substring(
                                mAdInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                        File htmlFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName);
                        if (videoFile.exists() && htmlFile.exists()) {
                            cacheReady = true;
                        }
                    } else {
                        cacheReady = videoFile.exists();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheReady;
    }

    public void loadAd(){
        syncConfig();
    }

    /**
     * Requests config of type 1 with this appkey and channel; the listener decides whether to
     * report a failure or to download.
     */
    private void syncConfig() {
        AdConfigRequestListener adConfigRequestListener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String ourBlockId) {
                AdData adData = getConfigProcessor().getAdData();
                // A null AdData or a null first entry goes straight to the listener with
                // CONFIG_DATA_ERROR, and mAdInfo is left unchanged.
                if (adData == null || adData.getAdInfos().get(0) == null) {
                    if(mAdxAdListener != null){
                        mAdxAdListener.onAdFailed(mActivity.get(), ourBlockId, ErrorCode.CONFIG_DATA_ERROR);
                    }
                } else {

                    // The "02" event with SSP type 1, ad type 1 and the bid id is posted before
                    // the download begins, so it is sent even if the download later fails.
                    final ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(1)
                            .setAdType(1)
                            .setBlockId(ourBlockId)
                            .setEventType("02")
                            .setBidId(adData.getBidId());

                    ReportHelper.getInstance().postReport(AdxReportHelper.addExtraInfo(1, builder));
                    downloadAd(adData);
                }
            }
        };
        AdConfigAnalysis.getInstance().syncDspConfig(
                mAppContext, mAppkey, 1, null, IdsUtil.getChannel(mAppContext), adConfigRequestListener);
    }

    /**
     * Looked up once and then reused; the processor returned for type 1 is cast to
     * VideoConfigManager.
     */
    public VideoConfigManager getConfigProcessor() {
        if (mVideoConfigManager == null) {
            mVideoConfigManager = (VideoConfigManager) AdConfigAnalysis.getInstance()
                    .getConfigProcessor(1);
        }
        return mVideoConfigManager;
    }

    /**
     * Overwrites mAdInfo with the first ad before any check, so a rejected ad still replaces the
     * previous one.
     */
    private void downloadAd(AdData adData){
        mAdInfo = adData.getAdInfos().get(0);

        if(mAdInfo == null){
            onAdFailed(mActivity.get(), "", ErrorCode.ADINFO_ERROR);
        } else if ((mAdInfo.getBasicInfo().getJumpType() == 0 || 7 == mAdInfo.getBasicInfo().getJumpType())
                && (TextUtils.isEmpty(mAdInfo.getBasicInfo().getDeepLink())
                && (TextUtils.isEmpty(mAdInfo.getBasicInfo().getPackageName())
                || ContextUtil.isApplicationInstalled(ClientProperties.getApplicationContext(), mAdInfo.getBasicInfo().getPackageName())))){
            // Nothing to download: no deep link and the target app is already installed or unknown
            LogUtil.d(TAG, mAdInfo.getBasicInfo().getPackageName() + " is installeds");
            // Example: jump type 7, empty deep link and an installed package give AD_INSTALLED
            // with no download; jump type 0 with a deep link set goes on to the download.
            onAdFailed(mActivity.get(), "", ErrorCode.AD_INSTALLED);
        } else {

            // Start and progress callbacks are ignored. Completion reports onAdLoaded with an
            // empty block id, and failure reports error 104.
            CacheManager.getInstance().startDownload(mAppContext, mAdInfo, new DownloadListener() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onDownloadProcess(double percent, long totalBytes) {
                }

                @Override
                public void onDownloadCompleted() {
                    onAdLoaded(mActivity.get(), "");
                }

                @Override
                public void onDownloadFailed(String errorMsg) {
                    LogUtil.d(TAG, "onDownloadFailed-->" + errorMsg);
                    onAdFailed(mActivity.get(), "", 104);
                }
            });
        }
    }

    public void onDestory() {

    }

    /**
     * Reacts only to CONNECTIVITY_ACTION, and only once connected. If both a config processor and
     * a cached video ad exist, the processor's data is downloaded again; otherwise config is
     * synced from scratch.
     */
    public void onMessageReceived(String action) {
        if(action != null) {
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.e(TAG, "Broadcast Recived!");
                if (NetworkUtil.isConnected(mAppContext)) {
                    // getConfigProcessor caches its result, so after one successful lookup the
                    // branch depends only on the CacheManager cache.
                    if (getConfigProcessor() != null && (CacheManager.getInstance().getVideoAdInfoCache() != null)) {
                        LogUtil.i(TAG, "Have network, have config, downloadVideoAd");
                        AdData adData = getConfigProcessor().getAdData();
                        if (adData != null) {
                            downloadAd(adData);
                        }
                    } else {
                        LogUtil.i(TAG,"Have network, syncConfig");
                        syncConfig();
                    }
                }
            }
        } else {
            Log.w(TAG, "onMessageReceived params error!!!");
        }
    }

    /**
     * Returns the cached ad info, or null if none is loaded.
     */
    AdData.AdInfo getAdInfoCache() {
        return mAdInfo;
    }

    /**
     * Each of these forwarding helpers drops the event silently when no listener has been set.
     */
    protected void onAdFailed(Activity activity, String blockId, int errorcode) {
        if(mAdxAdListener != null){
            mAdxAdListener.onAdFailed(activity, blockId, errorcode);
        }
    }
    protected void onAdShow(Activity activity, String blockId){
        if(mAdxAdListener != null){
            mAdxAdListener.onAdShow(activity, blockId);
        }
    }

    void onAdReward(Activity activity,String blockId) {
        if(mAdxAdListener != null){
            mAdxAdListener.onAdReward(activity, blockId);
        }
    }

    protected void onAdClick(Activity activity,String blockId) {
        if(mAdxAdListener!= null){
            mAdxAdListener.onAdClick(activity, blockId);
        }
    }

    protected void onAdClose(Activity activity,String blockId) {
        if(mAdxAdListener != null){
            mAdxAdListener.onAdClose(activity, blockId);
        }
    }

    protected void onPlayFailed(Activity activity,String blockId) {
        if(mAdxAdListener != null){
            mAdxAdListener.onPlayFailed(activity, blockId);
        }
    }

    /**
     * Called only when a download completes, always with an empty block id.
     */
    private void onAdLoaded(Activity activity,String blockId){
        if(mAdxAdListener != null) {
            mAdxAdListener.onAdLoaded(activity, blockId);
        }
    }
}
