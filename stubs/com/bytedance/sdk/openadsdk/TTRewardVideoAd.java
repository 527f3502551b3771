// Stand-in for the ad service SDK's reward video: a pretend ad that "plays" once through its listener.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final String rewardName;
    private final int rewardAmount;
    private final AtomicBoolean shown = new AtomicBoolean(false);
    private volatile RewardAdInteractionListener listener;

    TTRewardVideoAd(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The pretend ad has no app to download, so this listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Plays the ad on the calling thread: onAdShow, onVideoComplete, onRewardVerify, onAdClose.
     * An ad plays once; a later show calls onVideoError instead.
     */
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        boolean first = shown.compareAndSet(false, true);
        if (l == null) {
            return;
        }
        if (!first) {
            l.onVideoError();
            return;
        }
        l.onAdShow();
        l.onVideoComplete();
        l.onRewardVerify(true, rewardAmount, rewardName);
        l.onAdClose();
    }
}
