/*
 * Contract for pay plugins. YMPay calls pay only on the first entry of its list.
 */
package com.ym.sdk.utils;

/**
 * A pay plugin (type 2 in plugin_config.xml), built with an (Activity) constructor.
 */
public interface IPay {

    /**
     * Starts a purchase of the product with this index ("1", "2", ... as in lcpay.xml).
     */
    void pay(String index);

    boolean isSupportMethod(String methodName);
}
