/*
 * Downloads a video ad's files into the configured roots and tells the caller on the main thread.
 * startDownload records the ad for the player and fetches the video. Only when htmlUrl ends in
 * .zip does it then fetch the zip and unpack it into a directory named after it; any other htmlUrl
 * is used as the end card as it is. Each file goes through a Step, which forwards progress and
 * routes failures to failed, while completions are posted explicitly. getVideoPath and
 * getEndCardUrl rebuild the same paths from the urls alone, so the two sides must keep the same
 * naming.
 */
package com.valretix.adx.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 视频广告缓存: 把广告的视频和html(zip)文件下载到 AD_VIDEO_ROOT_PATH / AD_HTML_ROOT_PATH,
 * 文件名取url最后一个'/'之后的部分, 与 AdxAdVideoSDK.getCacheReady 检查的文件一致.
 * 下载结果在主线程回调.
 */
public class CacheManager {

    private static final String TAG = "ValretixAds_CacheManager";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static CacheManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The ad whose files were last asked for; the player reads it from here.
     */
    private AdData.AdInfo mVideoAdInfo;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    public AdData.AdInfo getVideoAdInfoCache() {
        return mVideoAdInfo;
    }

    /**
     * 本地视频文件路径
     */
    public static String getVideoPath(AdData.AdInfo adInfo) {
        return ValretixAdsConfig.AD_VIDEO_ROOT_PATH + fileName(adInfo.getExtraInfo().getVideoUrl());
    }

    /**
     * 结束页地址: zip 解压后目录里的 index.html, 不是 zip 时为 htmlUrl 本身
     */
    public static String getEndCardUrl(AdData.AdInfo adInfo) {
        String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();
        if (TextUtils.isEmpty(htmlUrl) || !htmlUrl.endsWith(".zip")) {
            return htmlUrl;
        }
        return "file://" + htmlDir(htmlUrl) + "index.html";
    }

    /**
     * 下载视频, 再下载 html zip 并解压到同名目录. 已存在的文件直接算完成.
     */
    public void startDownload(Context context, AdData.AdInfo adInfo, final DownloadListener listener) {
        // Recorded before the checks, so even a failed start replaces the ad the player will read.
        mVideoAdInfo = adInfo;
        final String videoUrl = adInfo.getExtraInfo().getVideoUrl();
        final String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            failed(listener, "videoUrl is null");
            return;
        }
        // Both roots are created up front. The results are ignored because mkdirs also returns
        // false for a directory that already exists.
        new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH).mkdirs();
        new File(ValretixAdsConfig.AD_HTML_ROOT_PATH).mkdirs();
        HttpHelper.getInstance().rangeDownload(videoUrl, getVideoPath(adInfo), new Step(listener) {
            @Override
            public void onDownloadStarted() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadStarted();
                    }
                });
            }

            @Override
            public void onDownloadCompleted() {
                LogUtil.d(TAG, "video cached: " + videoUrl);
                // Non-zip html needs no download; the end card loads that url directly.
                if (TextUtils.isEmpty(htmlUrl) || !htmlUrl.endsWith(".zip")) {
                    completed(listener);
                    return;
                }
                final String zipPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + fileName(htmlUrl);
                HttpHelper.getInstance().rangeDownload(htmlUrl, zipPath, new Step(listener) {
                    @Override
                    public void onDownloadCompleted() {
                        try {
                            // The target directory is the zip's name without .zip, matching
                            // getEndCardUrl. Unpacking over an existing directory overwrites files
                            // with the same names.
                            unzip(new File(zipPath), new File(htmlDir(htmlUrl)));
                            completed(listener);
                        } catch (IOException e) {
                            // A zip that cannot be read is dropped so the next load fetches it again.
                            new File(zipPath).delete();
                            failed(listener, "unzip failed: " + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private static String fileName(String url) {
        // With no '/' in the url, lastIndexOf gives -1 and the whole url becomes the name. A url
        // ending in '/' gives an empty name, which is the root directory itself.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private static String htmlDir(String htmlUrl) {
        String name = fileName(htmlUrl);
        // Drops the last four characters, the ".zip" suffix both callers check for; for example,
        // pack.zip becomes pack/.
        return ValretixAdsConfig.AD_HTML_ROOT_PATH + name.substring(0, name.length() - 4) + "/";
    }

    private static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // An entry whose name contains ".." anywhere is skipped along with its data.
                if (entry.getName().contains("..")) {
                    continue;
                }
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because a zip may list a file before its directory entry, or
                // without one.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // in.read returns -1 at the end of the current entry, not of the whole zip, so
                    // this loop copies exactly one entry.
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private void completed(final DownloadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadCompleted();
            }
        });
    }

    private void failed(final DownloadListener listener, final String msg) {
        LogUtil.e(TAG, "download failed: " + msg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(msg);
            }
        });
    }

    /**
     * One file's download; progress and failure go on to the caller's listener.
     */
    private abstract class Step implements DownloadListener {
        private final DownloadListener mListener;

        Step(DownloadListener listener) {
            mListener = listener;
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onDownloadProcess(double ratio, long finishCode) {
            // Progress is forwarded without posting, so it reaches the listener on HttpHelper's
            // callback thread. Start, completion and failure are posted to the main thread
            // instead.
            mListener.onDownloadProcess(ratio, finishCode);
        }

        @Override
        public void onDownloadFailed(String res) {
            failed(mListener, res);
        }
    }
}
