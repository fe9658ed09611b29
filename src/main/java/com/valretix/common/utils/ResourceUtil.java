/*
 * Resolves resource names to ids at run time through Resources.getIdentifier.
 */
package com.valretix.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceUtil {

    /**
     * The id of resource name of the given type ("drawable", "layout" ...), 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        // The lookup uses the host app's package, so the resource must exist in the app that
        // embeds this code.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
