/*
 * Opens an ad's target when the user acts on it. jump first checks the activity, the ad info and
 * its target URL. It then prefers the ad's deep link when one is set and the app with the ad's
 * package name is installed. Otherwise it branches on the ad's jump type: start the APK download
 * service, open an app store, open the system browser, or lay a web page over the current window.
 * The store, browser and in-window cases each send an AdxReportHelper report with their own code
 * before opening, and closing the in-window page sends ACTION_JUMP_CHANGE as a local broadcast,
 * then calls the JumpListener.
 */
package com.valretix.adutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valretix.adutil.download.ApkDownloadService;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ToastUtil;

/**
 * 广告跳转的帮助类
 */
public class JumpHelper {
    private static final String TAG = "ValretixAds_JumpHelper";

    /**
     * Action of the local broadcast sent when the in-window page's back button is pressed.
     */
    public static final String ACTION_JUMP_CHANGE = "action_jump_change";

    /**
     * Values compared with the ad's getJumpType() in jump; a type matching none of them, such as
     * 5, falls through the switch and nothing is opened or reported.
     */
    private static final int JUMP_TYPE_SLIENT_DOWNLOAD = 0;

    private static final int JUMP_TYPE_APP_STORE = 1;

    private static final int JUMP_TYPE_SYSTEM_BROWSER = 2;

    /**
     * Public, unlike the other jump types, so callers can compare an ad's jump type with it.
     */
    public static final int JUMP_TYPE_DIY_BROWSER = 3;

    private static final int JUMP_TYPE_NOTIFICATION = 7;

    /**
     * Created on first use by getInstance; the instance holds no state, so every caller shares the
     * same object.
     */
    private static JumpHelper sInstance;

    private JumpHelper() {
    }

    public static JumpHelper getInstance() {
        // The lock is taken only while no instance exists; the second null check inside it stops
        // two threads that both passed the first check from creating two instances.
        if (sInstance == null) {
            synchronized (JumpHelper.class) {
                if (sInstance == null) {
                    sInstance = new JumpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 广告跳转
     * @param activity 当前的Activity
     * @param adInfo 广告信息
     * @param blockId 广告位
     */
    public void jump(Activity activity, AdData.AdInfo adInfo, String blockId) {
        // Passes no listener, so closing the in-window page only sends the local broadcast.
        jump(activity, adInfo, blockId, null);
    }

    /**
     * 广告跳转
     * @param activity 当前的Activity
     * @param adInfo 广告信息
     * @param blockId 广告位
     * @param jumpListener 浏览器跳转回调
     */
    public void jump(Activity activity, AdData.AdInfo adInfo, String blockId, JumpListener jumpListener) {
        // A null activity or ad info returns silently, with nothing reported or opened.
        if (null == activity || null == adInfo) {
            return;
        }

        // Checked before the deep link, so an ad with a deep link but an empty target URL is never
        // opened at all.
        if (TextUtils.isEmpty(adInfo.getBasicInfo().getTargetUrl())) {
            LogUtil.d(TAG, "target url is null");
            return;
        }

        // The application context has no task of its own, which is why the intents started through
        // it carry FLAG_ACTIVITY_NEW_TASK.
        Context context = activity.getApplicationContext();

        // 配置了deeplink且应用已安装时，直接通过deeplink唤起应用
        if (!TextUtils.isEmpty(adInfo.getBasicInfo().getDeepLink())
                && ContextUtil.isApplicationInstalled(context,
                adInfo.getBasicInfo().getPackageName())) {
            LogUtil.d(TAG, "deepLinkUri-->" + adInfo.getBasicInfo().getDeepLink());
            try {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getBasicInfo().getDeepLink()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG,
                        "not found support this protocol:" + adInfo.getBasicInfo().getDeepLink());
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(adInfo.getBasicInfo().getTargetUrl())) {
            switch (adInfo.getBasicInfo().getJumpType()) {
                // Jump types 0 and 7 share the download path.
                case JUMP_TYPE_SLIENT_DOWNLOAD:// 0静默下载;
                case JUMP_TYPE_NOTIFICATION:
                    startDownloadApk(activity, adInfo);
                    break;
                case JUMP_TYPE_APP_STORE: {// 1应用商店;
                    // The report is sent before the store is opened, so it is sent even when
                    // opening fails.
                    AdxReportHelper.report(adInfo, blockId, "12");
                    try {
                        String uri = "market://details?id=" + adInfo.getBasicInfo().getTargetUrl();
                        LogUtil.d(TAG, "jump to application market： " + uri);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        // If no app handles the web link either, that exception is not caught here
                        // and leaves jump.
                        anfe.printStackTrace();
                        // 应用商店调起失败时，改用Google Play网页链接打开
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + adInfo
                                        .getBasicInfo().getTargetUrl()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                }
                case JUMP_TYPE_SYSTEM_BROWSER: {// 2系统浏览器;
                    AdxReportHelper.report(adInfo, blockId, "10");
                    try {
                        // The target URL is handed to whichever app handles it; any failure is
                        // only printed.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(adInfo.getBasicInfo().getTargetUrl()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case JUMP_TYPE_DIY_BROWSER: {// 3内置浏览器;
                    AdxReportHelper.report(adInfo, blockId, "11");
                    // The decor view is the window's top view, so the page added to it sits over
                    // everything the activity draws.
                    ViewGroup rootView = getContentView(activity);
                    initWebView(activity, rootView, adInfo, jumpListener);
                    break;
                }
            }
        }
    }

    /**
     * 初始化显示网页view
     */
    private void initWebView(Activity activity, final ViewGroup contentView, final AdData.AdInfo adInfo,
            final JumpListener jumpListener) {
        // Views are built with the application context, and the parent layout is created outside
        // the runnable so the runnable and the back button's listener refer to the same instance.
        final Context context = activity.getApplicationContext();
        final RelativeLayout webViewParentView = new RelativeLayout(context);

        // View changes must happen on the UI thread; runOnUiThread runs the block at once when
        // already on it, otherwise posts it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams webviewParentLP =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                webviewParentLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                webViewParentView.setBackgroundColor(Color.WHITE);

                EditText etBrowser = new EditText(context);
                RelativeLayout.LayoutParams browserParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                browserParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The id lets the WebView below be placed under the URL field with
                // RelativeLayout.BELOW.
                etBrowser.setId(android.R.id.edit);
                etBrowser.setText(adInfo.getBasicInfo().getTargetUrl());
                etBrowser.setTextColor(Color.BLACK);
                webViewParentView.addView(etBrowser, browserParams);

                final WebView webView = new WebView(context);
                webView.requestFocus();
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setLayoutAlgorithm(
                        WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                // A plain WebViewClient keeps link clicks inside this WebView instead of passing
                // them to another app.
                webView.setWebViewClient(new WebViewClient());
                RelativeLayout.LayoutParams systemWebViewParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                systemWebViewParams.addRule(RelativeLayout.BELOW,
                        android.R.id.edit);
                webViewParentView.addView(webView, systemWebViewParams);
                // Loading starts once the WebView is in its parent, before the parent is added to
                // the window.
                webView.loadUrl(adInfo.getBasicInfo().getTargetUrl());

                Button btnBack = new Button(context);
                btnBack.setText("返回");
                RelativeLayout.LayoutParams backParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Pinned to the bottom of the overlay across its full width.
                btnBack.setId(android.R.id.button3);
                btnBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Order on close: remove and destroy the page, send the local broadcast,
                        // then call the listener if one was given.
                        contentView.removeView(webViewParentView);
                        // Destroyed only after removal from the hierarchy; the WebView must not be
                        // used afterwards.
                        webView.destroy();
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent(JumpHelper.ACTION_JUMP_CHANGE));
                        if (null != jumpListener) {
                            jumpListener.onBrowserClose();
                        }
                    }
                });
                webViewParentView.addView(btnBack, backParams);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // Added last, so the overlay appears in the window only once the field, page and
                // button are in place; match-parent sizing makes it fill the decor view.
                contentView.addView(webViewParentView, layoutParams);
            }
        });
    }

    /**
     * 静默下载
     */
    private void startDownloadApk(Activity activity, final AdData.AdInfo adInfo) {

        // The service is started with the application context, while the dialog below is built
        // with the activity, since a dialog needs an activity window to show in.
        final Context context = activity.getApplicationContext();

        // When ContextUtil.getNetworkTypeInt returns 1, the download service starts at once with
        // the ad info as the extra_adinfo extra.
        if (1 == ContextUtil.getNetworkTypeInt(context)) {
            context.startService(new Intent(context, ApkDownloadService.class)
                    .putExtra("extra_adinfo", adInfo));

        } else if (ContextUtil.getNetworkTypeInt(context) == 0) {
            // 移动网络，先提示用户
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("警告")
                    .setMessage("当前网络环境为移动网络，下载需要消耗流量，是否继续下载？")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Starts the same service with the same extra as the no-prompt path.
                            context.startService(new Intent(context, ApkDownloadService.class)
                                    .putExtra("extra_adinfo", adInfo));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the dialog; nothing is downloaded or
                            // reported.
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // Any other network type value, such as -1, only shows a toast and downloads nothing.
            ToastUtil.makeShortToast(context, "network error");
        }
    }

    /**
     * 获取当前窗口的根View
     */
    private ViewGroup getContentView(Activity activity) {
        // The decor view is cast to ViewGroup so the in-window page can be added to it as a child.
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
