package com.fenvetix.cashier.util;

import android.content.Context;

/**
 * The SDK's resources live in the host app, so they are found by name.
 */
public class ResourceUtil {

    /**
     * A drawable, or else a resource of any other kind with that name.
     */
    public static int getResourceId(Context context, String name) {
        int id = getId(context, name, "drawable");
        return id != 0 ? id : getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getLayoutResId(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
