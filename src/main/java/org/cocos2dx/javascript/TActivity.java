/*
 * Serves as a static bridge between the Cocos game's JavaScript and native Android services. It
 * creates the banner and splash overlay containers, drives CsjActivity for ads, handles WeChat
 * login and device identifiers, and sends events back to the game. init must run before anything
 * else: it stores the activity in app, which the view, package and event methods use, measures the
 * screen, creates the overlays, then starts the ad SDK and preloads a reward video. Calls that
 * touch views hop to the UI thread. Every event to the game goes through runGLThreadFormat, which
 * escapes string arguments and evaluates a cc.director.emit call on the GL thread.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TActivity {
    private static final String TAG = "CocosTj";
    private static Random rand;
    private static long bannerLastStamp;
    private static AppActivity app;
    private static AdChannel lastMfrs1;
    private static AdChannel lastMfrs2;
    private static TActivity mInstace;
    /**
     * Created by createView and shared with CsjActivity, which fills and hides them; null until
     * init runs.
     */
    public static FrameLayout bannerTop;
    public static FrameLayout bannerBottom;
    public static FrameLayout SplashContent;
    /**
     * These defaults apply only until init replaces them with the measured display size in pixels.
     */
    public static int screenWidth = 1080;
    public static int screenHeight = 1920;
    public final static String wx_AppID = "YOUR_WX_APP_ID";
    public static IWXAPI wx_api;
    /**
     * Filled asynchronously by the UMConfigure callback started in init, so getOAID returns null
     * until that callback arrives.
     */
    public static String OAID;

    private enum AdChannel {
        GDT, CSJ,
    }
    public static TActivity getInstance() {
        if (mInstace == null) {
            mInstace = new TActivity();
        }
        return mInstace;
    }

    /**
     * Reads the package name from an APK file on disk and returns an empty string, not null, when
     * the file cannot be parsed.
     */
    public static String getPackageName(String apkPath) {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.packageName;
        }
        return "";
    }

    /**
     * Returns true only when the package is already installed and its launch intent was started.
     * Otherwise it opens the system installer for the file and returns false. It also returns
     * false, without starting anything, when no package name could be read.
     */
    public static boolean InstalRunApk(String apkPath) {
        String packName = getPackageName(apkPath);
        if (packName == null || "" == packName) {
            return false;
        }

        PackageManager packageManager = app.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packName);
        if (intent != null) {
            intent.setPackage(null);
            app.startActivity(intent);
            return true;
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.fromFile(new File(apkPath));
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            app.startActivity(intent);
        }
        return false;
    }

    /**
     * Formats with the default locale on the caller's thread, so a bad format string throws here,
     * before anything is posted; only the toast itself runs on the UI thread.
     */
    public static void showToast(final String msg, final Object ... parm) {
        final String s = String.format(msg, parm);
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app.getApplicationContext(), s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows both containers and requests a new banner; the ad view appears later, when
     * CsjActivity's banner listener renders it into bannerBottom.
     */
    public static void showBanner() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerBottom.setVisibility(View.VISIBLE);
                bannerTop.setVisibility(View.VISIBLE);
                CsjActivity.getInstance().loadBanner();
            }
        });
    }
    /**
     * Runs CsjActivity.closeBanner on the UI thread, whose Looper its delayed Handler needs, then
     * hides both containers.
     */
    public static void closeBanner() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CsjActivity.getInstance().closeBanner();
                bannerBottom.setVisibility(View.GONE);
                bannerTop.setVisibility(View.GONE);
            }
        });
    }

    public static void showInteracAD() {
        CsjActivity.getInstance().loadInterac();
    }

    public static void showSplashAD() {
        CsjActivity.getInstance().loadSplash();
    }

    public static void closeInteracAD() {
        CsjActivity.getInstance().closeInterac();
    }

    /**
     * Needs wx_api to be set, which regToWx does during init.
     */
    public static void weixin_login() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        wx_api.sendReq(req);
    }

    /**
     * Passes the JSON text as a single JavaScript string argument; runGLThreadFormat escapes its
     * quotes, backslashes and line breaks so the literal stays valid.
     */
    public static void wx_callback(String json) {
        runGLThreadFormat("cc.director.emit(\"wx_loginResult\",\"%s\");", json);
    }

    /**
     * Creates and registers the client only once; later calls keep the existing wx_api.
     */
    public static void regToWx() {
        if (wx_api == null) {
            wx_api = WXAPIFactory.createWXAPI(Cocos2dxHelper.getActivity(), wx_AppID, true); 
            wx_api.registerApp(wx_AppID);
        }
    }

    /**
     * Tries the telephony device id, directly below Lollipop and through reflection on getImei
     * from Lollipop on. Any exception, such as a denied permission, is printed. The secure
     * ANDROID_ID is used whenever the result is null or empty.
     */
    public static String getIMEI() {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(app.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                deviceId = tm.getDeviceId();
            } else {
                Method getImei = tm.getClass().getMethod("getImei");
                deviceId = (String) getImei.invoke(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static String getOAID() {
        return OAID;
    }

    /**
     * Returns false when no reward video is ready; in that case CsjActivity has already started
     * loading one.
     */
    static public boolean showAd() {
        return CsjActivity.getInstance().showAd();
    }

    /**
     * Without a download path the event carries no arguments. With a path it passes the path, the
     * package name read from that APK, and the app name.
     */
    public static void onReward(String path, String appName) {
        if (path == null || path.isEmpty()) {
            runGLThreadFormat("cc.director.emit(\"ADonReward\")");
        } else {
            runGLThreadFormat("cc.director.emit(\"ADonReward\", \"%s\", \"%s\", \"%s\")", path, getPackageName(path), appName);
        }
    }

    public static void onAdShow() {
        runGLThreadFormat("cc.director.emit(\"onAdShow\")");
    }

    public static void onAdClick() {
        runGLThreadFormat("cc.director.emit(\"onAdClick\")");
    }

    /**
     * Argument order differs between the two events: onInstalled sends path, app name, package,
     * while onDownfinish sends app name, path, package.
     */
    public static void onInstalled(String path, String appName) {
        runGLThreadFormat("cc.director.emit(\"onInstalled\", \"%s\", \"%s\", \"%s\")", path, appName, getPackageName(path));
    }

    public static void onDownfinish(String appName, String path) {
        runGLThreadFormat("cc.director.emit(\"onDownfinish\", \"%s\", \"%s\", \"%s\")", appName, path, getPackageName(path));
    }

    /**
     * The percentage goes out as a bare number with two decimals, so 37.5 becomes 37.50.
     */
    public static void onDownloading(float percent, String appName) {
        runGLThreadFormat("cc.director.emit(\"onDownloading\", %.2f, \"%s\")", percent, appName);
    }

    public static void onInteracClosed() {
        runGLThreadFormat("cc.director.emit(\"ADonClosed\")");
    }

    /**
     * Escapes each String argument in place, backslashes first so the backslashes added for quotes
     * and line breaks are not doubled again; say "hi" becomes say \"hi\". Locale.ROOT keeps %.2f
     * using a dot, because a decimal comma would split the JavaScript argument list. The caller's
     * array is modified, and the script runs later on the GL thread.
     */
    public static void runGLThreadFormat(final String s, final Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String) {
                args[i] = ((String) args[i]).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
            }
        }
        final String message = String.format(Locale.ROOT, s, args);
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(message);
            }
        });
    }

    /**
     * Adds three overlays in order: top banner, bottom banner, then a full-screen splash layer
     * that sits above both banners. At a width of 1080 the top strip is round(1080 / 6.4) = 169 px
     * and the bottom strip is 500 px, the same heights CsjActivity.getParams computes.
     */
    public void createView() {
        int bannerHeight = Math.round(screenWidth / 6.4F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        bannerTop = new FrameLayout(app);
        bannerTop.setLayoutParams(params);
        bannerTop.setFocusable(false);
        app.addContentView(bannerTop, params);

        bannerHeight = screenWidth * 500 / 1080;
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerBottom = new FrameLayout(app);
        bannerBottom.setLayoutParams(params);
        bannerBottom.setFocusable(false);
        app.addContentView(bannerBottom, params);

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SplashContent = new FrameLayout(app);
        SplashContent.setLayoutParams(params);
        SplashContent.setFocusable(false);
        app.addContentView(SplashContent, params);
    }
 

    public void destroy() {
        CsjActivity.getInstance().destroy();
    }

    /**
     * Order matters here. app is set first. The screen is measured before createView and
     * CsjActivity.init, which size views and the splash slot from it. The SDK is started before
     * loadAd uses adNative.
     */
    public void init(AppActivity activity) {
        app = activity;
        rand = new Random();
        UMConfigure.getOaid(app, new OnGetOaidListener() {

            @Override
            public void onGetOaid(String s) {
                OAID = s;
            }
        });

        TActivity.regToWx();

        DisplayMetrics dm = new DisplayMetrics(); 
        WindowManager wm = (WindowManager)Cocos2dxHelper.getActivity().getSystemService(activity.WINDOW_SERVICE); 
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        createView();
        CsjActivity.getInstance().init(app);
        CsjActivity.getInstance().loadAd();
    }
}
