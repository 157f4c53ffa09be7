/*
 * Checks the real-name page in two ways. The first is a game call to WyGame.realName after login,
 * with SdkConfig.realNameForce set to "1". The second is a "real_name" login action with force
 * "0". In the forced call the close button is hidden, a bad ID number is refused before any
 * request, and a valid one is sent. After that the listener gets a RealNameInfo, the server
 * account holds the name and number, and the page closes. In the optional case the page can be
 * closed, which finishes login with no REAL_NAME request.
 */
package com.lorlenix.wygamesdk.login;

import android.view.View;

import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.result.IResult;

import org.junit.Test;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;

/** Real name as type "4" and after a "real_name" login action. */
public class RealNameTest extends AccountFlowTestBase {

    private static final String ID_CARD = "11010519491231002X";

    @Test
    public void typeFourRefusesBadIdThenSendsValidOneAndCallsBack() {
        registerThroughDialog("player08", "secret8");
        waitForResult();
        // Set after login, so it governs this realName call; with "1" the page has no close
        // button.
        SdkConfig.realNameForce = "1";
        // A one-element array lets the anonymous listener store its outcome. It gets a
        // RealNameInfo on success and the message String on failure, told apart below with
        // instanceof.
        final Object[] result = new Object[1];
        WyGame.realName(new IResult<RealNameInfo>() {
            @Override
            public void onSuccess(RealNameInfo info) {
                result[0] = info;
            }

            @Override
            public void onFail(String msg) {
                result[0] = msg;
            }
        });
        waitForPage("RealNameFragment");
        assertEquals(View.GONE, view("wy_close_real_name_btn").getVisibility());
        type("wy_real_name_et", "张三");
        // A five-digit ID number is refused with a toast, and no REAL_NAME request is sent.
        type("wy_real_id_card_et", "12345");
        click("wy_finish_btn");
        waitForToast(str("wy_please_enter_the_correct_id_card_number"));
        assertTrue(server.requests("REAL_NAME").isEmpty());

        type("wy_real_id_card_et", ID_CARD);
        click("wy_finish_btn");
        assertTrue(waitFor(() -> result[0] != null));
        assertTrue(result[0] instanceof RealNameInfo);
        assertEquals("张三", server.account("player08").realName);
        assertEquals(ID_CARD, server.account("player08").idCard);
        assertTrue(waitFor(() -> top() == null));
    }

    @Test
    public void optionalRealNameActionCanBeClosed() {
        server.setLoginActions("[{\"type\":\"real_name\",\"force\":\"0\"}]");
        registerThroughDialog("player08", "secret8");
        waitForPage("RealNameFragment");
        // While the real-name page shows, login is not yet reported to the game.
        assertNull(loginResult);
        click("wy_close_real_name_btn");
        assertLoggedIn(server.account("player08"));
        assertTrue(server.requests("REAL_NAME").isEmpty());
    }
}
