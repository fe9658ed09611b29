/*
 * Common callbacks extended by the banner, full-screen, Itst, video and rewarded listeners:
 * failure text, ready, browser closed, ad closed.
 */
package com.zalrelor.youlansdk.listeners;

public interface AdBaseListener {

    void failed(String errorMessage);

    void onAdReady();

    void browserClosed();

    void closed();
}
