/*
 * Decodes the DSP answer object into a bid id and a list of AdInfo entries. The shared fields
 * adType, dspId, outBidId and usedTime are read from the answer object itself, not from each ad
 * entry. They are copied, together with bidId, into every AdInfo, and then each entry's BasicInfo
 * and ExtraInfo decode their own sub-objects. Every nested decode returns early on a null object,
 * so missing parts keep their "" or 0 defaults. decode appends to the list and never clears it.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * DSP 应答（"data"）: 一次竞价的公共字段与广告列表。公共字段复制到每条 AdInfo, 以便单条广告独立上报。
 */
public class AdData {

    /**
     * optString gives "" for a missing key, so bidId is never null after decode.
     */
    private String bidId = "";
    private List<AdInfo> adInfos = new ArrayList<>();

    public void decode(JSONObject jo) {
        if (jo == null) {
            return;
        }
        bidId = jo.optString("bidId");
        JSONArray array = jo.optJSONArray("adInfos");
        // A missing or non-array "adInfos" leaves array null and skips the loop, so decode falls
        // through to the placeholder entry below.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            AdInfo info = null;
            // A non-object entry stays null in the list, like a missing ad.
            if (item != null) {
                info = new AdInfo();
                // These are read from jo, the whole answer, so every ad of one bid carries the
                // same values; for example, two entries both get the answer's single dspId.
                info.pAdType = jo.optInt("adType");
                info.pBidId = bidId;
                info.pDspId = jo.optString("dspId");
                info.pOutBidId = jo.optString("outBidId");
                info.pUsedTime = jo.optLong("usedTime");
                // optJSONObject yields null for a missing key, and the nested decode then keeps
                // its defaults.
                info.basicInfo.decode(item.optJSONObject("basicInfo"));
                info.extraInfo.decode(item.optJSONObject("extraInfo"));
            }
            adInfos.add(info);
        }
        // An answer without ads holds one null entry, so get(0) reads as "no ad".
        if (adInfos.isEmpty()) {
            adInfos.add(null);
        }
    }

    public String getBidId() {
        return bidId;
    }

    /**
     * Returns the live list, not a copy. After decoding a non-null object it holds at least one
     * element, and that element may be null.
     */
    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    /**
     * 单条广告
     */
    public static class AdInfo implements Serializable {
        private int pAdType;
        private String pBidId = "";
        private String pDspId = "";
        private String pOutBidId = "";
        private long pUsedTime;
        private BasicInfo basicInfo = new BasicInfo();
        private ExtraInfo extraInfo = new ExtraInfo();

        public int getpAdType() {
            return pAdType;
        }

        public String getpBidId() {
            return pBidId;
        }

        public String getpDspId() {
            return pDspId;
        }

        public String getpOutBidId() {
            return pOutBidId;
        }

        public long getpUsedTime() {
            return pUsedTime;
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }
    }

    /**
     * 广告基本信息: 计费与跳转
     */
    public static class BasicInfo implements Serializable {
        private String adId = "";
        /**
         * 跳转方式, 由 JumpHelper 解释
         */
        private int jumpType;
        private String targetUrl = "";
        private String deepLink = "";
        private String packageName = "";
        /**
         * The price is kept as the text the server sent; it is not parsed here.
         */
        private String price = "";
        private String currency = "";
        private String originalityId = "";
        private int chargeType;

        /**
         * Called from AdData.decode with the entry's "basicInfo" object. optInt gives 0 for
         * numeric fields that are missing or not numbers.
         */
        void decode(JSONObject jo) {
            if (jo == null) {
                return;
            }
            adId = jo.optString("adId");
            jumpType = jo.optInt("jumpType");
            targetUrl = jo.optString("targetUrl");
            deepLink = jo.optString("deepLink");
            packageName = jo.optString("packageName");
            price = jo.optString("price");
            currency = jo.optString("currency");
            originalityId = jo.optString("originalityId");
            chargeType = jo.optInt("chargeType");
        }

        public String getAdId() {
            return adId;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public String getOriginalityId() {
            return originalityId;
        }

        public int getChargeType() {
            return chargeType;
        }
    }

    /**
     * 素材信息: 视频与结束页
     */
    public static class ExtraInfo implements Serializable {
        private String videoUrl = "";
        private String htmlUrl = "";

        /**
         * Missing keys give "". AdxVideoActivity reads an empty htmlUrl as no end card, and
         * CacheManager.startDownload fails on an empty videoUrl.
         */
        void decode(JSONObject jo) {
            if (jo == null) {
                return;
            }
            videoUrl = jo.optString("videoUrl");
            htmlUrl = jo.optString("htmlUrl");
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }
    }
}
