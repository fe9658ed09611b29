/*
 * Stand-in for the GDT SDK's splash: building it fetches and presents the ad. It adds a plain view
 * (described "GDT ad <posId>", clicks reported) to the container, ticks, and after showMillis
 * removes it and reports dismissed. No ad when the container is null or the app id or position
 * id contains "fail".
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    SplashADListener listener, int showMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (container == null || String.valueOf(appId).contains("fail") || String.valueOf(posId).contains("fail")) {
                listener.onNoAD(new AdError(1, "no splash for app " + appId + " position " + posId));
                return;
            }
            View view = new View(activity);
            view.setBackgroundColor(Color.DKGRAY);
            view.setContentDescription("GDT ad " + posId);
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADTick(showMillis);
            handler.postDelayed(() -> {
                container.removeView(view);
                listener.onADDismissed();
            }, showMillis);
        });
    }
}
