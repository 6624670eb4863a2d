/*
 * Holds a role's id, name, level, server and VIP level as mutable strings, null until set. It also
 * keeps the wall-clock time in milliseconds at which the object was built.
 */
package com.norlezo.sdk.model;

/**
 * 角色信息.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String roleLv;
    private String serverId;
    private String serverName;
    private String vipLv;
    /**
     * 角色信息生成的时间(毫秒).
     */
    private final long createTime = System.currentTimeMillis();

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

    public String getRoleLv() {
        return roleLv;
    }

    public void setRoleLv(String roleLv) {
        this.roleLv = roleLv;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLv() {
        return vipLv;
    }

    public void setVipLv(String vipLv) {
        this.vipLv = vipLv;
    }

    /**
     * Returns the construction time, not the time of any setter call. A RoleInfo whose fields are
     * changed later still reports when it was first created.
     */
    public long getCreateTime() {
        return createTime;
    }
}
