package com.valretix.adutil;

/**
 * 异常状态码
 */
public class ErrorCode {
    /**
     * 获取广告配置失败<br>
     * {@value}
     */
    public static final int REQUEST_CONFIG_FAILED = 101;

    /**
     * 数据库错误
     * {@value}
     */
    public static final int DATABASE_ERRROR = 102;

    /**
     * activity异常
     */
    public static final int ACTIVITY_ERROR = 103;

    /**
     * 图片下载异常
     */
    public static final int IMAGE_DOWNLOAD_FAILED = 104;

    /**
     * 网络异常
     */
    public static final int NETWORK_ERROR = 105;

    /**
     * 展示异常
     */
    public static final int SHOW_ERROR = 106;

    /**
     * 图片id错误
     */
    public static final int IMAGE_NAME_ERROR = 107;

    /**
     * 广告位id错误
     */
    public static final int BLOCKID_ERROR = 108;

    /**
     * appkey错误
     */
    public static final int APPKEY_ERROR = 109;

    /**
     * 外部存储异常
     */
    public static final int EXTERNAL_STORE_ERROR = 110;

    /**
     * 写外部存储权限异常
     */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 111;

    /**
     * 广告被安装
     */
    public static final int AD_INSTALLED = 112;

    /**
     * 图片资源url异常
     */
    public static final int IMAGE_URL_ERROR = 113;

    /**
     * 广告请求配置列表异常
     */
    public static final int AD_CONFIG_LIST_ERROR = 114;

    /**
     * 请求开屏广告异常
     */
    public static final int REQUEST_SPLASH_CONFIG_FAILED = 115;

    /**
     * 请求原生广告配置失败<br>
     * {@value}
     */
    public static final int REQUEST_NATIVE_CONFIG_FAILED = 116;

    /**
     * 广告配置数据异常<br>
     * {@value}
     */
    public static final int CONFIG_DATA_ERROR = 117;

    /**
     * 广告配置异常<br>
     * {@value}
     */
    public static final int CONFIG_LIST_ERROR = 118;

    /**
     * 全局开关异常<br>
     * {@value}
     */
    public static final int GLOBAL_CONFIG_ERROR = 119;

    /**
     * 广告类型异常<br>
     * {@value}
     */
    public static final int CONFIG_TYPE_ERROR = 120;

    /**
     * 第三方应用信息异常<br>
     * {@value}
     */
    public static final int THIRD_PARTY_APP_INFO_ERROR = 121;

    /**
     * 应用广告位异常<br>
     * {@value}
     */
    public static final int BLOCK_LIST_ERROR = 122;

    /**
     * 广告位信息异常<br>
     * {@value}
     */
    public static final int APP_BLOCK_INFO_ERROR = 123;

    /**
     * 广告信息异常<br>
     * {@value}
     */
    public static final int ADINFO_ERROR = 124;

}
