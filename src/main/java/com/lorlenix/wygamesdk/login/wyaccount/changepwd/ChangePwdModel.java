/*
 * Sends a password change. Both passwords arrive already encrypted; RequestParamsBuilder builds
 * the parameters, and RetrofitUtils posts them with the caller's observer.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class ChangePwdModel implements ChangePwdRepository {

    @Override
    public void changePassword(String encryptedOldPwd, String encryptedNewPwd, Observer<ResponseBody> observer) {
        // 当前登录的 uid 和 token 由 RequestParamsBuilder 从 SdkConfig 取
        RetrofitUtils.getInstance().changePwd(RequestParamsBuilder.getInstance().buildChangePwdParams(encryptedOldPwd, encryptedNewPwd), observer);
    }
}
