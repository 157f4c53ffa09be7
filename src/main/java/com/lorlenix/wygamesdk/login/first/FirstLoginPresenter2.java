package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * describe:首次登录(选择登录方式)的交互逻辑
 */
public class FirstLoginPresenter2 implements FirstLoginPresenter {

    private FirstLoginView view;
    private FirstLoginModel model;

    public FirstLoginPresenter2(FirstLoginView view, FirstLoginModel model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public List<AccountInfo> getAccountList() {
        return model.getAccountList();
    }

    @Override
    public void visitorLogin() {
        view.openVisitorRegister();
    }

    @Override
    public void accountLogin() {
        // 本地有登录过的账号时打开登录, 否则打开注册
        view.openAccountRegisterOrLogin(!model.getAccountList().isEmpty());
    }

    @Override
    public void mobileLogin() {
        view.openPhoneLogin();
    }

    @Override
    public void wxLogin(String code) {
        view.openWxVisitorRegister(code);
    }

    @Override
    public void signLogin(String uid, String token) {
        view.openVisitorLogin(uid, token);
    }
}
