/*
 * Sends the SDK's account, payment and reporting requests through one lazily created Retrofit
 * service, and delivers the responses on the Android main thread. The constructor builds an OkHttp
 * client with 8-second timeouts. On Android 4.4 and below it also adds a TLS socket factory backed
 * by the system trust store. Retrofit is bound to a base URL chosen at class load, using a stored
 * index into BaseUrlLists. Most senders find their endpoint through getReqUrl, which prefers the
 * SdkConfig value and falls back to a URL stored under a per-endpoint key; each sender then sends
 * the JSON as bytes in the body and, re-encoded, as a string argument, and subscribes the caller's
 * observer on the IO scheduler. A resolved empty URL instead shows a toast or writes a log, and
 * the observer is never called.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.result.ResultCheckUserPhoneBody;
import com.lorlenix.wygamesdk.bean.result.ResultContent;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.request.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * One instance per process holds the Retrofit client and service. Every request method reuses
 * mService, so the timeouts, TLS setup and base URL are fixed once the constructor has run.
 */
public class RetrofitUtils {
    /**
     * BASE_URL 数组下标
     */
    public static final String BASE_URL_INDEX = "base_url_index";

    /**
     * Milliseconds. The same value is applied to the read, write and connect timeouts, so each
     * phase of a call may wait up to 8 seconds.
     */
    private static final int TIME_OUT = 8000;
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a
     * reference before the constructor's writes are visible.
     */
    private static volatile RetrofitUtils sInstance;
    private Retrofit mRetrofit;
    private RequestService mService;

    /**
     * Seventeen candidate base URLs, indexed 0 to 16 by the value stored under BASE_URL_INDEX, so
     * reordering the entries changes which host a stored index selects. Each entry ends with a
     * slash, which Retrofit.Builder.baseUrl requires and otherwise rejects with an exception.
     */
    public static List<String> BaseUrlLists = new ArrayList<>(Arrays.asList("https://api.sdk-main.example/",
            "https://api.sdk-backup.example/",
            "https://node1.sdk-main.example/",
            "https://node2.sdk-main.example/",
            "https://node3.sdk-main.example/",
            "https://node4.sdk-main.example/",
            "https://node5.sdk-main.example/",
            "https://node1.sdk-backup.example/",
            "https://node2.sdk-backup.example/",
            "https://node3.sdk-backup.example/",
            "https://node4.sdk-backup.example/",
            "https://node5.sdk-backup.example/",
            "https://node1.sdk-mirror.example/",
            "https://node2.sdk-mirror.example/",
            "https://node3.sdk-mirror.example/",
            "https://node4.sdk-mirror.example/",
            "https://node5.sdk-mirror.example/"

    ));

    /**
     * Evaluated once when the class loads, after BaseUrlLists because static fields initialize in
     * textual order. A later change to the stored index has no effect on this value. The stored
     * string goes through Integer.parseInt, so a non-numeric value throws NumberFormatException
     * and an index above 16 throws from get, and either one fails class initialization. Example: a
     * stored "2" selects the third entry.
     */
    public static final String BASE_URL = BaseUrlLists.get(Integer.parseInt(SpUtils.getInstance().getString(BASE_URL_INDEX,"0")));

    public static String url = "";

    /**
     * Percent-encodes json for use in a URL, with spaces becoming '+'. UTF-8 is a charset every
     * Java platform must support, so the catch branch is not expected to run. If it did run, the
     * method would return an empty string.
     */
    private String encoderJson(String json) {
        String nJson = "";
        try {
            nJson = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nJson;
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building a client.
     */
    public static RetrofitUtils getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance. Field initializers, including
     * delegatingTrustManager, run before this body even though that field is declared below, so it
     * is already set when the KitKat branch uses it.
     */
    private RetrofitUtils() {
        // RetrofitUrlManager is applied to the builder before the first build. The later
        // newBuilder calls copy that setup along with the rest of the configuration, so the
        // timeouts and TLS settings are layered onto it rather than replacing it.
        OkHttpClient mClient = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();
        //设置网络超时时间
        mClient = mClient.newBuilder().readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
        //兼容4.4及以下版本
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // This OkHttp sslSocketFactory overload takes the trust manager alongside the
                // factory. The same delegatingTrustManager is handed to both the factory's
                // constructor and OkHttp, so they agree on which chains pass. Devices above API 19
                // skip this branch and keep OkHttp's platform defaults.
                mClient = mClient.newBuilder().sslSocketFactory(new TlsSocketFactory(delegatingTrustManager), delegatingTrustManager)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Hostnames are checked exactly as HttpsURLConnection checks them by
                            // default.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    }).build();
        }


        // Lenient Gson lets the converter accept responses that are not strict JSON instead of
        // failing the call.
        Gson gson = new GsonBuilder().setLenient().create();
        // newBuilder().build() gives Retrofit a client with the same configuration as mClient. The
        // base URL is BASE_URL as it was resolved at class load.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(mClient.newBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // Created once here. Every request method below calls through this proxy.
        mService = mRetrofit.create(RequestService.class);
    }

    /*
     * 安全认证, 交由系统默认证书校验
     */
    final X509TrustManager delegatingTrustManager =
            new X509TrustManager(){
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // The system trust manager is looked up again on every check rather than
                    // cached, so each call builds a fresh TrustManagerFactory. If none is found,
                    // the CertificateException rejects the chain instead of accepting it.
                    X509TrustManager systemManager = systemTrustManager();
                    if (systemManager == null) {
                        throw new CertificateException("No system trust manager");
                    }
                    systemManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Server chains are judged only by the system default trust store, and a
                    // missing system manager fails the handshake. Example: a self-signed
                    // certificate that is not in the device store is rejected here, and the
                    // request's observer receives the error.
                    X509TrustManager systemManager = systemTrustManager();
                    if (systemManager == null) {
                        throw new CertificateException("No system trust manager");
                    }
                    systemManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    X509TrustManager systemManager = systemTrustManager();
                    // With no system manager this returns an empty issuer list rather than
                    // throwing, since getAcceptedIssuers declares no checked exception.
                    return systemManager == null ? new X509Certificate[0] : systemManager.getAcceptedIssuers();
                }
            };

    /**
     * 获取系统默认的证书校验器, 没有则返回 null
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust anchors.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager the factory offers and skips trust managers of
            // any other type.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // NoSuchAlgorithmException and KeyStoreException both extend GeneralSecurityException,
            // so either failure lands here and the method falls through to null.
            e.printStackTrace();
        }
        // Reached when the lookup fails or no X509TrustManager exists. delegatingTrustManager
        // turns this into a rejection or an empty issuer list.
        return null;
    }

    /**
     * 传入的地址为空时使用本地保存的地址
     * @param key
     * @param value
     * @return
     */
    private String getReqUrl(String key, String value) {
        // The explicit value wins, and the value stored under key is consulted only when value is
        // null or empty. Example: an empty value with S stored returns S, a value V returns V
        // whatever is stored, and both empty returns the empty string, which each caller treats as
        // a parameter error.
        String requestUrl = "";
        if (TextUtils.isEmpty(value)) {
            // SpUtils is read twice with the same key, once to test the value and once to return
            // it.
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(key))) {
                requestUrl = SpUtils.getInstance().getString(key);
            }
        } else {
            requestUrl = value;
        }
        return requestUrl;
    }

    /**
     * 登录接口
     *
     * @param json
     */
    public void login(String json, String loginType, Observer<ResponseBody> observer) {
        String reqUrl = "";
        // loginType must be a decimal string. Null or non-numeric input throws
        // NumberFormatException before any request is made. A number with no case here leaves
        // reqUrl empty, which leads to the parameter-error toast below.
        switch (Integer.valueOf(loginType)) {
            // The handled codes are 0, 1, 3, 4, 5 and 6, each mapped to its own stored key; code 2
            // has no case.
            case 1:
                reqUrl = getReqUrl("BaseUrlLogin", SdkConfig.LOGIN);
                break;
            case 3:
                reqUrl = getReqUrl("BaseUrlMobileLogin", SdkConfig.MOBILE_LOGIN);
                break;
            case 0:
                reqUrl = getReqUrl("BaseUrlGuestLogin", SdkConfig.GUEST_LOGIN);
                break;
            case 5:
                reqUrl = getReqUrl("BaseUrlWxLogin", SdkConfig.WX_LOGIN);
                break;
            case 6:
                reqUrl = getReqUrl("BaseUrlOneClickLogin", SdkConfig.ONE_CLICK_LOGIN);
                break;
            case 4:
                reqUrl = getReqUrl("BaseUrlTokenLogin", SdkConfig.TOKEN_LOGIN);
                // Token login falls back to the password-login endpoint when neither its
                // configured nor its stored URL is set. The ternary yields the same string
                // getReqUrl returns, because an empty result stays empty either way, so getReqUrl
                // may run twice here.
                if (TextUtils.isEmpty(reqUrl)) {
                    reqUrl = TextUtils.isEmpty(getReqUrl("BaseUrlLogin", SdkConfig.LOGIN)) ? "" : getReqUrl("BaseUrlLogin", SdkConfig.LOGIN);
                }
                break;
        }
        // The byte array is built once and used both for the body and, through encodeToString, for
        // the string argument, so the two always come from the same encoding of json.
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        // Every sender in this class fixes the content type to UTF-8 JSON.
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        // An empty URL skips the request entirely. The observer then gets no onSubscribe, onNext
        // or onError, so a caller must not wait for a callback in this case.
        if (!TextUtils.isEmpty(reqUrl)) {
            // The network call runs on RxJava's IO scheduler and results arrive on the Android
            // main thread, so the observer may update the UI directly.
            mService.login(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            // The message text comes from a string resource that is looked up by name at run time.
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_login_parameter_error", "string")));
        }

    }

    /**
     * 注册接口
     *
     * @param json
     */
    public void register(String json, Observer<ResponseBody> observer) {
        // Same flow as login with a single endpoint: the configured register URL first, then the
        // one stored under BaseUrlRegister.
        String reqUrl = getReqUrl("BaseUrlRegister", SdkConfig.REGISTER);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.register(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_register_fail_parameter_error", "string")));
        }
    }

    /**
     * 初始化
     *
     * @param json
     * @param observer
     */
    public void init(String json, Observer<ResponseBody> observer) {
        // Unlike the other senders, init passes no URL, so it always subscribes and has no
        // empty-URL branch.
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        mService.init(ResponseUtil.encodeToString(mJsonByte), mBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 重定向
     *
     * @param json
     * @param observer
     */
    public void redirectInit(String json, Observer<ResponseBody> observer) {
        // Falls back to the URL stored under wyRedirectUrl when the configured redirect URL is
        // empty.
        String reqUrl = getReqUrl("wyRedirectUrl", SdkConfig.REDIRECT_INIT);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.redirectInit(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_init_parameter_error", "string")));
        }
    }

    /**
     * 修改(找回)密码
     *
     * @param json
     * @param observer
     */
    public void recoverPwd(String json, Observer<ResponseBody> observer) {
        // Password recovery uses its own configured or stored URL. changePwd also sends through
        // the same service method.
        String reqUrl = getReqUrl("BaseUrlResetPassword", SdkConfig.RESET_PWD);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.recoverPwd(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_reset_pwd_parameter_error", "string")));
        }
    }

    /**
     * 创建订单
     *
     * @param json
     * @param observer
     */
    public void createOrder(String json, Observer<ResponseBody> observer) {
        // coinPayMode is read on every call, so toggling it switches later orders between the coin
        // and regular endpoints. In the coin path an empty URL only reaches the log, with no
        // toast.
        if (WyGameHandler.coinPayMode) {
            String reqUrl = getReqUrl("BaseUrlCoinOrder", SdkConfig.COIN_ORDER);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.coinOrder(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                LogUtils.error("subscribe error");
            }
        } else {
            String reqUrl = getReqUrl("BaseUrlCreateOrder", SdkConfig.CREATE_ORDER);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.createOrder(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_create_order_parameter_error", "string")));
            }
        }
    }


    /**
     * 检查订单
     *
     * @param json
     * @param observer
     */
    public void checkOrderState(String json, Observer<ResponseBody> observer) {
        // Both modes use the same parameter-error toast. Only the URL key and the service method
        // differ.
        if (WyGameHandler.coinPayMode) {
            String reqUrl = getReqUrl("BaseUrlCoinOrderCheck", SdkConfig.COIN_ORDER_CHECK);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.coinOrderCheck(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_order_fail_parameter_error", "string")));
            }
        } else {

            String reqUrl = getReqUrl("BaseUrlCheckOrder", SdkConfig.CHECK_ORDER);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.checkOrderState(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_check_order_fail_parameter_error", "string")));
            }
        }
    }

    /**
     * 实名认证
     *
     * @param json
     * @param observer
     */
    public void realName(String json, Observer<ResponseBody> observer) {
        // Real-name verification toasts on a missing URL, like the other user-facing account
        // calls.
        String reqUrl = getReqUrl("BaseUrlRealName", SdkConfig.REAL_NAME);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.realName(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_real_name_fail_parameter_error", "string")));
        }
    }

    /**
     * 获取验证码
     *
     * @param json
     * @param observer
     * */
    public void getVerificationCode(String json, Observer<ResponseBody> observer) {
        // The code request resolves its URL under the BaseUrlSmscode key.
        String reqUrl = getReqUrl("BaseUrlSmscode", SdkConfig.VERIFICATION_CODE);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.getVerificationCode(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_get_code_parameter_error", "string")));
        }
    }

    /**
     * 绑定手机
     *
     * @param json
     */
    public void bindPhone(String json, Observer<ResponseBody> observer) {
        String reqUrl = getReqUrl("BaseUrlBindPhone", SdkConfig.BIND_PHONE);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            // Binding sends the same byte-derived string and body pair as the other senders.
            mService.bindPhone(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_bind_phone_parameter_error", "string")));
        }

    }

    public void getUserAppsInfo(String json, Observer<ResultContent<JSONObject>> observer) {
    }

    public void checkUserPhone(String json, Observer<ResultContent<ResultCheckUserPhoneBody>> observer) {
    }

    /**
     * 测试日志上报
     *
     * @param json
     * @param observer
     */
    public void testReport(String json, Observer<ResponseBody> observer) {

        // The fallback message here is a literal string rather than a resource.
        String reqUrl = getReqUrl("BaseUrlTestReport", SdkConfig.TEST_REPORT);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.testReport(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show("测试日志上报参数异常");
        }
    }

    /**
     * 订阅接口
     */
    public void subscribe(String json, Observer<ResponseBody> observer) {
        String reqUrl = getReqUrl("BaseUrlSubscribe", SdkConfig.SUBSCRIBE);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.subscribe(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            // An empty URL is only logged, so the user sees nothing when the subscription request
            // cannot be sent.
            LogUtils.error("subscribe error");
        }
    }

    public void orderExtra(String json, Observer<ResponseBody> observer) {
        // The two branches differ only in the stored key and the service method. Both show the
        // same resource message on an empty URL.
        if (WyGameHandler.coinPayMode) {
            //获取订单额外数据
            String reqUrl = getReqUrl("BaseUrlCoinOrderExtra", SdkConfig.COIN_ORDER_EXTRA);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.coinOrderExtra(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_order_extra_parameter_error", "string")));
            }
        } else {
            //获取订单额外数据
            String reqUrl = getReqUrl("BaseUrlOrderExtra", SdkConfig.ORDER_EXTRA);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.orderExtra(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_order_extra_parameter_error", "string")));
            }
        }

    }

    /**
     * 微信登录后账号绑定接口
     *
     * @param json     请求参数
     * @param observer 结果返回
     */
    public void wxBind(String json, Observer<ResponseBody> observer) {
        String reqUrl = getReqUrl("BaseUrlWxBind", SdkConfig.WX_BIND);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            // The bind request runs on the IO scheduler like the other senders, so the caller must
            // not block waiting for it.
            mService.wxBind(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_wx_bind_fail_parameter_error", "string")));
        }
    }

    /**
     * 角色信息上报
     *
     * @param json     上报参数
     * @param observer 结果返回
     */
    public void sendRoleInfo(String json, Observer<ResponseBody> observer) {
        String reqUrl = getReqUrl("BaseUrlSendRoleInfo", SdkConfig.SEND_ROLE_INFO);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.sendRoleInfo(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            // Role reporting fails quietly with a log line, unlike the user-facing account calls
            // that show a toast.
            LogUtils.error("上报角色信息参数异常");
        }
    }

    /**
     * 应用列表上报
     *
     * @param json     原生apl
     * @param url      URL地址
     * @param observer 结果返回
     */
    public void sendAplist(String url, String json, Observer<ResponseBody> observer) {
        // The url argument goes straight to the service without getReqUrl, so there is no stored
        // fallback. Inside this method it shadows the static field url. Its argument order is url
        // before json, unlike the other senders.
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(url)) {
            mService.sendAplist(url, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            LogUtils.error("send apl error");
        }
    }


    /**
     * 开关闭日志上报
     *
     * @param json     上报参数
     * @param observer 结果返回
     */
    public void openCloseApp(String json, Observer<ResponseBody> observer) {
        String reqUrl = getReqUrl("BaseUrlOpenCloseApp", SdkConfig.OPEN_CLOSE_APP);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.openCloseApp(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            // Open and close reporting logs an empty URL rather than showing a toast.
            LogUtils.error("openClose error");
        }
    }

    /**
     * Boost 上报
     *
     * @param json     上报参数
     * @param observer 结果返回
     */
    public void boostSend(String json, Observer<ResponseBody> observer) {
        String reqUrl = getReqUrl("BaseUrlBoost", SdkConfig.BOOST_SEND);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.boostSend(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            // Boost reporting logs an empty URL rather than showing a toast.
            LogUtils.error("boostSend error");
        }
    }


    /**
     * 广告日志上报
     *
     * @param json     上报参数
     * @param observer 结果返回
     */
    public void adView(String json, Observer<ResponseBody> observer) {
        String reqUrl = getReqUrl("BaseUrlAdView", SdkConfig.AD_VIEW);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.adView(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            // Ad-view reporting logs an empty URL rather than showing a toast.
            LogUtils.error("adView error");
        }
    }

    /**
     * 修改密码
     *
     * @param json
     * @param observer
     * */
    public void changePwd(String json, Observer<ResponseBody> observer) {
        // Resolves its own key and message but sends through the same service method as
        // recoverPwd, so the request's shape follows that method's definition.
        String reqUrl = getReqUrl("BaseUrlChangePassword", SdkConfig.CHANGE_PWD);
        byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.recoverPwd(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_change_pwd_parameter_error", "string")));
        }
    }

    /**
     * 创建币充订单
     *
     * @param json
     * @param observer
     * */
    public void coinOrder(String json, Observer<ResponseBody> observer) {
        // Both branches resolve the same key and call the same service method. They differ only in
        // the log message on an empty URL, so coinPayMode does not change what this method sends.
        if (WyGameHandler.coinPayMode) {
            String reqUrl = getReqUrl("BaseUrlCoinOrder", SdkConfig.COIN_ORDER);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.coinOrder(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                LogUtils.error("subscribe error");
            }
        } else {
            String reqUrl = getReqUrl("BaseUrlCoinOrder", SdkConfig.COIN_ORDER);
            byte[] mJsonByte = ResponseUtil.encodeToBytes(json);
            RequestBody mBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonByte);
            if (!TextUtils.isEmpty(reqUrl)) {
                mService.coinOrder(reqUrl, ResponseUtil.encodeToString(mJsonByte), mBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                LogUtils.error("coinOrder error");
            }
        }
    }


}
