/*
 * Parse target for the role JSON passed to wyCommitRoleInfo. The field names must match the JSON
 * keys because there are no setters. A missing role or user object leaves that field null, so
 * callers need to check it before reading nested values.
 */
package com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo;

/**
 * H5 游戏 wyCommitRoleInfo 传入的角色 {role:{server, level, name, id, extend}, user:{id}}
 */
public class ReqSendRoleInfoBody {
    private Role role;
    private User user;

    public Role getRole() {
        return role;
    }

    public User getUser() {
        return user;
    }

    /**
     * 角色
     */
    public static class Role {
        private String server;
        /**
         * The level is kept as a string, as it arrives in the JSON.
         */
        private String level;
        private String name;
        private String id;
        private String extend;

        public String getServer() {
            return server;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getExtend() {
            return extend;
        }
    }

    /**
     * 用户
     */
    public static class User {
        private String id;

        public String getId() {
            return id;
        }
    }
}
