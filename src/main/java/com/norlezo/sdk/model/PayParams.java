/*
 * Holds the parameters of one payment as plain mutable fields filled through setters. Nothing is
 * checked or defaulted, so the strings stay null and the amount stays 0 until set.
 */
package com.norlezo.sdk.model;

/**
 * 支付参数.
 */
public class PayParams {
    /**
     * Kept as a float, so a decimal amount such as 0.1 is held as the nearest float value, not
     * exactly.
     */
    private float amount;
    private String cpOrderId;
    private String goodsId;
    private String goodsName;
    private String extendParam;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Role and VIP levels are kept as text, not numbers.
     */
    private String roleLv;
    private String vipLv;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(String extendParam) {
        this.extendParam = extendParam;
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

    public void setRoleLv(String roleLv) {
        this.roleLv = roleLv;
    }

    public void setVipLv(String vipLv) {
        this.vipLv = vipLv;
    }
}
