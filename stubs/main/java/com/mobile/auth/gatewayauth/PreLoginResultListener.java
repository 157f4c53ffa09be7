// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, "auth_number_product"; not served).
// No carrier network here: token requests fail through the listeners.
package com.mobile.auth.gatewayauth;

/**
 * 预取号结果回调
 */
public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
