/*
 * Plain public-field holder for one third-party native ad; every field starts as "", and
 * NativeAdBeanPro.exchange copies them all.
 */
package com.valretix.adutil.parser;

/**
 * 第三方平台返回的原生广告素材
 */
public class NativeAdBean {
    public String platformName = "";
    public String ourBlockId = "";
    public String iconUrl = "";
    public String imageUrl = "";
    public String title = "";
    public String desc = "";
    public String clickUrl = "";
    public String adId = "";
}
