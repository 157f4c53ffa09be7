/*
 * Drives the SDK's public WyGame calls against a local GameServer and checks both the game's
 * callback and the side effects: the server's request log, the SdkConfig session statics and the
 * stored account list. Most tests first init and log in a visitor through SdkTestHelper, then try
 * token login, role reporting, logout and switch account, fusion login or ads. Callbacks can
 * arrive later, so results are polled with waitFor.
 */
package com.lorlenix.wygamesdk.core;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.server.GameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.initAndLoginVisitor;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.initSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;

/** Visitor login, role, logout / switch account, fusion login, ads. */
public class CoreLoginTest extends CoreTestBase {

    /**
     * Blocks until the login callback answers; text is set on both success and failure, so callers
     * check value or text themselves.
     */
    private Result<LoginInfo> login(String type) {
        Result<LoginInfo> result = new Result<>();
        WyGame.login(activity, false, type, result);
        assertTrue(waitFor(() -> result.text != null));
        return result;
    }

    @Test
    public void visitorLoginCreatesThenChecksStoredToken() {
        // The first visitor login creates a server account whose token is the one handed to the
        // game, and stores exactly one local row with the visitor login type.
        LoginInfo first = initAndLoginVisitor(activity);
        GameServer.Account account = server.account(first.getUid());
        assertEquals(account.token, first.getToken());
        List<AccountInfo> stored = Api.getInstance().getLoggedinAccountList();
        assertEquals(1, stored.size());
        assertEquals(account.name, stored.get(0).getAccount());
        assertEquals(str("wy_login_type_visitor"), stored.get(0).getLoginType());

        // Type "1" logs in again by token: the server gets the first token in TOKEN_LOGIN, answers
        // with a new one, and SdkConfig keeps the new one.
        LoginInfo second = login("1").value;
        assertEquals(first.getUid(), second.getUid());
        assertEquals(first.getToken(), server.lastRequest("TOKEN_LOGIN").get("token").getAsString());
        assertEquals(account.token, second.getToken());
        assertNotEquals(first.getToken(), second.getToken());
        assertEquals(second.getToken(), SdkConfig.token);

        // An unsupported type such as "7" fails with the wy_login_fail string.
        assertEquals("fail:" + str("wy_login_fail"), login("7").text);
    }

    @Test
    public void expiredVisitorTokenFallsBackToAccountLogin() {
        LoginInfo first = initAndLoginVisitor(activity);
        // The stored token no longer matches the server's, yet the login succeeds for the same uid
        // through exactly one LOGIN request.
        server.account(first.getUid()).token = "expired";
        Result<LoginInfo> again = login("1");
        assertEquals(first.getUid(), again.value.getUid());
        assertEquals(1, server.requests("LOGIN").size());
    }

    @Test
    public void roleInfoIsSentOnlyWhenLoggedIn() {
        LoginInfo info = initAndLoginVisitor(activity);
        RoleInfo role = new RoleInfo();
        role.setUid(info.getUid());
        role.setGameServerId("s1");
        role.setRoleId("r9");
        role.setRoleName("hero");
        role.setRoleLev("12");
        role.setIsCreateRole("1");
        WyGame.commitRoleInfo(role);
        // Role sending is asynchronous, so the server is polled until a role row for this uid
        // exists.
        assertTrue(waitFor(() -> server.role(info.getUid()) != null));
        assertEquals("hero", server.role(info.getUid()).get("role_name").getAsString());
        assertEquals("1", server.role(info.getUid()).get("is_create_role").getAsString());

        WyGame.logout();
        // After logout the call is refused at once with a toast; a second of main-looper time and
        // a count still at one show nothing was sent.
        WyGame.commitRoleInfo(role);
        assertEquals(str("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, server.requests("SEND_ROLE_INFO").size());
    }

    @Test
    public void logoutClearsSessionAndSwitchAccountReopensLogin() {
        initSdk(activity);
        WyGame.switchAccount();
        assertEquals(str("wy_please_login_first"), ShadowToast.getTextOfLatestToast());

        initAndLoginVisitor(activity);
        // Logout empties uid and token and toasts the logged-out message; a second logout finds no
        // session and gets the please-login-first toast.
        WyGame.logout();
        assertEquals("", SdkConfig.uid);
        assertEquals("", SdkConfig.token);
        assertEquals(str("wy_please_login_exit"), ShadowToast.getTextOfLatestToast());
        WyGame.logout();
        assertEquals(str("wy_please_login_first"), ShadowToast.getTextOfLatestToast());

        // Initialised but logged out, switchAccount opens the login dialog.
        WyGame.switchAccount();
        assertTrue(LoginViewDialogFrame.isLoginShowing);
    }

    @Test
    public void fusionLoginReportsNewAccountsToRegisterListener() {
        initSdk(activity);
        List<LoginInfo> registered = new ArrayList<>();
        // The listener collects each LoginInfo reported as a new account, so its size counts
        // registrations.
        WyGame.setRegisterAccountListener(registered::add);
        Result<LoginInfo> first = new Result<>();
        // Open id "open-1" creates the server account keyed "fu_open-1"; its uid, token and stored
        // password must all match.
        WyGame.fusionSdkLogin("src", GameServer.APP_ID, "open-1", "access-1", first);
        assertTrue(waitFor(() -> first.text != null));
        GameServer.Account account = server.account("fu_open-1");
        assertEquals(account.uid, first.value.getUid());
        assertEquals(account.token, SdkConfig.token);
        assertEquals(1, registered.size());
        assertEquals(account.pwd, Api.getInstance().getLoggedinAccountList().get(0).getPwd());

        Result<LoginInfo> again = new Result<>();
        // Repeating the same fusion login reuses the account, and the register listener is not
        // called again.
        WyGame.fusionSdkLogin("src", GameServer.APP_ID, "open-1", "access-1", again);
        assertTrue(waitFor(() -> again.text != null));
        assertEquals(account.uid, again.value.getUid());
        assertEquals(1, registered.size());
    }

    @Test
    public void showAdsFailsWithTheReason() {
        // Answers come back without waiting and are checked in order: an empty ad id fails before
        // the login check, a logged-out user is refused next, and a logged-in user with no ads
        // gets wy_no_ads.
        Result<String> noId = new Result<>();
        WyGame.wyShowAds(activity, "", "video", noId);
        assertEquals("fail:广告接口传入参数异常", noId.text);
        Result<String> loggedOut = new Result<>();
        WyGame.wyShowAds(activity, "ad1", "video", loggedOut);
        assertEquals("fail:" + str("wy_please_login_first"), loggedOut.text);
        initAndLoginVisitor(activity);
        Result<String> noAds = new Result<>();
        WyGame.wyShowAds(activity, "ad1", "video", noAds);
        assertEquals("fail:" + str("wy_no_ads"), noAds.text);
    }
}
