/*
 * Parse target for the bind-phone reply; fields are filled by the JSON parser.
 */
package com.lorlenix.wygamesdk.bean.result.ResultBindPhone;

/**
 * 绑定手机结果 {status, errmsg}
 */
public class ResultBindPhoneBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
