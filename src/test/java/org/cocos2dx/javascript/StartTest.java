/*
 * Checks that a full start of AppActivity attaches TActivity's two banner overlays and its splash
 * container to the activity's content view, records the display size, obtains an OAID and has a
 * rewarded video ready after one looper pass.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startAddsOverlaysReadsDeviceAndPreloadsRewardAd() {
        controller.start().resume().visible();
        idle();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertSame(content, TActivity.bannerTop.getParent());
        assertSame(content, TActivity.bannerBottom.getParent());
        assertSame(content, TActivity.SplashContent.getParent());
        DisplayMetrics dm = controller.get().getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, TActivity.screenWidth);
        assertEquals(dm.heightPixels, TActivity.screenHeight);
        assertNotNull(TActivity.getOAID());
        // True with no earlier showAd call, so the video was requested during startup.
        assertTrue(TActivity.showAd());
    }
}
