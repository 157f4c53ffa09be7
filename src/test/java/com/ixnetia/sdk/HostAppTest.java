/*
 * Drives the host app end to end under Robolectric against the GameServer set up by HostTestBase.
 * The launcher hands off to BaseWebActivity, whose init request carries the app id and key. A
 * registered account makes the activity load the game URL with uid and token and register the
 * slifeJsAgent bridge. Further tests feed that bridge role and pay JSON, press back twice to reach
 * the exit dialog, fire the logout listener, and rerun the Application's onCreate for two
 * channels.
 */
package com.ixnetia.sdk;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.setStatic;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.ixnetia.initmanager.AndroidInterfaceWeb;
import com.lorlenix.wygamesdk.app.WyApplication;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.pay.PayDialogFrame;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The host app: start, login into the H5 game, its JS calls, back key, logout, the Application. */
public class HostAppTest extends HostTestBase {

    @Test
    public void launcherOpensBaseWebActivityWhichInitsWithAssetAndShowsLogin() {
        // startApp waits for the login dialog, so init has finished by the time its request is
        // read.
        BaseWebActivity activity = startApp();
        assertTrue(launcher.isFinishing());
        assertFalse(activity.isFinishing());
        JsonObject init = server.lastRequest("INIT");
        assertEquals("10001", init.get("app_id").getAsString());
        assertEquals("wy-test-app-key", init.get("app_secret").getAsString());
        // Before login no AgentWeb exists, so the game page isn't loaded yet.
        assertNull(activity.mAgentWeb);
    }

    @Test
    public void loginLoadsGameUrlWithGidUidTokenAndRegistersJsAgent() {
        BaseWebActivity activity = startApp();
        GameServer.Account account = accountLogin();
        // The expected URL joins the uid and the token the server stored for that uid as the id
        // and token query parameters.
        assertEquals("https://issue.portal.example/sdk/game/aid/964/gid/2001/?id=" + account.uid
                + "&token=" + server.account(account.uid).token, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(webView(activity)).getJavascriptInterface("slifeJsAgent") instanceof AndroidInterfaceWeb);
    }

    private AndroidInterfaceWeb jsAgent(BaseWebActivity activity) {
        return (AndroidInterfaceWeb) shadowOf(webView(activity)).getJavascriptInterface("slifeJsAgent");
    }

    @Test
    public void jsGoLoginReportsRoleAndMalformedJsonIsCaught() {
        BaseWebActivity activity = startApp();
        GameServer.Account account = accountLogin();
        // The malformed call comes first; the check below for exactly one SEND_ROLE_INFO request
        // shows it was dropped without sending or throwing.
        jsAgent(activity).goLogin("{not json");
        jsAgent(activity).goLogin("{\"setUid\":\"" + account.uid + "\",\"setGameServerId\":\"s1\","
                + "\"setRoleLev\":\"12\",\"setRoleName\":\"Hero\",\"setRoleId\":\"r9\"}");
        // The report arrives asynchronously, so the test polls until the server holds a role for
        // the uid.
        assertTrue(waitFor(() -> server.role(account.uid) != null));
        assertEquals(1, server.requests("SEND_ROLE_INFO").size());
        JsonObject role = server.role(account.uid);
        assertEquals("s1", role.get("server_id").getAsString());
        assertEquals("r9", role.get("role_id").getAsString());
        assertEquals("Hero", role.get("role_name").getAsString());
        assertEquals("12", role.get("role_level").getAsString());
    }

    @Test
    public void jsGoPayOpensPayDialogForOrderAndMalformedJsonIsCaught() {
        BaseWebActivity activity = startApp();
        GameServer.Account account = accountLogin();
        jsAgent(activity).goPay("{not json");
        // No dialog instance after the bad JSON shows the parse error stopped the flow before any
        // order was made.
        assertNull(PayDialogFrame.instance);

        jsAgent(activity).goPay("{\"setServerId\":\"s1\",\"setSubject\":\"60 gems\",\"setSubjectId\":\"g60\","
                + "\"setRoleId\":\"r9\",\"setRoleLevel\":\"12\",\"setRoleName\":\"Hero\",\"setCpBillNo\":\"cp-1\","
                + "\"setOrderAmount\":\"6\",\"setUid\":\"" + account.uid + "\"}");
        assertTrue(waitFor(() -> server.lastRequest("CREATE_ORDER") != null));
        assertEquals(1, server.requests("CREATE_ORDER").size());
        assertTrue(PayDialogFrame.instance.getDialog().isShowing());
        assertEquals(account.uid, PayDialogFrame.instance.getPaymentInfo().getUid());
        JsonObject order = server.lastRequest("CREATE_ORDER");
        assertEquals("cp-1", order.get("cp_order_id").getAsString());
        assertEquals(account.uid, order.get("uid").getAsString());
        // The bridge JSON carries no separate extra field, yet extra_info comes back equal to the
        // CP bill number.
        assertEquals("cp-1", order.get("extra_info").getAsString());
    }

    private boolean pressBack(BaseWebActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsAsksToExitAndConfirmCallsListener() {
        BaseWebActivity activity = startApp();
        Dialog login = ShadowDialog.getLatestDialog();
        pressBack(activity);
        // The first press only shows a toast; the latest dialog is still the login one, so no exit
        // dialog opened.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertSame(login, ShadowDialog.getLatestDialog());

        pressBack(activity);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CommonDialog);
        // the activity's listener ends the JVM (System.exit): record the call instead
        assertNotNull(WyGame.sOnExitListener);
        int[] exits = {0};
        WyGame.sOnExitListener = () -> exits[0]++;
        // The click goes through CommonDialog.onClick with confirm true, which reaches the exit
        // listener exactly once.
        exit.findViewById(ResUtils.getResId("wy_dialog_positive_btn", "id")).performClick();
        assertEquals(1, exits[0]);
    }

    @Test
    public void logoutListenerReloadsWithTheBlankUrl() {
        BaseWebActivity activity = startApp();
        accountLogin();
        WyGame.sSwitchAccountListener.onLogout();
        // An empty last URL shows the logout listener reloaded the page with a blank address
        // instead of the game URL.
        assertEquals("", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void channelApplicationKeepsContextInitsFusionOnlyOffChannel0AndFetchesOaid() throws Exception {
        ChannelApplication app = (ChannelApplication) RuntimeEnvironment.getApplication();
        List<String> fusionInits = new ArrayList<>();
        // A FusionUtil subclass placed in the singleton field makes fusionInit only record the app
        // id, with no real initialisation.
        setStatic(FusionUtil.class, "sInstance", new FusionUtil() {
            @Override
            public void fusionInit(Context c, String appId, String appKey, String channelNum, String p1, String p2) {
                fusionInits.add(appId);
            }
        });
        try {
            for (String channel : new String[]{"0", "1"}) {
                setStatic(WyApplication.class, "sInstance", null);
                setStatic(ResUtils.class, "sContext", null);
                // Oaid support is preset to true, so the checks below show that onCreate itself
                // marked it unsupported with that error code.
                WyApplication.setIsSupportOaid(true, 0);
                FusionUtil.getInstance().channelNum = channel;
                app.onCreate();
                assertSame(app, ResUtils.getContext());
                assertFalse(WyApplication.isSupportOaid());
                assertEquals("1008612", WyApplication.getErrorCode());
                // On the channel 0 pass no fusion init has happened yet (size 0); the channel 1
                // pass adds one, so after both passes the list holds exactly one app id.
                assertEquals(channel.equals("0") ? 0 : 1, fusionInits.size());
            }
            // That single init used channel0Id as its app id, even though it came from the channel
            // 1 pass.
            assertEquals(SdkConfig.channel0Id, fusionInits.get(0));
        } finally {
            setStatic(FusionUtil.class, "sInstance", null);
        }
    }
}
