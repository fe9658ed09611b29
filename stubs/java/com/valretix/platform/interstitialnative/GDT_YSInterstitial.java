package com.valretix.platform.interstitialnative;

import com.valretix.platform.interstitial.UnavailableInterstitial;

/**
 * Stand-in: this network is not part of this project; the platform reports itself unavailable.
 */
public class GDT_YSInterstitial extends UnavailableInterstitial {
}
