/*
 * Tests SDK init against the local GameServer on top of CoreTestBase's activity and server.
 * Results come back through Result objects whose text the tests poll with waitFor. The server
 * records each request by name, so a test can check what the SDK sent and how many times. A
 * successful init fills SdkConfig and SpUtils from the server's answer. Failures are checked for
 * an unknown app id, a blank key, an unreachable server and init before onCreate. Other tests
 * cover the web-game redirect, the getters that read init data, and the init extend text.
 */
package com.lorlenix.wygamesdk.core;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.setStatic;
import android.content.Intent;

import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.bean.req.ReqInit.ReqInitExtend;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.initSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Init, and the getters from the init answer. */
public class CoreInitTest extends CoreTestBase {

    @Test
    public void initReachesServerFillsConfigAndCallsBack() {
        // initSdk returns the callback text, "ok:" plus the init success string. The app_id sent
        // and the URLs kept in SdkConfig and SpUtils must match the server's.
        assertEquals("ok:" + str("wy_init_success"), initSdk(activity));
        assertEquals(GameServer.APP_ID, server.lastRequest("INIT").get("app_id").getAsString());
        assertEquals(server.url("CREATE_ORDER"), SdkConfig.CREATE_ORDER);
        assertEquals(server.url("LOGIN"), SpUtils.getInstance().getString("BaseUrlLogin"));
        assertTrue(SdkConfig.initSuccessFlag);
    }

    @Test
    public void initRefusedUnreachableOrBadParameters() {
        WyGame.onCreate(activity);
        Result<String> refused = new Result<>();
        // For an unknown app id, the server's own refusal message is passed on as the fail text.
        WyGame.init("99999", GameServer.APP_KEY, activity, refused);
        assertTrue(waitFor(() -> refused.text != null));
        assertEquals("fail:应用不存在或已停用", refused.text);

        ShadowToast.reset();
        // A blank key ends in a toast that starts with the parameter-error string.
        WyGame.init(GameServer.APP_ID, "", activity, new Result<>());
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(str("wy_init_parameter_error")));

        // With the server stopped, init fails with the network-error string. The INIT count is
        // still 1, from the unknown-id call, so the blank-key call never reached the server.
        server.stop();
        Result<String> down = new Result<>();
        WyGame.init(GameServer.APP_ID, GameServer.APP_KEY, activity, down);
        assertTrue(waitFor(() -> down.text != null));
        assertEquals("fail:" + str("wy_net_work_error"), down.text);
        assertEquals(1, server.requests("INIT").size());
    }

    @Test
    public void initBeforeOnCreateOnlyToasts() throws Exception {
        // Clears the onCreate flag by reflection. Init then only shows a toast, and after two
        // seconds of main-looper time the server has still seen no INIT request.
        setStatic(WyGame.class, "isOnCreate", false);
        WyGame.init(GameServer.APP_ID, GameServer.APP_KEY, activity, new Result<>());
        assertEquals("接入错误，WyGame.onCreate()方法未调用", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(server.requests("INIT").isEmpty());
    }

    @Test
    public void webGameUrlOpensWebGameActivityBeforeInitEnds() {
        // A webGameUrl in the init answer should start WebGameActivity with that URL and turn on
        // web-game mode. The game callback is left unanswered.
        server.setInit("webGameUrl", server.baseUrl() + "/game/web");
        WyGame.onCreate(activity);
        // Cleared so that the wait below sees the flag set by this init and not by an earlier one.
        SdkConfig.initSuccessFlag = false;
        Result<String> result = new Result<>();
        WyGame.init(GameServer.APP_ID, GameServer.APP_KEY, activity, false, result);
        assertTrue(waitFor(() -> SdkConfig.initSuccessFlag));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/game/web", started.getStringExtra("webGameUrl"));
        assertTrue(SdkConfig.isWebGameMode);
        assertFalse(WebGameActivity.autoSwitchLogin);
        assertNull(result.text);
    }

    @Test
    public void gettersAnswerFromInitAndDevice() throws Exception {
        // Before init there is no API object.
        assertNull(WyGame.getWyApi());
        server.setInit("wxAppId", "wx0123456789");
        server.setInit("packageId", "pkg-a");
        initSdk(activity);
        // The campaign id is expected to be "c-" followed by the app id. The package id and
        // wxAppId come from the values set on the init answer above.
        assertEquals("c-" + GameServer.APP_ID, WyGame.getWyCampaignId());
        assertEquals("pkg-a", WyGame.getWyPackageId());
        assertEquals(server.baseUrl() + "/game/h5", WyGame.getH5GameUrl());
        assertNotNull(WyGame.getWyApi());
        assertEquals("1.0", WyGame.getWySdkVersion());
        assertFalse(WyGame.isSurportAds());
        // oaid is set by reflection to check what getWyOaid reports for each value. The last line
        // sets it back to empty for later tests.
        setStatic(WyApplication.class, "oaid", "0000-0000-0000");
        assertEquals("", WyGame.getWyOaid());
        setStatic(WyApplication.class, "oaid", "a1b2-c3d4");
        assertEquals("a1b2-c3d4", WyGame.getWyOaid());
        setStatic(WyApplication.class, "oaid", "");
    }

    @Test
    public void initExtendTextWithoutFusionChannel() {
        // With no fusion channel, the extend text starts with "devicesId=".
        FusionUtil.getInstance().channelNum = null;
        assertTrue(new ReqInitExtend().toString().startsWith("devicesId="));
    }
}
