/*
 * Answer wrapper for role reporting that carries only a status string.
 */
package com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo;

/**
 * 角色上报结果 {status}
 */
public class ResultSendRoleInfoBody {
    private String status;

    public String getStatus() {
        return status;
    }
}
