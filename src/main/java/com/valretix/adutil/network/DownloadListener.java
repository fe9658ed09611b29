package com.valretix.adutil.network;

/**
 * 下载监听器
 */
public interface DownloadListener {

    /**
     * 开始下载
     */
    void onDownloadStarted();

    /**
     * 下载进行
     *
     * @param ratio      下载比例
     * @param finishCode 文件大小
     */
    void onDownloadProcess(double ratio, long finishCode);

    /**
     * 下载完毕
     */
    void onDownloadCompleted();

    /**
     * 下载失败
     *
     * @param res 失败原因
     */
    void onDownloadFailed(String res);
}
