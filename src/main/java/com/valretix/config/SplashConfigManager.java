/*
 * Splash config replaced on each update. With readiness always false, getReadyPlatforms is always
 * empty and the not-ready lists hold every qualifying placement.
 */
package com.valretix.config;

/**
 * 开屏配置管理: holds the splash config; a splash platform loads and shows in one go, so none
 * counts as ready ahead of time.
 */
public class SplashConfigManager extends BaseConfigManager {

    SplashConfigManager() {
        super("splash", false);
    }

    @Override
    protected boolean isPlatformReady(String ourBlockId, String thirdPartyName) {
        return false;
    }
}
