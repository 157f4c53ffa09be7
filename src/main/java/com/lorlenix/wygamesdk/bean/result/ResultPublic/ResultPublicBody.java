/*
 * Minimal answer wrapper that exposes only the server status string.
 */
package com.lorlenix.wygamesdk.bean.result.ResultPublic;

/**
 * 通用状态结果 {status}
 */
public class ResultPublicBody {
    private String status;

    public String getStatus() {
        return status;
    }
}
