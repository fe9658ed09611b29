package com.valretix.platform.splashnative;

import com.valretix.platform.splash.UnavailableSplash;

/**
 * Stand-in: this network is not part of this project; the platform reports itself unavailable.
 */
public class Oppo_YSSplash extends UnavailableSplash {
}
