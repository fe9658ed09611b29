/*
 * Video ad callbacks: the base lifecycle events plus play start with a time value, finish and
 * click.
 */
package com.zalrelor.youlansdk.listeners;

public interface AdVideoListener extends AdBaseListener {

    void onPlayStarted(int time);

    void finished();

    void onClick();
}
