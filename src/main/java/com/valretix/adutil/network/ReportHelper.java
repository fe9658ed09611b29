/*
 * Turns a Builder's fields into one JSON body and posts it to CONFIG_HOST plus the report path.
 * The typed methods stamp an ad type onto the builder (1 video, 2 interstitial, 4 splash, 5
 * native) and pass it through addExtraInfo; postReport on its own skips both steps. Builders are
 * filled by chained setters and carry only the fields set to non-null values.
 */
package com.valretix.adutil.network;

import android.content.Context;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.UDIDUtil;
import com.valretix.properties.ClientProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event reports (request, ready, show, click, close ...) of every ad type to the ad server. A
 * report carries each field set on its Builder, the config's user type and config id
 * (AdxReportHelper.addExtraInfo), the appkey, the user id and the server-corrected time.
 */
public class ReportHelper {

    private static final String REPORT_PATH = "adx/v2/report";
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final ReportHelper sInstance = new ReportHelper();

    public static ReportHelper getInstance() {
        return sInstance;
    }

    public void reportVideo(Builder builder) {
        report(1, builder);
    }

    public void reportInterstitial(Builder builder) {
        report(2, builder);
    }

    public void reportSplash(Builder builder) {
        report(4, builder);
    }

    public void reportNative(Builder builder) {
        report(5, builder);
    }

    private void report(int adType, Builder builder) {
        // Mutates the caller's builder, so reusing a builder for another ad type overwrites its
        // adType.
        builder.setAdType(adType);
        postReport(AdxReportHelper.addExtraInfo(adType, builder));
    }

    /**
     * Posts the builder's fields as they are, without adding the config's extra info.
     */
    public void postReport(Builder builder) {
        // The JSONObject is built from the builder's map here; the fields added below go only into
        // the JSON and never back into the builder.
        JSONObject entity = new JSONObject(builder.mFields);
        try {
            entity.put("appKey", ClientProperties.getAppKey());
            Context context = ClientProperties.getApplicationContext();
            if (context != null) {
                entity.put("udid", UDIDUtil.getUdid(context));
            }
            // The drift is added to the local clock: local 1000 with a drift of 250 sends 1250,
            // and a drift of 0 sends the local time unchanged.
            entity.put("time", System.currentTimeMillis() + ClientProperties.sDraftTime);
        } catch (JSONException e) {
            // A JSONException only drops the fields not yet added; the report is still posted with
            // the rest.
            e.printStackTrace();
        }
        HttpHelper.getInstance().postReport(ValretixAdsConfig.CONFIG_HOST + REPORT_PATH, entity.toString());
    }

    /**
     * The fields of one report; a field set to null is left out.
     */
    public static class Builder {

        private final Map<String, Object> mFields = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            // Setting null removes an earlier value, so setBlockId(null) after setBlockId(x)
            // leaves no blockId in the report.
            if (value == null) {
                mFields.remove(key);
            } else {
                mFields.put(key, value);
            }
            return this;
        }

        public String getBlockId() {
            // blockId is only ever put by setBlockId, so the value is a String, or null when
            // absent.
            return (String) mFields.get("blockId");
        }

        public Builder setEventType(String eventType) {
            return put("eventType", eventType);
        }

        public Builder setEventValue(String eventValue) {
            return put("eventValue", eventValue);
        }

        public Builder setBlockId(String blockId) {
            return put("blockId", blockId);
        }

        public Builder setAdType(int adType) {
            // Int and long setters box their value, so once set these fields can never be null and
            // are always sent.
            return put("adType", adType);
        }

        public Builder setSspType(int sspType) {
            return put("sspType", sspType);
        }

        public Builder setDspId(String dspId) {
            return put("dspId", dspId);
        }

        public Builder setDspVersion(String dspVersion) {
            return put("dspVersion", dspVersion);
        }

        public Builder setBidId(String bidId) {
            return put("bidId", bidId);
        }

        public Builder setOutBidId(String outBidId) {
            return put("outBidId", outBidId);
        }

        public Builder setAdId(String adId) {
            return put("adId", adId);
        }

        public Builder setPrice(String price) {
            return put("price", price);
        }

        public Builder setCurrency(String currency) {
            return put("currency", currency);
        }

        public Builder setOriginalityId(String originalityId) {
            return put("originalityId", originalityId);
        }

        public Builder setChargeType(int chargeType) {
            return put("chargeType", chargeType);
        }

        public Builder setUserTime(long userTime) {
            return put("userTime", userTime);
        }

        public Builder setUserType(int userType) {
            return put("userType", userType);
        }

        public Builder setConfigId(String configId) {
            return put("configId", configId);
        }
    }
}
