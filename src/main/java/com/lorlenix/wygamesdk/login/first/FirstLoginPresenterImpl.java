/*
 * Routes each first-login choice straight to the matching FirstLoginView screen. Only accountLogin
 * does any work first: it copies the saved account names into SdkConfig.savedAccounts.
 */
package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.SdkConfig;

import java.util.List;

/**
 * describe:首次登录(选择登录方式)的交互逻辑
 */
public class FirstLoginPresenterImpl implements FirstLoginPresenter {

    private FirstLoginView view;
    private FirstLoginModel model;

    public FirstLoginPresenterImpl(FirstLoginView view, FirstLoginModel model) {
        this.view = view;
        this.model = model;
        // The constructor registers this presenter with the view, so the view can call back as
        // soon as this object exists.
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
        // 本地有登录过的账号时打开登录, 否则打开注册; 账号下拉列表为本地账号 (最近登录的在前)
        List<AccountInfo> accounts = model.getAccountList();
        // Clearing first keeps the list from growing on repeated taps. For example, two saved
        // accounts give a two-name list and open login, while none gives an empty list and opens
        // register.
        SdkConfig.savedAccounts.clear();
        for (AccountInfo account : accounts) {
            SdkConfig.savedAccounts.add(account.getAccount());
        }
        view.openAccountRegisterOrLogin(!accounts.isEmpty());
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
