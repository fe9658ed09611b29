/*
 * Holds the plugin's ad ids as interface constants. Each is read once from YMSDK metadata when the
 * interface is first initialised, so later metadata changes are not seen, and YMSDK must have
 * metadata by then.
 */
package com.ym.sdk.m4399ad;

import com.ym.sdk.YMSDK;

public interface AppConfig {

    String TAG = "edlog_4399ad";

    public final String appkey = YMSDK.getInstance().getMetaData().getString("m4399ad_appkey");
    public final String spread_value = YMSDK.getInstance().getMetaData().getString("m4399ad_spread_id");
    public final String interstial_value = YMSDK.getInstance().getMetaData().getString("m4399ad_interstialad_id");
    public final String interstial2_value = YMSDK.getInstance().getMetaData().getString("m4399ad_interstialad2_id");
    public final String video_value = YMSDK.getInstance().getMetaData().getString("m4399ad_video_id");


}
