/*
 * Provides an MD5 hex helper built on EncryptUtil.digestToHex.
 */
package com.valretix.common.utils;

/**
 * General helpers.
 */
public class Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text, used as a file name for a url.
     */
    public static String md5(String text) {
        // The result is always 32 hex characters; null hashes the same as "".
        return EncryptUtil.digestToHex("MD5", text);
    }
}
