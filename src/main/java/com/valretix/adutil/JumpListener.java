/*
 * Callback run after the in-window ad page is closed.
 */
package com.valretix.adutil;

public interface JumpListener {
    /**
     * 关闭广告webview时回调
     */
    void onBrowserClose();
}
