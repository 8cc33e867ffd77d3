// Stand-in for the ad SDK's splash ad: a full-size yellow placeholder that times out after 3 seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTSplashAd {
    private final Context context;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * onAdShow is never called here, unlike the real SDK.
     */
    public View getSplashView() {
        TTAdNative.post(() -> listener.onAdTimeOver(), 3000);
        return TTAdNative.placeholder(context, Color.YELLOW);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }
}
