/*
 * Video config replaced on each update. Readiness ignores the block id and asks VideoFactory's
 * cache by platform name, so a ready platform counts as ready for every block.
 */
package com.valretix.config;

import com.valretix.factory.VideoFactory;

/**
 * 视频配置管理: a video platform serves every block, so it is ready when VideoFactory holds its ad.
 */
public class VideoConfigManager extends BaseConfigManager {

    VideoConfigManager() {
        super("video", false);
    }

    @Override
    protected boolean isPlatformReady(String ourBlockId, String thirdPartyName) {
        return VideoFactory.getInstance().getCacheReady(thirdPartyName);
    }
}
