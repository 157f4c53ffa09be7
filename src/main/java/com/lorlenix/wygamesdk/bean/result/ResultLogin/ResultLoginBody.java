/*
 * Holds the parsed login answer: a status with an error message, the account returned by the
 * server, and a list of follow-up actions. Every field has only a getter, so values arrive only by
 * filling the private fields when the answer is parsed.
 */
package com.lorlenix.wygamesdk.bean.result.ResultLogin;

import java.util.List;

/**
 * 登录结果 {status, errmsg, user:{id, token, name, password, created}, actions:[{type, force}]}
 */
public class ResultLoginBody {
    private String status;
    private String errmsg;
    private User user;
    /**
     * Each entry carries a type and a force flag. No default is set here, so callers should expect
     * null if the answer carries no actions.
     */
    private List<ResultLoginActions> actions;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public User getUser() {
        return user;
    }

    public List<ResultLoginActions> getActions() {
        return actions;
    }

    /**
     * 登录账号; created "1" 表示新建账号
     */
    public static class User {
        private String id;
        private String token;
        private String name;
        private String password;
        private String created;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getCreated() {
            return created;
        }
    }
}
