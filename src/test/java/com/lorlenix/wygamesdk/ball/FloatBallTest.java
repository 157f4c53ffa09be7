package com.lorlenix.wygamesdk.ball;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.resetSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.server.SdkTestHelper;
import com.lorlenix.wygamesdk.utils.AppInfoUtil;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;

/**
 * Float ball, user-centre sidebar and test overlay, through WyGame after a visitor login.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        server = GameServer.start();
        // A bare Activity is enough to host the ball, which is added to the android.R.id.content
        // view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Removing the sidebar before stopping the server keeps a static sidebar dialog from
        // carrying over into the next test.
        FloatingMagnetView.removeFloatBallSidebar();
        server.stop();
    }

    private LoginInfo login() {
        LoginInfo info = SdkTestHelper.initAndLoginVisitor(activity);
        assertNotNull(info);
        return info;
    }

    /**
     * Returns the first FloatingMagnetView among the direct children of the content view, or null
     * once it has been removed.
     */
    static FloatingMagnetView ball(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingMagnetView) {
                return (FloatingMagnetView) content.getChildAt(i);
            }
        }
        return null;
    }

    static int id(String name) {
        return ResUtils.getResId(name, "id");
    }

    static String str(String name) {
        return ResUtils.getString(ResUtils.getResId(name, "string"));
    }

    private <T extends View> T inSidebar(String name) {
        return FloatingMagnetView.getSidebarDialog().findViewById(id(name));
    }

    /**
     * Opens the sidebar on first use by tapping the ball, then hands url to the sidebar WebView's
     * client as a page navigation would. Idling the main looper and running pending fragment
     * transactions lets posted work and any dialog fragment take effect before the caller asserts.
     * The return value says whether the client consumed the URL.
     */
    private boolean go(String url) {
        if (FloatingMagnetView.getSidebarDialog() == null) {
            ball(activity).performClick();
        }
        WebView web = inSidebar("wy_float_ball_wv");
        WebViewClient client = shadowOf(web).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(web, url);
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        return handled;
    }

    /**
     * Pending transactions run first because dialog fragments are committed asynchronously.
     */
    private boolean dialogOpen(String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentByTag(tag) != null;
    }

    private static void confirmLatestDialog() {
        // Clicks the positive button of the newest dialog, which uses the CommonDialog layout, and
        // lets the work it posts run.
        ShadowDialog.getLatestDialog().findViewById(id("wy_dialog_positive_btn")).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ball_shownAfterLogin_hiddenDuringDialogs_removedOnDestroy_carriesNotice() {
        LoginInfo info = login();
        FloatingMagnetView ball = ball(activity);
        assertNotNull(ball);
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertTrue(server.requests("SUBSCRIBE").isEmpty());

        // Starting the change-password flow hides the ball; a login result, even a failed one,
        // shows it again.
        WyGameHandler.startChangePwd();
        assertEquals(View.GONE, ball.getVisibility());
        WyGameHandler.onLoginResult(false, null, "");
        assertEquals(View.VISIBLE, ball.getVisibility());

        PaymentInfo payment = new PaymentInfo();
        payment.setUid(info.getUid());
        payment.setCpBillNo("cp-1");
        payment.setOrderAmount("6");
        // A payment with only uid, bill number and amount is enough to open the pay dialog and
        // hide the ball.
        WyGame.pay(activity, payment, null);
        assertEquals(View.GONE, ball.getVisibility());
        WyGameHandler.removePayDialog();
        assertEquals(View.VISIBLE, ball.getVisibility());

        // An empty second argument still shows the notice text and makes its parent visible.
        WyGame.floatBallNotification("New gift", "");
        TextView notice = ball.findViewById(id("wy_float_ball_notice_tv"));
        assertEquals("New gift", notice.getText().toString());
        assertEquals(View.VISIBLE, ((View) notice.getParent()).getVisibility());

        WyGame.onDestroy(activity);
        assertNull(ball(activity));
    }

    @Test
    public void tapBall_opensSidebarWithTokenAndOrientation_withoutUrlErrorIconReloads() {
        // The center URL comes from the INIT reply; the sidebar appends the token and landscape
        // parameters to it.
        server.setInit("floatH5Url", server.baseUrl() + "/center");
        LoginInfo info = login();
        ball(activity).performClick();
        WebView web = inSidebar("wy_float_ball_wv");
        // landscape is 1 when the screen is wider than it is tall, else 2; for example 1920 by
        // 1080 gives 1.
        int landscape = AppInfoUtil.getScreenWidth() > AppInfoUtil.getScreenHeight() ? 1 : 2;
        assertEquals(server.baseUrl() + "/center?token=" + info.getToken() + "&landscape=" + landscape,
                shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The proxy returns false for every call, so isForMainFrame is false and the error counts
        // as a sub-resource failure that keeps the WebView visible.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> false), null); // an image of the page fails
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        FloatingMagnetView.removeFloatBallSidebar();
        assertNull(FloatingMagnetView.getSidebarDialog());

        SdkConfig.floatH5Url = ""; // the address kept at init still opens the page
        ball(activity).performClick();
        assertEquals(server.baseUrl() + "/center?token=" + info.getToken() + "&landscape=" + landscape,
                shadowOf((WebView) inSidebar("wy_float_ball_wv")).getLastLoadedUrl());
        FloatingMagnetView.removeFloatBallSidebar();
        // Clearing the saved sFloatH5Url as well leaves no address at all, so the sidebar shows
        // the error icon instead of the page.
        SpUtils.getInstance().put("sFloatH5Url", "");
        ball(activity).performClick();
        View error = inSidebar("wy_float_ball_error_Iv");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, inSidebar("wy_float_ball_wv").getVisibility());
        // Tapping the error icon reloads from the current SdkConfig.floatH5Url; since that already
        // has a query, token is joined with & instead of ?.
        SdkConfig.floatH5Url = server.baseUrl() + "/center?a=1";
        error.performClick();
        assertEquals(server.baseUrl() + "/center?a=1&token=" + info.getToken() + "&landscape=" + landscape,
                shadowOf((WebView) inSidebar("wy_float_ball_wv")).getLastLoadedUrl());
    }

    @Test
    public void sidebarUrlCommands() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        final int[] logouts = {0};
        // The listener counts logouts, so re_login and switch_account can each be checked by how
        // many times it has fired.
        WyGame.setSwitchAccountListener(() -> logouts[0]++);

        // copy_text takes the URL-decoded path as the text, so %20 becomes a space.
        assertTrue(go("wysdk://copy_text/hello%20world"));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str("wy_copy_success"), ShadowToast.getTextOfLatestToast());

        // call_phone starts a dial intent with a tel: URI built from the path, and open_other
        // starts an intent for the decoded address.
        go("wysdk://call_phone/10086");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        go("wysdk://open_other/" + URLEncoder.encode("https://example.com/a?b=1", "UTF-8"));
        assertEquals("https://example.com/a?b=1", shadowOf(app).getNextStartedActivity().getDataString());

        String page = server.baseUrl() + "/p";
        // width and height are in dp and converted with dpToPx; with close_button=1 the close icon
        // ends up hidden here.
        go("wysdk://popup?url=" + URLEncoder.encode(page, "UTF-8") + "&width=300&height=200&close_button=1");
        WebView popup = FloatingMagnetView.getSidebarDialog().findViewById(id("wy_popup_wv"));
        assertEquals(page, shadowOf(popup).getLastLoadedUrl());
        View box = FloatingMagnetView.getSidebarDialog().findViewById(id("wy_popup_content_rl"));
        assertEquals(AppInfoUtil.dpToPx(300), box.getLayoutParams().width);
        assertEquals(AppInfoUtil.dpToPx(200), box.getLayoutParams().height);
        assertEquals(View.GONE, FloatingMagnetView.getSidebarDialog().findViewById(id("wy_popup_close_iv")).getVisibility());
        // action=close removes the popup from the sidebar dialog while the dialog itself stays
        // open.
        go("wysdk://popup?action=close");
        assertNull(FloatingMagnetView.getSidebarDialog().findViewById(id("wy_popup_wv")));

        go("wysdk://open_center?url=" + URLEncoder.encode(server.baseUrl() + "/gift", "UTF-8"));
        assertEquals(server.baseUrl() + "/gift", shadowOf((WebView) inSidebar("wy_float_ball_wv")).getLastLoadedUrl());
        go("wysdk://close_center");
        assertNull(FloatingMagnetView.getSidebarDialog());
        // go reopens the sidebar by tapping the ball first, so this checks that app_back closes it
        // as well.
        go("wysdk://app_back");
        assertNull(FloatingMagnetView.getSidebarDialog());

        // wx_login carries the app id as Base64 in the path; it is stored in SdkConfig.wxAppId,
        // and with no app installed a toast says so.
        go("wysdk://wx_login/" + Base64.encodeToString("wx123".getBytes(), Base64.NO_WRAP));
        assertEquals("wx123", SdkConfig.wxAppId);
        assertEquals(str("wy_no_install_wx"), ShadowToast.getTextOfLatestToast());

        // Other schemes are started as intents; once checkActivities is on, a scheme that no
        // activity handles gives the install-hint toast instead.
        go("weixin://wap/pay?x=1");
        assertEquals("weixin://wap/pay?x=1", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        go("mqqwpa://im/chat?uin=1");
        assertEquals(str("wy_check_client_install"), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // Account dialogs open as fragments tagged by number: bind_phone 3, change_password 2,
        // real_name 4 and login 1. While one is open, the sidebar's drawer is hidden.
        go("wysdk://bind_phone");
        assertTrue(dialogOpen("3"));
        assertEquals(View.GONE, inSidebar("wy_drawer_layout").getVisibility());
        WyGameHandler.onLoginResult(false, null, "");
        go("wysdk://change_password");
        assertTrue(dialogOpen("2"));
        WyGameHandler.onLoginResult(false, null, "");
        go("wysdk://real_name?force=1");
        assertEquals("1", SdkConfig.realNameForce);
        assertTrue(dialogOpen("4"));
        WyGameHandler.onLoginResult(false, null, "");

        // re_login logs out through the listener, drops the sidebar and opens login without asking
        // first.
        go("wysdk://re_login");
        assertEquals(1, logouts[0]);
        assertNull(FloatingMagnetView.getSidebarDialog());
        assertTrue(dialogOpen("1"));
        WyGameHandler.onLoginResult(false, null, "");

        login();
        go("wysdk://switch_account");
        // switch_account first asks with a CommonDialog; only confirming it logs out and opens
        // login.
        assertEquals(str("wy_switch_account_hint"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(id("wy_dialog_content_tv"))).getText().toString());
        confirmLatestDialog();
        assertEquals(2, logouts[0]);
        assertNull(FloatingMagnetView.getSidebarDialog());
        assertTrue(dialogOpen("1"));
        WyGameHandler.onLoginResult(false, null, "");
    }

    @Test
    public void hideBallButton_asksThenHidesBall() {
        login();
        ball(activity).performClick();
        Activity before = activity;
        // The hide button asks first; the ball stays visible until the confirm, which also closes
        // the sidebar without finishing the activity.
        inSidebar("wy_float_ball_display_iv").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(str("wy_shark_phone_show_float"),
                ((TextView) ask.findViewById(id("wy_dialog_content_tv"))).getText().toString());
        assertEquals(View.VISIBLE, ball(activity).getVisibility());
        confirmLatestDialog();
        assertEquals(View.GONE, ball(activity).getVisibility());
        assertNull(FloatingMagnetView.getSidebarDialog());
        assertFalse(before.isFinishing());
    }

    @Test
    public void popupFlags_shadeCloseOnlyWhenAsked_closeDockerReplacesOthers() {
        // onCreate alone, with no login, is enough for popups and marquees, and the remove calls
        // clear anything left from earlier.
        WyGame.onCreate(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        WyGameHandler.removePopup(true);
        // Popups are added as the last child of the content view. Without shade_close a tap on the
        // popup's root does nothing, and by default the content fills the width with the close
        // icon shown.
        WyGameHandler.openPopupUrl("wysdk://popup?url=https%3A%2F%2Fa.example%2F1");
        View first = content.getChildAt(content.getChildCount() - 1);
        first.performClick();
        assertEquals(content, first.getParent());
        assertEquals(View.VISIBLE, first.findViewById(id("wy_popup_close_iv")).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, first.findViewById(id("wy_popup_content_rl")).getLayoutParams().width);

        // shade_close=1 lets a tap on the shade remove this popup, while the first popup stays in
        // place.
        WyGameHandler.openPopupUrl("wysdk://popup?url=https%3A%2F%2Fa.example%2F2&shade_close=1&is_alpha=1");
        View second = content.getChildAt(content.getChildCount() - 1);
        assertEquals(content, first.getParent());
        second.performClick();
        assertNull(second.getParent());

        // close_docker=1 removes the other popups before adding this one, and this popup's close
        // icon removes it.
        WyGameHandler.openPopupUrl("wysdk://popup?url=https%3A%2F%2Fa.example%2F3&close_docker=1");
        assertNull(first.getParent());
        View third = content.getChildAt(content.getChildCount() - 1);
        third.findViewById(id("wy_popup_close_iv")).performClick();
        assertNull(third.getParent());
    }

    @Test
    public void marquee_oneRunIsRemovedAfterScrolling_infiniteStays() {
        WyGame.onCreate(activity);
        WyGameHandler.removeMarquee(true);
        // The first marquee runs once and is gone after sixty seconds of idling; the second, with
        // its infinite flag true, still shows after the same time until removeMarquee.
        WyGameHandler.showMarquee(activity, "40", "1", "0", "Once", "#FFFF00", "16", "", "#000000", false, "", "");
        TextView text = activity.findViewById(id("wy_marquee_tv"));
        assertEquals("Once", text.getText().toString());
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(activity.findViewById(id("wy_marquee_tv")));

        WyGameHandler.showMarquee(activity, "", "", "1", "Forever", "", "", "", "", true, "", "");
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Forever", ((TextView) activity.findViewById(id("wy_marquee_tv"))).getText().toString());
        WyGameHandler.removeMarquee(true);
        assertNull(activity.findViewById(id("wy_marquee_tv")));
    }

    @Test
    public void testOverlay_onlyInTestEnvironment() {
        // With environment online no overlay is added; with test, the overlay lists the
        // environment and SdkConfig.testRoleInfo.
        server.setInit("environment", "online");
        login();
        assertNull(activity.findViewById(id("wy_test_frame_info_tv")));

        server.setInit("environment", "test");
        SdkConfig.testRoleInfo = "name:hero; id:r1; Lev:9";
        // Logging in again re-runs init, so the new environment from the INIT reply takes effect.
        login();
        TextView info = activity.findViewById(id("wy_test_frame_info_tv"));
        assertTrue(info.getText().toString().contains("environment: test"));
        assertTrue(info.getText().toString().contains("name:hero; id:r1; Lev:9"));
    }
}
