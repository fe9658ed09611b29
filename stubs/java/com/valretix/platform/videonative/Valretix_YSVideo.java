package com.valretix.platform.videonative;

import com.valretix.platform.video.UnavailableVideo;

/**
 * Stand-in: this network is not part of this project; the platform reports itself unavailable.
 */
public class Valretix_YSVideo extends UnavailableVideo {
}
