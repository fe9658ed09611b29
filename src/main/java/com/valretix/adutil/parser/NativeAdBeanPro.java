/*
 * Mirrors NativeAdBean field for field. exchange copies each reference across, and clone makes a
 * shallow copy through Object.clone, which works because the class implements Cloneable.
 */
package com.valretix.adutil.parser;

/**
 * 交给业务方的原生广告数据, 由缓存中的 NativeAdBean 转换而来, 每次取用返回副本
 */
public class NativeAdBeanPro implements Cloneable {
    public String platformName = "";
    public String ourBlockId = "";
    public String iconUrl = "";
    public String imageUrl = "";
    public String title = "";
    public String desc = "";
    public String clickUrl = "";
    public String adId = "";

    public void exchange(NativeAdBean bean) {
        platformName = bean.platformName;
        ourBlockId = bean.ourBlockId;
        iconUrl = bean.iconUrl;
        imageUrl = bean.imageUrl;
        title = bean.title;
        desc = bean.desc;
        clickUrl = bean.clickUrl;
        adId = bean.adId;
    }

    /**
     * The checked exception cannot arise here because Cloneable is implemented, but callers still
     * have to catch it.
     */
    @Override
    public NativeAdBeanPro clone() throws CloneNotSupportedException {
        return (NativeAdBeanPro) super.clone();
    }
}
