/*
 * Decodes the user type and config id from the server info object; a null object or missing keys
 * leave 0 and "".
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 服务端下发的用户类型与配置id（"serverInfo"），随上报回传
 */
public class ServerInfo {

    private int userType;
    private String configId = "";

    public void decode(JSONObject jo) {
        if (jo == null) {
            return;
        }
        userType = jo.optInt("userType");
        configId = jo.optString("configId");
    }

    public int getUserType() {
        return userType;
    }

    public String getConfigId() {
        return configId;
    }
}
