/*
 * Stand-in for the Xiaomi ad SDK's splash. requestAd(posId) adds an image view showing the default
 * drawable (described "Xiaomi ad <posId>", clicks reported) to the container, reports present and
 * after 3 s removes it and reports dismissed. Failed before AdSdk.initialize, with no container,
 * or when the app id or position id contains "fail".
 */
package com.xiaomi.ad.adView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.SplashAdListener;

public class SplashAd {

    private static final long SHOW_MILLIS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final ViewGroup mContainer;
    private final int mDefaultDrawable;
    private final SplashAdListener mListener;

    public SplashAd(Context context, ViewGroup container, int defaultDrawable, SplashAdListener listener) {
        mContext = context;
        mContainer = container;
        mDefaultDrawable = defaultDrawable;
        mListener = listener;
    }

    public void requestAd(String posId) {
        mHandler.post(() -> {
            String appId = AdSdk.getAppId();
            if (appId == null || mContainer == null || appId.contains("fail") || String.valueOf(posId).contains("fail")) {
                mListener.onAdFailed(appId == null ? "AdSdk not initialised" : "no splash for position " + posId);
                return;
            }
            ImageView view = new ImageView(mContext);
            if (mDefaultDrawable != 0) {
                view.setImageResource(mDefaultDrawable);
            }
            view.setContentDescription("Xiaomi ad " + posId);
            view.setOnClickListener(v -> mListener.onAdClick());
            mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mListener.onAdPresent();
            mHandler.postDelayed(() -> {
                mContainer.removeView(view);
                mListener.onAdDismissed();
            }, SHOW_MILLIS);
        });
    }
}
