/*
 * Covers registering and logging in on the account page, the saved-account drop-down, password
 * recovery by SMS, and the agreement and privacy pages. Each test drives the pages through
 * AccountFlowTestBase helpers and checks the game callback, the GameServer's account records and
 * the row stored on the device. Local input checks run before any request, and the privacy page
 * holds back the first login result until it is closed.
 */
package com.lorlenix.wygamesdk.login;

import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;

/** Account register / login, recover password and the agreement pages. */
public class AccountRegisterLoginTest extends AccountFlowTestBase {

    @Test
    public void registerCreatesStoresAndLogsIn() {
        List<LoginInfo> registered = new ArrayList<>();
        WyGame.setRegisterAccountListener(registered::add);
        // Registration creates the server account with an MD5 password, logs in, reports the
        // account once to the register listener and stores it as current with the account login
        // type.
        registerThroughDialog("player01", "secret1");
        waitForResult();
        GameServer.Account account = server.account("player01");
        assertLoggedIn(account);
        assertEquals(GameServer.md5("secret1"), account.pwd);
        assertEquals(1, registered.size());
        AccountInfo stored = new LoginModelImpl().getCurrentAccount();
        assertEquals(account.uid, stored.getUid());
        assertEquals("player01", stored.getAccount());
        assertEquals(str("wy_login_type_wk_account"), stored.getLoginType());
    }

    @Test
    public void loginRefusesBadInputShowsErrmsgAndFillsSavedAccount() throws Exception {
        registerThroughDialog("player01", "secret1");
        waitForResult();
        Thread.sleep(5); // newest first is by timestamp (ms)
        stored("player02");
        // The later stored account is newest, so the account page in login mode prefills it.
        openAccountLoginPage();
        assertEquals(str("wy_login"), text("wy_register_or_login_btn"));
        assertEquals("player02", text("wk_account_et"));

        click("wy_drop_down_iv");
        // The drop-down is a private popupWindow field of the page; its list shows saved accounts
        // newest first, so position 1 is the registered one, and choosing it fills the name field.
        Field popupField = top().getClass().getDeclaredField("popupWindow");
        popupField.setAccessible(true);
        RecyclerView list = (RecyclerView) ((PopupWindow) popupField.get(top())).getContentView();
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("player01", text("wk_account_et"));

        // An empty password and a three-character one are refused with toasts, and no LOGIN
        // request is sent.
        click("wy_register_or_login_btn");
        waitForToast(str("wy_please_enter_the_pwd"));
        type("wy_pwd_et", "abc");
        click("wy_register_or_login_btn");
        waitForToast(str("wy_pwd_length"));
        assertTrue(server.requests("LOGIN").isEmpty());

        type("wy_pwd_et", "wrong22");
        click("wy_register_or_login_btn");
        // The server refuses a wrong password with its own message and no callback; the right one
        // then logs in.
        waitForToast("账号或密码错误");
        assertNull(loginResult);
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");
        assertLoggedIn(server.account("player01"));
    }

    @Test
    public void agreementLinkAndPrivacyPromptBeforeTheFirstResult() {
        // With the flag cleared, the first successful register shows the privacy page before
        // answering the game.
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", false);
        openFromFirstLogin("wk_account_login_iv");
        waitForPage("WyAccountRegisterOrLoginFragment");
        click("wy_register_hint_user_agreement_tv");
        waitForPage("UserAgreementFragment");
        assertEquals(str("wy_user_agreement"), text("wy_user_agreement_title_tv"));
        TextView text = view("wy_user_agreement_tv");
        // The agreement text loads later, so the test waits until it is non-empty.
        assertTrue(waitFor(() -> text.getText().length() > 0));
        click("wy_back_login_btn");
        waitForPage("WyAccountRegisterOrLoginFragment");

        type("wk_account_et", "player03");
        type("wy_pwd_et", "secret3");
        click("wy_register_or_login_btn");
        // The server account exists, but the callback is held while the privacy page is up;
        // closing it delivers the login and sets the flag again.
        waitForPage("UserAgreementFragment");
        assertEquals(str("wk_user_privacy"), text("wy_user_agreement_title_tv"));
        assertNull(loginResult);
        click("wy_back_login_btn");
        assertLoggedIn(server.account("player03"));
        assertTrue(SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false));
    }

    @Test
    public void recoverPasswordBySmsThenReturnToLogin() {
        registerThroughDialog("player01", "secret1");
        waitForResult();
        // This account exists only on the server, with a phone number, so it can only be reached
        // through recovery.
        GameServer.Account lost = server.addAccount("player09", "oldpass9");
        lost.phone = "13700137000";
        openAccountLoginPage();
        click("wy_forget_pwd_tv");
        waitForPage("RecoverPwdFragment");
        type("wy_phone_num_et", lost.phone);
        click("wy_get_verification_code_btn");
        waitForToast(str("wy_verification_code_sent"));
        // The code is taken from the server's record of the SMS sent to that phone.
        type("wy_verification_code_et", server.smsCode(lost.phone));
        type("wy_pwd_et", "newpass9");
        click("wy_finish_btn");
        // Recovery stores GameServer.md5 of the new password and shows the account with the new
        // password in plain text.
        waitForToast(str("wy_recover_pwd_successs"));
        assertEquals(GameServer.md5("newpass9"), lost.pwd);
        assertEquals("player09", text("wy_account_tv"));
        assertEquals("newpass9", text("wy_password_tv"));

        // Returning to login prefills the recovered account name.
        click("wy_return_login_btn");
        waitForPage("WyAccountRegisterOrLoginFragment");
        assertEquals("player09", text("wk_account_et"));
        type("wy_pwd_et", "newpass9");
        click("wy_register_or_login_btn");
        assertLoggedIn(lost);
    }
}
