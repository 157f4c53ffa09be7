/*
 * Read-only holder for the verification-code send answer, exposing the status and error message
 * text.
 */
package com.lorlenix.wygamesdk.bean.result.ResultSmsCode;

/**
 * 发送验证码结果 {status, errmsg}
 */
public class ResultSmsCodeBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
