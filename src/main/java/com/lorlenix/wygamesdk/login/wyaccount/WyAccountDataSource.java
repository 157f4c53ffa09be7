/*
 * Declares the account data operations for this login flow: network login and register, each
 * reporting the raw response body to an RxJava observer, plus storing login details.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

/**
 * 数据层
 */
public interface WyAccountDataSource{
    void login(String account, String password, Observer<ResponseBody> observer);
    void saveLoginInfo(String userId,String account,String password,String token, String loginType, String phone);
    void register(String account, String password, Observer<ResponseBody> observer);
}
