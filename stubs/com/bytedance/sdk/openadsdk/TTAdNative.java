// Stand-in for the ad service SDK's ad loader: "loads" a pretend reward video for a slot, answering on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    TTAdNative() {
    }

    /**
     * Posts to the main looper: onError(-1, ...) before TTAdSdk.init, onError(-2, ...) for an empty
     * code id, otherwise onRewardVideoAdLoad with a new pretend ad and then onRewardVideoCached.
     */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TTAdSdk.isInitialized()) {
                    listener.onError(-1, "TTAdSdk.init has not been called");
                } else if (slot == null || slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
                    listener.onError(-2, "empty code id");
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.getRewardName(), slot.getRewardAmount()));
                    listener.onRewardVideoCached();
                }
            }
        });
    }
}
