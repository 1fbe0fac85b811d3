// Stand-in for the vendor UI kit's navigation bar helper (com.garberex.appcompat.panel.COUINavigationBarUtil):
// reads the navigation bar height and mode from the framework resources.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

public final class COUINavigationBarUtil {
    private COUINavigationBarUtil() {
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Gesture navigation is navigation mode 2. */
    public static boolean isGestureNavigation(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    public static boolean isNavigationBarShow(Context context) {
        return !isGestureNavigation(context) && getNavigationBarHeight(context) > 0;
    }
}
