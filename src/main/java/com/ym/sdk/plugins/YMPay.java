/*
 * Keeps one shared list of pay plugins, filled by init from PluginFactory type 2, and sends every
 * purchase to the list's first entry. getympayPluginlist hands out that same list, so a caller
 * that edits it changes which plugin pay uses.
 */
package com.ym.sdk.plugins;

import android.util.Log;

import com.ym.sdk.utils.IPay;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the game's purchases to the pay plugins (type 2): the first one takes each payment.
 */
public class YMPay {

    private static YMPay instance;
    /**
     * Starts empty, so a pay before init logs an error instead of failing on null.
     */
    private List<Object> plugins = new ArrayList<Object>();

    private YMPay() {
    }

    public static YMPay getInstance() {
        if (instance == null) {
            instance = new YMPay();
        }
        return instance;
    }

    /**
     * Builds the pay plugins through PluginFactory; called by YMSDK.init.
     */
    @SuppressWarnings("unchecked")
    public void init() {
        Object list = PluginFactory.getInstance().initPlugin(2);
        plugins = list != null ? (List<Object>) list : new ArrayList<Object>();
        Log.d("YMMID", "pay plugins: " + plugins);
    }

    /**
     * The pay plugins in plugin_config.xml order.
     */
    public List<Object> getympayPluginlist() {
        return plugins;
    }

    public void pay(String index) {
        // An empty list, as after init got null, drops the purchase once it is logged.
        if (plugins.isEmpty()) {
            Log.e("YMMID", "no pay plugin for index " + index);
            return;
        }
        Log.d("YMMID", "pay index " + index + " with " + plugins.get(0));
        ((IPay) plugins.get(0)).pay(index);
    }
}
