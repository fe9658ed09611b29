/*
 * Banner ad callbacks: the base lifecycle events plus click and refresh notifications.
 */
package com.zalrelor.youlansdk.listeners;

public interface AdBannerListener extends AdBaseListener {

    void onClick();

    void onRefresh();

}
