/*
 * Builds an ADX report from a parsed ad and posts it through ReportHelper. The two-argument report
 * calls the three-argument form with a null block id. That form copies bid, DSP, price and
 * creative fields into a ReportHelper.Builder, adds the used time for event "16" and the ready
 * platforms for event "05", then passes the builder to addExtraInfo. addExtraInfo finds the config
 * manager for the ad type in AdConfigAnalysis and copies its user type and config id when both
 * manager and server info exist. Ad types other than 2, 1, 5 and 4 are posted without these
 * extras.
 */
package com.valretix.adutil.network;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.config.NativeConfigManager;
import com.valretix.config.SplashConfigManager;
import com.valretix.config.VideoConfigManager;

/**
 * ADX上报Helper
 */
public class AdxReportHelper {

    /**
     * 上报
     *
     * @param adInfo 广告数据
     * @param eventType 事件类型
     */
    public static void report(AdData.AdInfo adInfo, String eventType) {
        // The block id stays null, so the interstitial and native lookups below that read the
        // builder's block id receive null.
        report(adInfo, null, eventType);
    }

    /**
     * 上报
     *
     * @param adInfo 广告数据
     * @param ourBlockId 策略id
     * @param eventType 事件类型
     */
    public static void report(AdData.AdInfo adInfo, String ourBlockId, String eventType) {
        // SSP type is always 1 here. The ad and its basic info are read without null checks, so
        // both must be present.
        ReportHelper.Builder reportInfoBuilder = new ReportHelper.Builder()
                .setSspType(1)
                .setAdType(adInfo.getpAdType())
                .setBidId(adInfo.getpBidId())
                .setDspId(adInfo.getpDspId())
                .setOutBidId(adInfo.getpOutBidId())
                .setAdId(adInfo.getBasicInfo().getAdId())
                .setEventType(eventType)
                .setBlockId(ourBlockId)
                .setPrice(adInfo.getBasicInfo().getPrice())
                .setCurrency(adInfo.getBasicInfo().getCurrency())
                .setOriginalityId(adInfo.getBasicInfo().getOriginalityId())
                .setChargeType(adInfo.getBasicInfo().getChargeType());
        // 事件"16"附带耗时
        if ("16".equals(eventType)) {
            reportInfoBuilder.setUserTime(adInfo.getpUsedTime());
        }
        // 事件"05"附带已就绪的平台
        if ("05".equals(eventType)) {
            // 2: 插屏, 1: 视频, 5: 原生
            if (2 == adInfo.getpAdType()) {
                // For interstitials, the ready platforms are fetched for the builder's block id.
                // The video branch takes no key.
                InterstitialConfigManager configMgr = (InterstitialConfigManager) AdConfigAnalysis.getInstance()
                        .getConfigProcessor(2);
                // With no registered manager, the event value is left unset and the report is
                // still posted.
                if (null != configMgr) {
                    reportInfoBuilder.setEventValue(configMgr.getReadyPlatforms(reportInfoBuilder.getBlockId()));
                }
            } else if (1 == adInfo.getpAdType()) {
                VideoConfigManager configMgr = (VideoConfigManager) AdConfigAnalysis.getInstance()
                        .getConfigProcessor(1);
                if (null != configMgr) {
                    reportInfoBuilder.setEventValue(configMgr.getReadyPlatforms());
                }
            } else if (5 == adInfo.getpAdType()) {
                // Native config is looked up by block id rather than by the ad type number used in
                // the other branches.
                NativeConfigManager configMgr = (NativeConfigManager) AdConfigAnalysis.getInstance()
                        .getConfigProcessor(reportInfoBuilder.getBlockId());
                if (null != configMgr) {
                    reportInfoBuilder.setEventValue(configMgr.getReadyPlatforms());
                }
            }
        }
        // The extras are added after the event fields are set, and the same builder instance is
        // then posted.
        ReportHelper.getInstance().postReport(addExtraInfo(adInfo.getpAdType(), reportInfoBuilder));
    }

    /**
     * 补充上报数据
     *
     * @param adType 广告类型
     * @param reportInfoBuilder 上报数据Builder
     * @return 补充后的上报数据Builder
     */
    public synchronized static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder reportInfoBuilder) {
        // 2: 插屏, 1: 视频, 5: 原生, 4: 开屏
        if (2 == adType) {
            // Every branch follows one pattern. It fetches the manager for the type and copies
            // user type and config id only when the manager and its server info are both non-null.
            // Otherwise those builder fields are left untouched.
            InterstitialConfigManager configMgr = (InterstitialConfigManager) AdConfigAnalysis.getInstance()
                    .getConfigProcessor(2);
            if (null != configMgr) {
                ServerInfo serverInfo = configMgr.getServerInfo();
                if (null != serverInfo) {
                    reportInfoBuilder.setUserType(serverInfo.getUserType());
                    reportInfoBuilder.setConfigId(serverInfo.getConfigId());
                }
            }
        } else if (1 == adType) {
            VideoConfigManager configMgr = (VideoConfigManager) AdConfigAnalysis.getInstance()
                    .getConfigProcessor(1);
            if (null != configMgr) {
                ServerInfo serverInfo = configMgr.getServerInfo();
                if (null != serverInfo) {
                    reportInfoBuilder.setUserType(serverInfo.getUserType());
                    reportInfoBuilder.setConfigId(serverInfo.getConfigId());
                }
            }
        } else if (5 == adType) {
            // This relies on setBlockId having been called on the builder before addExtraInfo.
            // Otherwise the lookup key is whatever the builder holds.
            NativeConfigManager configMgr = (NativeConfigManager) AdConfigAnalysis.getInstance()
                    .getConfigProcessor(reportInfoBuilder.getBlockId());
            if (null != configMgr) {
                ServerInfo serverInfo = configMgr.getServerInfo();
                if (null != serverInfo) {
                    reportInfoBuilder.setUserType(serverInfo.getUserType());
                    reportInfoBuilder.setConfigId(serverInfo.getConfigId());
                }
            }
        } else if (4 == adType) {
            SplashConfigManager configMgr = (SplashConfigManager) AdConfigAnalysis.getInstance()
                    .getConfigProcessor(4);
            if (null != configMgr) {
                ServerInfo serverInfo = configMgr.getServerInfo();
                if (null != serverInfo) {
                    reportInfoBuilder.setUserType(serverInfo.getUserType());
                    reportInfoBuilder.setConfigId(serverInfo.getConfigId());
                }
            }
        }
        // The passed-in builder is changed in place and returned. For an unmatched ad type it
        // comes back unchanged.
        return reportInfoBuilder;
    }

}
