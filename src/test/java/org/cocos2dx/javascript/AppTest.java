package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Creates AppActivity as the engine does, leaving the looper to each test; the scripts TActivity emits are read from the JS bridge's log.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // The app's own compiled manifest: an apk at hand whose package is installed.
    protected static final String APK = "target/resources.ap_";
    protected ActivityController<AppActivity> controller;

    @Before
    public void start() throws Exception {
        // Clears CsjActivity's singleton so no instance survives from an earlier test.
        Field instance = CsjActivity.class.getDeclaredField("mInstace");
        instance.setAccessible(true);
        instance.set(null, null);
        // Only created here. Tests that need later lifecycle steps drive the controller
        // themselves.
        controller = Robolectric.buildActivity(AppActivity.class).create();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> emitted() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}
