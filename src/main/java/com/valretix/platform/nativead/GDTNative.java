/*
 * Adapts the GDT native ad SDK to the shared native platform contract. preload reports a load
 * event and asks one NativeAD for a single ad; the NativeAD is created on the first call and
 * reused. The first loaded item's icon, image, title and text are copied into a NativeAdBean.
 * NativeDownloadManager fetches that bean's assets before it is cached and onCacheReady fires.
 * show records an exposure and stores the ad under its title plus description, which click and
 * unbindView later use to find or drop it. One statusCode, block id and listener are shared by all
 * calls on an instance.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;

/**
 * com.qq.e.ads.nativ.NativeAD
 */

public class GDTNative extends BaseNativePlatform {
    private static final String TAG = "ValretixAds_GDTNative";
    public static final String NAME = "GDT";        // 平台名称
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";        // 通过反射获取到的类名
    public static final String VERSION = "4.13.555";   // 平台SDK版本号
    /**
     * Instance-wide progress value returned by getStatusCode: 0 until the first preload, 1 once a
     * load starts, 2 after assets download, 3 after show, 4 on any load or download failure.
     */
    private int statusCode = 0;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private NativeAD nativeAD;
    /**
     * Latest ad from onADLoaded; each successful load replaces it, so show exposes the most recent
     * ad rather than one tied to a particular block.
     */
    private NativeADDataRef nativeADDataRef;
    private Context mContext;
    /**
     * Block id sent in reports and listener callbacks; starts empty and keeps its previous value
     * when preload is given an empty blockId.
     */
    private String mOurBlockId = "";
    /**
     * Maps title concatenated with description to the exposed ad so click can find it; for title
     * "Go" and desc "Now" the key is "GoNow", and two ads producing the same string overwrite each
     * other.
     */
    private HashMap<String, NativeADDataRef> mHashMap = new HashMap<>();


    @Override
    public void preload(Activity activity, String appId, String pkgName, String thirdId, final String blockId,
                        InterstitialAdEventListener interstitialAdEventListener) {
        // If the SDK class cannot be loaded, preload returns before reporting or touching any
        // state.
        try {
            Class<?> gdtClass = Class.forName(CLASS_NAME);
            if (gdtClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mInterstitialAdEventListener = interstitialAdEventListener;
        // Only the application context is kept, taken from the first activity seen; later preloads
        // reuse it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }

        LogUtil.i(TAG, "GDTNative preload: " + appId + " " + pkgName + " " + blockId);
        // Event "03" is reported before the request is made, so it is sent even if the SDK later
        // returns no ad.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builder);

        // Status becomes 1 before the request; the callbacks below move it to 2 or 4.
        statusCode = 1;
        // The NativeAD and its listener are built once; later preloads only issue a new one-ad
        // request. Their results go through the same callbacks, which read mOurBlockId and the
        // listener when they fire, so they report whichever block id the latest preload set.
        if (null != nativeAD) {
            nativeAD.loadAD(1);
        } else {
            nativeAD = new NativeAD(activity, appId, pkgName, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    LogUtil.d(TAG, "onADLoaded: " + list.size());
                    // Only the first item is used even if the list holds more; an empty list is
                    // treated as a failure below.
                    if (list.size() > 0) {
                        nativeADDataRef = list.get(0);
                        final NativeAdBean nativeAdBean = new NativeAdBean();
                        nativeAdBean.platformName = NAME;
                        nativeAdBean.ourBlockId = mOurBlockId;

                        nativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                        nativeAdBean.imageUrl = nativeADDataRef.getImgUrl();
                        nativeAdBean.title = nativeADDataRef.getTitle();
                        nativeAdBean.desc = nativeADDataRef.getDesc();
                        // No click URL or ad id is filled in; clicks reach the SDK through
                        // onClicked on the stored ad instead.
                        nativeAdBean.clickUrl = "";
                        nativeAdBean.adId = "";
                        // Assets are downloaded before the ad counts as ready; only success caches
                        // the bean and moves status to 2.
                        NativeDownloadManager.getInstance().download(mContext, mOurBlockId, nativeAdBean, new NativeDownloadListener() {
                            @Override
                            public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                LogUtil.d(TAG, "onDownloadSucceeded: " + mOurBlockId);
                                statusCode = 2;
                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setEventType("04")
                                        .setDspId(NAME)
                                        .setDspVersion(VERSION)
                                        .setBlockId(mOurBlockId);
                                ReportHelper.getInstance().reportNative(builder);

                                // The bean passed to this callback is stored in the shared cache
                                // under the block id before the listener is told it is ready.
                                NativeCacheManager.getInstance().putNativeBean(mOurBlockId, nativeBean);
                                if (mInterstitialAdEventListener != null) {
                                    mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                                }
                            }

                            @Override
                            public void onDownloadFailed(NativeAdBean nativeBean) {
                                LogUtil.d(TAG, "onDownloadFailed");
                                statusCode = 4;
                                if (mInterstitialAdEventListener != null) {
                                    mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "NativeAdBean DownloadFailed");
                                }
                            }
                        });
                    } else {
                        statusCode = 4;
                        if (mInterstitialAdEventListener != null) {
                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "ad list null");
                        }
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.d(TAG, "onNoAD: " + adError.getErrorCode() + "  " + adError.getErrorMsg());
                    // No fill and per-ad errors both end in status 4 with INTERNAL_ERROR, carrying
                    // the SDK's code and message in the text.
                    statusCode = 4;
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + adError.getErrorCode() + "   message:" + adError.getErrorMsg());
                    }
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    LogUtil.d(TAG, "onADError: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                    statusCode = 4;
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + adError.getErrorCode() + "   message:" + adError.getErrorMsg());
                    }
                }

                // Status changes from the SDK are ignored; statusCode only follows load, download
                // and show.
                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }


            });
            nativeAD.loadAD(1);
        }
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro adBeanPro, View nativeView) {
        LogUtil.i(TAG, "GDTNative show: " + nativeView);
        // Exposure is recorded only when both a view and a loaded ad exist; otherwise the code
        // below still marks the ad shown.
        if (null != nativeView && null != nativeADDataRef) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportNative(builder);
            nativeADDataRef.onExposured(nativeView);
            // Storing the exposed ad here is what lets click and unbindView find it; without a
            // prior show with a view, click does nothing.
            mHashMap.put(nativeADDataRef.getTitle()+nativeADDataRef.getDesc(),nativeADDataRef);
        }
        // Status 3 and event "05" happen even when no exposure was recorded.
        statusCode = 3;
        ReportHelper.Builder builder2 = new ReportHelper.Builder()
                .setEventType("05")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builder2);
        // adBeanPro must be non-null when a listener is set, since its ourBlockId is read; this
        // callback uses the bean's block id, while the other callbacks use mOurBlockId.
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(adBeanPro.ourBlockId,NAME);
        }
    }

    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "getStatusCode: " + statusCode);

        return statusCode;
    }

    @Override
    public void click(View v, NativeAdBeanPro adBeanPro) {
        LogUtil.i(TAG, "GDTNative click: " + v);
        // The ad is looked up by the bean's title plus description, so the bean must carry the
        // same text the SDK ad had when shown; with no match, nothing is reported and no click
        // callback fires.
        if (v != null && mHashMap != null){
            NativeADDataRef nativeADDataRefTemp = mHashMap.get(adBeanPro.title+adBeanPro.desc);
            if (nativeADDataRefTemp != null){
                nativeADDataRefTemp.onClicked(v);
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("06")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportNative(builder);
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClick(mOurBlockId);
                }
            }
        }
    }

    @Override
    public void unbindView(View v, NativeAdBeanPro adBeanPro) {
        // After removal, clicks with this bean are ignored until the ad is shown again.
        if (adBeanPro != null) {
            mHashMap.remove(adBeanPro.title + adBeanPro.desc);
        }
    }
}
