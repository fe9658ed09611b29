/*
 * Interstitial config under the "interstitial" limit prefix, replaced wholesale on each update,
 * with readiness read from InterstitialFactory's adapter for each block.
 */
package com.valretix.config;

import com.valretix.factory.InterstitialFactory;
import com.valretix.platform.interstitial.BasePlatform;

/**
 * 插屏配置管理: a platform is ready for a block when its adapter for that block has loaded (status 2).
 */
public class InterstitialConfigManager extends BaseConfigManager {

    InterstitialConfigManager() {
        super("interstitial", false);
    }

    @Override
    protected boolean isPlatformReady(String ourBlockId, String thirdPartyName) {
        BasePlatform platform = InterstitialFactory.getPlatform(ourBlockId, thirdPartyName);
        // A block with no adapter for the platform counts as not ready.
        return platform != null && platform.getStatusCode(ourBlockId) == 2;
    }
}
