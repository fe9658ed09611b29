/*
 * Two ways to receive platform settings: fourteen integers in a fixed order, or one JSON object.
 */
package com.ym.sdk.utils;

import org.json.JSONObject;

/**
 * Receives the platform settings that plugins report through YMSDK.
 */
public interface IPlatformSettingListener {

    void setparams(int isView, int dropA, int dropB, int dropC, int isGoumai, int isjidi, int isnothei,
                   int doCancel, int useract, int autoFee, int hsms, int umeng, int showKefu, int cardtype);

    void setparams(JSONObject json);
}
