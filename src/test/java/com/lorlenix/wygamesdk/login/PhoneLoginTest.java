/*
 * Drives the SDK's phone-number flows through its pages against GameServer: SMS-code login, the
 * bind-phone prompt that follows a "mobile" login action, binding again from the game, and a
 * BindPhoneFragment built directly. Each case types into views by resource name, clicks, and waits
 * for toasts, pages or the login result using the AccountFlowTestBase helpers. The login actions
 * set on the server before registering decide which page follows login. When the "force" value is
 * "0" an ask page comes first and the bind page can be closed. When it is "1" the bind page opens
 * at once without its close icon.
 */
package com.lorlenix.wygamesdk.login;

import android.view.View;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;

/** Phone login with an SMS code, and bind phone. */
public class PhoneLoginTest extends AccountFlowTestBase {

    private static final String PHONE = "13800138000";

    /**
     * Types the number, asks for a code, and reads the code from the server only after the sent
     * toast. By then the code request has gone out, so server.smsCode has a code to return for
     * this number.
     */
    private void requestCode(String phone) {
        type("wy_phone_num_et", phone);
        click("wy_get_verification_code_btn");
        waitForToast(str("wy_verification_code_sent"));
        type("wy_verification_code_et", server.smsCode(phone));
    }

    @Test
    public void smsCodeLoginCreatesStoresAndLogsIn() {
        // Collects every register callback. A phone number with no account yet should end with
        // exactly one entry, for the account made at login.
        List<LoginInfo> registered = new ArrayList<>();
        WyGame.setRegisterAccountListener(registered::add);
        openFromFirstLogin("wy_mobile_login_iv");
        waitForPage("PhoneLoginFragment");
        // A five-digit number is refused before any request: the toast shows and VERIFICATION_CODE
        // stays empty.
        type("wy_phone_num_et", "12345");
        click("wy_get_verification_code_btn");
        waitForToast(str("wy_please_enter_the_correct_phone_number"));
        assertTrue(server.requests("VERIFICATION_CODE").isEmpty());

        requestCode(PHONE);
        // The code request names its purpose with the verification-code-login string. The get-code
        // button stays disabled once a code has gone out.
        assertEquals(str("wy_verification_code_login"), server.lastRequest("VERIFICATION_CODE").get("type").getAsString());
        assertFalse(view("wy_get_verification_code_btn").isEnabled());
        // A wrong code is sent, and the server's error text comes back as a toast. loginResult
        // stays null, so no login is reported.
        type("wy_verification_code_et", "000000");
        click("wy_login_btn");
        waitForToast("验证码错误");
        assertNull(loginResult);

        type("wy_verification_code_et", server.smsCode(PHONE));
        click("wy_login_btn");
        waitForResult();
        // The server created this account for the phone number. Its uid, the phone and the
        // phone-code login type must all match what LoginModelImpl stored as the current account.
        GameServer.Account account = server.account(PHONE);
        assertLoggedIn(account);
        assertEquals(1, registered.size());
        AccountInfo stored = new LoginModelImpl().getCurrentAccount();
        assertEquals(account.uid, stored.getUid());
        assertEquals(PHONE, stored.getPhone());
        assertEquals(str("wy_login_type_phone_verification_code"), stored.getLoginType());
    }

    @Test
    public void optionalBindAskedAfterLoginThenResult() {
        // A "mobile" action with force "0" makes the SDK ask about binding before it finishes
        // login.
        server.setLoginActions("[{\"type\":\"mobile\",\"force\":\"0\"}]");
        registerThroughDialog("player07", "secret7");
        waitForPage("AskBindPhoneFragment");
        click("wy_bind_phone_btn");
        waitForPage("BindPhoneFragment");
        // In the optional bind page the close icon is visible.
        assertEquals(View.VISIBLE, view("wy_close_bing_phone_iv").getVisibility());
        requestCode(PHONE);
        click("wy_finish_btn");
        GameServer.Account account = server.account("player07");
        assertLoggedIn(account);
        assertEquals(PHONE, account.phone);
        // The bind request carries the uid of the account that just registered.
        assertEquals(account.uid, server.lastRequest("BIND_PHONE").get("uid").getAsString());
    }

    @Test
    public void noRemindAgainSkipsTheOptionalPrompt() {
        server.setLoginActions("[{\"type\":\"mobile\",\"force\":\"0\"}]");
        registerThroughDialog("player07", "secret7");
        waitForPage("AskBindPhoneFragment");
        // Ticking no-remind and continuing finishes this login without binding.
        click("wy_no_remind_again_ll");
        click("wy_continue_login_btn");
        assertLoggedIn(server.account("player07"));

        // The same account logs in again, and no ask page comes between. This is shown by no
        // BIND_PHONE request ever reaching the server.
        openAccountLoginPage();
        type("wk_account_et", "player07");
        type("wy_pwd_et", "secret7");
        click("wy_register_or_login_btn");
        assertLoggedIn(server.account("player07"));
        assertTrue(server.requests("BIND_PHONE").isEmpty());
    }

    @Test
    public void forcedBindOpensAtOnceAndTypeThreeBindsAgain() {
        // Force "1" skips the ask page: the bind page opens at once and its close icon is gone.
        server.setLoginActions("[{\"type\":\"mobile\",\"force\":\"1\"}]");
        registerThroughDialog("player07", "secret7");
        waitForPage("BindPhoneFragment");
        assertEquals(View.GONE, view("wy_close_bing_phone_iv").getVisibility());
        requestCode(PHONE);
        click("wy_finish_btn");
        GameServer.Account account = server.account("player07");
        assertLoggedIn(account);

        // Started from the game after login, the bind page is closable. On finish it closes,
        // leaving no top page, and the account's phone changes to the new number.
        WyGameHandler.startBindPhone();
        waitForPage("BindPhoneFragment");
        assertEquals(View.VISIBLE, view("wy_close_bing_phone_iv").getVisibility());
        requestCode("13900139000");
        click("wy_finish_btn");
        assertTrue(waitFor(() -> top() == null));
        assertEquals("13900139000", account.phone);
    }

    @Test
    public void bindPageFromNewInstanceWithoutActionOpensOptional() {
        // Built with no login action, the page shows its close icon, as in the optional case.
        BindPhoneFragment page = BindPhoneFragment.newInstance();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(View.VISIBLE, page.getView().findViewById(ResUtils.getResId("wy_close_bing_phone_iv", "id")).getVisibility());
    }
}
