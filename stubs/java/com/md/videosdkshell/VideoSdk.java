/*
 * Stand-in for the Lmjoy video SDK. init loads a video shortly after (isCanPlay turns true)
 * unless the app key contains "fail". playStimulateVideo: play finish then detail close; a key
 * containing "skip" closes without play finish; nothing loaded: play fail. Each init loads anew.
 */
package com.md.videosdkshell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.md.listener.OnPlayListenner;

public final class VideoSdk {

    private static String sAppKey;
    private static boolean sCanPlay;

    public static void init(Context context, String appKey, String channel) {
        sAppKey = appKey == null ? "" : appKey;
        sCanPlay = false;
        new Handler(Looper.getMainLooper()).post(() -> sCanPlay = !sAppKey.contains("fail"));
    }

    public static void setDebugModel(boolean debug) {
    }

    public static boolean isCanPlay() {
        return sCanPlay;
    }

    public static void playStimulateVideo(boolean landscape, OnPlayListenner listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!sCanPlay) {
                listener.onPlayFail("no video loaded");
                return;
            }
            sCanPlay = false;
            if (!sAppKey.contains("skip")) {
                listener.onPlayFinish();
            }
            listener.onVideoDetailClose();
        });
    }
}
