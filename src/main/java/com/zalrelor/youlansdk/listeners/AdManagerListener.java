/*
 * Signals init success or failure, with no data passed in either case.
 */
package com.zalrelor.youlansdk.listeners;

public interface AdManagerListener {

    void initSuccess();

    void initFailed();

}
