/*
 * Stand-in for the Uniplay SDK: landing-page click callback.
 */
package com.uniplay.adsdk.imp;

public interface OnVideoLPGListener {
    void onVideoLPGClickListener();
}
