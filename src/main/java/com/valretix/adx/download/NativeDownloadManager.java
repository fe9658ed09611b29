/*
 * Collects an ad's distinct, non-empty image urls and starts one HttpHelper download per url into
 * the native root. Completions are counted in a shared one-slot array under that array's own lock:
 * the last completion answers success, and the first failure answers failure and blocks any later
 * answer. answer posts the single result to the main looper and does nothing when there is no
 * listener.
 */
package com.valretix.adx.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.listener.NativeDownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告素材下载：图标与大图经 HttpHelper 下载到本地，全部完成后回调成功，任一失败即回调失败。
 * Files are named by the MD5 of their URL under the native root path, so a file already there
 * counts as done. An empty URL is skipped (an ad may come without icon or image). The listener is
 * called once, on the main looper.
 */
public class NativeDownloadManager {
    private static final String TAG = "ValretixAds_NativeDownloadManager";

    private static NativeDownloadManager sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private NativeDownloadManager() {
    }

    public synchronized static NativeDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeDownloadManager();
        }
        return sInstance;
    }

    public void download(Context context, String ourBlockId, final NativeAdBean bean, final NativeDownloadListener listener) {
        final List<String> urls = new ArrayList<>();
        if (bean != null) {
            // An icon and an image with the same url are fetched once. For example, if both are
            // the same url, urls has size 1 and a single completion answers.
            for (String url : new String[]{bean.iconUrl, bean.imageUrl}) {
                if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        LogUtil.d(TAG, "download " + ourBlockId + ": " + urls);
        if (bean == null) {
            // A null bean fails, and null is passed to onDownloadFailed.
            answer(listener, null, false);
            return;
        }
        if (urls.isEmpty()) {
            // An ad with no images succeeds at once, still through the main looper.
            answer(listener, bean, true);
            return;
        }
        // remaining[0] counts files still pending; it drops to -1 once an answer has been given.
        final int[] remaining = {urls.size()};
        for (String url : urls) {
            // The file is named by the MD5 of the url, so the same url in another ad reuses the
            // same file.
            HttpHelper.getInstance().rangeDownload(url, ValretixAdsConfig.AD_NATIVE_ROOT_PATH + Utils.md5(url), new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadProcess(double ratio, long finishCode) {
                }

                @Override
                public void onDownloadCompleted() {
                    synchronized (remaining) {
                        // Example with two urls: the count goes from 2 to 1, then to 0, which
                        // answers success. A completion after a failure sees -1 and does nothing.
                        if (remaining[0] > 0 && --remaining[0] == 0) {
                            answer(listener, bean, true);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(String res) {
                    LogUtil.w(TAG, "download failed: " + res);
                    synchronized (remaining) {
                        // Only the first failure answers. Setting the count to -1 also stops later
                        // completions from reporting success.
                        if (remaining[0] > 0) {
                            remaining[0] = -1;
                            answer(listener, bean, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posting keeps the listener on the main thread, whether answer is called from an HttpHelper
     * callback or synchronously from download.
     */
    private void answer(final NativeDownloadListener listener, final NativeAdBean bean, final boolean succeeded) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    listener.onDownloadSucceeded(bean);
                } else {
                    listener.onDownloadFailed(bean);
                }
            }
        });
    }
}
