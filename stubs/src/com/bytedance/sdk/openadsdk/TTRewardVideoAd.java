/* Stand-in for the Pangle (Toutiao) ad SDK, which is not served: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Showing it plays through: show, reward check (verified as set at load), video complete, close. */
public class TTRewardVideoAd {
    private final boolean rewardVerify;
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(boolean rewardVerify, AdSlot slot) {
        this.rewardVerify = rewardVerify;
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        // Calls back at once with no video shown; whether the reward verifies was fixed by
        // setRewardVerify at load, not by watching.
        listener.onRewardVerify(rewardVerify, slot.getRewardAmount(), slot.getRewardName(),
                rewardVerify ? 0 : 1, rewardVerify ? null : "reward not verified");
        listener.onVideoComplete();
        listener.onAdClose();
    }
}
