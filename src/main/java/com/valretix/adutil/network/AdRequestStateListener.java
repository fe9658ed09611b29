package com.valretix.adutil.network;

import java.util.Map;

/**
 * 广告请求监听器
 */
public interface AdRequestStateListener {
    /**
     * 广告请求
     *
     * @param adType 广告类型
     * @param resultData 返回数据
     */
    void onRequestSuccess(int adType, Map<String, Object> resultData);

    /**
     * 请求失败
     *
     * @param adType 广告类型
     * @param errorCode 错误码
     */
    void onRequestFailed(int adType, int errorCode);

    /**
     * 请求开始
     */
    void onRequestStart();
}
