package com.valretix.platform.video;

/**
 * Stand-in: this network is not part of this project; the platform reports itself unavailable.
 */
public class KingsoftVideo extends UnavailableVideo {
}
