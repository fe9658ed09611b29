/*
 * Stand-in for the GDT SDK's native ads. loadAD(count): a list of count ads titled
 * "GDT ad <posId>" with icon, image and landing URLs under the System property
 * "stubs.contentBase" (the stand-in server's address); no ad when the app id or position id
 * contains "fail".
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADError(NativeADDataRef ad, AdError error);

        void onADStatusChanged(NativeADDataRef ad);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private final NativeAdListener mListener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        mAppId = String.valueOf(appId);
        mPosId = String.valueOf(posId);
        mListener = listener;
    }

    public void loadAD(int count) {
        mHandler.post(() -> {
            if (mAppId.contains("fail") || mPosId.contains("fail")) {
                mListener.onNoAD(new AdError(1, "no ad for app " + mAppId + " position " + mPosId));
                return;
            }
            String base = System.getProperty("stubs.contentBase", "");
            List<NativeADDataRef> list = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                list.add(new NativeADDataRef("GDT ad " + mPosId, "GDT native ad " + i + " of app " + mAppId,
                        base + "sdk/icon.png", base + "sdk/image.png",
                        base + "sdk/landing?network=gdt&position=" + mPosId + "&ad=" + i));
            }
            mListener.onADLoaded(list);
        });
    }
}
