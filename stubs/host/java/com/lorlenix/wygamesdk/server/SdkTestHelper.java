package com.lorlenix.wygamesdk.server;

import android.app.Activity;
import android.os.Looper;

import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test-side start of a game: what a game's main activity does with the SDK (onCreate, onResume,
 * init, login), against a running GameServer. Main looper in PAUSED mode: results posted from
 * the io threads run when waitFor idles the looper.
 */
public final class SdkTestHelper {

    private SdkTestHelper() {
    }

    /**
     * Robolectric resets Android's state between tests, not the SDK's statics: a test class's
     * set-up calls this so that each test starts from a fresh SDK, as a newly started game does.
     */
    public static void resetSdk() throws Exception {
        ResUtils.init(RuntimeEnvironment.getApplication());
        for (String flag : new String[]{"loggedIn", "logoutPending", "pendingLogin"}) {
            setStatic(WyGameHandler.class, flag, false);
        }
        // the double-tap guard's last time: an earlier test's clock must not block this one
        setStatic(ResUtils.class, "lastClickTime", -500L);
        setStatic(LoginViewDialogFrame.class, "instance", null);
        WyGameHandler.initState = 0;
        WyGameHandler.paying = false;
        WyGameHandler.payExtra = "";
        WyGameHandler.coinPayMode = false;
        WyGameHandler.loginRetry = false;
        LoginViewDialogFrame.isLoginShowing = false;
        LoginViewDialogFrame.allowLoginFlow = true;
        PayDialogFrame.instance = null;
        FusionUtil.getInstance().channelNum = "0";
        SdkConfig.uid = "";
        SdkConfig.token = "";
        SdkConfig.account = "";
        SdkConfig.environment = "";
        SdkConfig.floatH5Url = "";
        SdkConfig.realNameForce = "";
        SdkConfig.wxAppId = "";
        SdkConfig.webGameUrl = "";
        SdkConfig.mqttEnabled = false;
        SdkConfig.floatBallHidden = false;
        SdkConfig.savedAccounts.clear();
        WyGame.iwxapi = null;
        WyGame.isForeground = true;
        WyGame.sIResultRealName = null;
        WyGame.sRegisterAccountListener = null;
        WyGame.sSwitchAccountListener = null;
        InitUtil.isShowFloatBall = true;
        FloatBallSidebarFrameLayout.mqttOpenUrl = "";
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Idles the main looper (advancing its clock 50 ms a step) until cond holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** onCreate + onResume + init(APP_ID, APP_KEY): "ok:<msg>" or "fail:<msg>", null on timeout. */
    public static String initSdk(Activity activity) {
        final String[] result = new String[1];
        // WyApplication inits ResUtils once per JVM: point it at this test's Application
        ResUtils.init(activity.getApplication());
        WyGameHandler.initState = 0;
        WyGame.onCreate(activity);
        WyGame.onResume(activity);
        WyGame.init(GameServer.APP_ID, GameServer.APP_KEY, activity, new IResult<String>() {
            @Override
            public void onSuccess(String msg) {
                result[0] = "ok:" + msg;
            }

            @Override
            public void onFail(String msg) {
                result[0] = "fail:" + msg;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** initSdk, then a visitor login (type "1"); the LoginInfo, or null on failure/timeout. */
    public static LoginInfo initAndLoginVisitor(Activity activity) {
        if (initSdk(activity) == null) {
            return null;
        }
        final LoginInfo[] info = new LoginInfo[1];
        final boolean[] done = new boolean[1];
        WyGame.login(activity, false, "1", new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                info[0] = loginInfo;
                done[0] = true;
            }

            @Override
            public void onFail(String msg) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return info[0];
    }
}
