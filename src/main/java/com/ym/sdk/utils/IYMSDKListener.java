/*
 * Single callback for a numeric result code and its message text.
 */
package com.ym.sdk.utils;

/**
 * Receives the result codes that plugins report through YMSDK.onResult.
 */
public interface IYMSDKListener {

    void onResult(int code, String msg);
}
