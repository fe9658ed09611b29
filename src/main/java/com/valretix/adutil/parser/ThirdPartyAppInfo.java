/*
 * Decodes a third-party platform's name, app key and app secret from one array item; any missing
 * key gives "".
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 第三方平台的应用信息（"thirdPartyAppInfo" 数组的一项）
 */
public class ThirdPartyAppInfo {

    private String thirdPartyName = "";
    private String thirdPartyAppkey = "";
    private String thirdPartyAppsecret = "";

    public void decode(JSONObject jo) {
        if (jo == null) {
            return;
        }
        thirdPartyName = jo.optString("thirdPartyName");
        thirdPartyAppkey = jo.optString("thirdPartyAppkey");
        thirdPartyAppsecret = jo.optString("thirdPartyAppsecret");
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    /**
     * Prints the platform name and the app key, but leaves out the app secret.
     */
    @Override
    public String toString() {
        return "ThirdPartyAppInfo{" + thirdPartyName + ", appkey=" + thirdPartyAppkey + "}";
    }
}
