package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * describe:游客登录Presenter
 */
public interface VisitorLoginPresenter extends BasePresenter {

    /**
     * 游客注册
     */
    void registerVisitor();

    /**
     * 微信登录
     */
    void loginWeChat(String code);

    /**
     * 指定账号登录
     */
    void login(AccountInfo accountInfo);
}
