/*
 * Stand-in for the Xiaomi ad SDK: splash callbacks.
 */
package com.xiaomi.ad;

public interface SplashAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);
}
