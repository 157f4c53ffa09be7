/*
 * Network layer for password recovery: each method builds its request parameters with
 * RequestParamsBuilder and posts them through RetrofitUtils, and the result goes to the caller's
 * observer.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * 找回密码的数据层
 */
public class RecoverPwdModel {

    /**
     * The purpose label sent with the phone is read from the string resource
     * wy_verification_code_reset_pwd.
     */
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        // 验证码用途: 找回密码
        RetrofitUtils.getInstance().getVerificationCode(
                RequestParamsBuilder.getInstance().buildSmsCodeParams(phone, ResUtils.getString(ResUtils.getResId("wy_verification_code_reset_pwd", "string"))), observer);
    }

    /**
     * @param encryptedPwd 已加密的新密码
     */
    public void resetPassword(String phone, String code, String encryptedPwd, Observer<ResponseBody> observer) {
        // No encryption happens here; the caller must encrypt the new password first.
        RetrofitUtils.getInstance().recoverPwd(RequestParamsBuilder.getInstance().buildResetPwdParams(phone, code, encryptedPwd), observer);
    }
}
