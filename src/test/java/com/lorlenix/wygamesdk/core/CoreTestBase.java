package com.lorlenix.wygamesdk.core;

import android.app.Activity;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Game-server stand-in running, a fresh game activity, and the SDK statics of earlier tests reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {

    protected GameServer server;
    protected Activity activity;

    @Before
    public void setUpCore() throws Exception {
        ResUtils.init(RuntimeEnvironment.getApplication());
        setStatic(WyGameHandler.class, "loggedIn", false);
        setStatic(WyGameHandler.class, "logoutPending", false);
        setStatic(WyGameHandler.class, "pendingLogin", false);
        WyGameHandler.initState = 0;
        WyGameHandler.paying = false;
        LoginViewDialogFrame.isLoginShowing = false;
        FusionUtil.getInstance().channelNum = "0";
        SdkConfig.uid = "";
        SdkConfig.token = "";
        SdkConfig.wxAppId = "";
        SdkConfig.webGameUrl = "";
        WyGame.iwxapi = null;
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownCore() {
        server.stop();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static String str(String name) {
        return ResUtils.getString(ResUtils.getResId(name, "string"));
    }

    /** Records the one result a game callback gets: "ok:" + value or "fail:" + message. */
    static class Result<T> implements IResult<T> {
        volatile String text;
        volatile T value;

        @Override
        public void onSuccess(T t) {
            value = t;
            text = "ok:" + t;
        }

        @Override
        public void onFail(String msg) {
            text = "fail:" + msg;
        }
    }
}
