package com.norlezo.sdk.notifier;

import com.norlezo.sdk.model.UserInfo;

public interface LoginNotifier {
    /**
     * 登录成功.
     *
     * @param userInfo 用户信息
     */
    void onLoginSuccess(UserInfo userInfo);

    /**
     * 登录失败.
     *
     * @param msg 错误信息
     */
    void onLoginFail(String msg);

    /**
     * 注销账号.
     */
    void onLoginOut();

    /**
     * 登录取消.
     */
    void onLoginCancel();
}
