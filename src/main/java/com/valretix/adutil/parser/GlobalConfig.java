/*
 * Decodes the global preconditions and keeps the raw JSON text for toString. The network type
 * defaults to 1 both when decode is skipped and when the key is missing, so preloading uses both
 * networks unless the server sends 0.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 聚合配置中的全局前置条件（"globalConfig"）
 */
public class GlobalConfig {

    /**
     * 预加载允许的网络: 0 仅wifi, 其他 wifi与移动网络（默认双网）
     */
    private int supportNetworkType = 1;

    private String json = "";

    public void decode(JSONObject jo) {
        if (jo == null) {
            return;
        }
        json = jo.toString();
        supportNetworkType = jo.optInt("supportNetworkType", 1);
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    /**
     * The JSON this config was decoded from, as stored for later reads.
     */
    @Override
    public String toString() {
        return json;
    }
}
