/*
 * Decodes one allowed ad slot into its block id and daily show limit; a null object leaves "" and
 * 0, and 0 is the unlimited value.
 */
package com.valretix.adutil.parser;

import org.json.JSONObject;

/**
 * 应用内允许投放的广告位（"appBlockIdList" 数组的一项）
 */
public class AppBlockInfo {

    private String ourBlockId = "";

    /**
     * 每日展示上限, 0 为不限
     */
    private int showLimit;

    public void decode(JSONObject jo) {
        if (jo == null) {
            return;
        }
        ourBlockId = jo.optString("ourBlockId");
        showLimit = jo.optInt("showLimit");
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public int getShowLimit() {
        return showLimit;
    }
}
