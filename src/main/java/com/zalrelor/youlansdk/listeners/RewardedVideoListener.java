/*
 * Rewarded video callbacks: the base lifecycle events plus play start with a reward flag, finish
 * and a successful-view signal.
 */
package com.zalrelor.youlansdk.listeners;

public interface RewardedVideoListener extends AdBaseListener {

    void onPlayStarted(int time ,boolean isRewardVideo);

    void finished();

    void wasSuccessfulView();
}
