/*
 * Loads and shows one rewarded video ad through the ad SDK and reports the outcome back through
 * Util.UnitySendMsg under a caller-supplied message ID. Init must run first, because it starts the
 * SDK, creates mTTAdNative, rebinds mainThreadHandler to the activity's main looper and seeds the
 * ready flags. loadAd stores the delivered ad in mVideoHm and marks it ready once its video is
 * cached. showVideoAd posts the display to the main thread and then clears both entries, so each
 * loaded ad is shown at most once. Every public method ignores its codeIdS argument and works on
 * VIDEO_ID_TAP only.
 */
package com.bramenix.bridge;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bramenix.sdk.hunityutil.Util;

import java.util.Date;
import java.util.HashMap;

public class IDSAdManager {

    private static final String TAG = "IDSAdManager";


    static final String APP_ID = "YOUR_APP_ID",APP_NAME = "投掷勇士";

    static final String VIDEO_ID = "920353650";//通用广告位ID
    static final String VIDEO_ID_TAP = "920353574";

    /**
     * Created eagerly at class load, before Init, so GetInstance always returns this one object
     * whose SDK state is empty until Init runs.
     */
    private static IDSAdManager instance = new IDSAdManager();

    public static IDSAdManager GetInstance() {
        return instance;
    }

    private Activity mContext;

    private boolean _isDebug = false;
    private Date _timer;
    /**
     * Until Init replaces it, this handler is tied to the looper of whichever thread first loads
     * the class.
     */
    protected Handler mainThreadHandler = new Handler();
    private TTAdNative mTTAdNative;

    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Both maps are keyed by slot ID: mVideoHm holds a loaded ad not yet shown (null after a
     * show), and mReadyHm is true only between the video-cached callback and the next show.
     */
    private HashMap<String,TTRewardVideoAd> mVideoHm = new HashMap<>();
    private HashMap<String,Boolean> mReadyHm = new HashMap<>();

    /**
     * Written by each showVideoAd and read later by the ad's listener callbacks, so a newer
     * showVideoAd redirects the OK or Error result of the ad now playing.
     */
    private String _ADMsgID;

    private boolean mIsReady = false;
    private boolean mHasShowDownloadActive = false;

    public void Init(Activity context) {
        _timer = new Date();
        this.mContext = context;

        // 初始化穿山甲sdk
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(APP_ID)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView
                .appName(APP_NAME)
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build());

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // The posted show task runs on this looper, so the ad is displayed on the activity's UI
        // thread.
        mainThreadHandler = new Handler(context.getMainLooper());

        // Seeding false lets isReady unbox a value before any load; without it the map returns
        // null and unboxing throws NullPointerException.
        mReadyHm.put(VIDEO_ID,false);
        mReadyHm.put(VIDEO_ID_TAP,false);
    }

    public boolean isReady(String codeIdS) {
        // Reads the VIDEO_ID_TAP flag whatever codeIdS holds; it turns true only after
        // onRewardVideoCached and false again on load or show.
        boolean isReady = mReadyHm.get(VIDEO_ID_TAP);
        PrintDebugInfo(" is codeId raedy:" + VIDEO_ID_TAP + isReady);
        return isReady;
    }

    public void showVideoAd(final String msgID,String codeIdS) {
        // Set before the null check, so the error path below and the later listener callbacks both
        // answer this msgID.
        _ADMsgID = msgID;
        // The ad is checked on the calling thread and read again inside the task that runs later
        // on the main thread, where an earlier show may already have taken it.
        if(mVideoHm.get(VIDEO_ID_TAP) != null){
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    TTRewardVideoAd ad = mVideoHm.get(VIDEO_ID_TAP);
                    if (ad == null) {
                        Util.UnitySendMsg(msgID, "Error", "REASON", "error");
                        return;
                    }
                    ad.showRewardVideoAd(mContext);
                    // Clearing the ad and its flag after showing means a second showVideoAd
                    // without a new loadAd takes the Error branch.
                    mVideoHm.put(VIDEO_ID_TAP,null);
                    mReadyHm.put(VIDEO_ID_TAP, false);

                }
            });
        }else{
            Util.UnitySendMsg(_ADMsgID, "Error", "REASON", "error");

            PrintDebugInfo("请先加载广告");
        }
    }

    /**
     * 加载广告
     */
    public void loadAd(String codeIdS) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(VIDEO_ID_TAP) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("key") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(2) //期望视频的播放方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // A failed load only logs: no message reaches the caller, and the ready flag and any
            // stored ad keep their previous values.
            @Override
            public void onError(int code, String message) {
                PrintDebugInfo(" onError " + message);
            }

            @Override
            public void onRewardVideoCached() {
                PrintDebugInfo("rewardVideoAd video cached："+ VIDEO_ID_TAP);
                mReadyHm.put(VIDEO_ID_TAP, true);

                mIsReady = true;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                PrintDebugInfo("rewardVideoAd loaded");
                // Replaces any earlier unshown ad, so showVideoAd always plays the most recent
                // load.
                mVideoHm.put(VIDEO_ID_TAP,ad);

                // The ad is stored but not marked ready until its video is cached, so isReady
                // reports false in that gap while showVideoAd, which checks mVideoHm, would
                // already show it.
                mReadyHm.put(VIDEO_ID_TAP, false);


                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        PrintDebugInfo("rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        PrintDebugInfo("rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        PrintDebugInfo("rewardVideoAd close");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        PrintDebugInfo("rewardVideoAd complete");
                        // OK is sent on video completion, not on reward verification, which below
                        // is only logged.
                        Util.UnitySendMsg(_ADMsgID, "OK", "DATA", "ok");
                    }

                    @Override
                    public void onVideoError() {
                        PrintDebugInfo("rewardVideoAd error");

                        Util.UnitySendMsg(_ADMsgID, "Error", "REASON", "error");
                    }

                    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        PrintDebugInfo("verify:" + rewardVerify  + " amount:" + rewardAmount + " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        PrintDebugInfo("onSkippedVideo");

                    }

                });

                //设置下载监听
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resetting on idle lets the next active download log its message once
                        // more.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // The flag makes the progress message log only on the first progress
                        // callback of each active stretch.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            PrintDebugInfo("下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        PrintDebugInfo("下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        PrintDebugInfo("下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        PrintDebugInfo("下载完成，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        PrintDebugInfo("安装完成，点击下载区域打开");
                    }
                });
            }
        });
    }

    /**
     * Logs at debug level on every call; _isDebug is not consulted here.
     */
    public void PrintDebugInfo(final String info){
        Log.d(TAG,info);
    }


}
