/*
 * Mutable account record. clear nulls every string, including avatar, which starts as an empty
 * string, and unsets isBindPhone.
 */
package com.norlezo.sdk.model;

public class DataUserInfo {
    public String userName;
    public String uid;
    public String token;
    public String phoneNum;
    public String avatar = "";
    public boolean isBindPhone;

    public void clear() {
        userName = null;
        uid = null;
        token = null;
        phoneNum = null;
        avatar = null;
        isBindPhone = false;
    }

}
