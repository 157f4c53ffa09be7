package com.lorlenix.wygamesdk.server;

import android.app.Activity;
import android.os.Looper;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.robolectric.Shadows;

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
