/*
 * Builds the JSON request bodies for the SDK's server calls as strings. Every builder starts from
 * getParams, which gathers app, channel and device values from SdkConfig, FusionUtil, AppInfoUtil
 * and Build into a fresh JsonObject. Each builder then adds its own fields through str, which
 * turns null into "" so that no key holds JSON null. Builders for signed-in calls start from
 * sessionParams, which also adds the stored uid and token; some then overwrite those keys with
 * arguments, because addProperty on an existing key replaces its value. ResUtils.init must run
 * first, since getParams reads the package name from ResUtils.getContext().
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqInit.ReqInitExtend;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;

import java.util.Locale;

/**
 * 请求参数构建: 各接口的 JSON 请求体 (所有值都是字符串, null 写成 "")
 *
 * 公共参数 C (getParams, 每个请求体都带):
 *   {"app_id","sdk_version","package_name","channel","timestamp"(秒),
 *    "device":{"device_id","oaid","model","os":"android","osv"}}
 *
 * buildInitParams()            C + {"app_secret","extend":{ReqInitExtend 字段: brand, model, os, osv, ...}}
 * buildLoginParams(10 个参数)   C + {"uid","token","account","password","type","wx_code","phone","code",
 *                                     "access_token"[,"oauth":{"app":{"app_id"},"user":{"open_id","access_token",
 *                                     "extend":{"nickname","avatar","gender","union_id"}},"source"}]}
 *                                token 为空时取 SdkConfig.token
 * buildRegisterParams(a, p)     C + {"account","password"}
 * buildSmsCodeParams(m, t)      C + {"phone","type"}
 * buildBindPhoneParams(u, m, c) C + {"uid","token","phone","code"}
 * buildResetPwdParams(m, c, p)  C + {"phone","code","password"}
 * buildChangePwdParams(o, n)    C + {"uid","token","old_password","new_password"}
 * buildRealNameParams(i, n, a)  C + {"uid","token","account","id_card","real_name"}
 * buildOrderParams(sdk, info)   C + {"sdk","uid","token","cp_order_id","amount","subject","subject_id",
 *                                     "server_id","role_id","role_name","role_level","extra_info"}
 * buildOrderQuery(id)           C + {"uid","token","order_id"}
 * buildOrderExtraParams(id, t)  C + {"uid","token","order_id","pay_type"}
 * buildRoleInfoParams(role)     C + {"uid","token","server_id","role_id","role_name","role_level",
 *                                     "is_create_role","extend"}
 * buildTestReportParams(i, t)   C + {"uid","ids","track"}
 * buildAdViewParams(5 个参数)   C + {"uid","token","placement","load","click","reward","third_key"}
 * buildSubscribeParams(u, t)    C + {"uid","token"}
 * (密码字段都是 EncryptUtils.encrypt 之后的值, 由调用方加密)
 */
public class RequestParamsBuilder {

    /**
     * Created lazily, once, by the double-checked locking in getInstance; volatile makes the fully
     * built instance visible to other threads.
     */
    private static volatile RequestParamsBuilder sInstance;
    /**
     * One Gson is reused to turn the ReqInitExtend and ReqLoginOauth beans into JSON trees.
     */
    private final Gson gson = new Gson();

    private RequestParamsBuilder() {
    }

    public static RequestParamsBuilder getInstance() {
        // Once the instance exists, the unlocked first check skips the lock; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (RequestParamsBuilder.class) {
                if (sInstance == null) {
                    sInstance = new RequestParamsBuilder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps null to "" and anything else to its String.valueOf text, e.g. a Long 6 becomes "6" and
     * a null name becomes "".
     */
    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 公共参数
     */
    public JsonObject getParams() {
        // A new object on each call, so one request's extra keys never leak into another request.
        JsonObject params = new JsonObject();
        params.addProperty("app_id", str(SdkConfig.appId));
        params.addProperty("sdk_version", str(SdkConfig.sdkVersion));
        params.addProperty("package_name", ResUtils.getContext().getPackageName());
        params.addProperty("channel", str(FusionUtil.getInstance().channelNum));
        // Seconds rather than milliseconds, by integer division: e.g. 12345678 ms becomes "12345".
        params.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject device = new JsonObject();
        device.addProperty("device_id", str(SdkConfig.devicesId));
        device.addProperty("oaid", str(AppInfoUtil.getOaid()));
        device.addProperty("model", str(Build.MODEL));
        device.addProperty("os", "android");
        device.addProperty("osv", str(Build.VERSION.RELEASE));
        // Device fields are nested as an object under "device" rather than placed at the top
        // level.
        params.add("device", device);
        return params;
    }

    /**
     * 已登录会话的 uid 和 token
     */
    private JsonObject sessionParams() {
        // uid and token are written after the common keys; callers may still replace either key
        // with their own value afterwards.
        JsonObject params = getParams();
        params.addProperty("uid", str(SdkConfig.uid));
        params.addProperty("token", str(SdkConfig.token));
        return params;
    }

    /**
     * 初始化: 应用密钥和设备信息
     */
    public String buildInitParams() {
        JsonObject params = getParams();
        // app_secret is added only by this builder; no other request body includes it.
        params.addProperty("app_secret", str(SdkConfig.appSecret));
        // The device description is built as a bean and converted to a JSON tree, so it nests as
        // an object under "extend" rather than as a quoted string.
        params.add("extend", gson.toJsonTree(buildInitExtend(ResUtils.getContext())));
        return params.toString();
    }

    private ReqInitExtend buildInitExtend(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ReqInitExtend extend = new ReqInitExtend();
        extend.setBrand(Build.BRAND);
        extend.setModel(Build.MODEL);
        extend.setName(Build.DEVICE);
        extend.setProduct(Build.PRODUCT);
        extend.setVendor(Build.MANUFACTURER);
        extend.setHardware(Build.HARDWARE);
        extend.setOs("android");
        extend.setOsv(Build.VERSION.RELEASE);
        // Only the first ABI, the device's preferred one, is sent; an empty SUPPORTED_ABIS array
        // gives "".
        extend.setCpu_arch(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        // The number of cores available to the VM, as a decimal string.
        extend.setCpu_core(String.valueOf(Runtime.getRuntime().availableProcessors()));
        // Width and height are taken as the display metrics report them, e.g. widthPixels 1080 and
        // heightPixels 2340 give "1080*2340".
        extend.setScreen(dm.widthPixels + "*" + dm.heightPixels);
        extend.setDpi_x(String.valueOf(dm.xdpi));
        extend.setDpi_y(String.valueOf(dm.ydpi));
        extend.setScale(String.valueOf(dm.density));
        // Any orientation other than landscape, including undefined, reports "0".
        extend.setLandscape(context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "1" : "0");
        extend.setLang(Locale.getDefault().getLanguage());
        extend.setOaid(AppInfoUtil.getOaid());
        // ANDROID_ID passes through str, so a null from the settings provider becomes "".
        extend.setUdid(str(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        // Flags an emulator only by the substring "generic" in the build fingerprint; a null
        // fingerprint reports "0".
        extend.setSimulator(Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic") ? "1" : "0");
        try {
            // Looks up the host app's own version name; flag 0 asks for no extra package data.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            extend.setVersion(str(info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "" so the version field is still written when the lookup fails.
            extend.setVersion("");
        }
        return extend;
    }

    /**
     * 登录参数, 各登录方式用到的位置不同:
     * 账号/token 登录 (uid, token, account, pwd, type), 微信 (type, wxCode), 手机验证码 (type, phone, code),
     * 一键登录 (type, accessToken), 融合登录 (type, oauth)
     */
    public String buildLoginParams(String uid, String token, String account, String pwd, String type,
                                   String wxCode, String phone, String code, String accessToken, ReqLoginOauth oauth) {
        // All nine string fields are written on every call, with unused ones as "", so the server
        // receives one shape for every login type; only "oauth" is optional and appears when oauth
        // is non-null.
        JsonObject params = getParams();
        params.addProperty("uid", str(uid));
        // token 为空时用当前会话保存的 token (调用方在请求前写入 SdkConfig.token)
        params.addProperty("token", TextUtils.isEmpty(token) ? str(SdkConfig.token) : token);
        params.addProperty("account", str(account));
        params.addProperty("password", str(pwd));
        params.addProperty("type", str(type));
        params.addProperty("wx_code", str(wxCode));
        params.addProperty("phone", str(phone));
        params.addProperty("code", str(code));
        params.addProperty("access_token", str(accessToken));
        if (oauth != null) {
            // The oauth bean is nested as an object, not as a string.
            params.add("oauth", gson.toJsonTree(oauth));
        }
        return params.toString();
    }

    public String buildRegisterParams(String account, String password) {
        // No uid or token is added here; the body is only the common parameters plus account and
        // password.
        JsonObject params = getParams();
        params.addProperty("account", str(account));
        params.addProperty("password", str(password));
        return params.toString();
    }

    public String buildSmsCodeParams(String phone, String type) {
        JsonObject params = getParams();
        params.addProperty("phone", str(phone));
        params.addProperty("type", str(type));
        return params.toString();
    }

    public String buildBindPhoneParams(String uid, String phone, String code) {
        // Starts with the session uid and token, then replaces uid with the argument, so the token
        // comes from SdkConfig while the uid comes from the caller; a null uid argument becomes ""
        // and does not fall back to the session uid.
        JsonObject params = sessionParams();
        params.addProperty("uid", str(uid));
        params.addProperty("phone", str(phone));
        params.addProperty("code", str(code));
        return params.toString();
    }

    public String buildResetPwdParams(String phone, String code, String password) {
        JsonObject params = getParams();
        params.addProperty("phone", str(phone));
        params.addProperty("code", str(code));
        params.addProperty("password", str(password));
        return params.toString();
    }

    public String buildChangePwdParams(String oldPassword, String newPassword) {
        JsonObject params = sessionParams();
        params.addProperty("old_password", str(oldPassword));
        params.addProperty("new_password", str(newPassword));
        return params.toString();
    }

    public String buildRealNameParams(String idCard, String realName, AccountInfo accountInfo) {
        JsonObject params = sessionParams();
        // With an account, uid is always replaced, even by "", but the token only when the account
        // carries a non-empty one; otherwise the session token stays. Without an account, both uid
        // and token stay from the session.
        if (accountInfo != null) {
            params.addProperty("uid", str(accountInfo.getUid()));
            if (!TextUtils.isEmpty(accountInfo.getToken())) {
                params.addProperty("token", accountInfo.getToken());
            }
        }
        // A present accountInfo with a null account gives "" rather than SdkConfig.account; the
        // stored account is used only when accountInfo itself is null.
        params.addProperty("account", accountInfo != null ? str(accountInfo.getAccount()) : str(SdkConfig.account));
        params.addProperty("id_card", str(idCard));
        params.addProperty("real_name", str(realName));
        return params.toString();
    }

    public String buildOrderParams(String sdk, PaymentInfo info) {
        // info must be non-null; its uid replaces the session uid while the session token stays.
        JsonObject params = sessionParams();
        params.addProperty("sdk", str(sdk));
        params.addProperty("uid", str(info.getUid()));
        params.addProperty("cp_order_id", str(info.getCpBillNo()));
        params.addProperty("amount", str(info.getOrderAmount()));
        params.addProperty("subject", str(info.getSubject()));
        params.addProperty("subject_id", str(info.getSubjectId()));
        params.addProperty("server_id", str(info.getServerId()));
        params.addProperty("role_id", str(info.getRoleId()));
        params.addProperty("role_name", str(info.getRoleName()));
        params.addProperty("role_level", str(info.getRoleLevel()));
        params.addProperty("extra_info", str(info.getExtraInfo()));
        return params.toString();
    }

    public String buildOrderQuery(String orderId) {
        JsonObject params = sessionParams();
        params.addProperty("order_id", str(orderId));
        return params.toString();
    }

    public String buildOrderExtraParams(String orderId, String payType) {
        JsonObject params = sessionParams();
        params.addProperty("order_id", str(orderId));
        params.addProperty("pay_type", str(payType));
        return params.toString();
    }

    public String buildRoleInfoParams(RoleInfo role) {
        JsonObject params = sessionParams();
        // role must be non-null; the role's own uid replaces the session uid, and the token stays
        // from the session.
        params.addProperty("uid", str(role.getUid()));
        params.addProperty("server_id", str(role.getGameServerId()));
        params.addProperty("role_id", str(role.getRoleId()));
        params.addProperty("role_name", str(role.getRoleName()));
        params.addProperty("role_level", str(role.getRoleLev()));
        params.addProperty("is_create_role", str(role.getIsCreateRole()));
        // extend is sent as a plain string value, not as a nested object.
        params.addProperty("extend", str(role.getExtend()));
        return params.toString();
    }

    public String buildTestReportParams(String ids, String track) {
        // Only the common parameters plus the session uid; unlike the sessionParams builders, no
        // token is sent.
        JsonObject params = getParams();
        params.addProperty("uid", str(SdkConfig.uid));
        params.addProperty("ids", str(ids));
        params.addProperty("track", str(track));
        return params.toString();
    }

    /**
     * 广告数据上报
     */
    public String buildAdViewParams(String placement, String load, String click, String reward, String thirdKey) {
        JsonObject params = sessionParams();
        params.addProperty("placement", str(placement));
        params.addProperty("load", str(load));
        params.addProperty("click", str(click));
        params.addProperty("reward", str(reward));
        params.addProperty("third_key", str(thirdKey));
        return params.toString();
    }

    /**
     * 登录后订阅推送
     */
    public String buildSubscribeParams(String uid, String token) {
        // Built from getParams rather than sessionParams, so uid and token come only from the
        // arguments; null arguments become "" without falling back to SdkConfig.
        JsonObject params = getParams();
        params.addProperty("uid", str(uid));
        params.addProperty("token", str(token));
        return params.toString();
    }
}
