/*
 * Stand-in for the Lenovo store ad SDK: video callbacks.
 */
package com.lestore.ad.sdk.listener;

public interface VideoAdvertListener {
    void onVideoRequestSuccess();

    void onVideoRequestFailed(String errorMsg);

    void onVideoShowSuccess();

    void onVideoDismiss();
}
