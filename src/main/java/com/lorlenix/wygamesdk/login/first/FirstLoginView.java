package com.lorlenix.wygamesdk.login.first;

/**
 * describe:首次登录(选择登录方式)的View
 */
public interface FirstLoginView {

    /**
     * FirstLoginPresenterImpl calls this from its constructor.
     */
    void setPresenter(FirstLoginPresenter presenter);

    /**
     * @param needLogin true 显示登录, false 显示注册
     */
    void openAccountRegisterOrLogin(boolean needLogin);

    /**
     * 指定账号(uid + token)登录
     */
    void openVisitorLogin(String uid, String token);

    /**
     * 微信登录
     */
    void openWxVisitorRegister(String code);

    /**
     * 游客登录
     */
    void openVisitorRegister();

    /**
     * 手机号登录
     */
    void openPhoneLogin();
}
