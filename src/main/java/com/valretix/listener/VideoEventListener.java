/*
 * Events a video adapter reports under our block id. Load failure (onVideoFailed) and play failure
 * (onPlayFailed) are separate callbacks, and onVideoStarted also names the platform.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * 视频平台适配器的事件监听器
 */
public interface VideoEventListener {
    void onVideoReady(String ourBlockId);

    void onVideoStarted(String ourBlockId, String platform);

    void onVideoClick(String ourBlockId);

    /**
     * @param isReward 是否完整观看（发放奖励）
     */
    void onVideoFinished(String ourBlockId, boolean isReward);

    void onVideoFailed(String ourBlockId, ValretixAdsError err, String msg);

    void onPlayFailed(String ourBlockId);
}
