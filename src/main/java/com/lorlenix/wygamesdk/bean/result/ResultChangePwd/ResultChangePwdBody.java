/*
 * Parse target for the change-password reply; fields are filled by the JSON parser.
 */
package com.lorlenix.wygamesdk.bean.result.ResultChangePwd;

/**
 * 修改密码结果 {status, errmsg}
 */
public class ResultChangePwdBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
