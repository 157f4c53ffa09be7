/*
 * Sends the phone-binding requests: a verification-code request and the bind call. Each is built
 * by RequestParamsBuilder and answered through the caller's observer.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class BindPhoneModelImpl implements BindPhoneModel {

    /**
     * The purpose text is read from the wy_verification_code_bind_phone string resource, so the
     * purpose sent with the request depends on that resource.
     */
    @Override
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        // 验证码用途: 绑定手机
        RetrofitUtils.getInstance().getVerificationCode(
                RequestParamsBuilder.getInstance().buildSmsCodeParams(phone, ResUtils.getString(ResUtils.getResId("wy_verification_code_bind_phone", "string"))), observer);
    }

    @Override
    public void bindPhone(String uid, String phone, String code, Observer<ResponseBody> observer) {
        RetrofitUtils.getInstance().bindPhone(RequestParamsBuilder.getInstance().buildBindPhoneParams(uid, phone, code), observer);
    }
}
