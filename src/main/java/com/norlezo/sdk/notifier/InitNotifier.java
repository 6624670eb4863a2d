package com.norlezo.sdk.notifier;

public interface InitNotifier {
    /**
     * 初始化成功.
     */
    void onInitSuccess();

    /**
     * 初始化失败.
     *
     * @param msg 错误信息
     */
    void onInitFail(String msg);
}
