/*
 * Base for tests that click through the login dialog. Each test gets a reset SDK, a running
 * GameServer, a fresh activity and an initialised SDK with the privacy prompt marked shown. The
 * current page is found by reflecting on LoginViewDialogFrame's static instance and taking the
 * fragment in its content container; helpers find views there by resource name, type, click, and
 * poll for toasts or the game's login callback, which writes loginResult.
 */
package com.lorlenix.wygamesdk.login;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.resetSdk;
import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.initSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Server stand-in, an initialised SDK in a game activity, and helpers to drive the login dialog's pages. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountFlowTestBase {

    protected GameServer server;
    protected Activity activity;
    /** The game's login callback: "ok:" + uid or "fail:" + message. */
    protected volatile String loginResult;

    @Before
    public void setUpFlow() throws Exception {
        resetSdk();
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Marking the privacy prompt shown keeps it from holding back register or login; a test
        // that wants the prompt clears it again.
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
        // initSdk gives the callback text, so "ok:" means init succeeded.
        assertTrue(initSdk(activity).startsWith("ok:"));
    }

    @After
    public void tearDownFlow() {
        server.stop();
    }


    /** An account on the stand-in and stored locally with the same password and token. */
    protected GameServer.Account stored(String name) throws InterruptedException {
        // Server and local row share the encrypted password and a hand-set token, so both token
        // login and password login can succeed.
        GameServer.Account a = server.addAccount(name, EncryptUtils.encrypt(name + "-pwd"));
        a.token = "tk-" + name;
        AccountDao.upsert(a.uid, a.name, a.pwd, a.token, str("wy_login_type_wk_account"), "");
        Thread.sleep(5); // newest first is by timestamp (ms)
        return a;
    }

    static String str(String name) {
        return ResUtils.getString(ResUtils.getResId(name, "string"));
    }

    /** The game calls WyGame.login with the given type. */
    protected void login(String type) {
        // Cleared first so waitForResult waits for this login's answer and not an earlier one.
        loginResult = null;
        WyGame.login(activity, false, type, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                loginResult = "ok:" + info.getUid();
            }

            @Override
            public void onFail(String msg) {
                loginResult = "fail:" + msg;
            }
        });
    }

    /** Opens the first-login page (type "0", no stored account) and takes the given entry. */
    protected void openFromFirstLogin(String entryId) {
        // Type "0" reaches the first-login page only when no account is stored; with stored
        // accounts it tries a token login instead.
        login("0");
        waitForPage("FirstLoginFragment");
        click(entryId);
    }

    /** Registers an account on the account page opened from the first-login page. */
    protected void registerThroughDialog(String name, String pwd) {
        openFromFirstLogin("wk_account_login_iv");
        waitForPage("WyAccountRegisterOrLoginFragment");
        type("wk_account_et", name);
        type("wy_pwd_et", pwd);
        click("wy_register_or_login_btn");
    }

    /** While logged in: switch account, "other way", account entry = the account page in login state. */
    protected void openAccountLoginPage() {
        // Logged in, switchAccount shows the stored-account page; "other way" goes through first
        // login to the account page in login mode.
        loginResult = null;
        WyGame.switchAccount();
        waitForPage("SwitchLoggedinAccountFragment");
        click("wy_other_login_way_iv");
        waitForPage("FirstLoginFragment");
        click("wk_account_login_iv");
        waitForPage("WyAccountRegisterOrLoginFragment");
    }

    /** The page on top of the login dialog's container, or null. */
    protected Fragment top() {
        try {
            // A null instance, or one without a host, means no page is shown.
            Field f = LoginViewDialogFrame.class.getDeclaredField("instance");
            f.setAccessible(true);
            LoginViewDialogFrame frame = (LoginViewDialogFrame) f.get(null);
            if (frame == null || frame.getHost() == null) {
                return null;
            }
            return frame.getChildFragmentManager().findFragmentById(ResUtils.getResId("wy_content_fl", "id"));
        } catch (ReflectiveOperationException e) {
            // Reflection errors become assertion errors, so a missing field fails the test instead
            // of reading as no page.
            throw new AssertionError(e);
        }
    }

    protected void waitForPage(String simpleName) {
        // A page counts only once its view exists, because the view lookups below go through
        // getView.
        assertTrue("waiting for " + simpleName, waitFor(() -> top() != null
                && top().getClass().getSimpleName().equals(simpleName) && top().getView() != null));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String id) {
        // An id not found on the page gives null, and the callers then throw.
        View v = top().getView().findViewById(ResUtils.getResId(id, "id"));
        return (T) v;
    }

    protected String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(String id) {
        // performClick returns false when no click listener is set, so a click on an inert view
        // fails here.
        assertTrue(id, view(id).performClick());
    }

    protected void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void waitForToast(String text) {
        // Only the latest toast is compared, so the wait succeeds once the expected text is the
        // newest toast.
        assertTrue("toast " + text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    protected void waitForResult() {
        assertTrue(waitFor(() -> loginResult != null));
    }

    /**
     * Success needs both the callback with this uid and SdkConfig holding the account's current
     * token.
     */
    protected void assertLoggedIn(GameServer.Account account) {
        waitForResult();
        assertEquals("ok:" + account.uid, loginResult);
        assertEquals(account.token, SdkConfig.token);
    }
}
