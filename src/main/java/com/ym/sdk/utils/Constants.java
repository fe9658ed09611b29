package com.ym.sdk.utils;

/**
 * Shared flags of the YM SDK.
 */
public class Constants {

    /**
     * True while a new purchase may start. UnityPlayerActivity.Pay clears it and sets it again
     * after 2 s or on a pay result.
     */
    public static boolean payover = true;
}
