/*
 * Read-only holder for the real-name request answer: a status plus error message text.
 */
package com.lorlenix.wygamesdk.bean.result.ResultRealName;

/**
 * 实名认证结果 {status, errmsg}
 */
public class ResultRealNameBody {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
