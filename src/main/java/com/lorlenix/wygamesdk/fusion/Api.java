/*
 * Drives the SDK's account login and order creation against the server and fans the results out to
 * local storage and game callbacks. Visitor login either checks the token of a stored visitor
 * account or auto-registers a new one, sending both through RetrofitUtils.login. A "relogin" reply
 * to a token check triggers one more login as an account login. Successful logins run through
 * loginSuccess or registerSuccess and then resultCpLogin, which updates SdkConfig and calls
 * WyGameHandler.loginCallback. fusionLogin and fusionPay serve partner OAuth logins and order
 * creation and report to WyGame's static callbacks, while testReport posts tracking data only when
 * a report URL is configured.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.ICallBack;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class Api {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static Api sInstance;

    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads every row returned by AccountDao.queryAll; for an empty table isAfterLast is true
     * straight away and the list comes back empty. The finally block closes the cursor even if
     * reading an AccountInfo throws.
     */
    public List<AccountInfo> getLoggedinAccountList() {
        List<AccountInfo> accountList = new ArrayList<>();

        Cursor cursor = AccountDao.queryAll();
        AccountCursor accountCursor = new AccountCursor(cursor);
        try {
            accountCursor.moveToFirst();
            while (!accountCursor.isAfterLast()) {
                accountList.add(accountCursor.getAccountInfo());
                accountCursor.moveToNext();
            }
        } finally {
            accountCursor.close();
        }
        return accountList;
    }


    /**
     * 是否首次登录
     *
     * @return
     */
    private boolean isFirstLogin() {
        // True only when the account table has no rows, meaning no login has ever been saved.
        boolean isFirstLogin = false;
        Cursor cursor = AccountDao.queryAll();
        int count = cursor.getCount();
        cursor.close();
        if (count <= 0) {
            isFirstLogin = true;
        }
        return isFirstLogin;
    }

    /**
     * 测试数据上报
     *
     * @param ids
     * @param track
     */
    public void testReport(String ids, String track) {
        // The request is sent only if either the static SdkConfig URL or the "BaseUrlTestReport"
        // preference is non-empty; otherwise nothing happens.
        if (!TextUtils.isEmpty(SdkConfig.baseUrlTestReport) || !TextUtils.isEmpty(SpUtils.getInstance().getString("BaseUrlTestReport"))) {
            RetrofitUtils.getInstance().testReport(RequestParamsBuilder.getInstance().buildTestReportParams(ids, track), new WyObserver<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody value) {
                    super.onNext(value);
                    try {
                        // getBody parses the response held by WyObserver; an "ok" status is
                        // accepted silently, and only an unparsable body shows the network error
                        // toast.
                        ResultPublicBody resultBean = getBody(ResultPublicBody.class);
                        if (resultBean != null) {
                            if (resultBean.getStatus().equals("ok")) {

                            }
                        } else {
                            ToastUtils.show(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }
    }

    /**
     * 测试数据上报的API
     *
     * @param ids
     * @param track
     */
    public void testReportApi(String ids, String track) {
        // Delegates through the singleton, so the result is the same whichever instance it is
        // called on.
        getInstance().testReport(ids, track);

    }

    /**
     * 游客登录
     *
     * @param activity
     */
    public void visitorLogin(final Activity activity) {
        // With stored accounts, the loop keeps the last row whose login type equals the visitor
        // type string, so with two visitor rows the later one in query order wins.
        if (!isFirstLogin()) {
            List<AccountInfo> accounts = getLoggedinAccountList();
            AccountInfo visitorAccount = null;
            String loginTypeStr = "";
            if (accounts != null && accounts.size() > 0) {
                for (int i = 0; i < accounts.size(); i++) {
                    if (accounts.get(i).getLoginType().equals(ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")))) {
                        visitorAccount = accounts.get(i);
                    }
                }
            }
            if (visitorAccount != null && visitorAccount.getLoginType().equals(ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")))) {
                // A stored visitor account is sent with the token-check login type and its saved
                // credentials.
                loginTypeStr = ResUtils.getString(ResUtils.getResId("wy_login_type_check_token", "string"));
                visitorLoginApi(activity, visitorAccount, loginTypeStr);
                return;
            }
        }
        // With no stored visitor account, type "0" is sent with empty credentials, and the
        // response handler treats the reply as an automatic registration.
        visitorLoginApi(activity, null, "0");

    }

    /**
     * 游客登录
     *
     * @param activity
     * @param visitorAccount
     * @param loginTypeStr
     */
    private void visitorLoginApi(final Activity activity, final AccountInfo visitorAccount, final String loginTypeStr) {
        String uid = "";
        String token = "";
        String account = "";
        String pwd = "";
        // With a stored account its credentials are copied and SdkConfig.uid and token are set
        // before the request; with null all four values stay empty strings.
        if (visitorAccount != null) {
            uid = visitorAccount.getUid();
            token = visitorAccount.getToken();
            account = visitorAccount.getAccount();
            pwd = visitorAccount.getPwd();
            SdkConfig.uid = visitorAccount.getUid();
            SdkConfig.token = visitorAccount.getToken();
        }
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams(uid, token, account, pwd, loginTypeStr, "", "", "", "", null), loginTypeStr, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    final ResultLoginBody resultBean = getBody(ResultLoginBody.class);
                    if (resultBean != null) {
                        if (resultBean.getStatus().equals("ok")) {
                            // A stored account means a token check: only the in-memory AccountInfo
                            // is updated here, and the database gets the new token inside
                            // loginSuccess. With no stored account, registerSuccess saves a new
                            // row under type "visitor".
                            if (resultBean.getUser() != null) {
                                //通过token登录
                                if (visitorAccount != null) {
                                    visitorAccount.setUid(resultBean.getUser().getId());
                                    visitorAccount.setToken(resultBean.getUser().getToken());
                                    //保存到数据库
                                    loginSuccess(activity, resultBean, "", "");
                                } else {
                                    //游客自动注册
                                    registerSuccess(activity, resultBean, "visitor", true, "", "", "");
                                }
                            } else {
                                if (WyGameHandler.loginCallback != null)
                                    WyGameHandler.loginCallback.onFail(resultBean.getErrmsg());
                            }
                        } else {
                            // A "relogin" status with a stored account retries once through
                            // reLogin with the account login type and returns before logging;
                            // without one it is reported as a failure.
                            if (resultBean.getStatus().equals("relogin")) {
                                String type = ResUtils.getString(ResUtils.getResId("wy_login_type_wk_account", "string"));
                                if (visitorAccount != null) {
                                    reLogin(activity, visitorAccount, type);
                                    return;
                                } else {
                                    if (WyGameHandler.loginCallback != null)
                                        WyGameHandler.loginCallback.onFail(resultBean.getErrmsg());
                                }
                            } else {
                                if (WyGameHandler.loginCallback != null)
                                    WyGameHandler.loginCallback.onFail(resultBean.getErrmsg());
                            }
                            LogUtils.debug(resultBean.getErrmsg());
                        }
                    } else {
                        if (WyGameHandler.loginCallback != null) {
                            WyGameHandler.loginCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                        }
                    }
                } catch (Exception e) {
                    // This catch also covers the database writes and the game's onSuccess handler,
                    // so an exception thrown there still ends in an onFail call.
                    e.printStackTrace();
                    if (WyGameHandler.loginCallback != null) {
                        WyGameHandler.loginCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                if (WyGameHandler.loginCallback != null) {
                    WyGameHandler.loginCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * token失效，重新登录
     *
     * @param activity
     * @param visitorAccount
     * @param loginTypeStr
     */
    private void reLogin(final Activity activity, final AccountInfo visitorAccount, final String loginTypeStr) {
        // Needs a non-null account; only visitorLoginApi calls it, and it resends the same stored
        // credentials under the given login type.
        String uid = visitorAccount.getUid();
        String token = visitorAccount.getToken();
        String account = visitorAccount.getAccount();
        String pwd = visitorAccount.getPwd();
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams(uid, token, account, pwd, loginTypeStr, "", "", "", "", null), loginTypeStr, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    final ResultLoginBody resultBean = getBody(ResultLoginBody.class);
                    if (resultBean != null) {
                        if (resultBean.getStatus().equals("ok")) {
                            if (resultBean.getUser() != null) {
                                //通过token登录
                                //更新token 数据库
                                visitorAccount.setUid(resultBean.getUser().getId());
                                visitorAccount.setToken(resultBean.getUser().getToken());
                                // The in-memory phone is cleared; loginSuccess persists only the
                                // new token.
                                visitorAccount.setPhone("");
                                loginSuccess(activity, resultBean, "", "");
                            } else {
                                if (WyGameHandler.loginCallback != null)
                                    WyGameHandler.loginCallback.onFail(resultBean.getErrmsg());
                            }
                        } else {
                            // Any status other than "ok" ends as a failure here, so a token check
                            // retries at most once.
                            if (WyGameHandler.loginCallback != null)
                                WyGameHandler.loginCallback.onFail(resultBean.getErrmsg());
                            LogUtils.debug(resultBean.getErrmsg());
                        }
                    } else {
                        if (WyGameHandler.loginCallback != null) {
                            WyGameHandler.loginCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (WyGameHandler.loginCallback != null) {
                        WyGameHandler.loginCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                if (WyGameHandler.loginCallback != null) {
                    WyGameHandler.loginCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 登录成功，保存用户数据到数据库
     *
     * @param activity
     * @param resultBean
     * @param phone
     * @param ticket
     */
    public void loginSuccess(Activity activity, ResultLoginBody resultBean, String phone, String ticket) {
        // Requires a non-null user; AccountDao.updateToken stores the server's new token under the
        // user id before the result goes to the game.
        SdkConfig.account = resultBean.getUser().getName();
        //更新token
        AccountDao.updateToken(resultBean.getUser().getId(), resultBean.getUser().getToken());
        resultCpLogin(activity, resultBean, true, phone, ticket);
    }

    /**
     * 游客注册账号
     *
     * @param activity
     * @param resultBean
     * @param loginTypeStr
     * @param btnAutoClicked
     * @param phone
     * @param ticket
     * @param iccid
     */
    private void registerSuccess(Activity activity, ResultLoginBody resultBean, String loginTypeStr, boolean btnAutoClicked, String phone, String ticket, String iccid) {
        //游客登录 游客注册 融合注册接口统计
        if (resultBean.getUser() != null && resultBean.getUser().getCreated().equals("1")) {
            // created "1" means the server has just made this account, and only then is the
            // registration reported through FusionUtil.
            FusionUtil.getInstance().fusionRegister(loginTypeStr, resultBean.getUser().getId());
        }
        SdkConfig.account = resultBean.getUser().getName();
        //保存账号信息到数据库
        String type = ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string"));
        // The password is encrypted before storage, and the row is saved under the visitor type so
        // the next visitorLogin finds it and sends a token check.
        AccountDao.upsert(resultBean.getUser().getId(), resultBean.getUser().getName(),
                EncryptUtils.encrypt(resultBean.getUser().getPassword()), resultBean.getUser().getToken(), type, iccid);
        resultCpLogin(activity, resultBean, btnAutoClicked, phone, ticket);
    }

    /**
     * 返回给游戏厂商信息
     *
     * @param activity
     * @param resultBean
     * @param btnAutoClicked
     * @param phone
     * @param ticket
     */
    private void resultCpLogin(Activity activity, final ResultLoginBody resultBean, boolean btnAutoClicked, String phone, String ticket) {
        String result = "";
        // The loop turns actions into flags. "subscribe" sets isSubscribe, and "mobile" or
        // "real_name" pick their "_must" variant when force is "1". A repeated type keeps its last
        // value. For example, mobile with force "0" plus real_name with force "1" gives
        // "mobile&real_name_must"; only one of them gives that one alone; no actions gives "".
        List<ResultLoginActions> actions = resultBean.getActions();
        String mobile = "";
        String realName = "";
        boolean isSubscribe = false;
        if (actions != null && actions.size() > 0) {
            for (ResultLoginActions action : actions) {
                if (action.getType().equals("subscribe")) {
                    isSubscribe = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {
                        mobile = "mobile_must";
                    } else {
                        mobile = "mobile";
                    }
                }
                if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        realName = "real_name_must";
                    } else {
                        realName = "real_name";
                    }
                }
            }
            if (!mobile.equals("") && !realName.equals("")) {
                result = mobile + "&" + realName;
            } else if (!mobile.equals("") || !realName.equals("")) {
                result = mobile + realName;
            }
        }
        // Overwritten on every login, so it turns false when the reply has no subscribe action.
        SdkConfig.mqttEnabled = isSubscribe;
        if (resultBean.getUser() != null) {
            // The action string travels to the game inside LoginInfo together with the user id and
            // token.
            LoginInfo login = new LoginInfo(resultBean.getUser().getId(), resultBean.getUser().getToken(), result);
            if (WyGameHandler.loginCallback != null) {
                WyGameHandler.loginCallback.onSuccess(login);
            }
        } else {
            if (WyGameHandler.loginCallback != null) {
                WyGameHandler.loginCallback.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
            }
        }
    }

    /**
     * 融合SDK登录
     *
     * @param fusionSource
     * @param appId
     * @param openId
     * @param accessToken
     */
    public void fusionLogin(final String fusionSource, String appId, String openId, String accessToken) {
        //请求参数
        ReqLoginOauthApp app = new ReqLoginOauthApp(appId);
        // Builds the nested OAuth request from app id, open id and access token, with an empty
        // extend part; the login type is "0" with empty credentials.
        ReqLoginOauthUserExtend extend = new ReqLoginOauthUserExtend("", "", "", "");
        ReqLoginOauthUser user = new ReqLoginOauthUser(openId, accessToken, extend);
        ReqLoginOauth oauth = new ReqLoginOauth(app, user, fusionSource);
        final String type = "0";
        RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams("", "", "", "", type, "", "", "", "", oauth), type,
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        super.onNext(value);
                        try {
                            final ResultLoginBody resultBean = getBody(ResultLoginBody.class);
                            if (resultBean != null) {
                                if (resultBean.getStatus().equals("ok")) {
                                    if (resultBean.getUser() != null) {
                                        LoginInfo login = new LoginInfo(resultBean.getUser().getId(), resultBean.getUser().getToken());
                                        // Only the token goes into SdkConfig here, not uid or
                                        // account.
                                        SdkConfig.token = resultBean.getUser().getToken();
                                        // The row is stored under the visitor type, so a later
                                        // visitorLogin may pick this account for a token check.
                                        AccountDao.upsert(resultBean.getUser().getId(),
                                                resultBean.getUser().getName(), EncryptUtils.encrypt(resultBean.getUser().getPassword()),
                                                resultBean.getUser().getToken(), ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")), "");
                                        WyMqttService.subscribeIfRequested(resultBean);
                                        if (WyGame.sIResultFusionSdkLogin != null) {
                                            WyGame.sIResultFusionSdkLogin.onSuccess(login);
                                        }
                                        // The game gets onSuccess first, and only for a newly
                                        // created account the register listener and FusionUtil
                                        // registration report with fusionSource as type.
                                        if (resultBean.getUser() != null && resultBean.getUser().getCreated().equals("1")) {
                                            if (WyGame.sRegisterAccountListener != null) {
                                                WyGame.sRegisterAccountListener.onRegister(login);
                                            }
                                            FusionUtil.getInstance().fusionRegister(fusionSource, resultBean.getUser().getId());
                                        }
                                    } else {
                                        if (WyGame.sIResultFusionSdkLogin != null) {
                                            WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                                        }
                                    }
                                } else {
                                    if (WyGame.sIResultFusionSdkLogin != null) {
                                        WyGame.sIResultFusionSdkLogin.onFail(resultBean.getErrmsg());
                                    }
                                    LogUtils.debug(resultBean.getErrmsg());
                                }
                            } else {
                                if (WyGame.sIResultFusionSdkLogin != null) {
                                    WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (WyGame.sIResultFusionSdkLogin != null) {
                                WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                        if (WyGame.sIResultFusionSdkLogin != null) {
                            WyGame.sIResultFusionSdkLogin.onFail(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    /**
     * 合作方支付下单
     *
     * @param sdk
     * @param paymentInfo
     */
    public void fusionPay(String sdk, final PaymentInfo paymentInfo) {
        // sIResultFusionPay is called without a null check in every branch, so it has to be set
        // before fusionPay runs.
        RetrofitUtils.getInstance().createOrder(RequestParamsBuilder.getInstance().buildOrderParams(sdk, paymentInfo), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    final ResultCreateOrderBody resultBean = getBody(ResultCreateOrderBody.class);
                    if (resultBean != null) {
                        if (resultBean.getStatus().equals("ok")) {
                            if (resultBean.getOrder() != null) {
                                // If the order exists but has a null id, neither onSuccess nor
                                // onFail is called.
                                if (resultBean.getOrder().getId() != null) {
                                    String mWanyugamesdkId = resultBean.getOrder().getId();
                                    WyGame.sIResultFusionPay.onSuccess(mWanyugamesdkId);
                                }
                            } else {
                                WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
                            }
                        } else {
                            LogUtils.debug(resultBean.getErrmsg());
                            WyGame.sIResultFusionPay.onFail(resultBean.getErrmsg());
                        }
                    } else {
                        WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network or stream errors report the generic pay failure text rather than the
                // throwable's message.
                WyGame.sIResultFusionPay.onFail(ResUtils.getString(ResUtils.getResId("wy_pay_fail", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }


}
