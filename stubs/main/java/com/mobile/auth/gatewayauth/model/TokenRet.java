// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, "auth_number_product"; not served).
// No carrier network here: token requests fail through the listeners.
package com.mobile.auth.gatewayauth.model;

import com.google.gson.Gson;

/**
 * 取号结果 {vendorName, code, msg, requestId, token}
 */
public class TokenRet {
    private String vendorName;
    private String code;
    private String msg;
    private String requestId;
    private String token;

    public TokenRet(String vendorName, String code, String msg, String requestId, String token) {
        this.vendorName = vendorName;
        this.code = code;
        this.msg = msg;
        this.requestId = requestId;
        this.token = token;
    }

    public static TokenRet fromJson(String json) {
        return new Gson().fromJson(json, TokenRet.class);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
