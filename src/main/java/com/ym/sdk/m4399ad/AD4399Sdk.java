/*
 * Routes game events to Valretix interstitial and rewarded-video ads and reports video rewards
 * back to YMSDK. A single shared instance is set up by init with the game Activity. init registers
 * empty lifecycle callbacks and builds an InterstialAd and a ValretixVideoAd wired to the listener
 * field. SendEvent filters events by type and app name, ShowRexueaotemanAD maps the event value to
 * an ad kind, and ShowTheAD shows that ad on the UI thread only when the ad library reports it
 * ready. When a video closes, the listener reports result 12 for a completed view and 13
 * otherwise.
 */
package com.ym.sdk.m4399ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixVideoAd;
import com.ym.sdk.YMSDK;
import com.ym.sdk.utils.IActivityCallback;
import com.ymsdk.R;

public class AD4399Sdk {

    private static String TAG = "edlog_4399ad";
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AD4399Sdk instance;
    /**
     * Activity given to init; SendEvent and ShowTheAD use it without a null check, so init must
     * run before either.
     */
    private Activity actcontext;
    InterstialAd interstialAd;

    ValretixVideoAd valretixVideoAd;
    /**
     * Holds the last video block id computed in the Media case of ShowTheAD.
     */
    private String video_id="";

    public static AD4399Sdk getInstance() {
        if (instance == null) {
            instance = new AD4399Sdk();
        }
        return instance;
    }


    /**
     * The listener passed to ValretixVideoAd is the field set when this object was constructed, so
     * it is already non-null when init runs.
     */
    public void init(Activity act) {
        actcontext = act;
        cbsetup();

        // Each init call builds a new InterstialAd, replacing any earlier one together with its
        // ValretixInterstitialAd.
        interstialAd = new InterstialAd(act);
        valretixVideoAd = new ValretixVideoAd(actcontext, listener);

    }


    /**
     * 初始化生命周期
     */
    private void cbsetup() {

        // Registers a callback whose lifecycle methods are all empty; if registration throws, the
        // exception message goes to YMSDK as result code 7 instead of propagating.
        try {
            YMSDK.getInstance().setActivityCallback(new IActivityCallback() {
                @Override
                public void onCreate() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onNewIntent(Intent intent) {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onRestart() {

                }

                @Override
                public void onDestroy() {

                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                }

                @Override
                public void onBackPress() {

                }

            });
        } catch (Exception e) {
            YMSDK.getInstance().onResult(7, e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * AD4399User.SendEvent calls this with (extraDataType, dataEnum, eventname), so the value
     * switched on downstream is the third argument, and event is only logged.
     */
    public void SendEvent(String type, String event, String value) {

        // Only an Advertisement event from the app whose app_name matches the literal below leads
        // to an ad; any other call just logs.
        Log.d(TAG, "type= " + type + " event= " + event + " value= " + value);

        // Reads the app_name string resource through the stored Activity.
        String Gamename = actcontext.getString(R.string.app_name);
        Log.d(TAG, "Gamename=" + Gamename);

        //热血奥特
        if (type.equals("Advertisement") && Gamename.equals("热血奥特超人跑酷")) {
            ShowRexueaotemanAD(value);
        }
    }


    //热血奥特超人跑酷 
    public void ShowRexueaotemanAD(String value) {

        // MainStart gives Interstitial, PauseStart gives Interstitial2 and ShowVideoAd gives
        // Media; any other value matches no case and does nothing, and a null value makes the
        // string switch throw.
        switch (value) {
            case "MainStart":
                //插页
            {
                ShowTheAD("Interstitial");
                Log.e(TAG, "主界面_显示插屏广告");
                break;
            }

            case "PauseStart":
                //插页
            {
                Log.e(TAG, "暂停开始_显示插屏广告");
                ShowTheAD("Interstitial2");
                break;
            }
            
            case "ShowVideoAd":
                //视频
            {
                Log.e("edlog_4399ad", "显示激励视频");
                ShowTheAD("Media");
                break;
            }
        }


    }
    
    
    /**
     * Interstitial 插页
     * Interstitial2 暂停插页
     * Media  视频
     *
     * @param adType
     */
    public void ShowTheAD(String adType) {
        // Each case posts its work with runOnUiThread, so this returns before any ad is shown; an
        // unknown adType is only logged.
        Log.e(TAG, adType);
        switch (adType) {

            case "Interstitial":
                //插页 1
            {
                Log.e(TAG,"显示插屏广告");
                actcontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // init reads the first interstitial id and shows that ad if it is ready.
                       interstialAd.init(actcontext);
                    }
                });

                break;
            }

            case "Interstitial2":
                //插页 2
            {
                Log.e(TAG,"显示插屏广告");
                actcontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // init2 does the same with the second interstitial id on the same
                        // InterstialAd.
                        interstialAd.init2(actcontext);
                    }
                });
                break;
            }
            case "Media":
            {
                Log.e(TAG,"显示视频");
                actcontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // AppConfig.video_value must be a non-null string of at least one
                        // character; its last character is dropped, so abc1x becomes block id
                        // abc1.
                        video_id = AppConfig.video_value;
                        video_id = video_id.substring(0, video_id.length() - 1);
                        Log.d(TAG, "video_id=" + video_id);
                        // When isReady is false the branch only logs, and no onResult is sent for
                        // this request.
                        boolean is_ready = valretixVideoAd.isReady(video_id);
                        if (is_ready) {
                            valretixVideoAd.show(actcontext, video_id);
                        } else {
                            Log.d(TAG, "缓存未准备好");
                        }
                    }
                });
                break;
            }
        }
    }


    /**
     * 视频的回调监听
     */
    IValretixAdsListener listener = new IValretixAdsListener() {
        @Override
        public void onAdsReady(String blockId) {
            // Ready, present, failure and click events are only logged and send nothing to YMSDK.
            Log.d(TAG, "onAdsReady:" + blockId);
        }


        @Override
        public void onAdsPresent(String blockId) {
            Log.d(TAG, "onAdsPresent:" + blockId);
        }


        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            Log.d(TAG, "onAdsFailure:" + blockId + ",error:" + error + ",message:" + msg);
        }


        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState reason) {
            Log.d(TAG, "onAdsDismissed:" + blockId + ",result:" + reason);
            // Only FinishState.COMPLETED reports code 12 to YMSDK; every other finish state
            // reports code 13.
            if (reason == ValretixAds.FinishState.COMPLETED) {
                //视频看完了，发送奖励
                Log.d(TAG, "发送奖励");
                YMSDK.getInstance().onResult(12, "发放奖励");
            } else {
                Log.d(TAG, "未观看完视频，不发送奖励");
                YMSDK.getInstance().onResult(13, "不发放奖励");

            }

        }


        @Override
        public void onAdsClick(String blockId) {
            Log.d(TAG, "onAdsClick:" + blockId);
        }
    };








}
