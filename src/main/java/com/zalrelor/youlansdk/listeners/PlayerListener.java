/*
 * Player lifecycle callbacks for prepared, started, touched and finished, with no data passed.
 */
package com.zalrelor.youlansdk.listeners;

public interface PlayerListener {

    void onPrepared();

    void onStarted();

    void onTouched();

    void onFinished();
}
