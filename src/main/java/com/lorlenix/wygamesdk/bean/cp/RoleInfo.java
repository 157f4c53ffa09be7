/*
 * Role information reported by the game, as a plain bean in which every field is a string with a
 * getter and a setter. Nothing here checks the values. isCreateRole is a string flag rather than a
 * boolean, so callers compare it with "1" themselves.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * 游戏上报的角色信息
 */
public class RoleInfo {
    private String uid;//用户id
    private String gameServerId;//区服id
    private String roleId;//角色id
    private String roleName;
    /**
     * The role level, kept as a string.
     */
    private String roleLev;
    private String isCreateRole;//"1" 表示创角
    /**
     * Free-form extra data passed through unchanged.
     */
    private String extend;//扩展信息

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getIsCreateRole() {
        return isCreateRole;
    }

    public void setIsCreateRole(String isCreateRole) {
        this.isCreateRole = isCreateRole;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
