/*
 * Plays a cached rewarded video full screen and reports each stage to AdxAdVideoSDK and
 * AdxReportHelper. onCreate takes the ad from CacheManager, falls back to the SDK's own cache,
 * builds the view tree in code and reports the show at once. When the video ends, the reward is
 * granted, the end card replaces the video if there is one, and the close button appears. Clicks
 * from the detail button and from the end card both go through onAdClick. isClosed keeps the close
 * report to at most one, and isCompleted gates pause, resume and back.
 */
package com.valretix.adx;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.valretix.adutil.JumpHelper;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.CacheManager;
import com.valretix.common.utils.LogUtil;

/**
 * ADX激励视频播放页: 播放 CacheManager 缓存的视频, 播完发奖励并显示html结束页,
 * 点击交给 JumpHelper, 关闭时通知 AdxAdVideoSDK. 控件全部在代码里创建.
 */
public class AdxVideoActivity extends Activity {

    private static final String TAG = "ValretixAds_AdxVideoActivity";

    private AdxAdVideoSDK mAdVideoSDK;

    private AdData.AdInfo mAdInfo;

    private String mBlockId;

    private VideoView mVideoView;

    private WebView mEndCard;

    private Button mCloseButton;

    /**
     * Set once the video has ended; after that the player is no longer paused or resumed.
     */
    private boolean isCompleted = false;

    /**
     * Set on failure as well as on close, so onDestroy reports no close for an ad that failed to
     * play.
     */
    private boolean isClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdVideoSDK = AdxAdVideoSDK.getInstance();
        mBlockId = getIntent().getStringExtra("extra_block_id");
        mAdInfo = CacheManager.getInstance().getVideoAdInfoCache();
        if (mAdInfo == null) {
            mAdInfo = mAdVideoSDK.getAdInfoCache();
        }
        if (mAdInfo == null) {
            LogUtil.e(TAG, "no cached ad");
            // Marked closed first so that onDestroy, which runs after finish(), does not report a
            // close for an ad that never played.
            isClosed = true;
            mAdVideoSDK.onPlayFailed(this, mBlockId);
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mEndCard = new WebView(this);
        mEndCard.setVisibility(View.GONE);
        // The page itself loads normally; any navigation the user starts from it is an ad click.
        mEndCard.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onAdClick();
                return true;
            }
        });
        root.addView(mEndCard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button detailButton = new Button(this);
        detailButton.setText("查看详情");
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        root.addView(detailButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        // Shown when the video has ended: a rewarded video is watched to its end.
        mCloseButton = new Button(this);
        mCloseButton.setText("关闭");
        mCloseButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(mCloseButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(root);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoEnd();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "play error: " + what + "," + extra);
                isClosed = true;
                mAdVideoSDK.onPlayFailed(AdxVideoActivity.this, mBlockId);
                finish();
                return true;
            }
        });
        // The path points at the file CacheManager.startDownload writes for this same ad: the
        // video root plus the videoUrl's file name.
        mVideoView.setVideoPath(CacheManager.getVideoPath(mAdInfo));

        // The show is reported in onCreate, before playback begins in onResume.
        mAdVideoSDK.onAdShow(this, mBlockId);
        AdxReportHelper.report(mAdInfo, mBlockId, "05");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts here rather than in onCreate, and restarts on every return to the
        // foreground until the video has ended.
        if (mVideoView != null && !isCompleted) {
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && !isCompleted) {
            mVideoView.pause();
        }
    }

    private void onVideoEnd() {
        LogUtil.d(TAG, "video completed");
        isCompleted = true;
        // The reward is granted before the end card is checked, so it arrives even when there is
        // no end card.
        mAdVideoSDK.onAdReward(this, mBlockId);
        AdxReportHelper.report(mAdInfo, mBlockId, "08");

        String endCardUrl = CacheManager.getEndCardUrl(mAdInfo);
        // With an empty htmlUrl the video view stays visible and only the close button appears.
        if (!TextUtils.isEmpty(endCardUrl)) {
            mVideoView.setVisibility(View.GONE);
            mEndCard.setVisibility(View.VISIBLE);
            mEndCard.loadUrl(endCardUrl);
        }
        mCloseButton.setVisibility(View.VISIBLE);
    }

    private void onAdClick() {
        mAdVideoSDK.onAdClick(this, mBlockId);
        AdxReportHelper.report(mAdInfo, mBlockId, "06");
        // Each click is reported and jumps again; nothing here limits clicks to one.
        JumpHelper.getInstance().jump(this, mAdInfo, mBlockId);
    }

    private void close() {
        // The guard lets close run from the button, from back and from onDestroy while reporting
        // only once; finish() still runs every time.
        if (!isClosed) {
            isClosed = true;
            AdxReportHelper.report(mAdInfo, mBlockId, "07");
            mAdVideoSDK.onAdClose(this, mBlockId);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the ad only once the video has ended, as the close button does.
        if (isCompleted) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed without the close button (e.g. by the system): the close still reaches the SDK.
        if (!isClosed) {
            close();
        }
        super.onDestroy();
    }
}
