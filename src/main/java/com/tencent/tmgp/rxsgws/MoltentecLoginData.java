/*
 * Login payload serialized on its own and placed in MoltentecResult.data as a JSON string.
 */
package com.tencent.tmgp.rxsgws;

class MoltentecLoginData {
    public String uid;
    public String username;
    public String token;
    public String appid;
}
