/*
 * Mutable static settings read across the SDK, exposed as plain public fields with no
 * synchronization; the folder paths stay empty until ValretixAds.init runs.
 */
package com.valretix;

/**
 * SDK settings.
 */
public class ValretixAdsConfig {

    /**
     * Base address of the ad server, ending in "/". A setting: runs and tests point it at their
     * server.
     */
    public static String CONFIG_HOST = "http://127.0.0.1:8080/";

    /**
     * Set when the server's config answer carries devMode "YES"; turns on the acceptance trail.
     */
    public static boolean DEV_MODE = false;

    /**
     * Folders (ending in "/") for downloaded ad files; ValretixAds.init sets and creates them.
     */
    public static String AD_VIDEO_ROOT_PATH = "";
    /**
     * Each folder path ends in a separator, so file names are appended directly.
     */
    public static String AD_HTML_ROOT_PATH = "";
    public static String AD_SPLASH_ROOT_PATH = "";
    public static String AD_NATIVE_ROOT_PATH = "";

    /**
     * Whether the Lenovo ad SDK has been initialised in this process.
     */
    public static boolean lenovoStatus = false;
}
