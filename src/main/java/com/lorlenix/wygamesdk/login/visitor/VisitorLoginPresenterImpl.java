/*
 * Drives three login flows for the login view: visitor registration, WeChat login from an
 * authorization code, and token login for a saved account. Each flow passes an observer to the
 * data source, reads the parsed ResultLoginBody in onNext, and branches on its status and user.
 * Newly created users, marked by created "1", are first reported to FusionUtil and to
 * WyGame.sRegisterAccountListener. Successful results then write the token into the static
 * SdkConfig and persist or refresh the local account through the data source before the view is
 * called back. Failures end in a view callback carrying either the server errmsg or the generic
 * login-failure string.
 */
package com.lorlenix.wygamesdk.login.visitor;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

public class VisitorLoginPresenterImpl implements VisitorLoginPresenter {

    /**
     * Both collaborators are fixed at construction: the view receives every result callback, and
     * the data source runs every request and local write.
     */
    private VisitorLoginView loginView;
    private VisitorLoginDataSource loginModel;

    public VisitorLoginPresenterImpl(VisitorLoginView loginView, VisitorLoginDataSource loginModel) {
        this.loginView = loginView;
        this.loginModel = loginModel;
        // The presenter registers itself with the view here, so the view can call back into it as
        // soon as construction returns.
        loginView.setPresenter(this);
    }

    /**
     * 游客注册
     */
    @Override
    public void registerVisitor() {
        // In this flow, an observer error, a missing body or user, a non-ok status, or an
        // exception while reading fields each end with a message shown followed by
        // onVisitorRegisterFailed.
        loginModel.visitorLogin(new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                loginView.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                loginView.onVisitorRegisterFailed();
            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    // The parsed body is taken from the observer itself rather than from value; a
                    // null result falls through to the generic failure branch below.
                    ResultLoginBody body = getBody(ResultLoginBody.class);
                    if (body != null) {
                        // A null status or created field throws here and is caught below, so it is
                        // reported as the generic failure.
                        if (body.getStatus().equals("ok")) {
                            if (body.getUser() != null) {
                                // Created "1" marks an account the server has just made. Only then
                                // is the registration reported to the fusion layer under
                                // "visitor", and to the register listener if one is set.
                                if (body.getUser().getCreated().equals("1")) {
                                    //融合
                                    FusionUtil.getInstance().fusionRegister("visitor", body.getUser().getId());
                                    //注册回调
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo loginInfo = new LoginInfo(body.getUser().getId(), body.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }

                                // The record carries the visitor login-type label, an empty sixth
                                // argument and the current time in milliseconds.
                                AccountInfo accountInfo = new AccountInfo(
                                        body.getUser().getId(), body.getUser().getName(),
                                        body.getUser().getPassword(), body.getUser().getToken(),
                                        ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")), "", System.currentTimeMillis()
                                );
                                saveVisitorAccount(accountInfo, body);
                            } else {
                                loginView.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                                loginView.onVisitorRegisterFailed();
                            }
                        } else {
                            // A non-ok status shows the server's errmsg as it is, then reports the
                            // failure.
                            loginView.showMsg(body.getErrmsg());
                            LogUtils.debug(body.getErrmsg());
                            loginView.onVisitorRegisterFailed();
                        }
                    } else {
                        loginView.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                        loginView.onVisitorRegisterFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginView.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                    loginView.onVisitorRegisterFailed();
                }
            }

            // The Disposable is not stored, so the presenter keeps no handle to the running
            // request.
            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });

    }

    /**
     * @param accountInfo 账户信息体
     * @param body        返回的内容
     */
    private void saveVisitorAccount(AccountInfo accountInfo, ResultLoginBody body) {
        // SdkConfig is updated before the view callback, so code run from onVisitorRegistered
        // already sees the new token and account.
        SdkConfig.token = body.getUser().getToken();
        SdkConfig.account = accountInfo.getAccount();
        String username = body.getUser().getName();
        String password = body.getUser().getPassword();
        // The view gets the plain name and password, while the stored binding gets the password
        // only after EncryptUtils.encrypt.
        loginView.setAccountName(username);
        loginView.setAccountPassword(password);
        loginModel.bindAccount(body.getUser().getId(), username, EncryptUtils.encrypt(password), body.getUser().getToken(),
                ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")), "");
        loginView.onVisitorRegistered(accountInfo, body);
    }

    /**
     * 登录已存在的账户
     *
     * @param accountInfo 用户信息体
     * @param body        返回的内容
     */
    private void loginExistingAccount(AccountInfo accountInfo, ResultLoginBody body) {
        // Unlike the save paths, this path writes no local binding and only updates the stored
        // token of the given id.
        SdkConfig.token = body.getUser().getToken();
        loginModel.updateToken(body.getUser().getId(), body.getUser().getToken());
        //回调
        loginView.onLoginSuccess(accountInfo, body);
    }

    /**
     * 微信登录回调的处理
     *
     * @param code 回调码
     */
    @Override
    public void loginWeChat(String code) {
        // Failures here are reported through onLoginResult(false, null, message) instead of
        // showMsg followed by a separate failure callback.
        loginModel.wxLogin(code, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    ResultLoginBody body = getBody(ResultLoginBody.class);
                    if (null != body) {
                        if (body.getStatus().equals("ok")) {
                            if (body.getUser() != null) {

                                // New-account handling matches the visitor flow but is reported to
                                // the fusion layer under "weixin".
                                if (body.getUser().getCreated().equals("1")) {
                                    //融合
                                    FusionUtil.getInstance().fusionRegister("weixin", body.getUser().getId());
                                    //注册回调
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo loginInfo = new LoginInfo(body.getUser().getId(), body.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }

                                AccountInfo accountInfo = new AccountInfo(
                                        body.getUser().getId(), body.getUser().getName(),
                                        body.getUser().getPassword(), body.getUser().getToken(),
                                        ResUtils.getString(ResUtils.getResId("wy_login_type_visitor", "string")), "", System.currentTimeMillis()
                                );
                                saveWeChatAccount(accountInfo, body);
                            } else {
                                loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                            }
                        } else {
                            //结果回调处理
                            LogUtils.debug(body.getErrmsg());
                            loginView.onLoginResult(false, null, body.getErrmsg());
                        }
                    } else {
                        loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });

    }


    /**
     * @param accountInfo 账户信息体
     * @param body        返回的内容
     */
    private void saveWeChatAccount(AccountInfo accountInfo, ResultLoginBody body) {
        // Only the token goes into SdkConfig here; SdkConfig.account keeps its previous value, and
        // nothing is pushed to the view's name and password fields.
        SdkConfig.token = body.getUser().getToken();
        String username = body.getUser().getName();
        String password = body.getUser().getPassword();
        // The binding is saved under the wx login-type label with the encrypted password before
        // onLoginSuccess is called.
        loginModel.bindAccount(body.getUser().getId(), username, EncryptUtils.encrypt(password), body.getUser().getToken(),
                ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")), "");

        loginView.onLoginSuccess(accountInfo, body);
    }

    /**
     * Left empty: each flow starts from its own method.
     */
    @Override
    public void start() {
    }


    /**
     * 登录处理
     */
    @Override
    public void login(AccountInfo accountInfo) {
        // The saved uid, account and password are sent for a token check. The same accountInfo
        // object is later updated and handed back to the view.
        loginModel.checkToken(accountInfo.getUid(), accountInfo.getAccount(), accountInfo.getPwd(), new WyObserver<ResponseBody>("") {

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    ResultLoginBody body = getBody(ResultLoginBody.class);
                    if (null != body) {
                        if (body.getStatus().equals("ok")) {
                            if (body.getUser() != null) {
                                // On ok, the caller's accountInfo is changed in place: uid and
                                // token take the server values and phone is set to an empty string
                                // before the token is refreshed locally.
                                accountInfo.setUid(body.getUser().getId());
                                accountInfo.setToken(body.getUser().getToken());
                                accountInfo.setPhone("");
                                loginExistingAccount(accountInfo, body);
                            } else {
                                // Unlike the other failure branches of this method, this one both
                                // shows a message and reports the failed result.
                                loginView.showMsg(ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                                loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                            }
                        } else if (body.getStatus().equals("relogin")) {
                            //token尝试登录失败
                            loginView.showMsg(body.getErrmsg());
                            // Status "relogin" shows errmsg and passes accountInfo, still
                            // unmodified, to onRelogin; no failed login result is reported in this
                            // case.
                            LogUtils.debug(body.getErrmsg());
                            loginView.onRelogin(accountInfo);
                        } else {
                            //结果回调处理
                            LogUtils.debug(body.getErrmsg());
                            loginView.onLoginResult(false, null, body.getErrmsg());
                        }
                    } else {
                        loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginView.onLoginResult(false, null, ResUtils.getString(ResUtils.getResId("wy_login_fail", "string")));
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }
}
