package com.valretix.platform.splash;

/**
 * Stand-in: this network is not part of this project; the platform reports itself unavailable.
 */
public class AdviewSplash extends UnavailableSplash {
}
