/*
 * Stand-in for the Lmjoy video SDK: playback callbacks.
 */
package com.md.listener;

public interface OnPlayListenner {
    void onPlayFinish();

    void onPlayFail(String msg);

    void onDownloadAction();

    void onVideoDetailClose();
}
