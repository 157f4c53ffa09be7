/*
 * Declares the visitor-login data layer: three calls send a login request and report the raw
 * ResponseBody to the given Observer, and two take no observer and return nothing.
 */
package com.lorlenix.wygamesdk.login.visitor;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

/**
 * describe:游客登录数据层接口
 */
public interface VisitorLoginDataSource {
    /**
     * 游客登录
     * @param observer Observer
     */
    void visitorLogin(Observer<ResponseBody> observer);

    void wxLogin(String wxCode, Observer<ResponseBody> observer);

    void updateToken(String uid, String token);

    /**
     * token 校验登录
     */
    void checkToken(String uid, String account, String pwd, Observer<ResponseBody> observer);

    /**
     * 绑定账户
     */
    void bindAccount(String uid, String account, String pwd, String token, String loginType, String phone);
}
