/*
 * One callback for each sync, carrying the block it was for.
 */
package com.valretix.listener;

/**
 * 配置同步结束监听器, 在主线程回调（成功或失败后都会回调, 失败时配置管理器保留已有配置）
 */
public interface AdConfigRequestListener {
    void onFinished(String ourBlockId);
}
