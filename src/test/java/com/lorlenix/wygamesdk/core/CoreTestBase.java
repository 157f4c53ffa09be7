package com.lorlenix.wygamesdk.core;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.resetSdk;
import android.app.Activity;

import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Game-server stand-in running, a fresh game activity, and the SDK statics of earlier tests reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {

    protected GameServer server;
    protected Activity activity;

    @Before
    public void setUpCore() throws Exception {
        // The static SDK state is reset before the server and the activity are created, so nothing
        // leaks over from an earlier test.
        resetSdk();
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownCore() {
        // Some tests stop the server themselves, so a second stop here must be harmless.
        server.stop();
    }


    /**
     * Looks up an SDK string resource by its name.
     */
    static String str(String name) {
        return ResUtils.getString(ResUtils.getResId(name, "string"));
    }

    /** Records the one result a game callback gets: "ok:" + value or "fail:" + message. */
    static class Result<T> implements IResult<T> {
        /**
         * Both fields are volatile because callbacks can land on another thread while the test
         * polls.
         */
        volatile String text;
        volatile T value;

        @Override
        public void onSuccess(T t) {
            // value is written before text. Tests wait on text and then read value, so a swapped
            // order could expose a null.
            value = t;
            text = "ok:" + t;
        }

        @Override
        public void onFail(String msg) {
            text = "fail:" + msg;
        }
    }
}
