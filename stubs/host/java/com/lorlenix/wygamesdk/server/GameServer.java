package com.lorlenix.wygamesdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's SDK server (not part of this repository): a plain HTTP server on
 * 127.0.0.1 (free port) that answers the init request (RequestService.init, path /sdk/init) and
 * every endpoint the init answer hands out: one path /sdk/&lt;name&gt; per SdkConfig URL constant
 * (LOGIN -> /sdk/login ...). Its answers come from in-memory state (accounts, tokens, visitors,
 * SMS codes it issues, bound phones, real names, orders, roles) in the JSON shapes the SDK's
 * beans read: "status":"ok", or "status":"error" with "errmsg". Orders stay unpaid until a test
 * calls markPaid(orderId). Every request body is kept, per endpoint name, for tests to read.
 * Request bodies are RequestParamsBuilder's JSON; passwords arrive as EncryptUtils.encrypt (MD5 hex).
 */
public class GameServer {

    public static final String APP_ID = "10001";
    public static final String APP_KEY = "wy-test-app-key";
    /** One endpoint per SdkConfig URL constant; path = "/sdk/" + name in lower case. */
    public static final String[] ENDPOINTS = {"LOGIN", "GUEST_LOGIN", "MOBILE_LOGIN", "WX_LOGIN",
            "ONE_CLICK_LOGIN", "TOKEN_LOGIN", "REGISTER", "REDIRECT_INIT", "RESET_PWD", "CHANGE_PWD",
            "VERIFICATION_CODE", "BIND_PHONE", "REAL_NAME", "CREATE_ORDER", "CHECK_ORDER", "ORDER_EXTRA",
            "COIN_ORDER", "COIN_ORDER_CHECK", "COIN_ORDER_EXTRA", "SEND_ROLE_INFO", "SUBSCRIBE",
            "TEST_REPORT", "WX_BIND", "OPEN_CLOSE_APP", "BOOST_SEND", "AD_VIEW"};

    /** A server-side account: pwd is the form the SDK sends (MD5 hex), plain is handed out to new accounts. */
    public static class Account {
        public String uid, name, pwd, plain = "", token = "", phone = "", realName = "", idCard = "";
    }

    private final HttpServer http;
    private final String base;
    private final AtomicInteger seq = new AtomicInteger(1);
    private final Map<String, List<JsonObject>> requests = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Account> accounts = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> smsCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String[]> orders = Collections.synchronizedMap(new LinkedHashMap<>()); // id -> {pay_status, amount}
    private final Map<String, JsonObject> roles = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> initConfig = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile String loginActions = "[]";
    private volatile String refuseOrders;
    private volatile boolean orderPopup;
    private volatile String broker = "tcp://127.0.0.1:1883";
    private volatile String lastOrderId;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server and points the SDK's requests at it (RetrofitUrlManager global domain). */
    public static GameServer start() {
        try {
            GameServer server = new GameServer();
            RetrofitUrlManager.getInstance().setGlobalDomain(server.base);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return base;
    }

    /** Full URL of an endpoint, by SdkConfig constant name ("LOGIN") or "INIT". */
    public String url(String endpoint) {
        return base + "/sdk/" + endpoint.toLowerCase();
    }

    /** Bodies received by an endpoint (SdkConfig constant name, "INIT", "APLIST"), oldest first. */
    public List<JsonObject> requests(String endpoint) {
        List<JsonObject> list = requests.get(endpoint.toUpperCase());
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Last body received by an endpoint, or null. */
    public JsonObject lastRequest(String endpoint) {
        List<JsonObject> list = requests(endpoint);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Adds an entry (SdkConfig field name -> value) to the init answer's "config". */
    public void setInit(String sdkConfigField, String value) {
        initConfig.put(sdkConfigField, value);
    }

    /** Actions sent with every login answer, as a JSON array, e.g. [{"type":"mobile","force":"1"}]. */
    public void setLoginActions(String jsonArray) {
        loginActions = jsonArray;
    }

    /** Non-null: order creation is refused with this errmsg. */
    public void refuseOrders(String errmsg) {
        refuseOrders = errmsg;
    }

    /** Whether the order-extra answer carries a popup. */
    public void setOrderPopup(boolean popup) {
        orderPopup = popup;
    }

    /** Broker the subscribe answer names, e.g. "tcp://127.0.0.1:1883". */
    public void setBroker(String url) {
        broker = url;
    }

    /** An account the user logs in to by typing plainPassword. */
    public Account addAccount(String name, String plainPassword) {
        return newAccount(name, plainPassword);
    }

    /** Account by uid, name or phone, or null. */
    public Account account(String key) {
        synchronized (accounts) {
            for (Account a : accounts) {
                if (key.equals(a.uid) || key.equals(a.name) || key.equals(a.phone)) {
                    return a;
                }
            }
        }
        return null;
    }

    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public void markPaid(String orderId) {
        orders.get(orderId)[0] = "1";
    }

    public String lastOrderId() {
        return lastOrderId;
    }

    /** Last role reported for a uid, or null. */
    public JsonObject role(String uid) {
        return roles.get(uid);
    }

    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/sdk/") ? path.substring(5).toUpperCase() : "";
        String answer;
        if (!"POST".equals(ex.getRequestMethod()) || name.isEmpty()) {
            answer = "<html><body>" + path + "</body></html>"; // pay pages, popups
        } else {
            JsonObject req = parse(readAll(ex.getRequestBody()));
            requests.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>())).add(req);
            JsonObject out;
            try {
                out = answer(name, req);
            } catch (RuntimeException e) {
                out = error("server error: " + e);
            }
            answer = out.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json; charset=utf-8" : "text/html");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject answer(String name, JsonObject req) {
        switch (name) {
            case "INIT":
            case "REDIRECT_INIT":
                return init(req);
            case "GUEST_LOGIN": {
                String openId = find(req, "open_id");
                if (!openId.isEmpty()) { // fusion (oauth) login
                    Account a = account("fu_" + openId);
                    return login(a != null ? a : newAccount("fu_" + openId, "p" + seq.get()), a == null);
                }
                return login(newAccount("wy" + (100000 + seq.get()), "p" + (100000 + seq.get())), true);
            }
            case "LOGIN": {
                Account a = account(find(req, "account"));
                if (a == null || !a.pwd.equals(find(req, "password"))) {
                    return error("账号或密码错误");
                }
                return login(a, false);
            }
            case "TOKEN_LOGIN": { // by uid, or by account name when the SDK sends no uid (stored-account login)
                Account a = account(find(req, "uid").isEmpty() ? find(req, "account") : find(req, "uid"));
                if (a == null || a.token.isEmpty() || !a.token.equals(find(req, "token"))) {
                    JsonObject out = error("登录已失效，请重新登录");
                    out.addProperty("status", "relogin");
                    return out;
                }
                return login(a, false);
            }
            case "MOBILE_LOGIN": {
                String phone = find(req, "phone");
                if (!checkCode(phone, find(req, "code"))) {
                    return error("验证码错误");
                }
                Account a = account(phone);
                if (a == null) {
                    a = newAccount(phone, "p" + seq.get());
                    a.phone = phone;
                    return login(a, true);
                }
                return login(a, false);
            }
            case "WX_LOGIN":
            case "ONE_CLICK_LOGIN": {
                String key = name.equals("WX_LOGIN") ? "wx_" + find(req, "wx_code") : "oc_" + find(req, "access_token");
                Account a = account(key);
                return login(a != null ? a : newAccount(key, "p" + seq.get()), a == null);
            }
            case "REGISTER": {
                String account = find(req, "account");
                if (account.isEmpty() || account(account) != null) {
                    return error("账号已存在");
                }
                Account a = newAccount(account, "");
                a.pwd = find(req, "password");
                return login(a, true);
            }
            case "VERIFICATION_CODE": {
                String phone = find(req, "phone");
                if (!phone.matches("1\\d{10}")) {
                    return error("手机号码格式不正确");
                }
                smsCodes.put(phone, String.valueOf(100000 + seq.getAndIncrement() * 7919 % 900000));
                return ok();
            }
            case "BIND_PHONE": {
                String phone = find(req, "phone");
                Account a = account(find(req, "uid"));
                if (a == null || !checkCode(phone, find(req, "code"))) {
                    return error(a == null ? "用户不存在" : "验证码错误");
                }
                a.phone = phone;
                return ok();
            }
            case "RESET_PWD": {
                String phone = find(req, "phone");
                Account a = account(phone);
                if (a == null || !checkCode(phone, find(req, "code"))) {
                    return error(a == null ? "该手机号未绑定账号" : "验证码错误");
                }
                a.pwd = find(req, "password");
                JsonObject out = ok(), user = new JsonObject();
                user.addProperty("name", a.name);
                out.add("user", user);
                return out;
            }
            case "CHANGE_PWD": {
                Account a = account(find(req, "uid"));
                if (a == null || !a.pwd.equals(find(req, "old_password"))) {
                    return error("原密码错误");
                }
                a.pwd = find(req, "new_password");
                return ok();
            }
            case "REAL_NAME": {
                Account a = account(find(req, "uid"));
                String idCard = find(req, "id_card");
                if (!idCard.matches("\\d{17}[\\dXx]")) {
                    return error("身份证号码不正确");
                }
                if (a != null) {
                    a.realName = find(req, "real_name");
                    a.idCard = idCard;
                }
                return ok();
            }
            case "CREATE_ORDER":
            case "COIN_ORDER":
                return createOrder(req);
            case "CHECK_ORDER":
            case "COIN_ORDER_CHECK": {
                String id = find(req, "order_id");
                String[] order = orders.get(id);
                if (order == null) {
                    return error("订单不存在");
                }
                JsonObject out = ok(), o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("pay_status", order[0]);
                out.add("order", o);
                return out;
            }
            case "ORDER_EXTRA":
            case "COIN_ORDER_EXTRA": {
                JsonObject out = ok();
                if (orderPopup) {
                    out.add("popup", JsonParser.parseString("{\"is_alpha\":\"0\",\"close_button\":\"0\",\"shade_close\":\"1\",\"url\":\""
                            + base + "/pay/popup\",\"style\":{\"width\":\"300\",\"height\":\"200\",\"landscape\":\"0\"}}"));
                }
                return out;
            }
            case "SUBSCRIBE": {
                JsonObject out = ok();
                String hostPort = broker.replaceFirst("^[a-z]+://", "");
                out.addProperty("url", broker);
                out.addProperty("host", hostPort.substring(0, hostPort.lastIndexOf(':')));
                out.addProperty("port", hostPort.substring(hostPort.lastIndexOf(':') + 1));
                out.addProperty("topic", "wy/" + APP_ID + "/" + find(req, "uid"));
                return out;
            }
            case "SEND_ROLE_INFO":
                roles.put(find(req, "uid"), req);
                return ok();
            default: // TEST_REPORT, AD_VIEW, OPEN_CLOSE_APP, BOOST_SEND, WX_BIND, APLIST: recorded
                return ok();
        }
    }

    private JsonObject init(JsonObject req) {
        String appId = find(req, "app_id");
        if (!appId.isEmpty() && !APP_ID.equals(appId)) {
            return error("应用不存在或已停用");
        }
        JsonObject out = ok(), api = new JsonObject(), config = new JsonObject();
        for (String e : ENDPOINTS) {
            api.addProperty(e, url(e));
        }
        config.addProperty("baseUrlTestReport", url("TEST_REPORT"));
        config.addProperty("campaignId", "c-" + APP_ID);
        config.addProperty("h5GameUrl", base + "/game/h5");
        config.addProperty("visitorLoginEnabled", "1");
        config.addProperty("mobileLoginEnabled", "1");
        config.addProperty("showRegisterLogin", "1");
        config.addProperty("registerText", "账号登录");
        config.addProperty("visitorText", "游客登录");
        config.addProperty("mobileText", "手机登录");
        config.addProperty("userAgreementUrl", base + "/agreement");
        config.addProperty("userPrivacyUrl", base + "/privacy");
        config.addProperty("customerServicePhone", "400-000-0000");
        synchronized (initConfig) {
            for (Map.Entry<String, String> e : initConfig.entrySet()) {
                config.addProperty(e.getKey(), e.getValue());
            }
        }
        out.add("api", api);
        out.add("config", config);
        return out;
    }

    private JsonObject createOrder(JsonObject req) {
        String amount = find(req, "amount");
        if (refuseOrders != null || !amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
            return error(refuseOrders != null ? refuseOrders : "订单金额错误");
        }
        String id = "WY" + (20000000 + seq.getAndIncrement());
        orders.put(id, new String[]{"0", amount});
        lastOrderId = id;
        JsonArray methods = new JsonArray();
        methods.add(method("微信支付", "推荐使用 <b>微信</b> 支付", base + "/pay/h5?order=" + id, "h5_weixin", ""));
        methods.add(method("支付宝", "", base + "/pay/h5?order=" + id + "&m=alipay", "h5_alipay", "1"));
        JsonObject out = ok(), order = new JsonObject();
        order.addProperty("id", id);
        order.add("pay_method", methods);
        out.add("order", order);
        return out;
    }

    private JsonObject method(String name, String note, String url, String type, String popup) {
        JsonObject m = new JsonObject();
        m.addProperty("name", name);
        m.addProperty("logo", base + "/logo/" + type + ".png");
        m.addProperty("note", note);
        m.addProperty("order_url", url);
        m.addProperty("type", type);
        m.addProperty("popup", popup);
        return m;
    }

    private JsonObject login(Account a, boolean created) {
        a.token = "tk" + a.uid + "x" + seq.getAndIncrement();
        JsonObject out = ok(), user = new JsonObject();
        user.addProperty("id", a.uid);
        user.addProperty("token", a.token);
        user.addProperty("name", a.name);
        user.addProperty("password", a.plain);
        user.addProperty("created", created ? "1" : "0");
        out.add("user", user);
        out.add("actions", JsonParser.parseString(loginActions));
        return out;
    }

    private Account newAccount(String name, String plain) {
        Account a = new Account();
        a.uid = String.valueOf(10000 + seq.getAndIncrement());
        a.name = name;
        a.plain = plain;
        a.pwd = md5(plain);
        accounts.add(a);
        return a;
    }

    /** EncryptUtils.encrypt: lowercase hex MD5 of the UTF-8 bytes, "" stays "". */
    public static String md5(String plain) {
        if (plain.isEmpty()) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("errmsg", msg);
        return o;
    }

    /** Value of the key at the top level, else nested (depth-first); "" if none. */
    static String find(JsonElement e, String key) {
        String v = findKey(e, key);
        return v == null ? "" : v;
    }

    private static String findKey(JsonElement e, String key) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            if (entry.getKey().equals(key) && entry.getValue().isJsonPrimitive()) {
                return entry.getValue().getAsString();
            }
        }
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            String v = findKey(entry.getValue(), key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The body is the JSON (or its Base64 form, whichever ResponseUtil.encodeToBytes sends). */
    private static JsonObject parse(String body) {
        String text = body.trim();
        try {
            if (!text.startsWith("{")) {
                text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
            }
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject raw = new JsonObject();
            raw.addProperty("raw", body);
            return raw;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
