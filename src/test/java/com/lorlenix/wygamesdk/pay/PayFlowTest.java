/*
 * Runs payments the way a game does, through WyGame.pay and WyGame.h5CoinPay on a Robolectric
 * Activity, against GameServer. The SDK's pay dialog is found by the tag "pay", and its current
 * page is the child fragment in wy_content_fl. payToPicker waits for the two-row method list.
 * payOutside picks row 2 and continues, so the order leaves the SDK as an ACTION_VIEW intent.
 * WyGame.onResume then checks that order and reports it to the listener in WyGame.sIResultPay or
 * sIResultCoinPay. WyGameHandler.paying and payExtra carry the open order from pay to that check.
 */
package com.lorlenix.wygamesdk.pay;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.resetSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.pay.local.PayMethodAdapter;
import com.lorlenix.wygamesdk.pay.web.WebPayFragment;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.server.SdkTestHelper;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Pay, each case through WyGame as a game calls it, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private GameServer server;
    private Activity activity;
    /**
     * Set by login(); cases that never log in keep it null.
     */
    private String uid;

    /** What the game's pay listener got: "ok:" + order id or "fail:" + message. */
    private static class Result implements IResult<String> {
        /**
         * Volatile so that a write from the listener, on whatever thread calls it, is seen by the
         * polling reads inside waitFor.
         */
        volatile String text;

        @Override
        public void onSuccess(String s) {
            text = "ok:" + s;
        }

        @Override
        public void onFail(String s) {
            text = "fail:" + s;
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSdk();
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The dialog is removed before the server stops. This covers cases that end with the pay
        // dialog still open, such as the H5 page case.
        WyGameHandler.removePayDialog();
        server.stop();
    }


    private void login() {
        uid = SdkTestHelper.initAndLoginVisitor(activity).getUid();
    }

    private static int id(String name) {
        return ResUtils.getResId(name, "id");
    }

    /**
     * The localized text for a string resource. It is compared with toasts and with the messages
     * after "fail:".
     */
    private static String str(String name) {
        return ResUtils.getString(ResUtils.getResId(name, "string"));
    }

    /** Lets the SDK's double-tap guard (500 ms) pass before the next call or click. */
    private static void later() {
        // Advances the main looper by one second of simulated time. This runs the tasks posted in
        // that span and takes the clock past the 500 ms guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Result pay(String bill, String amount, String payUid, boolean coin) {
        PaymentInfo payment = new PaymentInfo();
        payment.setCpBillNo(bill);
        payment.setOrderAmount(amount);
        payment.setUid(payUid);
        Result result = new Result();
        // Idling before every call keeps a second pay in the same case from being dropped by the
        // double-tap guard.
        later();
        // The coin path uses the COIN_ORDER endpoints and reports to sIResultCoinPay, as the coin
        // case checks.
        if (coin) {
            WyGame.h5CoinPay(activity, payment, result);
        } else {
            WyGame.pay(activity, payment, result);
        }
        return result;
    }

    private DialogFragment payDialog() {
        // Null when no pay dialog is shown; several cases wait for this null to know the dialog
        // closed.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("pay");
    }

    private Fragment content() {
        return payDialog().getChildFragmentManager().findFragmentById(id("wy_content_fl"));
    }

    private View view(String name) {
        return payDialog().getDialog().findViewById(id(name));
    }

    /** Pays and waits for the method picker with its rows laid out. */
    private Result payToPicker(boolean coin) {
        Result result = pay("cp-1", "6", uid, coin);
        // All four conditions are needed. getChildCount counts only rows already laid out, so
        // reading rows earlier could find none.
        assertTrue(waitFor(() -> payDialog() != null && payDialog().getDialog() != null
                && view("wy_pay_list_view") != null && ((ListView) view("wy_pay_list_view")).getChildCount() == 2));
        return result;
    }

    private void click(String name) {
        later();
        view(name).performClick();
    }

    /** Picks the "relation 1" method (row 2) and continues: the order is opened outside the SDK. */
    private String payOutside(boolean coin) {
        payToPicker(coin);
        // Read before continuing: this is the order that pay() just created, which the check later
        // refers to.
        String orderId = server.lastOrderId();
        // The click goes to the row's own main area, as a tap would, rather than through a
        // ListView item click.
        row(1).findViewById(id("wy_pay_main_ry")).performClick();
        click("wy_continue_pay_btn");
        assertTrue(waitFor(() -> payDialog() == null));
        return orderId;
    }

    private View row(int i) {
        // getChildAt indexes the rows on screen. With only two rows both are shown, so index 0 is
        // the first method and 1 the second.
        return ((ListView) view("wy_pay_list_view")).getChildAt(i);
    }

    private static int checkColor(View row) {
        ImageView check = row.findViewById(id("wy_pay_right_icon"));
        // The check icon is a GradientDrawable, and its fill colour is what marks the selected
        // row.
        return ((GradientDrawable) check.getDrawable()).getColor().getDefaultColor();
    }

    private static String text(View row, String name) {
        return ((TextView) row.findViewById(id(name))).getText().toString();
    }

    @Test
    public void payCreatesOrderAndListsItsMethodsWithSingleSelection() {
        login();
        payToPicker(false);
        // The cp bill number goes to the server as cp_order_id.
        assertEquals("cp-1", server.lastRequest("CREATE_ORDER").get("cp_order_id").getAsString());
        assertEquals("400-000-0000", ((TextView) view("wy_customer_service_phone_tv")).getText().toString());
        View weixin = row(0);
        View alipay = row(1);
        assertEquals("微信支付", text(weixin, "wy_pay_info_type_title"));
        assertEquals("推荐使用 ", text(weixin, "wy_pay_info_type_extend1"));
        assertEquals("微信", text(weixin, "wy_pay_info_type_extend2"));
        assertEquals(" 支付", text(weixin, "wy_pay_info_type_extend3"));
        assertEquals("支付宝", text(alipay, "wy_pay_info_type_title"));
        // Alipay has no extend texts, so its whole extend line is gone. It still gets a left icon.
        assertEquals(View.GONE, alipay.findViewById(id("wy_pay_info_type_extend_ly")).getVisibility());
        assertNotNull(((ImageView) alipay.findViewById(id("wy_pay_left_icon"))).getDrawable());
        // the first method starts selected; choosing another moves the one check mark
        int checked = 0xFFFF6600;
        assertEquals(checked, checkColor(weixin));
        alipay.findViewById(id("wy_pay_main_ry")).performClick();
        // Polled, because the old row's colour changes only after the list redraws from the click.
        assertTrue(waitFor(() -> checkColor(row(0)) != checked));
        assertEquals(checked, checkColor(row(1)));
    }

    @Test
    public void recycledRowWithOnlyFirstExtendShowsNoStaleTexts() {
        // The row is first bound to a method with three extend texts. It is then reused as
        // convertView for one with only extend1. Binding must set extend2 and extend3 to "" rather
        // than keep "微信" and " 支付".
        Map<String, Object> three = new HashMap<>();
        three.put("wy_pay_info_type_extend1", "推荐使用 ");
        three.put("wy_pay_info_type_extend2", "微信");
        three.put("wy_pay_info_type_extend3", " 支付");
        Map<String, Object> one = new HashMap<>();
        one.put("wy_pay_info_type_extend1", "限时优惠");
        PayMethodAdapter adapter = new PayMethodAdapter(Arrays.asList(three, one), activity, ResUtils.getResId("wy_pay_list_item", "layout"));
        ListView list = new ListView(activity);
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        assertEquals("限时优惠", text(row, "wy_pay_info_type_extend1"));
        assertEquals("", text(row, "wy_pay_info_type_extend2"));
        assertEquals("", text(row, "wy_pay_info_type_extend3"));
    }

    @Test
    public void incompleteOrForeignPayIsRefusedWithoutOrder() {
        // With no login the uid is empty. Pay only toasts please-login-first, and the result is
        // not checked.
        SdkTestHelper.initSdk(activity);
        pay("cp-1", "6", "", false);
        assertEquals(str("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        login();
        // A non-numeric amount such as "6块" fails at once, synchronously, with the
        // fill-in-completely message.
        assertEquals("fail:" + str("wy_fill_in_completely"), pay("cp-1", "6块", uid, false).text);
        // An empty bill number fails later with the general pay-fail text, and fill-in-completely
        // still shows as a toast.
        Result noBill = pay("", "6", uid, false);
        assertTrue(waitFor(() -> noBill.text != null));
        assertEquals("fail:" + str("wy_pay_fail"), noBill.text);
        assertEquals(str("wy_fill_in_completely"), ShadowToast.getTextOfLatestToast());
        // A uid that is not the logged-in one only toasts the parameter error. Even after the
        // looper idles the listener gets nothing.
        Result foreign = pay("cp-1", "6", uid + "0", false);
        assertEquals(str("wy_pay_parameter_error"), ShadowToast.getTextOfLatestToast());
        later();
        assertNull(foreign.text);
        // None of the refused calls created an order on the server.
        assertTrue(server.requests("CREATE_ORDER").isEmpty());
    }

    @Test
    public void h5MethodShowsPrePayPopupThenLoadsPayPage() {
        // The server answers with a pre-pay popup before the pay page.
        server.setOrderPopup(true);
        login();
        Result result = payToPicker(false);
        // The first method is still selected, so continuing sends pay_type "h5_weixin".
        click("wy_continue_pay_btn");
        assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("popup") != null));
        String orderId = server.lastOrderId();
        assertEquals(orderId, server.lastRequest("ORDER_EXTRA").get("order_id").getAsString());
        assertEquals("h5_weixin", server.lastRequest("ORDER_EXTRA").get("pay_type").getAsString());
        DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("popup");
        WebView popupWeb = popup.getDialog().findViewById(id("wy_popup_dialog_wv"));
        // Feeding the popup page's /pay/go link to its WebViewClient stands for the user going on.
        // That swaps the pay content to WebPayFragment.
        shadowOf(popupWeb).getWebViewClient().shouldOverrideUrlLoading(popupWeb, server.baseUrl() + "/pay/go");
        assertTrue(waitFor(() -> content() instanceof WebPayFragment));
        WebView payWeb = (WebView) view("wy_web_pay_wv");
        assertEquals(server.baseUrl() + "/pay/h5?order=" + orderId, shadowOf(payWeb).getLastLoadedUrl());
        // a weixin page stays hidden and hands its weixin: link to the system
        assertEquals(View.INVISIBLE, content().getView().getVisibility());
        String link = "weixin://wap/pay?prepayid=1";
        // True means the WebView does not load the link. It goes to the system as an ACTION_VIEW
        // intent instead.
        assertTrue(shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb, link));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
        // The order now waits for a check on return. paying is set, payExtra holds the order id,
        // and the listener has not been called.
        assertTrue(WyGameHandler.paying);
        assertEquals(orderId, WyGameHandler.payExtra);
        assertNull(result.text);
    }

    @Test
    public void relationOneMethodOpensOrderOutsideAndBlocksSecondPay() {
        login();
        String orderId = payOutside(false);
        // Row 2's method opens the order URL, with "&m=alipay", in another app.
        assertEquals("h5_alipay", server.lastRequest("ORDER_EXTRA").get("pay_type").getAsString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(server.baseUrl() + "/pay/h5?order=" + orderId + "&m=alipay", started.getDataString());
        assertTrue(WyGameHandler.paying);
        assertEquals(orderId, WyGameHandler.payExtra);

        // While paying is set, a second pay only toasts a retry message. CREATE_ORDER stays at the
        // one earlier request.
        pay("cp-2", "6", uid, false);
        assertEquals(str("wy_paying_please_retry"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests("CREATE_ORDER").size());
    }

    @Test
    public void backInGameTheOrderCheckReportsPaidOrUnpaid() {
        login();
        String paid = payOutside(false);
        Result game = new Result();
        // The listener is replaced through the static field, so the check's report lands in this
        // Result.
        WyGame.sIResultPay = game;
        server.markPaid(paid);
        // On resume the SDK checks payExtra's order. Paid gives "ok:" plus the order id and clears
        // paying to false and payExtra to "".
        WyGame.onResume(activity);
        assertTrue(waitFor(() -> game.text != null));
        assertEquals("ok:" + paid, game.text);
        assertEquals(paid, server.lastRequest("CHECK_ORDER").get("order_id").getAsString());
        assertFalse(WyGameHandler.paying);
        assertEquals("", WyGameHandler.payExtra);
        assertTrue(waitFor(() -> payDialog() == null));

        // This time the order is left unpaid, so the check reports the pay-fail text and clears
        // the same state.
        payOutside(false);
        Result game2 = new Result();
        WyGame.sIResultPay = game2;
        WyGame.onResume(activity);
        assertTrue(waitFor(() -> game2.text != null));
        assertEquals("fail:" + str("wy_pay_fail"), game2.text);
        assertFalse(WyGameHandler.paying);
        assertEquals("", WyGameHandler.payExtra);
    }

    @Test
    public void closingPickerBeforePayingCancels() {
        login();
        Result result = payToPicker(false);
        // Closing the picker before continuing cancels the pay. No ORDER_EXTRA is sent, since no
        // method went forward.
        click("wy_close_pay_iv");
        assertEquals("fail:" + str("wy_already_cancel_pay"), result.text);
        assertTrue(waitFor(() -> payDialog() == null));
        assertFalse(WyGameHandler.paying);
        assertNull(server.lastRequest("ORDER_EXTRA"));
    }

    @Test
    public void coinPayRunsThroughCoinEndpointsAndCoinListener() {
        login();
        Result coin = new Result();
        String orderId = payOutside(true);
        assertNotNull(server.lastRequest("COIN_ORDER"));
        assertNotNull(server.lastRequest("COIN_ORDER_EXTRA"));
        Result normal = new Result();
        // Both listeners are set; a coin order must report only to the coin one, leaving
        // normal.text null.
        WyGame.sIResultPay = normal;
        WyGame.sIResultCoinPay = coin;
        server.markPaid(orderId);
        WyGame.onResume(activity);
        assertTrue(waitFor(() -> coin.text != null));
        assertEquals("ok:" + orderId, coin.text);
        assertNotNull(server.lastRequest("COIN_ORDER_CHECK"));
        // No normal-pay endpoint was used for the coin order.
        assertNull(server.lastRequest("CREATE_ORDER"));
        assertNull(server.lastRequest("ORDER_EXTRA"));
        assertNull(server.lastRequest("CHECK_ORDER"));
        assertNull(normal.text);
    }

    @Test
    public void refusedOrderShowsFailureDialogAndFailsPay() {
        // The server refuses new orders with this message. It is shown in a failure dialog, and
        // pay fails with the general pay-fail text.
        server.refuseOrders("余额不足");
        login();
        Result result = pay("cp-1", "6", uid, false);
        assertTrue(waitFor(() -> result.text != null));
        assertEquals("fail:" + str("wy_pay_fail"), result.text);
        TextView message = ShadowDialog.getLatestDialog().findViewById(id("wy_dialog_content_tv"));
        assertEquals("余额不足", message.getText().toString());
        assertTrue(waitFor(() -> payDialog() == null));
    }
}
