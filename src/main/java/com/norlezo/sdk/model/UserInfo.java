package com.norlezo.sdk.model;

/**
 * 用户信息.
 *
 */
public class UserInfo {
    /**
     * 用户 ID.
     */
    public String uid;
    /**
     * 用户账号.
     */
    public String userName;
    /**
     * 服务端 Token.
     */
    public String token;


}
