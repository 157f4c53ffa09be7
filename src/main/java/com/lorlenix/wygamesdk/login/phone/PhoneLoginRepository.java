/*
 * Declares the three steps the presenter drives: requesting an SMS code, logging in with that
 * code, and recording the logged-in account.
 */
package com.lorlenix.wygamesdk.login.phone;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

public interface PhoneLoginRepository {
    void requestVerificationCode(String mobile, Observer<ResponseBody> observer);

    void loginWithCode(String mobile, String code, Observer<ResponseBody> responseObserver);

    void reportLogin(String uid, String userName, final String encryptedPassword, final String token, String loginType, String mobile);
}
