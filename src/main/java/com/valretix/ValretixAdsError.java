package com.valretix;

/**
 * Kinds of failure passed to the SDK's listeners, with a message beside them.
 */
public enum ValretixAdsError {
    /**
     * The ad network or the SDK failed to load or show the ad.
     */
    INTERNAL_ERROR,
    /**
     * The ad network answered without usable ad content.
     */
    THIRD_INFO_BEAN_ERROR
}
