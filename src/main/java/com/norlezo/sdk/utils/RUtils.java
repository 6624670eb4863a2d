/*
 * Looks up resource IDs by name at run time against the host app's package, so SDK code can refer
 * to layouts, views, drawables, strings, colours, styles and animations without compile-time R
 * constants. Each typed getter passes the matching type name to getResIdentifier, and a few also
 * load the resource itself.
 */
package com.norlezo.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class RUtils {

    /**
     * Resources.getIdentifier returns 0 when no resource matches the name and type, and that 0
     * reaches callers unchanged.
     */
    public static int getResIdentifier(Context context, String name,
                                       String defType) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, defType,
                context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResIdentifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getResIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getResIdentifier(context, name, "style");
    }

    public static int getDrawId(Context context, String name) {
        return getResIdentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        // A 0 ID from an unknown name makes the load throw Resources.NotFoundException, as it does
        // in getString and getColor.
        return ContextCompat.getDrawable(context, getDrawId(context, name));
    }

    public static int getStringId(Context context, String name) {
        return getResIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getStringId(context, name));
    }

    public static int getColor(Context context, String name) {
        return ContextCompat.getColor(context, getResIdentifier(context, name, "color"));
    }

    public static int getAnim(Context context, String name) {
        return getResIdentifier(context, name, "anim");
    }

}
