/*
 * Drives the dialog's password-change and forgotten-password pages through AccountFlowTestBase
 * helpers and checks what reaches the local GameServer and the stored row. The first test
 * registers an account, then changes its password: a too-short new password is refused before any
 * request, a wrong old one is refused by the server, and success logs the game out and reopens the
 * switch-account page. The second feeds customer-service contacts through init and follows each to
 * the intent it starts.
 */
package com.lorlenix.wygamesdk.login;

import android.content.Intent;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.server.GameServer;

import org.junit.Test;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.initSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Change password (type "2") and the customer-service pages. */
public class AccountChangePwdTest extends AccountFlowTestBase {

    @Test
    public void changePasswordUpdatesServerAndStoredRowThenSwitchAccount() {
        registerThroughDialog("player10", "oldpass1");
        waitForResult();
        GameServer.Account account = server.account("player10");
        final boolean[] loggedOut = new boolean[1];
        WyGame.setSwitchAccountListener(() -> loggedOut[0] = true);
        // Opens the change page for the current account, whose name is shown on it.
        WyGameHandler.startChangePwd();
        waitForPage("ChangePwdFragment");
        assertEquals("player10", text("wy_account_tv"));
        type("wy_old_pwd_tv", "oldpass1");
        type("wy_new_pwd_tv", "abc");
        click("wy_finish_btn");
        waitForToast(str("wy_pwd_length"));
        // A three-character new password fails the length check locally, so no CHANGE_PWD request
        // is sent.
        assertTrue(server.requests("CHANGE_PWD").isEmpty());
        type("wy_old_pwd_tv", "wrongold");
        type("wy_new_pwd_tv", "newpass1");
        click("wy_finish_btn");
        // A wrong old password reaches the server, whose message is shown as a toast.
        waitForToast("原密码错误");

        type("wy_old_pwd_tv", "oldpass1");
        click("wy_finish_btn");
        // Success fires the switch-account listener, stores GameServer.md5 of the new password
        // both on the server and in the local row, and returns to the stored-account page.
        assertTrue(waitFor(() -> loggedOut[0]));
        assertEquals(GameServer.md5("newpass1"), account.pwd);
        assertEquals(GameServer.md5("newpass1"), new LoginModelImpl().getCurrentAccount().getPwd());
        waitForPage("SwitchLoggedinAccountFragment");
    }

    @Test
    public void customerServicePageOpensQqDialLinkAndHiddenInfo() {
        // The QQ number becomes the label suffix and the uin of the chat URI, the phone a tel:
        // dial intent, and the link is opened from the application context.
        server.setInit("customerQq", "800123");
        server.setInit("customerPhone", "4001234567");
        server.setInit("customerServiceLink", "https://kf.example/chat");
        assertTrue(initSdk(activity).startsWith("ok:"));
        openFromFirstLogin("wy_forget_pwd_contact_customer");
        waitForPage("ForgetPwdFragment");
        assertEquals(str("wy_contact_customer_q") + "800123", text("wy_please_call_customer_q_tv"));
        click("wy_please_call_customer_q_tv");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800123&version=1", qq.getDataString());
        click("wy_please_call_customer_phone_tv");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        click("wy_contact_customer");
        assertEquals("https://kf.example/chat",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // Three taps on the customer icon open a hidden info page listing server_version; closing
        // it returns to the previous page, and back returns to first login.
        for (int i = 0; i < 3; i++) {
            click("wy_customer_icon_iv");
        }
        waitForPage("WyCheckInfoFragment");
        assertTrue(text("wy_check_info_tv").contains("server_version"));
        click("wy_close_check_info_tv");
        waitForPage("ForgetPwdFragment");
        click("wy_back_iv");
        waitForPage("FirstLoginFragment");
    }
}
