/*
 * Drives the SDK end to end under Robolectric against a local GameServer and, for push, an
 * in-process Moquette MQTT broker on a free loopback port. An interceptor on the broker records
 * subscribe, unsubscribe and disconnect events into a shared list. The push test polls that list
 * with waitFor to see the SDK client subscribe to its per-user topic, drop it in the background,
 * take it again on resume and disconnect on logout. Messages published straight into the broker
 * drive the popup, marquee, float-ball notice and sidebar views, which the test finds by resource
 * id. The second test walks the pay dialog through the pre-pay popup, once confirming it and once
 * closing it.
 */
package com.lorlenix.wygamesdk.ball;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.resetSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.server.SdkTestHelper;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * Push messages (MQTT broker Moquette on 127.0.0.1) and the pre-pay popup dialog, through WyGame.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndPopupTest {
    private GameServer server;
    /**
     * Stays null in the test that never calls startBroker, which is why tearDown checks it before
     * stopping.
     */
    private Server broker;
    private Activity activity;
    /**
     * Holds entries of the form "sub:<filter>", "unsub:<filter>" or "disconnect". It is
     * copy-on-write because broker threads add to it while the test thread streams over it in
     * count.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetSdk();
        server = GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The MQTT client is a singleton that outlives each test, so it is disconnected after
        // every test, including the one that never started a broker.
        WyMqttService.getInstance().disconnect();
        if (broker != null) {
            broker.stopServer();
        }
        server.stop();
    }

    private void startBroker() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the broker
        // can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        // The broker listens only on loopback, has websockets off, accepts anonymous clients and
        // keeps no persistence, so each broker starts with no sessions.
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        broker = new Server();
        // The interceptor is the test's only view of what the SDK client does on the broker;
        // onSessionLoopError is left empty, so errors never show up as events.
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "test";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                events.add("sub:" + msg.getTopicFilter());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                events.add("unsub:" + msg.getTopicFilter());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                events.add("disconnect");
            }
        }));
        server.setBroker("tcp://127.0.0.1:" + port);
    }

    private void publish(String topic, String json) {
        // Publishes as the broker itself at QoS 0 without the retain flag, so only clients
        // subscribed at that moment get the message and a later subscriber never sees it.
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "test");
    }

    private long count(String event) {
        // Counts exact matches only, so entries for other topics are ignored. Repeats add up: a
        // second subscribe to the same topic gives 2.
        return events.stream().filter(event::equals).count();
    }

    private static int id(String name) {
        return ResUtils.getResId(name, "id");
    }

    @Test
    public void push_subscribesAfterLogin_popupAndMarquee_backgroundUnsubscribes_logoutDisconnects() throws Exception {
        startBroker();
        // The login answer carries one subscribe action with force "0"; the test then expects one
        // subscription on wy/<APP_ID>/<uid>.
        server.setLoginActions("[{\"type\":\"subscribe\",\"force\":\"0\"}]");
        LoginInfo info = SdkTestHelper.initAndLoginVisitor(activity);
        assertNotNull(info);
        String topic = "wy/" + GameServer.APP_ID + "/" + info.getUid();
        // Subscribing happens asynchronously after login, so it is polled rather than checked
        // once.
        assertTrue(waitFor(() -> count("sub:" + topic) == 1));

        String page = server.baseUrl() + "/news";
        publish(topic, "{\"url\":\"wysdk://popup?url=" + URLEncoder.encode(page, "UTF-8") + "&width=300&height=200\"}");
        assertTrue(waitFor(() -> activity.findViewById(id("wy_popup_wv")) != null));
        assertEquals(page, shadowOf((WebView) activity.findViewById(id("wy_popup_wv"))).getLastLoadedUrl());

        // A payload with text, isTop and infinite is expected to show as a marquee with exactly
        // that text.
        publish(topic, "{\"text\":\"Maintenance at 02:00\",\"isTop\":true,\"infinite\":\"1\"}");
        assertTrue(waitFor(() -> activity.findViewById(id("wy_marquee_tv")) != null));
        assertEquals("Maintenance at 02:00", ((TextView) activity.findViewById(id("wy_marquee_tv"))).getText().toString());

        // A title with an empty msg is expected to show the title in the float ball's notice view;
        // the ball is found through FloatBallTest's helper.
        publish(topic, "{\"title\":\"New gift\",\"msg\":\"\"}");
        assertTrue(waitFor(() -> FloatBallTest.ball(activity).findViewById(id("wy_float_ball_notice_tv")).isShown()));
        assertEquals("New gift", ((TextView) FloatBallTest.ball(activity).findViewById(id("wy_float_ball_notice_tv"))).getText().toString());
        // An mqttOpenUrl payload is expected to open the sidebar dialog with that URL loaded in
        // its WebView.
        publish(topic, "{\"mqttOpenUrl\":\"" + server.baseUrl() + "/gift\"}");
        assertTrue(waitFor(() -> FloatingMagnetView.getSidebarDialog() != null));
        assertEquals(server.baseUrl() + "/gift", shadowOf((WebView) FloatingMagnetView.getSidebarDialog()
                .findViewById(id("wy_float_ball_wv"))).getLastLoadedUrl());

        // The process list set here is the one Robolectric's ActivityManager reports, so marking
        // this app's own pid as cached makes the app look backgrounded to code that reads running
        // processes.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        // After onStop in the background, the topic is unsubscribed once, and both the marquee and
        // the sidebar dialog are gone.
        WyGame.onStop(activity);
        assertTrue(waitFor(() -> count("unsub:" + topic) == 1));
        assertNull(activity.findViewById(id("wy_marquee_tv")));
        assertNull(FloatingMagnetView.getSidebarDialog());

        WyGame.onResume(activity);
        // Resuming subscribes again, taking the count for this topic from 1 to 2.
        assertTrue(waitFor(() -> count("sub:" + topic) == 2));

        WyGame.logout();
        // Logout closes the MQTT connection, and the broker sees exactly one disconnect.
        assertTrue(waitFor(() -> count("disconnect") == 1));
    }

    @Test
    public void prePayPopupDialog_confirmContinuesPayment_closeFailsIt() {
        // With the order popup on, continuing in the pay dialog is expected to open a second
        // dialog, tagged popup, that loads /pay/popup.
        server.setOrderPopup(true);
        LoginInfo info = SdkTestHelper.initAndLoginVisitor(activity);
        assertNotNull(info);
        // A one-slot array lets the anonymous callback store a result the test reads; null means
        // no callback has run yet.
        final String[] result = new String[1];
        IResult<String> game = new IResult<String>() {
            @Override
            public void onSuccess(String s) {
                result[0] = "ok:" + s;
            }

            @Override
            public void onFail(String s) {
                result[0] = "fail:" + s;
            }
        };

        // Runs the same flow twice, first confirming the popup and then closing it. Each round
        // uses its own bill number, "cp-true" or "cp-false".
        for (boolean confirm : new boolean[]{true, false}) {
            // Advances the main looper by one second before each pay so pending main-thread work
            // from login or the previous round can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            PaymentInfo payment = new PaymentInfo();
            payment.setUid(info.getUid());
            payment.setCpBillNo("cp-" + confirm);
            payment.setOrderAmount("6");
            WyGame.pay(activity, payment, game);
            // Waits for both the fragment tagged pay and the continue button inside its dialog,
            // because the fragment can be found before its dialog view exists.
            assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("pay") != null
                    && ((DialogFragment) activity.getFragmentManager().findFragmentByTag("pay")).getDialog()
                    .findViewById(id("wy_continue_pay_btn")) != null));
            // Idles again so the dialog's pending main-thread work can run before the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((DialogFragment) activity.getFragmentManager().findFragmentByTag("pay")).getDialog()
                    .findViewById(id("wy_continue_pay_btn")).performClick();
            assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("popup") != null));
            DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("popup");
            assertEquals(server.baseUrl() + "/pay/popup",
                    shadowOf((WebView) popup.getDialog().findViewById(id("wy_popup_dialog_wv"))).getLastLoadedUrl());
            if (confirm) {
                WebView web = popup.getDialog().findViewById(id("wy_popup_dialog_wv"));
                // Confirming is simulated by handing the /pay/go URL to the popup's WebViewClient,
                // as a link tapped in the page would. The popup should then close and the pay
                // dialog's content should switch to WebPayFragment.
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/pay/go");
                assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("popup") == null));
                DialogFragment pay = (DialogFragment) activity.getFragmentManager().findFragmentByTag("pay");
                assertEquals("WebPayFragment", pay.getChildFragmentManager()
                        .findFragmentById(id("wy_content_fl")).getClass().getSimpleName());
                // No callback yet, because payment goes on in the web page.
                assertNull(result[0]);
                // The pay dialog and WyGameHandler's static paying state are cleared by hand, so
                // the second round starts with no pay dialog and paying false.
                WyGameHandler.removePayDialog();
                WyGameHandler.paying = false;
        WyGameHandler.payExtra = "";
                WyGameHandler.payExtra = "";
            } else {
                // Closing the popup is expected to fail the payment with the wy_pay_fail string
                // and leave the float ball visible.
                popup.getDialog().findViewById(id("wy_popup_dialog_close_iv")).performClick();
                assertTrue(waitFor(() -> activity.getFragmentManager().findFragmentByTag("popup") == null));
                assertEquals("fail:" + ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")), result[0]);
                assertEquals(View.VISIBLE, FloatBallTest.ball(activity).getVisibility());
            }
        }
    }
}
