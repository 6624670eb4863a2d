/*
 * Converts dp to pixels with the screen density.
 */
package com.norlezo.sdk.utils;

import android.content.Context;

/**
 * 界面尺寸工具类
 */
public class UiUtil {

    /**
     * 登录、注册等弹框的宽度: 320dp, 不超过屏幕宽度
     */
    public static int getDialogWidth(Context context) {
        return Math.min(dip2px(context, 320), context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 320dp at density 1.5 gives 480.5, which the cast
        // makes 480.
        return (int) (dpValue * scale + 0.5f);
    }
}
