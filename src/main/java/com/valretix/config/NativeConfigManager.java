/*
 * Native config under the "native" limit prefix. Each block's config is merged into a single
 * manager, and the same sync's global config is also saved to prefs per block. A platform is ready
 * for a block only while NativeCacheManager holds an ad for that block and platform pair.
 */
package com.valretix.config;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.common.utils.PrefUtil;

import java.util.Map;

/**
 * 原生配置管理: one manager for every native block, each block's config merged in as it is synced.
 * A platform is ready for a block when NativeCacheManager holds its ad for that block.
 */
public class NativeConfigManager extends BaseConfigManager {

    NativeConfigManager() {
        super("native", true);
    }

    @Override
    synchronized void update(Map<String, Object> data, String[] blockIds) {
        super.update(data, blockIds);
        // ValretixNativeAd reads each block's global config back from prefs.
        GlobalConfig config = (GlobalConfig) data.get("globalConfig");
        // Every block in blockIds gets the same global config string. When the data has no
        // globalConfig or blockIds is null, nothing is written and earlier saved strings stay.
        for (int i = 0; config != null && blockIds != null && i < blockIds.length; i++) {
            PrefUtil.putString("native_global_config" + blockIds[i], config.toString());
        }
    }

    @Override
    protected boolean isPlatformReady(String ourBlockId, String thirdPartyName) {
        return NativeCacheManager.getInstance().getNativeCache(ourBlockId, thirdPartyName) != null;
    }
}
