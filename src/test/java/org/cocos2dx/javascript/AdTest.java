/*
 * Robolectric tests of the ad flows TActivity exposes to the game: rewarded video, banner,
 * interstitial, splash and download reporting. Each test starts from AppTest's freshly created
 * AppActivity, calls TActivity, runs the main looper so the stub SDK's posted callbacks fire, and
 * compares the scripts sent to the JS bridge, which are read back from the log. Ad views are
 * reached through Robolectric's latest dialog or the overlay containers TActivity holds as static
 * fields.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdTest extends AppTest {
    /**
     * Reads the private download listener off the CsjActivity singleton by reflection, so tests
     * can drive download callbacks themselves; the stub video ad drops the listener it is given.
     */
    private static TTAppDownloadListener downloadListener() throws Exception {
        Field field = CsjActivity.class.getDeclaredField("downloadListener");
        field.setAccessible(true);
        return (TTAppDownloadListener) field.get(CsjActivity.getInstance());
    }

    /**
     * The placeholder the stub set as the dialog's content is the first child of the dialog's
     * content frame.
     */
    private static View adView(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void rewardVideoShowsOnceLoadedRewardsOnCloseAndLoadsNext() throws Exception {
        // The stub SDK delivers loads only when the main looper runs, so before idling no video is
        // ready and showAd reports false; after the posted load callbacks run, it returns true.
        assertFalse(TActivity.showAd());
        idle();
        assertTrue(TActivity.showAd());
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, TActivity.bannerTop.getVisibility());
        assertEquals(View.GONE, TActivity.bannerBottom.getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // The stub fires completion, reward verify and close on dismiss, yet only the show and a
        // single reward event reach the game, in that order.
        assertEquals(Arrays.asList("cc.director.emit(\"onAdShow\")", "cc.director.emit(\"ADonReward\")"), emitted());
        // Succeeds again after the close, which this test relies on to show that a next video is
        // ready.
        assertTrue(TActivity.showAd());
        idle();
        // A download that finishes while the video is up makes the reward event at close carry the
        // file path, the package name and the app name.
        downloadListener().onDownloadFinished(100, APK, "Game");
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("cc.director.emit(\"ADonReward\", \"" + APK + "\", \"org.cocos2dx.javascript\", \"Game\")",
                emitted().get(emitted().size() - 1));
    }

    @Test
    public void bannerShowsRenderedAdAndCloses() {
        idle();
        TActivity.showBanner();
        idle();
        assertEquals(View.VISIBLE, TActivity.bannerTop.getVisibility());
        assertEquals(View.VISIBLE, TActivity.bannerBottom.getVisibility());
        assertEquals(1, TActivity.bannerBottom.getChildCount());
        TActivity.closeBanner();
        // Advances the main looper clock by one second so any delayed removal task also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, TActivity.bannerBottom.getChildCount());
        assertEquals(View.GONE, TActivity.bannerTop.getVisibility());
        assertEquals(View.GONE, TActivity.bannerBottom.getVisibility());
    }

    @Test
    public void interstitialReportsCloseWhenDismissedOrClosed() {
        TActivity.showInteracAD();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        TActivity.showInteracAD();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        TActivity.closeInteracAD();
        idle();
        assertFalse(shown.isShowing());
        // Both routes, dismissing the dialog and calling closeInteracAD, produce exactly one
        // ADonClosed each and nothing else.
        assertEquals(Collections.nCopies(2, "cc.director.emit(\"ADonClosed\")"), emitted());
    }

    @Test
    public void splashShowsUntilCountdownEnds() {
        TActivity.showSplashAD();
        idle();
        assertEquals(View.VISIBLE, TActivity.SplashContent.getVisibility());
        assertEquals(1, TActivity.SplashContent.getChildCount());
        // Three seconds of looper time reach the stub splash's time-over callback, after which the
        // view is removed and the container hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, TActivity.SplashContent.getChildCount());
        assertEquals(View.GONE, TActivity.SplashContent.getVisibility());
    }

    @Test
    public void clickIsReportedOnlyTwoSecondsAfterShow() throws Exception {
        idle();
        TActivity.showAd();
        idle();
        assertEquals(Collections.singletonList("cc.director.emit(\"onAdShow\")"), emitted());
        // A click right after the show is not reported, so the count stays at one.
        adView(ShadowDialog.getLatestDialog()).performClick();
        idle();
        assertEquals(1, emitted().size());
        // Waits past the two-second window in real time before clicking again.
        Thread.sleep(3000);
        adView(ShadowDialog.getLatestDialog()).performClick();
        idle();
        assertEquals("cc.director.emit(\"onAdClick\")", emitted().get(1));
    }

    @Test
    public void downloadReportsProgressFinishAndInstall() throws Exception {
        TTAppDownloadListener listener = downloadListener();
        // Progress is currBytes times 100 over totalBytes with two decimals: 50 of 200 gives
        // 25.00, and 150 of 200 gives 75.00.
        listener.onDownloadActive(200, 50, "game.apk", "Game");
        // 100 of 200, which would be 50.00, comes too soon after the previous report and is not
        // emitted; after the one-second sleep the next update is.
        listener.onDownloadActive(200, 100, "game.apk", "Game");
        Thread.sleep(1000);
        listener.onDownloadActive(200, 150, "game.apk", "Game");
        // onDownfinish puts the app name before the file, while onInstalled puts the file first;
        // both end with the package name.
        listener.onDownloadFinished(200, APK, "Game");
        listener.onInstalled(APK, "Game");
        idle();
        assertEquals(Arrays.asList(
                "cc.director.emit(\"onDownloading\", 25.00, \"Game\")",
                "cc.director.emit(\"onDownloading\", 75.00, \"Game\")",
                "cc.director.emit(\"onDownfinish\", \"Game\", \"" + APK + "\", \"org.cocos2dx.javascript\")",
                "cc.director.emit(\"onInstalled\", \"" + APK + "\", \"Game\", \"org.cocos2dx.javascript\")"), emitted());
        // Quotes in the app name must come out backslash-escaped so the emitted script stays a
        // valid JS string literal.
        listener.onInstalled(APK, "Game \"HD\"");
        idle();
        assertEquals("cc.director.emit(\"onInstalled\", \"" + APK + "\", \"Game \\\"HD\\\"\", \"org.cocos2dx.javascript\")",
                emitted().get(4));
    }
}
