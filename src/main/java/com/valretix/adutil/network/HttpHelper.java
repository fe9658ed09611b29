/*
 * Sends the SDK's HTTP traffic through one HttpNetClient owned by a lazily created singleton: two
 * config fetches, event reports, tracking calls, a resumable file download and a server clock
 * check. Both getConfig overloads build the same JSON body (imp, app, device, user, extra) with
 * genEntity and getDeviceJSONObj, and sign each request with the AUTHORIZATION header from
 * buildHeader. Their callbacks cache the returned "data" object in PrefUtil under a key picked by
 * adType, then report to the AdRequestStateListener. The mediation overload turns the data into
 * typed objects with parseMediationConfig, while the dsp overload passes the raw JSON on. Device
 * brand, model and user agent are kept in instance fields after the first lookup, so later
 * requests reuse them.
 */
package com.valretix.adutil.network;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.ErrorCode;
import com.valretix.adutil.Exceptions;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.AdUtils;
import com.valretix.common.http.HttpNetClient;
import com.valretix.common.http.builder.Headers;
import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.Response;
import com.valretix.common.http.core.call.Callback;
import com.valretix.common.http.core.connection.Connection;
import com.valretix.common.http.core.io.JsonContent;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.DeviceUtil;
import com.valretix.common.utils.EncryptUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.SystemUtil;
import com.valretix.common.utils.UDIDUtil;
import com.valretix.properties.ClientProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Log tag shared by every request and callback in this class.
     */
    private static final String TAG = "ValretixAds_HttpHelper";
    /**
     * Sent twice with each config request: as "providerId" in the JSON body and as the first part
     * of the signed AUTHORIZATION value built in buildHeader.
     */
    private static final String PROVIDER_ID = "1";

    /**
     * PrefUtil keys under which the "data" object of a config response is cached, one per ad type.
     * The two native keys are prefixes: the first block id is appended, so block "b1" is stored
     * under NATIVE_DATA + "b1".
     */
    public final static String VIDEO_DATA = "video_data";
    public final static String SPLASH_DATA = "splash_data";
    public final static String INTERSTITIAL_DATA = "interstitial_data";
    public final static String NATIVE_DATA = "native_data";
    public final static String DSP_VIDEO_DATA = "dsp_video_data";
    public final static String DSP_SPLASH_DATA = "dsp_splash_data";
    public final static String DSP_INTERSTITIAL_DATA = "dsp_interstitial_data";
    public final static String DSP_NATIVE_DATA = "dsp_native_data";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object, so
     * other threads never see a half-constructed helper.
     */
    private static volatile HttpHelper sInstance;
    /**
     * Cleaned, lowercased Build.BRAND, filled on the first getDeviceJSONObj call and reused after
     * that.
     */
    private String brand;
    /**
     * Numeric brand code sent as "brand". It keeps its last value, starting at 0, for any brand
     * the switch in getDeviceJSONObj does not list.
     */
    private int brandInt = 0;
    private String model;
    /**
     * Starts empty and is filled only when getDeviceJSONObj runs on the main thread. Until then
     * the "ua" field is sent as an empty string.
     */
    private String userAgent = "";
    /**
     * Single client that carries every request made here, config, report, download and time check
     * alike.
     */
    private HttpNetClient mClient;



    /**
     * Private so getInstance is the only way to obtain the helper and its client.
     */
    private HttpHelper() {
        mClient = new HttpNetClient();
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both passed the first check from each creating a helper.
     */
    public static HttpHelper getInstance() {
        if (sInstance == null)
            synchronized (HttpHelper.class) {
                if (sInstance == null)
                    sInstance = new HttpHelper();
            }
        return sInstance;
    }

    /**
     * Fetches the mediation config for one ad type. After onRequestStart, each branch of the
     * callback calls the listener exactly once: onRequestSuccess with the parsed map, or
     * onRequestFailed with either an ErrorCode or an HTTP-style code.
     */
    public void getConfig(Context context, final int adType, String appkey, final String[] blockIds,
                          String channelId, String platformList,final AdRequestStateListener listener) {

        /**
         * 从服务器获取配置
         *
         */
        String url = ValretixAdsConfig.CONFIG_HOST + "adx/v2/intergration";

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("providerId", PROVIDER_ID);
        keyValues.put("adType", adType);

        // One {"blockId": ...} object per block id. A null or empty blockIds array still sends
        // "imp" as an empty array.
        JSONArray impJsonObj = new JSONArray();
        if (blockIds != null && blockIds.length > 0) {
            try {
                for (String blockId : blockIds) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("blockId", blockId);
                    impJsonObj.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject appJsonObj = new JSONObject();
        try {
            appJsonObj.put("appKey", appkey);
            appJsonObj.put("name", PackageUtil.getAppName(context));
            appJsonObj.put("bundle", context.getPackageName());
            appJsonObj.put("version", PackageUtil.getVersionName(context));
            appJsonObj.put("channelId", channelId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Shared with the dsp overload. It also fills the cached brand, model and user-agent
        // fields as a side effect.
        JSONObject deviceJsonObj = getDeviceJSONObj(context);

        JSONObject userJsonObj = new JSONObject();
        try {
            userJsonObj.put("id", UDIDUtil.getUdid(context));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONObject extraJsonObj = new JSONObject();
        try {
            // platformList goes out only in this overload. The dsp request's "extra" has no
            // "adList".
            extraJsonObj.put("adList", platformList);
            extraJsonObj.put("sdkVersion", "3.8.0");
            extraJsonObj.put("isNewUser", AdUtils.isNewUser(context));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The values are JSONArray and JSONObject instances, so genEntity nests them as real JSON
        // objects and arrays, not as quoted strings.
        keyValues.put("imp", impJsonObj);
        keyValues.put("app", appJsonObj);
        keyValues.put("device", deviceJsonObj);
        keyValues.put("user", userJsonObj);
        keyValues.put("extra", extraJsonObj);
        keyValues.put("isTest", 0);
        // Key order in the body follows HashMap iteration, not the order of the put calls above.
        final String entity = genEntity(keyValues);
        JsonContent body = new JsonContent(entity);


        Log.i(TAG, "get ad config url-->" + url);
        Log.i(TAG, "get ad config entity-->" + entity);
        // POST with the JSON body and a freshly signed AUTHORIZATION header, since buildHeader
        // stamps the current time on each call.
        Request request = new Request.Builder()
                .url(url)
                .method(Connection.Method.POST)
                .headers(buildHeader())
                .content(body)
                .build();

        // Called before the request is handed to the client, so the listener sees the start even
        // when the request fails at once.
        if (null != listener) {
            listener.onRequestStart();
        }
        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                int code = response.getCode();
                // Any status other than 200, including other 2xx codes, goes to the final else and
                // is reported with that raw status.
                if(code == HttpURLConnection.HTTP_OK){
                    String result = response.getBody();
                    // A 200 with no body is reported as REQUEST_CONFIG_FAILED, not as the HTTP
                    // code.
                    if (result == null) {
                        LogUtil.e(TAG, "aggregation reponse body --> null");
                        if (null != listener) {
                            listener.onRequestFailed(adType, ErrorCode.REQUEST_CONFIG_FAILED);
                        }
                        return;
                    }
                    Log.d(TAG, "get aggregation ad config response-->" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt returns 0 when "ret" is missing or not a number, so a body
                        // without "ret" takes the success branch.
                        int ret = jsonObject.optInt("ret");
                        if (ret == 0) {
                            JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                            // Here code is still 200, so the listener gets 200 as its failure
                            // code.
                            if (dataJSONObject == null) {
                                Exceptions.error("response key \"data\" is empty");
                                Log.d(TAG, "resultContent is null");
                                if(listener != null){
                                    listener.onRequestFailed(adType, code);
                                }
                                return;
                            }
                            // Only the value "YES" changes anything. Nothing in this method sets
                            // DEV_MODE back to false.
                            String devMode = jsonObject.optString("devMode");
                            if ("YES".equals(devMode)) {
                                //说明处于测试模式
                                ValretixAdsConfig.DEV_MODE = true;
                            }
                            // The timestamp prefixes the text handed to AcceptanceTools, and that
                            // text is used only in dev mode.
                            Date date = new Date(System.currentTimeMillis());
                            String realTime = ClientProperties.sSimpleDateFormat.format(date);
                            String configInfo = realTime;
                            // Type 1 is cached as video, 2 as interstitial, 4 as splash and 5 as
                            // native. Any other adType skips the cache but is still parsed and
                            // delivered.
                            if (adType == 1) {
                                PrefUtil.putString(VIDEO_DATA, dataJSONObject.toString());
                                configInfo += " 聚合视频：" + dataJSONObject.toString() + "\n\n";
                            } else if (adType == 2) {
                                PrefUtil.putString(INTERSTITIAL_DATA, dataJSONObject.toString());
                                configInfo += " 聚合插屏：" + dataJSONObject.toString() + "\n\n";
                            } else if (adType == 4) {
                                PrefUtil.putString(SPLASH_DATA, dataJSONObject.toString());
                                configInfo += " 聚合开屏:" + dataJSONObject.toString() + "\n\n";
                            } else if (adType == 5) {
                                // Native config is keyed by the first block id only. With no block
                                // ids it is not cached at all.
                                if (blockIds != null && blockIds.length > 0) {
                                    PrefUtil.putString(NATIVE_DATA + blockIds[0], dataJSONObject.toString());
                                    configInfo += "聚合原生" + blockIds[0] + "：" + dataJSONObject.toString() + "\n\n";
                                }
                            }
                            // Checked after the devMode line above, so a response that turns on
                            // dev mode also has its own config shown.
                            if (ValretixAdsConfig.DEV_MODE) {
                                AcceptanceTools.getInstance().setConfigInfo(configInfo);
                            }
                            // Parsing happens after caching, so the raw data is stored even when
                            // it yields no recognized keys.
                            Map<String, Object> data = parseMediationConfig(dataJSONObject);
                            if (null != listener) {
                                // A data object with none of the five keys parseMediationConfig
                                // looks for gives an empty map, which is reported as
                                // CONFIG_DATA_ERROR.
                                if (null != data && !data.isEmpty()) {
                                    listener.onRequestSuccess(adType, data);
                                } else {
                                    Exceptions.error("data error");
                                    listener.onRequestFailed(adType, ErrorCode.CONFIG_DATA_ERROR);
                                }
                            }
                        } else {
                            Exceptions.error("response key \"ret\" Not equal 0");
                            // The listener is given 204 for any nonzero ret, not the ret value
                            // itself.
                            code = 204 ;
                            if (null != listener) listener.onRequestFailed(adType, code);
                            if (adType == 4) {
                                //如果开屏获取不到策略信息，则将本地缓存清除
                                PrefUtil.putString(SPLASH_DATA, "");
                            }
                            Log.e(TAG, "get aggregation ad config failed!!!");
                        }
                    } catch (JSONException e) {
                        // Invalid JSON in a 200 response is reported with code 200.
                        Exceptions.error("response not valid json：\n" + LogUtil.getStackTrace(e));
                        if (null != listener) {
                            listener.onRequestFailed(adType, code);
                        }
                    }
                }else {
                    // In this branch the listener receives the HTTP status itself, for example
                    // 500.
                    Exceptions.error("response code not 200。code-->" + code);
                    if (null != listener) {
                        listener.onRequestFailed(adType, code);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Network-level failures, with no response at all, map to REQUEST_CONFIG_FAILED.
                Exceptions.error("INTERNAL ERROR：Please check your Internet Environment");
                if (null != listener) {
                    listener.onRequestFailed(adType, ErrorCode.REQUEST_CONFIG_FAILED);
                }
                LogUtil.d(TAG, LogUtil.getStackTrace(e));

            }
        });

    }

    /**
     * DSP variant of the config fetch. It posts to "adx/v2/dsp" without "adList" and skips devMode
     * and AcceptanceTools. On success it does not parse: the listener gets a map whose only key,
     * "AdData", holds the raw data JSONObject.
     */
    public void getConfig(Context context, final int adType, String appkey, final String[] blockIds,
                          String channelId, final AdRequestStateListener listener) {

        /**
         * 从服务器获取配置
         *
         */
        String url = ValretixAdsConfig.CONFIG_HOST + "adx/v2/dsp";

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("providerId", PROVIDER_ID);
        keyValues.put("adType", adType);

        // Built the same way as in the mediation overload: one object per block id, or an empty
        // array.
        JSONArray impJsonObj = new JSONArray();
        if (blockIds != null && blockIds.length > 0) {
            try {
                for (String blockId : blockIds) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("blockId", blockId);
                    impJsonObj.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject appJsonObj = new JSONObject();
        try {
            appJsonObj.put("appKey", appkey);
            appJsonObj.put("name", PackageUtil.getAppName(context));
            appJsonObj.put("bundle", context.getPackageName());
            appJsonObj.put("version", PackageUtil.getVersionName(context));
            appJsonObj.put("channelId", channelId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONObject deviceJsonObj = getDeviceJSONObj(context);

        JSONObject userJsonObj = new JSONObject();
        try {
            userJsonObj.put("id", UDIDUtil.getUdid(context));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Same "extra" as the mediation request, minus "adList".
        JSONObject extraJsonObj = new JSONObject();
        try {
            extraJsonObj.put("sdkVersion", "3.8.0");
            extraJsonObj.put("isNewUser", AdUtils.isNewUser(context));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        keyValues.put("imp", impJsonObj);
        keyValues.put("app", appJsonObj);
        keyValues.put("device", deviceJsonObj);
        keyValues.put("user", userJsonObj);
        keyValues.put("extra", extraJsonObj);
        keyValues.put("isTest",0);
        final String entity = genEntity(keyValues);
        JsonContent body = new JsonContent(entity);

        Log.i(TAG, "get dsp config url-->" + url);
        Log.i(TAG, "get dsp config entity-->" + entity);
        Request request = new Request.Builder()
                .url(url)
                .method(Connection.Method.POST)
                .headers(buildHeader())
                .content(body)
                .build();

        if (null != listener) {
            listener.onRequestStart();
        }
        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                // The listener-calling branches match the mediation overload, so each response
                // leads to exactly one success or failure call.
                int code = response.getCode();
                if(code == HttpURLConnection.HTTP_OK){
                    String result = response.getBody();
                    if (result == null) {
                        LogUtil.e(TAG, "dsp reponse body --> null");
                        if (null != listener) {
                            listener.onRequestFailed(adType, ErrorCode.REQUEST_CONFIG_FAILED);
                        }
                        return;
                    }
                    Log.d(TAG, "get dsp ad config response-->" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int ret = jsonObject.optInt("ret");
                        if (ret == 0) {
                            // A 200 response with ret 0 but no "data" object is reported with code
                            // 200.
                            JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                            if (dataJSONObject == null) {
                                Exceptions.error("response key \"data\" is empty");
                                Log.d(TAG, "resultContent is null");
                                if(listener != null){
                                    listener.onRequestFailed(adType, code);
                                }
                                return;
                            }
                            // The same adType-to-key mapping as the mediation overload, written to
                            // the DSP_* keys so the two caches never overwrite each other.
                            if (adType == 1) {

                                PrefUtil.putString(DSP_VIDEO_DATA, dataJSONObject.toString());

                            } else if (adType == 2) {

                                PrefUtil.putString(DSP_INTERSTITIAL_DATA, dataJSONObject.toString());

                            } else if (adType == 4) {

                                PrefUtil.putString(DSP_SPLASH_DATA, dataJSONObject.toString());

                            } else if (adType == 5) {
                                if (blockIds != null && blockIds.length > 0) {
                                    // As above, native DSP data is keyed only by the first block
                                    // id.
                                    PrefUtil.putString(DSP_NATIVE_DATA + blockIds[0], dataJSONObject.toString());
                                }
                            }

                            // No validation here, so any data object, even an empty one, counts as
                            // success.
                            Map<String, Object> config = new HashMap<String, Object>();
                            config.put("AdData", dataJSONObject);
                            if (null != listener) {
                                listener.onRequestSuccess(adType, config);
                            }
                        } else {
                            Exceptions.error("response key \"ret\" Not equal 0");
                            // No cached DSP data is cleared on a nonzero ret.
                            code = 204 ;
                            // 204 stands in for every nonzero ret, as in the mediation overload.
                            if (null != listener) listener.onRequestFailed(adType, code);
                            Log.e(TAG, "get dsp ad config failed!!!");
                        }
                    } catch (JSONException e) {
                        Exceptions.error("response not valid json：\n" + LogUtil.getStackTrace(e));
                        if (null != listener) {
                            listener.onRequestFailed(adType, code);
                        }
                    }
                }else {
                    // Non-200 statuses reach the listener as the raw HTTP code.
                    Exceptions.error("response code not 200。code-->" + code);
                    if (null != listener) {
                        listener.onRequestFailed(adType, code);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Exceptions.error("INTERNAL ERROR：Please check your Internet Environment");
                if (null != listener) {
                    listener.onRequestFailed(adType, ErrorCode.REQUEST_CONFIG_FAILED);
                }
                LogUtil.d(TAG, LogUtil.getStackTrace(e));

            }
        });

    }

    /**
     * Fire-and-forget POST of a ready-made JSON string to any URL, signed like the config
     * requests. Callers learn nothing of the outcome: both callbacks only log.
     */
    void postReport(String url, String entity) {

        LogUtil.d(TAG, "report url-->" + url);
        LogUtil.d(TAG, "report entity-->" + entity);

        JsonContent body = new JsonContent(entity);

        Request request = new Request.Builder().url(url).method(Connection.Method.POST).headers(buildHeader()).content(body).build();

        mClient.newCall(request).execute(new Callback() {
            @Override
            public void onResponse(Response response) {

                // Only a 200 with a body is logged. Other statuses are dropped silently.
                if (response.getCode() == HttpURLConnection.HTTP_OK && response.getBody() != null) {
                    byte[] bytes = response.getBody().getBytes();

                    // Bodies of 2048 bytes or more, counted in the default charset, are replaced
                    // in the log by a warning.
                    if (bytes.length < 2048) {
                        String result = response.getBody();
                        LogUtil.d(TAG, "report response-->" + result);
                    } else {
                        LogUtil.w(TAG, "response too large!!!");
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }

    /**
     * Calls a tracking URL as given, with no body and no AUTHORIZATION header, and only logs the
     * outcome.
     */
    public void reportToDsp(String url) {
        LogUtil.d(TAG, "dsp report url-->" + url);

        mClient.newCall(url).execute(new Callback() {
            @Override
            public void onResponse(Response response) {
                // The try/finally closes the response on every path, including when reading the
                // body throws.
                try {
                    if (response.getCode() == HttpURLConnection.HTTP_OK && response.getBody() != null) {
                        byte[] bytes = response.getBody().getBytes();

                        if (bytes.length < 2048) {
                            String result = response.getBody();
                            LogUtil.d(TAG, "dsp report response-->" + result);
                        } else {
                            LogUtil.w(TAG, "dsp response too large!!!");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }

            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(TAG, LogUtil.getStackTrace(e));
            }
        });
    }

    /**
     * Downloads url to path, resuming across calls. Bytes go to path + ".tmp", which is renamed to
     * path only after the stream ends, so an existing file at path means a finished download. A
     * null or empty url or path returns without calling the listener.
     */
    public void rangeDownload(String url, final String path, final DownloadListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (file.exists()) {
            // An existing target file completes at once, with no network call and no
            // onDownloadStarted.
            if (listener != null) listener.onDownloadCompleted();
        } else {
            if (listener != null) listener.onDownloadStarted();
            // The offset is the size of the partial file left by an earlier attempt, so a
            // 10000-byte ".tmp" file asks for "bytes=10000-".
            long offset = 0;
            final File rangeFile = new File(path + ".tmp");
            if (rangeFile.exists()) {
                offset = rangeFile.length();
            }
            // Copied into a final local so the anonymous callback can read it.
            final long finalOffset = offset;
            Headers.Builder headers = new Headers.Builder();
            headers.addHeader("Range", "bytes=" + offset + "-");
            // No method or body is set here, unlike the signed POSTs, and there is no
            // AUTHORIZATION header.
            Request request = new Request.Builder().url(url).headers(headers).build();

            LogUtil.d(TAG, "rangeDownload url-->" + url);
            LogUtil.d(TAG, "rangeDownload path-->" + path);

            mClient.newCall(request).execute(new Callback() {
                @Override
                public void onResponse(Response response) {
                    RandomAccessFile randomAccessFile = null;
                    try {
                        LogUtil.d(TAG, "range reponse code -->" + response.getCode());
                        InputStream inputStream = response.toStream();
                        // Opened in "rw" mode, so existing bytes are kept and only the range from
                        // the seek position onward is overwritten.
                        randomAccessFile = new RandomAccessFile(rangeFile, "rw");
                        // A 206 answer is the range the Range header asked for, so it lands at that
                        // offset; a server that ignores Range answers 200 with the whole file.
                        long start = response.getCode() == HttpURLConnection.HTTP_PARTIAL ? finalOffset : 0;
                        randomAccessFile.seek(start);
                        // Read as an int, so the value is whatever the client reports for this
                        // response, which for a 206 covers only the requested range.
                        int length = response.getContentLength();
                        LogUtil.d(TAG, "server file length -->" + length);
                        // Progress counts from the seek position, so bytes already on disk from
                        // the resumed offset are included.
                        int progress = (int) start;
                        int bytesRead = 0;
                        // Each read fills at most a 4 KB buffer, and only the bytes read are
                        // written.
                        byte[] buffer = new byte[1024 * 4];
                        double percent = 0;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            randomAccessFile.write(buffer, 0, bytesRead);
                            progress += bytesRead;
                            // 只在单次读取进度超过 1% 时打印日志
                            double lastPercent = percent;
                            // percent is progress divided by length times 100. For example, 2048
                            // bytes of a 4096-byte length gives 50.0.
                            percent = ((double) progress / (double) length) * 100;
                            // Without a content length there is no percentage to report.
                            if (listener != null && length > 0) listener.onDownloadProcess(percent, length);
                            if ((percent - lastPercent) > 1) {
                                LogUtil.d(TAG, "下载进度：" + String.valueOf(percent));
                            }
                        }
                        // The file is closed before the rename so all written bytes reach the
                        // ".tmp" file first. After the rename, the next call finds path and
                        // completes at once.
                        randomAccessFile.close();
                        response.close();
                        rangeFile.renameTo(new File(path));
                        if (listener != null) listener.onDownloadCompleted();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The listener is told only about IOExceptions.
                        response.close();
                        try {
                            // A second close failure is ignored so onDownloadFailed is still
                            // reached.
                            if (randomAccessFile != null) randomAccessFile.close();
                        } catch (IOException ignored) {
                        }
                        if (listener != null) listener.onDownloadFailed("request sucess but read is faile");
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    // Failure before any response. Nothing is written, and any ".tmp" data stays
                    // for the next attempt.
                    LogUtil.i(TAG, "async rangeDownload onFailure-->" + LogUtil.getStackTrace(e));

                    if (listener != null) listener.onDownloadFailed("request onFailure");

                }
            });
        }
    }


    /**
     * Builds the AUTHORIZATION header value. It joins PROVIDER_ID with the Unix time in seconds,
     * takes the SHA-1 of that string and Base64-encodes "id,time,sign". For time 1000 the hashed
     * message is "11000" and the encoded text is "1,1000," followed by that hash.
     */
    private Headers.Builder buildHeader() {
        long timestamp = System.currentTimeMillis() / 1000;
        String message = PROVIDER_ID + timestamp;
        String sign = EncryptUtil.encryptSHA1ToString(message);
        String valueToEncode = PROVIDER_ID + "," + timestamp + "," + sign;
        // NO_WRAP keeps the encoded value on one line, so no line break ends up inside the header.
        String value = Base64.encodeToString(valueToEncode.getBytes(), Base64.NO_WRAP);
        Headers.Builder builder = new Headers.Builder();
        builder.addHeader("AUTHORIZATION", value);
        return builder;
    }

    /**
     * 解析配置文件获取各个第三方广告平台的配置
     */

    public static Map<String, Object> parseMediationConfig(JSONObject dataJSONObj){
        // Maps each of five optional top-level keys to a decoded object or list under the same key
        // name. A key that is absent, of the wrong JSON type, or an empty array leaves no entry,
        // so the map can be empty.
        Map<String, Object> data = new HashMap<>();

        JSONObject globalConfigJSONObj = dataJSONObj.optJSONObject("globalConfig");
        if(globalConfigJSONObj != null){
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(globalConfigJSONObj);
            data.put("globalConfig", globalConfig);
        }

        JSONArray appInfoArray = dataJSONObj.optJSONArray("thirdPartyAppInfo");
        if(appInfoArray != null && appInfoArray.length() > 0){
            List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<>();
            int length = appInfoArray.length();
            for(int i = 0; i < length; ++i){
                // optJSONObject returns null for an element that is not an object, and that null
                // goes to decode as is.
                JSONObject appInfoJsonObject = appInfoArray.optJSONObject(i);
                ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                info.decode(appInfoJsonObject);
                thirdPartyAppInfos.add(info);
            }
            // The list keeps the order of the JSON array.
            data.put("thirdPartyAppInfo", thirdPartyAppInfos);
        }

        JSONArray thirdBlockArray = dataJSONObj.optJSONArray("thirdBlockList");
        if(thirdBlockArray != null && thirdBlockArray.length() > 0){
            List<ThirdPartyBlockInfo> thirdPartyBlockInfos = new ArrayList<>();
            int length = thirdBlockArray.length();
            for(int i = 0; i < length; ++i){
                ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                info.decode(thirdBlockArray.optJSONObject(i));
                thirdPartyBlockInfos.add(info);
            }
            data.put("thirdBlockList", thirdPartyBlockInfos);
        }

        JSONArray appBlockInfoArray = dataJSONObj.optJSONArray("appBlockIdList");
        if(appBlockInfoArray != null && appBlockInfoArray.length() > 0){
            List<AppBlockInfo> appBlockInfos = new ArrayList<>();
            int length = appBlockInfoArray.length();
            for(int i = 0; i < length; ++i){
                JSONObject appBlockInfoJsonObject = appBlockInfoArray.optJSONObject(i);
                AppBlockInfo info = new AppBlockInfo();
                info.decode(appBlockInfoJsonObject);
                appBlockInfos.add(info);
            }
            data.put("appBlockIdList", appBlockInfos);
        }

        JSONObject serverInfoObject = dataJSONObj.optJSONObject("serverInfo");
        if(serverInfoObject != null){
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.decode(serverInfoObject);
            data.put("serverInfo", serverInfo);
        }


        return data;
    }

    /**
     * Builds a GET URL as "url?k1=v1&k2=v2", dropping the trailing "&" with deleteCharAt. For
     * {"a": 1} and "u" it returns "u?a=1". An empty url gives null, and a null or empty map
     * returns url unchanged.
     */
    private String genUrl(String url, HashMap<String, Object> keyValues) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (keyValues == null || keyValues.isEmpty()) {
            return url;
        }
        StringBuilder getUrl = new StringBuilder(url);

        getUrl.append("?");
        Iterator<Map.Entry<String, Object>> iterator = keyValues
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> element = iterator.next();
            // Values are added with their toString form as is, and pairs follow HashMap iteration
            // order.
            getUrl.append(element.getKey()).append("=")
                    .append(element.getValue()).append("&");
        }
        getUrl.deleteCharAt(getUrl.length() - 1);
        url = getUrl.toString();
        return url;
    }

    /**
     * Copies each map entry into one JSONObject and returns its text. If put throws, the entries
     * added so far are kept and the partial object is still returned.
     */
    private String genEntity(Map<String, Object> keyValues) {
        JSONObject json = new JSONObject();
        try {
            Iterator<Map.Entry<String, Object>> iterator = keyValues
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> element = iterator.next();
                // The "" prefix turns the key into a String, which JSONObject.put needs.
                json.put("" + element.getKey(), element.getValue());
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "json data error for post");
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Assembles the "device" object for config requests. Brand, model and user agent are looked up
     * once and kept in fields, and the rest are read fresh on each call.
     */
    private JSONObject getDeviceJSONObj(Context context) {

        JSONObject jsonObject = new JSONObject();

        // Runs only while brand is empty, so the cleaned, lowercased Build.BRAND is computed once
        // per helper.
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
            brand = ContextUtil.stringClean(brand);
            brand = brand.toLowerCase();
        }
        // An empty brand after cleaning becomes "UNKNOWN", and the switch is skipped, so brandInt
        // keeps its prior value.
        if (TextUtils.isEmpty(brand)) {
            brand = "UNKNOWN";
        } else {
            // 三星 4、oppo 5、华为 6、vivo 7、小米 8、金立 9、联想 10、TCL 11、LG 12、谷歌 13、索尼 14，其他品牌不修改
            switch (brand) {
                // Matching is on the lowercased brand, so the cases are lowercase. Unmatched
                // brands hit default and leave brandInt unchanged.
                case "oppo":
                    brandInt = 5;
                    break;
                case "huawei":
                    brandInt = 6;
                    break;
                case "vivo":
                    brandInt = 7;
                    break;
                case "xiaomi":
                    brandInt = 8;
                    break;
                case "samsung":
                    brandInt = 4;
                    break;
                case "gionee":
                    brandInt = 9;
                    break;
                case "lenovo":
                    brandInt = 10;
                    break;
                case "tcl":
                    brandInt = 11;
                    break;
                case "lg":
                    brandInt = 12;
                    break;
                case "google":
                    brandInt = 13;
                    break;
                case "sony":
                    brandInt = 14;
                    break;
                default:
                    break;
            }
        }

        // Like brand, the model is cleaned once and reused. An empty result becomes "UNKNOWN" so
        // later calls do not recompute it.
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
            model = ContextUtil.stringClean(model);

            if ("".equals(model)) {
                model = "UNKNOWN";
            }
        }

        try {

            // The user agent is looked up only on the main thread. On other threads the cached
            // value, possibly still empty, is sent.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (TextUtils.isEmpty(userAgent))
                    userAgent = SystemUtil.getUserAgent(context);
            }

            jsonObject.put("ua", userAgent);
            // The numeric code goes out, not the brand text.
            jsonObject.put("brand", brandInt);
            jsonObject.put("model", model);
            jsonObject.put("platform", 1);
            jsonObject.put("version", Build.VERSION.RELEASE);

            // Sent as width and height joined by "*", for example "1080*1920".
            int[] resolution = SystemUtil.getResolution(context);
            String screenSize = resolution[0] + "*" + resolution[1];
            jsonObject.put("resolution", screenSize);
            jsonObject.put("operator", SystemUtil.getOperator(context));
            jsonObject.put("net", SystemUtil.getNetworkType(context));
            // Without READ_PHONE_STATE the id is not read, and "-1" is sent.
            if (ContextUtil.checkPermission(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                jsonObject.put("deviceId", SystemUtil.getIMEI(context));
            } else {
                jsonObject.put("deviceId", "-1");
            }
            jsonObject.put("imsi", ContextUtil.getIMEI(context));
            jsonObject.put("andriodId", SystemUtil.getAndroidId(context));
            jsonObject.put("mac", DeviceUtil.getMacAddress(context));

            jsonObject.put("screenDirection", SystemUtil.getScreenDirection(context));
            jsonObject.put("screenSize", SystemUtil.getPhysicalScreenSize(context));


        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "deviceError-->" + LogUtil.getStackTrace(e));
        }

        return jsonObject;
    }

    /**
     * Measures the difference between the server clock and the local clock. It reads the HTTP Date
     * header from CONFIG_HOST and stores server minus local milliseconds in
     * ClientProperties.sDraftTime, so a server 5000 ms ahead gives 5000.
     */
    public void getServerTime() {
        mClient.newCall(ValretixAdsConfig.CONFIG_HOST).execute(new Callback() {

            @Override
            public void onResponse(Response response) {
                try {
                    Map<String, List<String>> headers = response.getHeaders();
                    // A missing Date header makes list null. The resulting exception is caught and
                    // the stored offset stays unchanged.
                    List<String> list = headers.get("Date");
                    Date date = new Date(list.get(0));
                    // Network latency is not subtracted, and the header carries whole seconds
                    // only.
                    ClientProperties.sDraftTime = date.getTime() - System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


}
