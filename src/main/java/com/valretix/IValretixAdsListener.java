/*
 * Callback contract through which the SDK reports each full-screen ad's lifecycle to the app,
 * keyed by the app's own block id.
 */
package com.valretix;

/**
 * Events of a full-screen ad (rewarded video, splash) for the app.
 */
public interface IValretixAdsListener {

    /**
     * An ad for blockId is loaded and can be shown.
     */
    void onAdsReady(String blockId);

    /**
     * The ad is on screen.
     */
    void onAdsPresent(String blockId);

    /**
     * Called when loading or showing fails, with msg as detail beside the error kind.
     */
    void onAdsFailure(String blockId, ValretixAdsError error, String msg);

    /**
     * The ad is gone; reason COMPLETED means it ran to its end (a video earns its reward).
     */
    void onAdsDismissed(String blockId, ValretixAds.FinishState reason);

    void onAdsClick(String blockId);
}
