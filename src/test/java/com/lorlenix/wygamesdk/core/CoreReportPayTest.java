/*
 * Checks the SDK's background reports and order calls against a local GameServer: ad views, test
 * reports, fusion order creation, the channel order-state poll and the channel parameter check.
 * Requests are sent asynchronously, so each test polls the server's request log with waitFor; the
 * poll tests then idle the main looper to show no extra request follows.
 */
package com.lorlenix.wygamesdk.core;

import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.Api;
import com.lorlenix.wygamesdk.fusion.OtherUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.initAndLoginVisitor;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.initSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;

/** Ad report, fusion pay order, test report, channel order check, channel keys. */
public class CoreReportPayTest extends CoreTestBase {

    @Test
    public void adReportReachesServerAlsoThroughSavedUrl() {
        initSdk(activity);
        // The call's arguments go out as AD_VIEW fields; placement and third_key show the first
        // and last values arrive.
        WyGame.adView("banner", "1", "0", "1", "key-7");
        assertTrue(waitFor(() -> server.lastRequest("AD_VIEW") != null));
        JsonObject report = server.lastRequest("AD_VIEW");
        assertEquals("banner", report.get("placement").getAsString());
        assertEquals("key-7", report.get("third_key").getAsString());

        SdkConfig.AD_VIEW = ""; // as after a restart: the address saved by init is used
        // This report only counts if it is sent through the saved address, making two AD_VIEW
        // requests in all.
        WyGame.adView("reward", "1", "1", "1", "");
        assertTrue(waitFor(() -> server.requests("AD_VIEW").size() == 2));
    }

    @Test
    public void fusionPayGetsOrderIdOrServerRefusal() {
        initSdk(activity);
        PaymentInfo payment = new PaymentInfo();
        payment.setUid("10001");
        payment.setOrderAmount("6");
        payment.setCpBillNo("cp-1");
        Result<String> ok = new Result<>();
        // On success the callback's value is the server's order id, and the game's bill number
        // goes out as cp_order_id.
        WyGame.fusionSdkPayInit("sdk", payment, ok);
        assertTrue(waitFor(() -> ok.text != null));
        assertEquals("ok:" + server.lastOrderId(), ok.text);
        assertEquals("cp-1", server.lastRequest("CREATE_ORDER").get("cp_order_id").getAsString());

        // Once the server refuses orders, its message is passed unchanged to onFail.
        server.refuseOrders("余额不足");
        Result<String> refused = new Result<>();
        WyGame.fusionSdkPayInit("sdk", payment, refused);
        assertTrue(waitFor(() -> refused.text != null));
        assertEquals("fail:余额不足", refused.text);
    }

    @Test
    public void testReportReachesServer() {
        initSdk(activity);
        Api.getInstance().testReport("1,2", "track-a");
        assertTrue(waitFor(() -> server.lastRequest("TEST_REPORT") != null));
        assertEquals("track-a", server.lastRequest("TEST_REPORT").get("track").getAsString());
    }

    @Test
    public void unpaidChannelOrderIsAskedThreeTimesOneSecondApart() {
        String orderId = orderOfLoggedInUser();
        // The order comes from a freshly logged-in visitor and is unpaid on the server.
        OtherUtils.getInstance().checkOrderStateForChannel(orderId);
        List<Long> times = new ArrayList<>();
        // Notes SystemClock.uptimeMillis each time a new CHECK_ORDER request appears and stops at
        // three, giving the time of each ask.
        waitFor(() -> {
            if (server.requests("CHECK_ORDER").size() > times.size()) {
                times.add(SystemClock.uptimeMillis());
            }
            return times.size() == 3;
        });
        // Three more seconds of main-looper time must bring no fourth request, so polling stops
        // after three unpaid answers.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(3, server.requests("CHECK_ORDER").size());
        assertTrue(times.get(1) - times.get(0) >= 1000);
        assertTrue(times.get(2) - times.get(1) >= 1000);
        assertEquals(orderId, server.lastRequest("CHECK_ORDER").get("order_id").getAsString());
    }

    @Test
    public void paidChannelOrderIsAskedOnce() {
        String orderId = orderOfLoggedInUser();
        // Marking the order paid first makes the first answer final: one request, and none after
        // three idle seconds.
        server.markPaid(orderId);
        OtherUtils.getInstance().checkOrderStateForChannel(orderId);
        assertTrue(waitFor(() -> server.requests("CHECK_ORDER").size() == 1));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, server.requests("CHECK_ORDER").size());
    }

    @Test
    public void channelParametersCountOnlyWhenSetAndNotZero() {
        // Channel 4 counts with only its key set; channel 1 is refused because its app id is "0"
        // although its key is set; channel 9 is refused as well.
        SdkConfig.channelKey4 = "k4";
        SdkConfig.channelAppId1 = "0";
        SdkConfig.channelAppKey1 = "key";
        assertTrue(OtherUtils.getInstance().checkFusionParameter("4"));
        assertFalse(OtherUtils.getInstance().checkFusionParameter("1"));
        assertFalse(OtherUtils.getInstance().checkFusionParameter("9"));
    }

    /**
     * Waiting on value rather than text means a refused order fails the assertion instead of
     * returning null.
     */
    private String orderOfLoggedInUser() {
        initAndLoginVisitor(activity);
        PaymentInfo payment = new PaymentInfo();
        payment.setUid(SdkConfig.uid);
        payment.setOrderAmount("1");
        Result<String> order = new Result<>();
        WyGame.fusionSdkPayInit("sdk", payment, order);
        assertTrue(waitFor(() -> order.value != null));
        return order.value;
    }
}
