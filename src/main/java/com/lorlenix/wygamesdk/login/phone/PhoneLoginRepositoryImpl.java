/*
 * Implements the repository by sending the SMS-code and login requests through the shared Retrofit
 * helper, with parameters from the request builder, and by writing the account to the local
 * account table.
 */
package com.lorlenix.wygamesdk.login.phone;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

public class PhoneLoginRepositoryImpl implements PhoneLoginRepository {

    @Override
    public void requestVerificationCode(String mobile, Observer<ResponseBody> observer) {
        // The request is tagged with the verification-code-login string resource as its second
        // builder argument.
        RetrofitUtils.getInstance().getVerificationCode(
                RequestParamsBuilder.getInstance().buildSmsCodeParams(mobile, ResUtils.getString(ResUtils.getResId("wy_verification_code_login", "string"))), observer);
    }

    @Override
    public void loginWithCode(String mobile, String code, Observer<ResponseBody> responseObserver) {
        // Only the login type, mobile and code are filled; the other builder arguments are empty
        // strings or null, and the same login type string is passed again to login.
        RetrofitUtils.getInstance().login(
                RequestParamsBuilder.getInstance().buildLoginParams("", "", "", "", ResUtils.getString(ResUtils.getResId("wy_login_type_phone_verification_code", "string")), "", mobile, code, "", null),
                ResUtils.getString(ResUtils.getResId("wy_login_type_phone_verification_code", "string")), responseObserver);
    }

    @Override
    public void reportLogin(String uid, String userName, final String encryptedPassword, final String token, String loginType, String mobile) {
        // The password arrives already encrypted by the presenter and is passed on as given.
        AccountDao.upsert(uid, userName, encryptedPassword, token, loginType, mobile);
    }
}
