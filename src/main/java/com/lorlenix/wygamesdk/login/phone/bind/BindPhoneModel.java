package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

/**
 * 绑定手机的数据层
 */
public interface BindPhoneModel {

    /**
     * 获取绑定手机的验证码
     */
    void requestSmsCode(String phone, Observer<ResponseBody> observer);

    /**
     * 将手机号绑定到 uid
     */
    void bindPhone(String uid, String phone, String code, Observer<ResponseBody> observer);
}
