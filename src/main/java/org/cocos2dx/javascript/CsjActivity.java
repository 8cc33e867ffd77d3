/*
 * Wraps the TTAdSdk ad SDK in a singleton that loads and shows rewarded video, bottom banner,
 * interaction and splash ads, and places their views in the FrameLayouts that TActivity owns. init
 * must run first: it starts the SDK, creates adNative and builds one AdSlot per ad type, and every
 * load method calls adNative. Each load is asynchronous. The SDK answers through one of the inner
 * listener classes, which stores the returned ad in this object's fields, renders or attaches its
 * view, and reports events to the game through TActivity's static callbacks. The reward listener
 * and the download listener share filePath and AppName, so a reward granted after an app download
 * carries that file and app name.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.List;

public class CsjActivity {
    private static CsjActivity mInstace;
    private static AppActivity app;

    /**
     * Creates the one shared instance on the first call; later calls return the same object with
     * its ad state.
     */
    public static CsjActivity getInstance() {
        if (mInstace == null) {
            mInstace = new CsjActivity();
        }
        return mInstace;
    }

    /**
     * Sizes a banner box at full screen width. Any gravity other than BOTTOM gets width / 6.4,
     * rounded. BOTTOM gets width * 500 / 1080 with integer division, the same ratio as
     * bannerSlot's 1080x500 express size. At a width of 720 that gives round(112.5) = 113 and
     * 360000 / 1080 = 333; at 1080 it gives 169 and 500.
     */
    private FrameLayout.LayoutParams getParams(int gravity)
    {
        int bannerHeight = Math.round(TActivity.screenWidth / 6.4F);
        if (Gravity.BOTTOM == gravity) {
            bannerHeight = TActivity.screenWidth * 500 / 1080;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(TActivity.screenWidth, bannerHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL | gravity;
        return params;
    }

    /**
     * Set only in init, and every load method calls it, so no load may run before init.
     */
    private TTAdNative adNative;
    /**
     * IsRewardLoaded together with a non-null rewardAD marks a video that showAd can play; the
     * error, video-error and close callbacks clear both.
     */
    private boolean IsRewardLoaded = false;
    /**
     * Set by onRewardVerify and consumed in onAdClose, so the reward is granted on close, once,
     * and only if the SDK verified it.
     */
    private boolean IsRewardVerify = false;
    /**
     * filePath and AppName are filled by DownloadListener's finish or install callbacks, passed to
     * TActivity.onReward when the reward ad closes, and then cleared.
     */
    private String filePath = null;
    private String AppName = null;

    private TTRewardVideoAd rewardAD;
    private TTNativeExpressAd bannerAD;
    /**
     * True while closeBanner's delayed destroy is pending, so a second close in that window
     * returns at once instead of scheduling another destroy.
     */
    private boolean bannerLocked = false;
    /**
     * Static, so it is held across instances from load until closeInterac destroys it.
     */
    private static TTNativeExpressAd interactAD;

    private AdSlot rewardSlot;
    private AdSlot bannerSlot;
    private AdSlot interactSlot;
    private AdSlot splashSlot;
    private DownloadListener downloadListener = new DownloadListener();
    private RewardListener rewardListener = new RewardListener();
    /**
     * Field initializers run when the singleton is first built, so this captures
     * TActivity.bannerBottom and the screen width at that moment. In TActivity.init, the first
     * getInstance call comes after screen measurement and createView, so both are set by then.
     */
    private BannerListener bannerListener = new BannerListener(TActivity.bannerBottom, getParams(Gravity.BOTTOM));
    private InteracListener interactListener = new InteracListener();
    private SplashListener splashListener = new SplashListener();

    /**
     * Starts the SDK with the app configuration and builds reusable slots. The splash slot takes
     * the screen size current at this call, which is why TActivity.init measures the screen first.
     */
    public void init(final AppActivity activity) {
        app = activity;
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdSdk.init(app, new TTAdConfig.Builder()
                .appId("YOUR_CSJ_APP_ID")
                .useTextureView(false)
                .appName("异星战机")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build());
        adNative = ttAdManager.createAdNative(app);

        rewardSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID") //广告位id
                .build();

        // The banner slot asks for one ad at 1080x500, matching the bottom-container ratio used by
        // getParams.
        bannerSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(1080, 500)
                .build();
        interactSlot = new AdSlot.Builder()
                .setCodeId("YOUR_INTERACTION_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .build();

        splashSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID") //广告位id
                .setExpressViewAcceptedSize(TActivity.screenWidth, TActivity.screenHeight)
                .build();
    }

    /**
     * Only starts an asynchronous request; rewardListener later sets rewardAD and IsRewardLoaded
     * when the ad arrives.
     */
    public void loadAd() {
        adNative.loadRewardVideoAd(rewardSlot, rewardListener);
    }

    public void loadBanner() {
        adNative.loadBannerExpressAd(bannerSlot, bannerListener);
    }

    /**
     * Removes the banner view from its container at once, but destroys the ad object only after
     * 150 ms. The no-argument Handler binds to the calling thread's Looper, so the caller must be
     * on a Looper thread; TActivity.closeBanner and showAd call this from the UI thread. With no
     * ad held, the lock is released immediately.
     */
    public void closeBanner() {
        if (bannerLocked) {
            return;
        }
        bannerLocked = true;
        TActivity.bannerBottom.removeAllViews();
        if (bannerAD != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerAD.getExpressAdView().setVisibility(View.GONE);
                    bannerAD.destroy();
                    bannerAD = null;
                    bannerLocked = false;
                }
            }, 150);
        } else {
            bannerLocked = false;
        }
    }

    /**
     * Returns true when a loaded video exists and schedules it on the UI thread after closing and
     * hiding both banners. Otherwise it starts a new load and returns false, so the caller must
     * try again later.
     */
    public boolean showAd() {
        if (IsRewardLoaded && rewardAD != null) { // 广告已获取
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CsjActivity.this.closeBanner();
                    TActivity.bannerBottom.setVisibility(View.GONE);
                    TActivity.bannerTop.setVisibility(View.GONE);
                    rewardAD.showRewardVideoAd(app);
                }
            });
            return true;
        } else {
            loadAd();
            return false;
        }
    }


    /**
     * Releases only the banner; the reward, interaction and splash ads are left as they are.
     */
    public void destroy() {
        closeBanner();
    }

    /**
     * Acts as the load listener and, once an ad arrives, as that ad's interaction listener, so
     * load, show, verify and close for rewardAD all pass through here.
     */
    private class RewardListener implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener
    {
        private long lastShowTime = 0;
        /**
         * Throttles reports in whole seconds and reports only when more than 2 seconds have
         * passed. With a stamp of 100, a call at 102 returns false and a call at 103 returns true
         * and moves the stamp. Show and click share lastShowTime, so a click within 2 seconds of a
         * reported show is not reported.
         */
        private boolean shouldReport() 
        {
            long s = System.currentTimeMillis() / 1000;
            if ((s - lastShowTime) > 2) 
            {
                lastShowTime = s;
                return true;
            }
            return false;
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int i, String s, int i1, String s1) {
            if(rewardVerify){
                // 广告触发验证
                IsRewardVerify = true;
            }
        }

        @Override
        public void onAdShow() {
            if (shouldReport()) {
                TActivity.onAdShow();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (shouldReport()) {
                TActivity.onAdClick();
            }
        }

        /**
         * Grants the reward only if it was verified, then clears the download info and ad state
         * and preloads the next video, so a later showAd can succeed.
         */
        @Override
        public void onAdClose() {
            // 广告关闭触发奖励
            if (IsRewardVerify) {
                TActivity.onReward(filePath, AppName);
                IsRewardVerify = false;
            }
            filePath = null;
            AppName = null;
            rewardAD = null;
            IsRewardLoaded = false;
            loadAd();
        }

        @Override
        public void onVideoComplete() { }

        /**
         * Drops the failed ad and requests a fresh one with the same slot.
         */
        @Override
        public void onVideoError() {
            rewardAD = null;
            IsRewardLoaded = false;
            loadAd();
        }

        @Override
        public void onRewardVideoCached() { 
            IsRewardLoaded = true;
        }

        @Override
        public void onSkippedVideo() { }

        /**
         * A load failure clears the state and requests again at once with the same slot.
         */
        @Override
        public void onError(int i, String s) {
            rewardAD = null;
            IsRewardLoaded = false;
            loadAd();
        }

        /**
         * Marks the ad ready as soon as it loads, without waiting for onRewardVideoCached. It then
         * attaches this listener and downloadListener so show, close and download events reach
         * this class.
         */
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            IsRewardLoaded = true;
            rewardAD = ttRewardVideoAd;
            rewardAD.setRewardAdInteractionListener(this);
            rewardAD.setDownloadListener(downloadListener);
        }
    }

    /**
     * Binds banner results to one container and one layout; the view enters the container only
     * when rendering succeeds.
     */
    private class BannerListener implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener
    {

        private FrameLayout.LayoutParams params;
        private FrameLayout container;
        public BannerListener(FrameLayout container, FrameLayout.LayoutParams params) {
            this.container = container;
            this.params = params;
        }
        @Override
        public void onError(int i, String s) {
            this.container.removeAllViews();
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            // An empty result leaves any current banner in place.
            if (list == null || list.size() == 0) {
                return;
            }
            // The previous banner is destroyed before the field is replaced, so only one banner
            // object is held.
            if (CsjActivity.this.bannerAD != null) {
                CsjActivity.this.bannerAD.destroy();
            }
            CsjActivity.this.bannerAD = list.get(0);
            CsjActivity.this.bannerAD.setExpressInteractionListener(this);
            CsjActivity.this.bannerAD.render();
        }

        @Override
        public void onRenderSuccess(View view, float f, float f1) {
            // Clearing first keeps at most one banner view in the container.
            this.container.removeAllViews();
            view.setLayoutParams(this.params);
            this.container.addView(view, this.params);
        }

        @Override
        public void onRenderFail(View view, String s, int i) { }

        @Override
        public void onAdClicked(View view, int i) { }

        @Override
        public void onAdShow(View view, int i) { }
    }

    /**
     * Renders an interaction ad right after it loads, shows it as soon as rendering succeeds, and
     * tells the game when the user dismisses it.
     */
    private class InteracListener implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener
    {
        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            interactAD = list.get(0);
            interactAD.setExpressInteractionListener(this);
            interactAD.render();
        }

        @Override
        public void onRenderSuccess(View view, float f, float f1) {
            // Showing is posted to the UI thread, like the other view work in this class.
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactAD.showInteractionExpressAd(app);
                }
            });
        }

        @Override
        public void onRenderFail(View view, String s, int i) {

        }

        @Override
        public void onAdClicked(View view, int i) {

        }

        @Override
        public void onAdShow(View view, int i) {

        }

        @Override
        public void onAdDismiss() {
            TActivity.onInteracClosed();
        }
    }

    /**
     * Puts the loaded splash view into TActivity.SplashContent and removes it when the user skips
     * or the countdown ends; the error and timeout callbacks leave the overlay unchanged.
     */
    private class SplashListener implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener
    {

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            if (ttSplashAd == null) {
                return;
            }
            ttSplashAd.setSplashInteractionListener(this);
            final View splashView = ttSplashAd.getSplashView();
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TActivity.SplashContent.setVisibility(View.VISIBLE);
                    // Old views are removed first, so repeated splash loads never stack.
                    TActivity.SplashContent.removeAllViews();
                    TActivity.SplashContent.addView(splashView);
                }
            });
        }

        @Override
        public void onAdClicked(View view, int i) {

        }

        @Override
        public void onAdShow(View view, int i) {

        }

        @Override
        public void onAdSkip() {
            closeSplash();
        }

        @Override
        public void onAdTimeOver() {
            closeSplash();
        }
    }

    /**
     * Attached only to the rewarded video. It forwards progress and completion of the advertised
     * app download to the game and records the last file and app name for the reward event.
     */
    private class DownloadListener implements TTAppDownloadListener
    {
        private long lastStamp = 0;

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Sends progress at most once per 1000 ms. The percentage uses float division:
            // 2,500,000 of 10,000,000 bytes gives 25.0, and a totalBytes of 0 gives Infinity, or
            // NaN when currBytes is also 0.
            long stamp = System.currentTimeMillis();
            if (stamp - lastStamp >= 1000) {
                lastStamp = stamp;
                TActivity.onDownloading(currBytes * 100F / totalBytes, appName);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) { }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) { }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            // Stored so onAdClose can pass them to TActivity.onReward if the ad closes after the
            // download.
            filePath = fileName;
            AppName = appName;
            TActivity.onDownfinish(appName, fileName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            filePath = fileName;
            AppName = appName;
            TActivity.onInstalled(fileName, appName);
        }
    }

    public void loadInterac() {
        adNative.loadInteractionExpressAd(interactSlot, interactListener);
    }
    /**
     * Destroys the current interaction ad on the UI thread and does nothing if none has loaded.
     */
    public void closeInterac() {
        if (interactAD != null) {
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactAD.destroy();
                }
            });
        }
    }

    public void loadSplash() {
        adNative.loadSplashAd(splashSlot, splashListener);
    }

    /**
     * Empties and hides the splash overlay on the UI thread, so SDK callbacks on any thread can
     * call it.
     */
    public void closeSplash() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TActivity.SplashContent.removeAllViews();
                TActivity.SplashContent.setVisibility(View.GONE);
            }
        });
    }

}
