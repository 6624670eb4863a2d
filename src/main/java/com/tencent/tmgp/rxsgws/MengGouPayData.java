/*
 * Gson target for the page's "gamepay" JSON message; its fields are copied one by one into
 * PayParams.
 */
package com.tencent.tmgp.rxsgws;

class MengGouPayData {
    public String OrderId;
    public float Amount;
    public String GoodsId;
    public String GoodsName;
    public String ExtendParam;
    public String RoleId;
    public String RoleName;
    public String RoleLv;
    public String ServerId;
    public String ServerName;
    public String VipLv;
}
