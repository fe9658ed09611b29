package com.valretix.listener;

import com.valretix.adutil.parser.NativeAdBean;

/**
 * 原生广告素材（图标、大图）下载监听器，回调在主线程
 */
public interface NativeDownloadListener {
    /**
     * 素材全部下载完成
     */
    void onDownloadSucceeded(NativeAdBean nativeBean);

    /**
     * 任一素材下载失败
     */
    void onDownloadFailed(NativeAdBean nativeBean);
}
