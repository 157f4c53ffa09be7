/*
 * View contract for visitor login. It shows the generated account name and password. It then
 * receives the callbacks for registration success or failure, login success, the final login
 * result, and an expired token, and these decide the next screen.
 */
package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;

/**
 * describe:游客登录View
 */
public interface VisitorLoginView {

    void setPresenter(VisitorLoginPresenter presenter);

    void showMsg(String msg);

    /**
     * 显示生成的账号
     */
    void setAccountName(String account);

    /**
     * 显示生成的密码
     */
    void setAccountPassword(String pwd);

    /**
     * 游客账号已创建并保存: 截图、倒计时, 然后处理后续动作
     */
    void onVisitorRegistered(AccountInfo account, ResultLoginBody body);

    /**
     * 游客注册失败
     */
    void onVisitorRegisterFailed();

    /**
     * 登录成功, 处理绑定手机/实名等后续动作
     */
    void onLoginSuccess(AccountInfo account, ResultLoginBody body);

    /**
     * 登录结果
     */
    void onLoginResult(boolean isLoginSuccess, AccountInfo info, String errorMsg);

    /**
     * token失效, 需要重新登录(打开切换账号页面)
     */
    void onRelogin(AccountInfo account);
}
