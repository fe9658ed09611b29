/*
 * Replay and close actions for an ad WebView, plus calls to hide each of those controls.
 */
package com.zalrelor.youlansdk.listeners;

/**
 * 广告WebView监听器
 */
public interface AdWebViewListener {

    void replay();

    void close();

    void hideReplay();

    void hideClose();

}
