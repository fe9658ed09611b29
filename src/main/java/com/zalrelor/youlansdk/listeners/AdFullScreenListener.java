/*
 * Full-screen ad callbacks: the base lifecycle events plus a click notification.
 */
package com.zalrelor.youlansdk.listeners;

public interface AdFullScreenListener extends AdBaseListener {

    void onClick();

}
