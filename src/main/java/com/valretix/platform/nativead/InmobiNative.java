/*
 * Adapts the InMobi native SDK to the shared native platform contract. preload validates the app
 * key and a numeric placement id taken from pkgName, then reports a load event. Next, on the UI
 * thread, it initialises the SDK and creates one InMobiNative the first time, then loads. A
 * successful load's JSON content becomes a NativeAdBean, whose assets are downloaded before the
 * bean is cached and onCacheReady fires. show binds the SDK ad to the rendered view, click reports
 * it and opens the bean's click URL, and unbindView detaches the view. One statusCode, activity,
 * block id and listener are shared across calls.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * com.inmobi.ads.InMobiNative
 */

public class InmobiNative extends BaseNativePlatform {
    private static final String TAG = "ValretixAds_Inmobi_Native";
    public static final String NAME = "Inmobi";        // 平台名称
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";        // 通过反射获取到的类名
    public static final String VERSION = "6.1.1";   // 平台SDK版本号
    /**
     * Progress value for getStatusCode: 0 before the first preload that passes validation, 1 while
     * loading, 2 when assets are cached, 3 after show, 4 on any load, parse or download failure.
     */
    private int statusCode = 0;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private InMobiNative inMobiNative;
    /**
     * Activity given to the SDK, the downloader and click's startActivity; set together with
     * mContext only on the first preload, so later preloads from another activity still use the
     * first one.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Placement id parsed from pkgName; it is read only when the SDK ad is first created, so later
     * preloads with a different pkgName parse it but keep loading the original placement.
     */
    private long realBlockId;
    private String mAppkey = "";
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appId, String pkgName, String thirdId, final String blockId,
                        InterstitialAdEventListener interstitialAdEventListener) {
        // If the SDK class cannot be loaded, preload returns before any state changes.
        try {
            Class<?> inmobiClass = Class.forName(CLASS_NAME);
            if (inmobiClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mInterstitialAdEventListener = interstitialAdEventListener;
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }

        // A missing app key or placement id stops preload before any status change or report, so
        // getStatusCode keeps its previous value.
        if (TextUtils.isEmpty(appId)) {


            LogUtil.e(TAG, "Inmobi appkey error!!!");
            return;
        } else {
            mAppkey = appId;
        }

        if (TextUtils.isEmpty(pkgName)) {

            LogUtil.e(TAG, "Inmobi blockId error!!!");
            return;
        }
        try {
            // For example "123" gives 123, while "12ab" throws and falls back to 0, which is still
            // passed to the SDK.
            realBlockId = Long.valueOf(pkgName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            realBlockId = 0L;
        }

        LogUtil.i(TAG, "Inmobi_Native preload: " + appId + " " + pkgName + " " + blockId);
        // Status 1 and event "03" are set here, before the UI-thread task runs, so the report goes
        // out even if loading later fails.
        statusCode = 1;

        final ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builder);
        // SDK init, ad creation and load are posted to the activity's UI thread, and preload
        // returns before any of it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialisation and listener creation happen once per instance; later preloads
                // just call load on the existing ad.
                if (null == inMobiNative) {
                    InMobiSdk.init(mActivity, mAppkey);
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
                    inMobiNative = new InMobiNative(mActivity, realBlockId, new InMobiNative.NativeAdListener() {
                        @Override
                        public void onAdDismissed(InMobiNative inMobiNative) {
                            LogUtil.d(TAG, "onAdDismissed");
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                            LogUtil.d(TAG, "onAdLoadSucceeded: " + mOurBlockId);
                            try {
                                // The ad content is cast to String and parsed as JSON; a string
                                // that is not a JSON object throws JSONException and ends in the
                                // failure branch below.
                                JSONObject jsonObject = new JSONObject((String) inMobiNative.getAdContent());
                                LogUtil.d(TAG, "InMobiNative getAdContent：" + jsonObject.toString());
                                final NativeAdBean nativeAdBean = new NativeAdBean();
                                nativeAdBean.platformName = NAME;
                                nativeAdBean.ourBlockId = mOurBlockId;

                                // title, description and landingURL are required: a missing key
                                // throws and fails the load, while icon and screenshots are
                                // optional.
                                nativeAdBean.title = jsonObject.getString("title");
                                nativeAdBean.desc = jsonObject.getString("description");
                                try {
                                    // The icon value is read as a string and reparsed as an object
                                    // holding url; if it is absent or malformed, the icon URL is
                                    // left empty and loading continues.
                                    JSONObject icon = new JSONObject(jsonObject.getString("icon"));
                                    nativeAdBean.iconUrl = icon.getString("url");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    nativeAdBean.iconUrl = "";
                                }try {

                                    // Screenshots are handled the same way, falling back to an
                                    // empty image URL.
                                    JSONObject screenshots = new JSONObject(jsonObject.getString("screenshots"));
                                    nativeAdBean.imageUrl = screenshots.getString("url");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    nativeAdBean.imageUrl = "";
                                }

                                nativeAdBean.clickUrl = jsonObject.getString("landingURL");
                                nativeAdBean.adId = "";
                                // Assets download before the ad counts as ready; success caches
                                // the bean under the block id and sets status 2, failure sets
                                // status 4.
                                NativeDownloadManager.getInstance().download(mActivity, mOurBlockId, nativeAdBean, new NativeDownloadListener() {
                                    @Override
                                    public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                        LogUtil.d(TAG, "onDownloadSucceeded");
                                        statusCode = 2;
                                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                                .setEventType("04")
                                                .setDspId(NAME)
                                                .setDspVersion(VERSION)
                                                .setBlockId(mOurBlockId);
                                        ReportHelper.getInstance().reportNative(builder);

                                        NativeCacheManager.getInstance().putNativeBean(mOurBlockId, nativeBean);
                                        if (mInterstitialAdEventListener != null) {
                                            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                                        }
                                    }

                                    @Override
                                    public void onDownloadFailed(NativeAdBean nativeAdBean) {
                                        LogUtil.d(TAG, "onDownloadFailed");
                                        statusCode = 4;
                                        if (mInterstitialAdEventListener != null) {
                                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "NativeAdBean DownloadFailed");
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                // A parse failure fails the load, like a load failure.
                                e.printStackTrace();
                                statusCode = 4;
                                if (mInterstitialAdEventListener != null) {
                                    mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "ad content: " + e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            LogUtil.d(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
                            // SDK load failures end in status 4 with INTERNAL_ERROR, carrying the
                            // SDK status code and message in the text.
                            statusCode = 4;
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + inMobiAdRequestStatus.getStatusCode() + "   message:" + inMobiAdRequestStatus.getMessage());
                            }
                        }

                        // Display and dismissal callbacks only log; status 3 is set by show
                        // instead.
                        @Override
                        public void onAdDisplayed(InMobiNative inMobiNative) {
                            LogUtil.d(TAG, "onAdDisplayed");

                        }

                        @Override
                        public void onUserLeftApplication(InMobiNative inMobiNative) {
                            LogUtil.d(TAG, "onUserLeftApplication");
                        }
                    });
                    // Extra request parameters are attached once, before the first load; later
                    // loads reuse the same ad object.
                    Map<String, String> map = new HashMap<>();
                    map.put("iem", "000000000000000");
                    inMobiNative.setExtras(map);

                    inMobiNative.load();
                } else {
                    inMobiNative.load();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro adBeanPro, View nativeView) {
        LogUtil.i(TAG, "InmobiNative show");

        // Both reports and the bind happen only with a view and a created ad; any exception from
        // them is caught so show still finishes.
        if (null != nativeView && null != inMobiNative) {
            try {
                ReportHelper.Builder builder2 = new ReportHelper.Builder()
                        .setEventType("14")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportNative(builder2);
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportNative(builder);
                // Binding comes after reporting, so if bind throws, events "14" and "05" have
                // already been sent.
                InMobiNative.bind(nativeView, inMobiNative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Status 3 and onAdShow happen even when nothing was bound; adBeanPro must be non-null
        // when a listener is set.
        statusCode = 3;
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
        LogUtil.i(TAG, "InmobiNative click");
        // Click requires only that an ad has been created; nothing checks that it was shown or
        // bound.
        if (inMobiNative != null) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportNative(builder);
            // The SDK is told of the click before the listener, and the landing page is opened
            // separately afterwards.
            inMobiNative.reportAdClick(null);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
            // The bean's clickUrl is opened with a view intent started from mActivity; a null URL
            // or no app to handle it throws and is swallowed, after the click was already
            // reported.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adBeanPro.clickUrl));
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void unbindView(View v, NativeAdBeanPro adBeanPro) {
        LogUtil.i(TAG, "InmobiNative unbindView");
        // Unbinding is skipped for a null view or before any ad exists; SDK exceptions are
        // swallowed.
        if (null != v && null != inMobiNative) {

            try {
                InMobiNative.unbind(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
