/*
 * Actions the bind-phone view asks for: sending an SMS code and binding.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import com.lorlenix.wygamesdk.base.BasePresenter;

public interface BindPhonePresenter extends BasePresenter {

    void requestSmsCode();

    void bindPhone(String uid );
}
