/*
 * Parsed password-recovery answer. Besides the status and error message, it nests a User that
 * holds only the account name, read through getUser().getName().
 */
package com.lorlenix.wygamesdk.bean.result.ResultResetPwd;

/**
 * 找回密码结果 {status, errmsg, user:{name}}
 */
public class ResultResetPwdBody {
    private String status;
    private String errmsg;
    private User user;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public User getUser() {
        return user;
    }

    /**
     * 找回密码的账号
     */
    public static class User {
        private String name;

        public String getName() {
            return name;
        }
    }
}
