// Stand-in for the ad SDK's rewarded video: a green placeholder in a dialog; closing it counts as watched.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is dropped here, unlike the real SDK, which reports an advertised app's
     * download progress to it.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) { }

    public void showRewardVideoAd(Activity activity) {
        View view = TTAdNative.placeholder(activity, Color.GREEN);
        view.setOnClickListener(v -> TTAdNative.post(listener::onAdVideoBarClick, 0));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> TTAdNative.post(() -> {
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "reward", 0, "");
            listener.onAdClose();
        }, 0));
        dialog.show();
        TTAdNative.post(listener::onAdShow, 0);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
        void onSkippedVideo();
    }
}
