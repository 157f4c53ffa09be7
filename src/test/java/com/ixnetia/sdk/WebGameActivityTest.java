/*
 * Exercises WebGameActivity, the SDK's H5 game and splash screen, under Robolectric with
 * HostTestBase's server. It covers which URL the activity loads, when its WebViewClient closes it,
 * how page errors act, and the WyGameSdk bridge reached by reflection. The splash test goes
 * through the launcher, so closing the splash can be seen to end init and bring up login. The
 * bridge tests init the SDK directly, then log in, report a role, pay and switch account through
 * the page's JS calls.
 */
package com.ixnetia.sdk;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.server.SdkTestHelper;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** The SDK's H5 game / splash activity, its URL choice, its close and its WyGameSdk bridge. */
public class WebGameActivityTest extends HostTestBase {

    /**
     * Builds the activity through its full lifecycle, so onCreate has already chosen and loaded a
     * URL when this returns.
     */
    private static WebGameActivity open(Intent intent) {
        return Robolectric.buildActivity(WebGameActivity.class, intent).setup().get();
    }

    private static WebView web(WebGameActivity activity) {
        return activity.findViewById(ResUtils.getResId("web_game_view", "id"));
    }

    /**
     * Calls every public bridge method with the given name, as page script would; setAccessible
     * lets invoke work even when the bridge's class isn't public.
     */
    private static void js(WebGameActivity activity, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("WyGameSdk");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /**
     * A dynamic proxy answers getUrl with an empty Uri and every other call, isForMainFrame
     * included, with the mainFrame flag, so only getUrl and boolean methods can be called on it.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, m, args) -> m.getName().equals("getUrl") ? Uri.EMPTY : mainFrame);
    }

    @Test
    public void loadsTheExtraUrlElseTheConfiguredElseTheFallback() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGameActivity.class);
        SdkConfig.webGameUrl = server.baseUrl() + "/game/config";
        // new Intent(intent) copies the base intent, so the extra doesn't carry into the two later
        // opens.
        assertEquals(server.baseUrl() + "/game/extra",
                shadowOf(web(open(new Intent(intent).putExtra("webGameUrl", server.baseUrl() + "/game/extra")))).getLastLoadedUrl());
        assertEquals(SdkConfig.webGameUrl, shadowOf(web(open(intent))).getLastLoadedUrl());
        SdkConfig.webGameUrl = "";
        assertEquals(SdkConfig.fallbackUrl, shadowOf(web(open(intent))).getLastLoadedUrl());
    }

    @Test
    public void splashOfInitClosesOnTheCloseUrlAndEndsInitSoTheAppLogsIn() {
        // setInit makes the server's INIT reply carry a webGameUrl, which makes the host start
        // WebGameActivity as a splash instead of showing login.
        server.setInit("webGameUrl", server.baseUrl() + "/game/splash");
        BaseWebActivity app = launch();
        // The splash starts only after the INIT reply, so the test polls for the next started
        // activity.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        WebGameActivity splash = open(shadowOf(app).getNextStartedActivity());
        assertEquals(server.baseUrl() + "/game/splash", shadowOf(web(splash)).getLastLoadedUrl());
        WebViewClient client = shadowOf(web(splash)).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web(splash), server.baseUrl() + "/game/next"));
        assertFalse(splash.isFinishing());
        assertFalse(LoginViewDialogFrame.isLoginShowing);
        String close = ResUtils.getString(ResUtils.getResId("wy_close_splash", "string"));
        // Even with a query string added, the wy_close_splash address is overridden and finishes
        // the splash.
        assertTrue(client.shouldOverrideUrlLoading(web(splash), close + "?from=h5"));
        assertTrue(splash.isFinishing());
        // Closing the splash ends init, after which the host app shows its login dialog.
        assertTrue(waitFor(() -> LoginViewDialogFrame.isLoginShowing));
    }

    @Test
    public void pageLoadErrorFinishesWithoutEndingInitWhenInitFailed() {
        // Marking init as failed is the precondition: a page error must then finish the splash
        // without completing init, which initState 0 confirms below.
        SdkConfig.initSuccessFlag = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGameActivity.class);
        WebGameActivity splash = open(intent.putExtra("webGameUrl", server.baseUrl() + "/game/splash"));
        WebViewClient client = shadowOf(web(splash)).getWebViewClient();
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        };
        client.onReceivedError(web(splash), request(false), offline); // a missing image keeps the page
        assertFalse(splash.isFinishing());
        client.onReceivedError(web(splash), request(true), offline);
        assertTrue(splash.isFinishing());
        assertEquals(0, WyGameHandler.initState);
    }

    @Test
    public void bridgeLogsInPaysReportsRoleAndSwitchesAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGameActivity.class);
        WebGameActivity game = open(intent.putExtra("webGameUrl", server.baseUrl() + "/game/h5"));
        // initSdk returns a status string; the "ok:" prefix means init succeeded, which the bridge
        // calls below rely on.
        assertTrue(SdkTestHelper.initSdk(game).startsWith("ok:"));
        js(game, "wyLogin");
        assertTrue(waitFor(() -> LoginViewDialogFrame.isLoginShowing && view("wk_account_login_iv") != null));
        GameServer.Account account = accountLogin();
        // A login started from the page is answered by loading a javascript: URL that calls
        // wyLogin_Success_Callback with the uid and the token.
        assertEquals("javascript:wyLogin_Success_Callback(\"" + account.uid + "\",\"" + SdkConfig.token + "\")",
                shadowOf(web(game)).getLastLoadedUrl());

        // This role JSON nests role fields under role and the uid under user.id, unlike the host
        // app's flat set* keys.
        js(game, "wyCommitRoleInfo", "{\"role\":{\"server\":\"s2\",\"level\":\"3\",\"name\":\"Mage\",\"id\":\"r2\"},"
                + "\"user\":{\"id\":\"" + account.uid + "\"}}");
        assertTrue(waitFor(() -> server.role(account.uid) != null));
        assertEquals("Mage", server.role(account.uid).get("role_name").getAsString());

        js(game, "wyPay", "{\"order\":{\"server\":\"s2\",\"item\":\"gems\",\"item_id\":\"g1\",\"role_id\":\"r2\","
                + "\"role_level\":\"3\",\"role_name\":\"Mage\",\"cp_order_id\":\"cp-7\",\"amount\":\"6\","
                + "\"cp_extra_info\":\"x\"},\"user\":{\"id\":\"" + account.uid + "\"}}");
        assertTrue(waitFor(() -> server.lastRequest("CREATE_ORDER") != null));
        JsonObject order = server.lastRequest("CREATE_ORDER");
        assertEquals("cp-7", order.get("cp_order_id").getAsString());
        assertEquals("x", order.get("extra_info").getAsString());
        assertEquals(account.uid, PayDialogFrame.instance.getPaymentInfo().getUid());
        // Firing the pay callback's failure directly shows the message is passed back to the page
        // through wyPay_Fail_Callback.
        WyGameHandler.payCallback.onFail("Order isn't paid");
        assertEquals("javascript:wyPay_Fail_Callback(\"Order isn't paid\")", shadowOf(web(game)).getLastLoadedUrl());
        PayDialogFrame.instance.onRemove();

        // Turning auto switch login off is checked on the static flag; the switch below still
        // clears the uid and shows login.
        js(game, "wyAutoSwitchLogin", false);
        assertFalse(WebGameActivity.autoSwitchLogin);
        js(game, "wySwitchAccount");
        assertEquals("", SdkConfig.uid);
        assertTrue(waitFor(() -> LoginViewDialogFrame.isLoginShowing));
    }

    @Test
    public void bridgeAnswersOnlyTheGamesOwnSite() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGameActivity.class);
        WebGameActivity game = open(intent.putExtra("webGameUrl", server.baseUrl() + "/game/h5"));
        assertTrue(SdkTestHelper.initSdk(game).startsWith("ok:"));
        WebViewClient client = shadowOf(web(game)).getWebViewClient();
        // onPageStarted records the page's address; a page outside the game's base URL makes the
        // bridge ignore wyLogin.
        client.onPageStarted(web(game), "https://example.com/forum", null); // a link out of the game
        js(game, "wyLogin");
        assertFalse(LoginViewDialogFrame.isLoginShowing);
        // Back on the game's URL, here with a fragment, the same call opens login again.
        client.onPageStarted(web(game), server.baseUrl() + "/game/h5#back", null);
        js(game, "wyLogin");
        assertTrue(waitFor(() -> LoginViewDialogFrame.isLoginShowing));
    }
}
