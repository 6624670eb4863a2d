/*
 * Keeps one shared Toast in a static field. Each show cancels the previous toast before making a
 * new short one from the application context.
 */
package com.norlezo.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 单例Toast: 新的提示替换正在显示的提示
 */
public class SingleToast {

    private static Toast toast;

    /**
     * 屏幕中间显示
     */
    public static void showMiddleToast(Context context, String msg) {
        Toast middleToast = make(context, msg);
        middleToast.setGravity(Gravity.CENTER, 0, 0);
        middleToast.show();
    }

    /**
     * 默认位置显示
     */
    public static void showToast(Context context, String msg) {
        make(context, msg).show();
    }

    private static Toast make(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // Using the application context keeps the static toast from holding on to an Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        return toast;
    }
}
