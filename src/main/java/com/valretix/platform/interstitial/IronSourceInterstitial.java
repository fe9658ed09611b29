/*
 * Adapts the IronSource interstitial SDK to the BasePlatform contract. preload checks that the
 * IronSource class exists, stores the listener and block id, and reports a start event. It then
 * initializes the SDK once and loads, or reloads when nothing is ready, or replays the ready
 * callback. The inner IronSourceInterstitialListener receives SDK events, updates mStatusCode and
 * forwards them to the InterstitialAdEventListener along with ReportHelper events. show reports
 * and asks the SDK to display, and getStatusCode returns the shared state.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

public class IronSourceInterstitial extends BasePlatform {

    public static final String VERSION = "6.7.3";
    public static final String NAME = "Supersonic";
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    /**
     * Created on the first preload that passes the class check; once it is set, IronSource.init
     * has already run for this adapter.
     */
    private IronSourceInterstitialListener mIronSourceInterstitialListener;
    /**
     * Set on each preload; callbacks read the current value and skip forwarding when it is null.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private static final String TAG = "ValretixAds_IronSourceInterstitial";
    // 0 初始, 1 加载中, 2 加载成功, 3 已展示, 4 失败
    private int mStatusCode = 0;
    /**
     * Kept from earlier calls when preload or show gets an empty or null id.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity,
                        String app_key,
                        String block_id,
                        String app_secret,
                        String our_block_id,
                        InterstitialAdEventListener interstitialAdEventListener) {

        try {
            // A missing SDK makes Class.forName throw, which ends preload in the catch below
            // before any state changes.
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                LogUtil.e(TAG, "IronSourceInterstitial is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mInterstitialAdEventListener = interstitialAdEventListener;
        if (!TextUtils.isEmpty(our_block_id)) {
            mOurBlockId = our_block_id;
        }

        LogUtil.i(TAG, "IronSourceInterstitial preload: " + app_key + " " + our_block_id);

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);
        // The loading state is set before the SDK call; a callback can later move it to 2 or 4.
        mStatusCode = 1;

        if (mIronSourceInterstitialListener == null) {
            mIronSourceInterstitialListener = new IronSourceInterstitialListener();
            // Falls back to an empty user id when the advertiser id lookup throws, so init still
            // runs.
            String userId = "";
            try {
                userId = IronSource.getAdvertiserId(activity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            IronSource.setUserId(userId);
            // Init, listener registration and the first load happen only once; app_key from later
            // preloads is not passed to the SDK again.
            IronSource.init(activity, app_key);
            IronSource.setInterstitialListener(mIronSourceInterstitialListener);
            IronSource.loadInterstitial();
        } else if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
        } else {
            // The interstitial of an earlier load is still ready.
            mIronSourceInterstitialListener.onInterstitialAdReady();
        }
    }

    @Override
    public void show(final Activity activity, String id, String our_block_id) {
        LogUtil.i(TAG, "IronSourceInterstitial show: " + our_block_id);
        if (!TextUtils.isEmpty(our_block_id)) {
            mOurBlockId = our_block_id;
        }
        // Display runs on the UI thread and readiness is not checked here, so a failed display
        // comes back through onInterstitialAdShowFailed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                        .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                IronSource.showInterstitial();
            }
        });
    }

    @Override
    public int getStatusCode(String our_block_id) {
        // The block id argument is ignored; one state covers the whole adapter.
        LogUtil.i(TAG, "IronSourceInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Inner class, so each callback reads and writes the enclosing adapter's mStatusCode, listener
     * and block id.
     */
    public class IronSourceInterstitialListener implements InterstitialListener {

        @Override
        public void onInterstitialAdReady() {
            LogUtil.d(TAG, "onInterstitialAdReady");
            // Reached from the SDK and also directly from preload when an earlier ad is still
            // ready, so onCacheReady can fire more than once for the same ad.
            mStatusCode = 2;
            //cache成功
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            LogUtil.d(TAG, "onInterstitialAdLoadFailed: " + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            // A load failure is reported and forwarded only; no reload is issued, unlike the
            // InMobi adapter's retries.
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + ironSourceError.getErrorCode() + "   message:" + ironSourceError.getErrorMessage() );
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            LogUtil.d(TAG, "onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdClosed() {
            LogUtil.d(TAG, "onInterstitialAdClosed");
            // Closing always sets the shown state, even if another ad is ready; a later preload
            // replays readiness in that case.
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            LogUtil.d(TAG, "onInterstitialAdShowSucceeded");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            LogUtil.d(TAG, "onInterstitialAdShowFailed: " + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            // A display failure uses the same failed state and onAdFailed path as a load failure,
            // so the status code alone does not tell them apart.
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdClicked() {
            LogUtil.d(TAG, "onInterstitialAdClicked");
            // A click is reported and forwarded but leaves the status code unchanged.
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }
    }

}
