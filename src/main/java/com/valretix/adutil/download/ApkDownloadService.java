/*
 * Started service that downloads the APK of the ad passed as extra_adinfo and then opens the
 * system installer. Each start is handled on its own, and every path ends in stopSelf with that
 * start's id, so the service stops only once its latest start has finished. Completion is posted
 * to the main thread before the report and the install run.
 */
package com.valretix.adutil.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.LogUtil;

import java.io.File;

/**
 * 广告APK下载服务: 下载 extra_adinfo 广告的 targetUrl, 完成后调起安装
 */
public class ApkDownloadService extends Service {

    private static final String TAG = "ValretixAds_ApkDownloadService";

    /**
     * Bound to the main looper, so the completion report, installer launch and stopSelf run there
     * whatever thread HttpHelper calls back on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final AdData.AdInfo adInfo =
                intent == null ? null : (AdData.AdInfo) intent.getSerializableExtra("extra_adinfo");
        // A null intent, a missing extra or an empty target url ends this start at once.
        if (adInfo == null || TextUtils.isEmpty(adInfo.getBasicInfo().getTargetUrl())) {
            LogUtil.e(TAG, "adinfo or target url is null");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String url = adInfo.getBasicInfo().getTargetUrl();
        String packageName = adInfo.getBasicInfo().getPackageName();
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // Named packageName.apk, or, when no package name is given, after the url's last path
        // segment; a url ending in game.apk gives game.apk.
        final File apkFile = new File(dir, TextUtils.isEmpty(packageName)
                ? url.substring(url.lastIndexOf("/") + 1) : packageName + ".apk");

        // 09: APK下载开始, 13: 下载完成并调起安装
        AdxReportHelper.report(adInfo, "09");
        // From here on, HttpHelper's callbacks decide when this start ends.
        HttpHelper.getInstance().rangeDownload(url, apkFile.getPath(), new DownloadListener() {
            @Override
            public void onDownloadStarted() {
                LogUtil.d(TAG, "download started: " + apkFile);
            }

            @Override
            public void onDownloadProcess(double ratio, long finishCode) {
            }

            @Override
            public void onDownloadCompleted() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdxReportHelper.report(adInfo, "13");
                        install(apkFile);
                        stopSelf(startId);
                    }
                });
            }

            @Override
            public void onDownloadFailed(String res) {
                LogUtil.e(TAG, "download failed: " + res);
                // A failed download sends no further report and installs nothing; it only ends
                // this start.
                stopSelf(startId);
            }
        });
        // Not sticky: if the process is killed the start is not redelivered, so an unfinished
        // download is dropped.
        return START_NOT_STICKY;
    }

    private void install(File apkFile) {
        LogUtil.d(TAG, "install " + apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any exception from starting the installer is logged and swallowed, so stopSelf still
            // runs afterwards.
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "install failed: " + e);
        }
    }
}
