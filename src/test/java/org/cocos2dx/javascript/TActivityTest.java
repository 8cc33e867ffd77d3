/*
 * Robolectric tests of TActivity's services other than ads, run against AppTest's created
 * activity: the WeChat login reply path through WXEntryActivity, launching or installing an APK,
 * the device-id fallback, toasts, and banner cleanup when the activity is destroyed.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.cocos2dx.javascript.wxapi.WXEntryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class TActivityTest extends AppTest {
    @Test
    public void weixinLoginReplyReachesTheGame() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "0a1b2c";
        resp.state = "login";
        resp.errCode = 0;
        // Builds a login reply as WeChat would send it, through the SDK's own messaging helper,
        // then captures the started intent instead of letting it be delivered.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = controller.get().getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(controller.get(), args);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Supplies the token extra by hand before the captured intent is delivered to
        // WXEntryActivity.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        idle();
        // The reply reaches the game as one wx_loginResult event whose only argument is the JSON
        // text, quoted and escaped as a JS string; unlike the ad events, this script has no space
        // after the comma and ends with a semicolon.
        assertEquals("cc.director.emit(\"wx_loginResult\",\"{\\\"errCode\\\":0,\\\"code\\\":\\\"0a1b2c\\\"}\");",
                emitted().get(emitted().size() - 1));
    }

    @Test
    public void installRunApkRunsInstalledAppElseOpensInstaller() {
        ShadowActivity activity = shadowOf(controller.get());
        // The launched component is AppActivity, so InstalRunApk ran the installed app and
        // returned true.
        assertTrue(TActivity.InstalRunApk(APK));
        assertEquals(AppActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        // A file that is not an APK gives false and starts nothing.
        assertFalse(TActivity.InstalRunApk("pom.xml"));
        assertNull(activity.getNextStartedActivity());
        // With the app's activity disabled the package can no longer be launched, so the call
        // falls back to a package-installer view intent for the file and returns false.
        controller.get().getPackageManager().setComponentEnabledSetting(controller.get().getComponentName(),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(TActivity.InstalRunApk(APK));
        Intent installer = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith(APK));
    }

    @Test
    public void imeiFallsBackToAndroidIdWhenMissingOrRefused() {
        TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("867530912345678");
        assertEquals("867530912345678", TActivity.getIMEI());
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(tm).setImei(null);
        assertEquals("9774d56d682e549c", TActivity.getIMEI());
        // Robolectric's telephony shadow throws SecurityException on IMEI reads once the
        // permission is refused; getIMEI must absorb it and still return ANDROID_ID.
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("9774d56d682e549c", TActivity.getIMEI());
    }

    @Test
    public void toastShowsFormattedText() {
        // The text is formatted with its arguments, so "%s points" with "12" gives "12 points".
        TActivity.showToast("%s points", "12");
        idle();
        assertEquals("12 points", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyRemovesBannerAd() {
        idle();
        TActivity.showBanner();
        idle();
        // Kept before destroy, since destroying the activity must both detach the banner from the
        // bottom overlay and hide it.
        View banner = TActivity.bannerBottom.getChildAt(0);
        controller.pause().stop().destroy();
        // Runs tasks posted up to one second ahead on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, TActivity.bannerBottom.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
