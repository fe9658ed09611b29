/*
 * Single shared store of pay-point lookups, kept as four string maps keyed by index strings such
 * as "1". PluginFactory.getPayParams fills it from lcpay.xml. Each getter returns the mapped
 * value, or null for an unknown key.
 */
package com.ym.sdk.plugins;

import java.util.HashMap;
import java.util.Map;

public class PayParams {

    private Map<String, String> productName = new HashMap<String, String>();
    private Map<String, String> LCAndGameUniCode = new HashMap<String, String>();
    private Map<String, String> LCCode = new HashMap<String, String>();
    private Map<String, String> comandappName = new HashMap<String, String>();

    private static PayParams instance;

    private PayParams() {

    }

    /**
     * Created on the first call and shared; PluginFactory.getPayParams fills and returns this same
     * instance.
     */
    public static PayParams getInstance() {
        if (instance == null) {
            instance = new PayParams();
        }

        return instance;

    }

    // 商品名称集合
    public void setProductName(Map<String, String> maplist) {
        // Stores the caller's map itself rather than a copy, so later changes the caller makes to
        // that map show through the getters; the other setters do the same.
        productName = maplist;
    }

    public String getProductName(String index) {
        // A missing key and a key mapped to null both give null; the other getters follow the same
        // pattern.
        if (productName.containsKey(index)) {
            return productName.get(index);
        }
        return null;
    }

    // 计费点与游戏计费码映射
    public void setLCAndGameUniCode(Map<String, String> maplist) {
        LCAndGameUniCode = maplist;
    }

    public String getLCAndGameUniCode(String index) {
        if (LCAndGameUniCode.containsKey(index)) {
            return LCAndGameUniCode.get(index);
        }
        return null;
    }

    // 计费码
    public void setLCCode(Map<String, String> maplist) {
        LCCode = maplist;
    }

    public String getLCCode(String index) {
        if (LCCode.containsKey(index)) {
            return LCCode.get(index);
        }
        return null;
    }

    public void setcomandappNameinSDK_LC(Map<String, String> maplist) {
        comandappName = maplist;
    }

    public String getcomandappNameinSDK_LC(String index) {
        if (comandappName.containsKey(index)) {
            return comandappName.get(index);
        }
        return null;
    }
}
