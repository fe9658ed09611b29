package com.valretix.platform.nativead;

/**
 * Stand-in: this network is not part of this project; the platform reports itself unavailable.
 */
public class OppoNative extends UnavailableNative {
}
