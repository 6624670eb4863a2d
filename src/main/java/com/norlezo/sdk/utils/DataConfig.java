/*
 * Holds the SDK's shared constants: the keys under which channel, game ID and app key are looked
 * up, the server endpoints, payment outcome strings, integer result codes, and four nested holders
 * of JSON field names for requests, user info, role data and top-level responses. Nothing here has
 * state or behaviour, and every value is a compile-time constant that callers read directly. Every
 * endpoint except the payment address and the two static pages is built from one base host plus an
 * "/api" segment, so moving the server means changing only that base.
 */
package com.norlezo.sdk.utils;

public class DataConfig {

    /**
     * The SDK version value itself; PostParamsKey.SDKVERSION holds a field name instead, and
     * inside that nested class the short name refers to the nested constant.
     */
    public final static String SDKVERSION = "1";

    /**
     * These three are lookup key names, not the channel, game ID or app key values themselves.
     */
    public final static String AGENT_KEY = "Data_AGENT";// channel渠道
    public final static String APPID_KEY = "Data_APPID";// gameId的ID
    public final static String APPKEY_KEY = "Data_APPKEY";

    // 域名地址
    private static final String BASE_HOST_URL = "https://sdkserver.example";// 主域名
    /**
     * Every "/api" endpoint below appends its path to this; e.g. INIT_HOST_URL is the base host +
     * "/api" + "/init".
     */
    private static final String BASE_API_HOST_URL = BASE_HOST_URL + "/api";

    /**
     * 域名
     */
    public static final String MODIFY_PASSWD_HOST_URL = BASE_API_HOST_URL + "/modifyPassword";// 修改密码
    public static final String INIT_HOST_URL = BASE_API_HOST_URL + "/init";// 初始化接口
    public static final String USER_AGREEMENT_URL = BASE_HOST_URL + "/static/user_notice.html";// 用户协议地址
    public static final String USER_CENTER_URL = BASE_HOST_URL + "/static/user_notice.html";// 个人中心地址
    public static final String BIND_PHONE__URL = BASE_API_HOST_URL + "/bindPhoneNumber";// 绑定手机
    /**
     * Unlike the others, the payment address is a separate literal host, so changing BASE_HOST_URL
     * leaves it unaffected.
     */
    public static final String H5_PAY_URL = "https://payserver.example";// 支付地址
    public static final String LOGIN_HOST_URL = BASE_API_HOST_URL + "/registerLogin";// 登录
    public static final String GET_VERIFY_CODE_URL = BASE_API_HOST_URL + "/sendValidateCode";// 发送验证码
    public static final String PHONE_REGISTER_HOST_URL = BASE_API_HOST_URL + "/registerPhone";// 手机号注册
    public static final String USERNAME_REGISTER_HOST_URL = BASE_API_HOST_URL + "/registerUserName";// 用户名注册
    public static final String RESET_PASSWD_HOST_URL = BASE_API_HOST_URL + "/resetPassword";// 重置密码
    public static final String UPLOAD_ROLE_INFO_URL = BASE_API_HOST_URL + "/roleUpload";// 上传角色信息

    /**
     * Payment outcomes are lower-case strings, kept separate from the integer codes below.
     */
    public static final String PAY_FAIL = "fail";
    public static final String PAY_SUCCESS = "success";
    public static final String PAY_CANCEl = "cancel";

    /**
     * Four distinct codes: 0 for success, 1 for cancel, and two negative failure codes, with -2
     * kept apart from the plain failure -1.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int FAIL_CODE = -1;
    public static final int FAIL_TRY_CATCH = -2;
    public static final int CANCEL_CODE = 1;

    /**
     * post和回调中的参数关键字
     */
    public static class PostParamsKey {

        /**
         * Field names for request bodies; several reappear in UserInfoKey for the response side,
         * e.g. "username" and "loginToken".
         */
        public static final String USERNAME = "username";// 用户名
        public static final String PHONE_NUM = "phoneNumber";// 手机号
        public static final String PASSWORD = "password";// 密码

        public static final String TOKEN = "loginToken";// 与服务器交互中的token
        public static final String SDKVERSION = "sdkVersion";// SDK版本
        public static final String AGENT = "channel";// 渠道号
        public static final String GAMEID = "gameId";// 平台分配的游戏ID
        public static final String SIGN = "sign";// 签名
        public static final String VERIFY_CODE = "validateCode";// 手机验证码
        public static final String DEVICE_ID = "deviceId";
        public static final String DEVICE_Name = "deviceName";
        public static final String DEVICE_OS_V = "deviceOSV";

        public static final String OLDPASSWORD = "oldPassword";///修改密码时使用
        public static final String NEWPASSWORD = "newPassword";///修改密码时使用
    }

    /**
     * 登录和注册返回值参数
     */
    public static class UserInfoKey {
        /**
         * ParserJson.parserUserJson reads all five with getString, so a response missing any of
         * them yields a cleared user object.
         */
        public static final String UID = "passportId";// 服务器返回的uid
        public static final String AVATAR = "imgUrl";// 服务器返回的用户头像
        public static final String USERNAME = "username";// 服务器返回的用户名
        public static final String PHONE_NUM = "phoneNumber";// 服务器返回的手机号
        public static final String TOKEN = "loginToken";// 服务器返回的token
    }

    /**
     * 上传角色信息关键字
     */
    public static class RoleInfoKey {
        /**
         * Field names for role information such as level, VIP level, server and creation time.
         */
        public final static String SEND_TYPE = "type";
        public final static String ROLE_LV = "roleLv";
        public final static String ROLE_ID = "roleId";
        public final static String ROLE_NAME = "roleName";
        public final static String VIP_LV = "vipLv";
        public final static String SERVER_ID = "serverId";
        public final static String SERVER_NAME = "serverName";
        public final static String CREATE_TIME = "createTime";
    }

    /**
     * 返回结果一层关键字
     */
    public static class CommonKey {
        /**
         * Keys at the outer level of a server response, such as the error number and message, as
         * opposed to the user fields named by UserInfoKey.
         */
        public static final String CODE = "errno";// 服务器返回的错误码
        public static final String MSG = "errmsg";// 服务器返回的错误信息
        public static final String USER = "userinfo";// 服务器返回的用户信息
        public static final String APPBOOST = "appBoost";// 服务器返回的游戏总开关
        public static final String NAMEREG = "nameRegister";// 用户名注册
        public static final String SMSREG = "smsRegister";// 短信注册
        public static final String INFORM_MSG = "noticeContent";// 公告内容
        public static final String INFORM_TITLE = "noticeTitle";// 公告标题
        public static final String MODEL = "model";// 对应开关值
        public static final String SERVER_QQ = "clientService";// 客服QQ
    }
}
