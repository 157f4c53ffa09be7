/*
 * Walks the login dialog's branches: which first-login entries init switches on, token login of
 * the newest stored account, a stale token, visitor registration and its failure, the
 * switch-account list, one-click login falling back, and an unknown open type. reinit puts config
 * entries into the GameServer's init answer and re-runs init, so entry visibility follows them.
 * Stored rows are read straight from AccountDao, newest first, and popup rows are reached through
 * their RecyclerView children.
 */
package com.lorlenix.wygamesdk.login;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.login.fast.OneClickUtils;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.initSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login dialog's first-login, stored-account, visitor, switch-account, one-click and WeChat steps. */
public class LoginDialogTest extends AccountFlowTestBase {

    /** The init answer carries these config entries (SdkConfig field -> value). */
    private void reinit(String... pairs) {
        // Takes name and value pairs; each pair becomes one init entry before init runs again.
        for (int i = 0; i < pairs.length; i += 2) {
            server.setInit(pairs[i], pairs[i + 1]);
        }
        assertTrue(initSdk(activity).startsWith("ok:"));
    }

    private static List<AccountInfo> storedRows() {
        List<AccountInfo> list = new ArrayList<>();
        AccountCursor cursor = new AccountCursor(AccountDao.queryAll());
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(cursor.getAccountInfo());
        }
        cursor.close();
        return list;
    }

    private int visibility(String id) {
        return view(id).getVisibility();
    }

    @Test
    public void firstLogin_entriesFollowInitSwitches_weChatNotInstalled() {
        // Mobile login off and WeChat on with an app id: account, visitor and WeChat entries show
        // with the custom visitor label, mobile and fast login stay hidden, and with nothing
        // stored no token login is tried.
        reinit("mobileLoginEnabled", "0", "wxLoginEnabled", "1", "wxAppId", "wx123", "visitorText", "游客试玩");
        login("0");
        waitForPage("FirstLoginFragment");
        assertEquals(View.VISIBLE, visibility("wk_account_rigiest_ll"));
        assertEquals(View.VISIBLE, visibility("wy_visitor_login_ll"));
        assertEquals("游客试玩", text("wk_guest_login_Tv"));
        assertEquals(View.GONE, visibility("wy_mobile_login_ll"));
        assertEquals(View.VISIBLE, visibility("wy_wx_login_ll"));
        assertEquals(View.GONE, visibility("wy_fast_login_ll"));
        assertTrue(server.requests("TOKEN_LOGIN").isEmpty());
        // A receiver for this action is registered with the RECEIVER_NOT_EXPORTED flag.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().anyMatch(w ->
                w.intentFilter.hasAction("xx.cn.xxbox.android.sign") && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

        click("wy_wx_login_iv"); // real OpenSDK, no WeChat app on this device
        // Without WeChat the tap only toasts; the page stays and no result goes to the game.
        waitForToast(str("wy_no_install_wx"));
        assertEquals("FirstLoginFragment", top().getClass().getSimpleName());
        assertNull(loginResult);

        // The have-account link opens the account page in login mode, and back returns to first
        // login.
        click("wy_have_account_login_tv");
        waitForPage("WyAccountRegisterOrLoginFragment");
        assertEquals(str("wy_login"), text("wy_register_or_login_btn"));
        click("wy_back_iv");
        waitForPage("FirstLoginFragment");
    }

    @Test
    public void storedAccount_tokenLoginOfNewest() throws Exception {
        stored("older");
        GameServer.Account newest = stored("newest");
        // With two rows stored, type "0" logs in the newest by one TOKEN_LOGIN, and its row keeps
        // the token the server returned.
        login("0");
        assertLoggedIn(newest);
        assertEquals(1, server.requests("TOKEN_LOGIN").size());
        assertEquals("tk-newest", server.lastRequest("TOKEN_LOGIN").get("token").getAsString());
        assertEquals(newest.token, storedRows().get(0).getToken());
    }

    @Test
    public void storedAccount_expiredTokenEndsOnSwitchAccount() throws Exception {
        GameServer.Account a = stored("alice");
        // The stored token goes stale: the dialog falls back to the stored-account page with a
        // re-login toast, and no result is sent.
        a.token = "rotated-elsewhere";
        login("0");
        waitForPage("SwitchLoggedinAccountFragment");
        waitForToast("登录已失效，请重新登录");
        assertEquals("alice", text("xx_account_tv"));
        assertNull(loginResult);
    }

    @Test
    public void visitorRegister_showsAndStoresNewVisitor() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.setLoginActions("[{\"type\":\"mobile\",\"force\":\"0\"}]"); // not asked again within 24 h
        // The no-remind flag and a current timestamp hold back the mobile prompt, and the
        // permission is already granted, so the visitor page comes up.
        SpUtils.getInstance().putBoolean(str("wy_key_no_remind_again"), true);
        SpUtils.getInstance().put("key_no_remind_again_time", System.currentTimeMillis());
        openFromFirstLogin("wy_visitor_login_iv");
        waitForPage("VisitorRegisterFragment");
        // The name appears once registration answers and is the server account name; the plain
        // password shown encrypts to what the server and the row hold.
        assertTrue(waitFor(() -> text("xx_account_tv").length() > 0));
        GameServer.Account visitor = server.account(text("xx_account_tv"));
        assertEquals(visitor.pwd, EncryptUtils.encrypt(text("wy_pwd_tv"))); // shown plain, stored encrypted
        AccountInfo row = storedRows().get(0);
        assertEquals(visitor.uid, row.getUid());
        assertEquals(visitor.pwd, row.getPwd());
        assertEquals(str("wy_login_type_visitor"), row.getLoginType());
        assertNull(loginResult); // the count-down runs first
        assertLoggedIn(visitor);
    }

    @Test
    public void visitorRegister_failureReturnsToLoginChoices() {
        login("0");
        waitForPage("FirstLoginFragment");
        // With the server stopped, visitor registration fails with a toast and returns to first
        // login, with no callback.
        server.stop();
        click("wy_visitor_login_iv");
        waitForToast(str("wy_login_fail"));
        waitForPage("FirstLoginFragment");
        assertNull(loginResult);
    }

    @Test
    public void switchAccount_listClearChooseAndOtherWay() throws Exception {
        // Stored oldest to newest, so the token login picks the last one and the list shows the
        // oldest in row 2.
        GameServer.Account cleared = stored("carol");
        GameServer.Account chosen = stored("bob");
        GameServer.Account current = stored("alice");
        login("0");
        assertLoggedIn(current);

        loginResult = null;
        WyGame.switchAccount();
        waitForPage("SwitchLoggedinAccountFragment");
        assertEquals("alice", text("xx_account_tv"));
        click("wy_switch_account_ll");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView();
        assertTrue(waitFor(() -> list.getChildCount() == 3));
        assertEquals("carol", rowText(list, 2));

        // The clear button deletes the row from storage at once; waiting for no pending adapter
        // updates keeps the row indices below stable.
        rowView(list, 2, "wy_clear_btn").performClick();
        assertEquals(2, storedRows().size());
        assertNull(findStored(cleared.uid));
        assertTrue(waitFor(() -> list.getChildCount() == 2 && !list.hasPendingAdapterUpdates()));

        assertEquals("bob", rowText(list, 1));
        // Choosing a row fills the page; the login button then sends a password LOGIN for that
        // account.
        list.getChildAt(1).performClick();
        assertEquals("bob", text("xx_account_tv"));
        click("wy_login_btn");
        assertLoggedIn(chosen);
        assertEquals("bob", server.lastRequest("LOGIN").get("account").getAsString());

        WyGame.switchAccount();
        waitForPage("SwitchLoggedinAccountFragment");
        // First login opened this way shows a back button, which returns to the stored-account
        // page.
        click("wy_other_login_way_iv");
        waitForPage("FirstLoginFragment");
        assertEquals(View.VISIBLE, visibility("wy_back_iv"));
        click("wy_back_iv");
        waitForPage("SwitchLoggedinAccountFragment");
    }

    private static AccountInfo findStored(String uid) {
        for (AccountInfo info : storedRows()) {
            if (info.getUid().equals(uid)) {
                return info;
            }
        }
        return null;
    }

    private static View rowView(RecyclerView list, int row, String id) {
        return list.getChildAt(row).findViewById(ResUtils.getResId(id, "id"));
    }

    private static String rowText(RecyclerView list, int row) {
        return ((TextView) rowView(list, row, "wy_logged_in_account_tv")).getText().toString();
    }

    @Test
    public void oneClick_tokenFailsAndDialogFallsBack() {
        // One-click gets a key and fast login is switched on; the token request fails here, so the
        // fast entry stays hidden and visitor login remains.
        WyGameHandler.oneClickDisabled = false;
        reinit("oneClickKey", "ak-test", "fastLoginEnabled", "1");
        login("0");
        waitForPage("FirstLoginFragment");
        assertEquals(false, OneClickUtils.getInstance().tokenSucceeded);
        assertEquals(View.GONE, visibility("wy_fast_login_ll"));
        assertEquals(View.VISIBLE, visibility("wy_visitor_login_ll"));
    }

    @Test
    public void unknownOpenType_parameterErrorAndFailedResult() throws Exception {
        login("0");
        waitForPage("FirstLoginFragment");
        WyGameHandler.onLoginResult(false, null, ""); // close it (no message, no callback): one dialog at a time
        loginResult = null;
        // showLoginDialog is private and is called by reflection with type "9"; it toasts a
        // parameter error, fails the pending login callback with that text and leaves the dialog
        // closed.
        Method show = WyGameHandler.class.getDeclaredMethod("showLoginDialog", String.class);
        show.setAccessible(true);
        show.invoke(null, "9");
        waitForToast(str("wy_login_parameter_error"));
        waitForResult();
        assertEquals("fail:" + str("wy_login_parameter_error"), loginResult);
        assertEquals(false, LoginViewDialogFrame.isLoginShowing);
    }
}
