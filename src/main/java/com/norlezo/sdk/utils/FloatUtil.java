/*
 * Shows a draggable icon in a window attached over the host activity, and a tap on it calls
 * Dispatcher's toUserCenter. One static instance holds the window manager, layout parameters,
 * container view and showing flag; createFloatWindow builds it once, showFloat and hideFloat add
 * and remove the container, and removeFloat drops the instance so the next createFloatWindow
 * builds a new one. Calls must go create, then show; show or hide before create do nothing.
 * Dragging moves the window with the finger, and a release after movement beyond the touch slop is
 * turned into a cancel so it doesn't also count as a tap.
 */
package com.norlezo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlezo.sdk.mgr.Dispatcher;

/**
 * Instances are built only by createFloatWindow; the constructor just stores the activity.
 */
public class FloatUtil {

    private Activity mActivity;

    public FloatUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Shared by every static method; null means nothing was created yet or removeFloat has run.
     */
    private static FloatUtil floatUtil = null;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout linearLayout;

    /**
     * True while the container is added to the window manager, so add and remove each happen once
     * per state change.
     */
    private boolean isShowing;

    /**
     * Touch state: raw_* is the latest screen position, widget_* the finger's offset inside the
     * icon, and down_* the screen position where the press began.
     */
    private float raw_x, raw_y, widget_x, widget_y, down_x, down_y;

    public static void createFloatWindow(final Activity activity) {
        // A second call while an instance exists is ignored, even with a different activity; the
        // first activity stays in use until removeFloat.
        if (floatUtil == null) {
            floatUtil = new FloatUtil(activity);

            floatUtil.layoutParams = new WindowManager.LayoutParams();
            floatUtil.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // The attached-dialog type ties the window to the activity's window, and the
            // not-focusable flag keeps key input going to the window behind.
            floatUtil.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            floatUtil.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatUtil.layoutParams.format = PixelFormat.RGBA_8888;

            // Top-start gravity makes x and y offsets from the top-left corner, which the drag
            // code relies on when it sets them from raw screen coordinates.
            floatUtil.layoutParams.gravity = Gravity.TOP | Gravity.START;
            floatUtil.layoutParams.x = 0;
            floatUtil.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            floatUtil.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            floatUtil.linearLayout = new LinearLayout(floatUtil.mActivity);
            floatUtil.linearLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            floatUtil.linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;

            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(RUtils.getDrawId(activity, "data_float_icon"));
            // Starts at the left edge one third down the screen; e.g. a display 1920 pixels high
            // puts it at y = 640.
            floatUtil.layoutParams.y = height / 3;
            floatUtil.linearLayout.addView(imageView);// 将imageView设为linearLayout的子元素

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dispatcher.getInstance().toUserCenter(activity);
                }
            });

            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    floatUtil.raw_x = event.getRawX();
                    floatUtil.raw_y = event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Offset of the finger inside the icon, kept so the window doesn't
                            // jump to put its corner under the finger.
                            floatUtil.widget_x = event.getX();
                            floatUtil.widget_y = event.getY();
                            floatUtil.down_x = floatUtil.raw_x;
                            floatUtil.down_y = floatUtil.raw_y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Window origin is finger position minus that offset; e.g. grabbing at
                            // (20, 30) inside and moving to raw (150, 520) places the window at
                            // (130, 490).
                            floatUtil.layoutParams.x = (int) (floatUtil.raw_x - floatUtil.widget_x);
                            floatUtil.layoutParams.y = (int) (floatUtil.raw_y - floatUtil.widget_y);
                            // Needs the container already added; touch events only arrive while it
                            // is shown, so that holds.
                            floatUtil.windowManager.updateViewLayout(floatUtil.linearLayout, floatUtil.layoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            // Movement beyond the slop on either axis means a drag: rewriting the
                            // action to cancel makes the view's own touch handling, which runs
                            // next because this listener returns false, skip the click.
                            if (Math.abs(floatUtil.raw_x - floatUtil.down_x) > slop
                                    || Math.abs(floatUtil.raw_y - floatUtil.down_y) > slop) {
                                event.setAction(MotionEvent.ACTION_CANCEL);// 拖动后松手不算点击
                            }
                            // Falls through into default, which only breaks.
                            floatUtil.raw_x = floatUtil.raw_y = 0;
                        default:
                            break;
                    }
                    // Returning false lets the ImageView process the event after this listener,
                    // which is what turns an unmoved press and release into onClick.
                    return false;
                }
            });
        }
    }

    /**
     * 显示浮标
     */
    public static void showFloat() {
        if (floatUtil != null && !floatUtil.isShowing) {
            // Guarded by isShowing because WindowManager rejects adding a view that is already
            // attached.
            floatUtil.windowManager.addView(floatUtil.linearLayout, floatUtil.layoutParams);
            floatUtil.isShowing = true;
        }
    }

    /**
     * 隐藏浮标
     */
    public static void hideFloat() {
        if (floatUtil != null && floatUtil.isShowing) {
            floatUtil.windowManager.removeView(floatUtil.linearLayout);
            floatUtil.isShowing = false;
        }
    }

    /**
     * 清除悬浮窗
     */
    public static void removeFloat() {
        if (floatUtil != null) {
            hideFloat();
            // Clearing the instance lets a later createFloatWindow rebuild everything for a new
            // activity.
            floatUtil = null;
        }
    }
}
