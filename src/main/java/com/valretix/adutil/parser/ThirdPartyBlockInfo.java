/*
 * Decodes one slot's third-party setup into two lists: prioritised configs kept in array order,
 * and normal configs that carry a weight. Each array item becomes one config object even when the
 * item is not a JSON object, because the nested decode returns early and keeps its defaults, so
 * list indexes match the JSON arrays. A missing array leaves its list empty. decode appends
 * without clearing, so the lists hold the entries of every call made on the same instance.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告位的第三方投放配置（"thirdBlockList" 数组的一项）: 优先投放按顺序, 普通投放按权重
 */
public class ThirdPartyBlockInfo {

    private String ourBlockId = "";
    private List<PrioritBlockConfig> prioritConfig = new ArrayList<>();
    private List<BlockConfig> blockConfig = new ArrayList<>();

    public void decode(JSONObject jo) {
        if (jo == null) {
            return;
        }
        ourBlockId = jo.optString("ourBlockId");
        JSONArray priorit = jo.optJSONArray("prioritConfig");
        // Example: the array [{...}, 5] yields two PrioritBlockConfig entries, and the second has
        // an empty name and block id and showLimit 0.
        for (int i = 0; priorit != null && i < priorit.length(); i++) {
            PrioritBlockConfig config = new PrioritBlockConfig();
            config.decode(priorit.optJSONObject(i));
            prioritConfig.add(config);
        }
        JSONArray normal = jo.optJSONArray("blockConfig");
        for (int i = 0; normal != null && i < normal.length(); i++) {
            BlockConfig config = new BlockConfig();
            config.decode(normal.optJSONObject(i));
            blockConfig.add(config);
        }
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    /**
     * Live list in array order; an empty list means the slot has no prioritised platform.
     */
    public List<PrioritBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    public List<BlockConfig> getBlockConfig() {
        return blockConfig;
    }

    /**
     * 优先投放配置
     */
    public static class PrioritBlockConfig {
        private String thirdPartyName = "";
        private String thirdPartyBlockId = "";
        /**
         * 该平台优先投放的每日展示上限, 0 为不限
         */
        private int showLimit;

        public void decode(JSONObject jo) {
            if (jo == null) {
                return;
            }
            thirdPartyName = jo.optString("thirdPartyName");
            thirdPartyBlockId = jo.optString("thirdPartyBlockId");
            showLimit = jo.optInt("showLimit");
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getShowLimit() {
            return showLimit;
        }
    }

    /**
     * 普通投放配置
     */
    public static class BlockConfig {
        private String thirdPartyName = "";
        private String thirdBlockId = "";
        /**
         * 展示时按权重选择, 0 不投放
         */
        private int weight;
        /**
         * 该平台普通投放的每日展示上限, 0 为不限
         */
        private int showLimit;

        public void decode(JSONObject jo) {
            if (jo == null) {
                return;
            }
            thirdPartyName = jo.optString("thirdPartyName");
            thirdBlockId = jo.optString("thirdBlockId");
            // A missing or non-numeric weight reads as 0, the value that excludes the platform
            // from selection.
            weight = jo.optInt("weight");
            showLimit = jo.optInt("showLimit");
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public int getWeight() {
            return weight;
        }

        public int getShowLimit() {
            return showLimit;
        }
    }
}
