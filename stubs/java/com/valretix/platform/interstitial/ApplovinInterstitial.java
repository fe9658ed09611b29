package com.valretix.platform.interstitial;

/**
 * Stand-in: this network is not part of this project; the platform reports itself unavailable.
 */
public class ApplovinInterstitial extends UnavailableInterstitial {
}
