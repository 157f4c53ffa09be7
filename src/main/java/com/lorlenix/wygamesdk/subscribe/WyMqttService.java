/*
 * Receives push messages for the logged-in user over MQTT. subscribe() asks the game server for a
 * broker address and topic, and connect() replaces any previous client with a new MqttAsyncClient
 * that reconnects automatically. Because sessions are clean, the topic is subscribed again in
 * connectComplete after every connect while topicActive is true; resubscribe and unsub toggle that
 * flag for foreground and background. Messages arrive on the Paho thread and are handed to the
 * main thread, where onMessage parses the JSON and calls each handler whose field is set. client,
 * topic and topicActive are guarded by the instance lock, and disconnect() clears them before
 * closing the old client.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * MQTT 推送: 登录后向服务器申请订阅 (broker 地址和用户的 topic), 连接 broker 并订阅该 topic。
 * 推送消息是一个 JSON 对象 (PushMessage), 字段名与各入口的参数同名, 有值的字段驱动对应入口:
 * url → WyGameHandler.openPopupUrl (弹窗); text 等 → WyGameHandler.showMarquee (跑马灯);
 * mqttOpenUrl → 打开用户中心并加载该地址; title/msg → WyGameHandler.notifyFloatBall (悬浮球通知)。
 */
public class WyMqttService {
    /**
     * QoS 1 delivers each message at least once, so the same message can arrive more than once.
     */
    private static final int QOS = 1;
    private static volatile WyMqttService sInstance;
    /**
     * Used to move message handling to the main thread, since the handlers touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current client; callbacks compare against it to ignore events from a client that has since
     * been replaced.
     */
    private MqttAsyncClient client;
    private String topic;
    //topic 是否应处于订阅状态 (切到后台时为 false)
    private boolean topicActive;

    public static WyMqttService getInstance() {
        if (sInstance == null) {
            synchronized (WyMqttService.class) {
                if (sInstance == null) {
                    sInstance = new WyMqttService();
                }
            }
        }
        return sInstance;
    }

    /**
     * 向服务器申请订阅, 再连接应答里的 broker 并订阅 topic
     */
    public static void subscribe(String uid, String token) {
        RetrofitUtils.getInstance().subscribe(RequestParamsBuilder.getInstance().buildSubscribeParams(uid, token),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        try {
                            ResultSubscribeBody result = getBody(ResultSubscribeBody.class);
                            // The broker address may come from url or from host and port. A
                            // missing topic or address, or a status other than "ok", is only
                            // logged.
                            if (result != null && "ok".equals(result.status) && !TextUtils.isEmpty(result.topic)
                                    && !TextUtils.isEmpty(result.brokerUrl())) {
                                // connect() can throw MqttException, for example on a malformed
                                // broker URI, and the catch below logs it.
                                getInstance().connect(result.brokerUrl(), result.topic, uid);
                            } else {
                                LogUtils.error("subscribe fail: " + (result != null ? result.errmsg : ""));
                            }
                        } catch (Exception e) {
                            LogUtils.error("subscribe error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.error("subscribe request error: " + e.getMessage());
                    }
                });
    }

    /**
     * 登录应答带有 "subscribe" 动作时订阅
     */
    public static boolean subscribeIfRequested(ResultLoginBody resultLoginBody) {
        if (resultLoginBody == null || resultLoginBody.getUser() == null || resultLoginBody.getActions() == null) {
            return false;
        }
        // Only the first "subscribe" action is acted on; the method then returns true.
        for (ResultLoginActions action : resultLoginBody.getActions()) {
            if ("subscribe".equals(action.getType())) {
                subscribe(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                return true;
            }
        }
        return false;
    }

    private synchronized void connect(String broker, String userTopic, String uid) throws MqttException {
        // Any previous client is closed first, so at most one client is kept. The lock is
        // reentrant, which lets this synchronized call run while connect holds it.
        disconnect();
        topic = userTopic;
        topicActive = true;
        // The timestamp makes each connection's client id different: uid 42 at time 5000 ms gives
        // wy_42_5000.
        String clientId = "wy_" + uid + "_" + System.currentTimeMillis();
        final MqttAsyncClient mqttClient = new MqttAsyncClient(broker, clientId, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker keeps no subscription across connects, which is why
        // connectComplete subscribes again.
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        mqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                //clean session: 连接 (或自动重连) 后重新订阅
                synchronized (WyMqttService.this) {
                    // Checks that this client is still current and that the topic should be
                    // active; a replaced client or a backgrounded app subscribes to nothing.
                    if (client == mqttClient && topicActive) {
                        subTopic();
                    }
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                LogUtils.error("mqtt connection lost");
            }

            @Override
            public void messageArrived(String t, MqttMessage message) {
                // The payload is decoded as UTF-8 on the Paho thread and only then posted.
                final String payload = new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessage(payload);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
        // Set before connect() starts, so connectComplete for this client finds it current once
        // connect() releases the lock.
        client = mqttClient;
        mqttClient.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                LogUtils.log("mqtt connected");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                LogUtils.error("mqtt connect fail: " + exception);
            }
        });
    }

    private void subTopic() {
        try {
            // Callers hold the instance lock, so client and topic are the current ones here.
            client.subscribe(topic, QOS);
        } catch (MqttException e) {
            LogUtils.error("mqtt subscribe error: " + e.getMessage());
        }
    }

    /**
     * 回到前台: 重新订阅 topic
     */
    public synchronized void resubscribe() {
        if (client != null && topic != null) {
            // The flag is set even while disconnected, so connectComplete subscribes once the
            // connection comes back.
            topicActive = true;
            if (client.isConnected()) {
                subTopic();
            }
        }
    }

    /**
     * 切到后台: 取消订阅 topic (连接保留)
     */
    public synchronized void unsub() {
        if (client != null && topic != null) {
            // Cleared first so that an automatic reconnect while in the background does not
            // subscribe again; the connection itself stays open.
            topicActive = false;
            if (client.isConnected()) {
                try {
                    client.unsubscribe(topic);
                } catch (MqttException e) {
                    LogUtils.error("mqtt unsubscribe error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 断开连接 (注销、重新登录、退出)
     */
    public synchronized void disconnect() {
        final MqttAsyncClient mqttClient = client;
        // Fields are cleared before closing, so late callbacks of the old client fail the client
        // == mqttClient check.
        client = null;
        topic = null;
        topicActive = false;
        if (mqttClient == null) {
            return;
        }
        try {
            if (mqttClient.isConnected()) {
                // Disconnect is asynchronous. The client is closed in both callbacks, so it is
                // released whether or not the broker acknowledged.
                mqttClient.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        close(mqttClient);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        close(mqttClient);
                    }
                });
            } else {
                //连接中或等待重连: 强制关闭
                close(mqttClient);
            }
        } catch (MqttException e) {
            LogUtils.error("mqtt disconnect error: " + e.getMessage());
            close(mqttClient);
        }
    }

    private static void close(MqttAsyncClient mqttClient) {
        try {
            // close(true) forces the client to close even when it is not fully disconnected.
            mqttClient.close(true);
        } catch (MqttException e) {
            LogUtils.error("mqtt close error: " + e.getMessage());
        }
    }

    //处理推送消息 (主线程)
    private void onMessage(String payload) {
        PushMessage m;
        try {
            // A payload that is not valid JSON is logged and dropped; an empty payload makes Gson
            // return null, which is ignored below.
            m = new Gson().fromJson(payload, PushMessage.class);
        } catch (Exception e) {
            LogUtils.error("mqtt message error: " + payload);
            return;
        }
        if (m == null) {
            return;
        }
        // The checks are independent, so one message with several fields set triggers several
        // actions, in this order.
        if (!TextUtils.isEmpty(m.url)) {
            WyGameHandler.openPopupUrl(m.url);
        }
        if (!TextUtils.isEmpty(m.text)) {
            Activity activity = FloatingView.getTopActivity();
            // The marquee needs an Activity, so the text is dropped when there is no top activity.
            if (activity != null) {
                WyGameHandler.showMarquee(activity, m.height, m.delayTime, m.infinite, m.text, m.textColor,
                        m.fontSize, m.displayType, m.bgColor, m.isTop, m.bgPic, m.bgPicType);
            }
        }
        if (!TextUtils.isEmpty(m.mqttOpenUrl)) {
            FloatingMagnetView.initFloatBallSidebar(m.mqttOpenUrl);
        }
        if (!TextUtils.isEmpty(m.title) || !TextUtils.isEmpty(m.msg)) {
            WyGameHandler.notifyFloatBall(m.title, m.msg);
        }
    }

    //订阅接口应答: broker 地址 (url, 或 host + port) 和用户的 topic
    static class ResultSubscribeBody {
        /**
         * Filled from the server response; status must be "ok" for connect to run.
         */
        String status;
        String errmsg;
        String url;
        String host;
        String port;
        String topic;

        String brokerUrl() {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            return TextUtils.isEmpty(host) ? "" : "tcp://" + host + ":" + (TextUtils.isEmpty(port) ? "1883" : port);
        }
    }

    //推送消息: 字段与入口参数同名
    static class PushMessage {
        //openPopupUrl(url)
        String url;
        //showMarquee(...)
        String height;
        String delayTime;
        String infinite;
        String text;
        String textColor;
        String fontSize;
        String displayType;
        String bgColor;
        /**
         * isTop is a primitive, so it is false when the message leaves it out.
         */
        boolean isTop;
        String bgPic;
        String bgPicType;
        //FloatBallSidebarFrameLayout.mqttOpenUrl
        String mqttOpenUrl;
        //notifyFloatBall(title, msg): 通知文字和图标地址
        String title;
        String msg;
    }
}
