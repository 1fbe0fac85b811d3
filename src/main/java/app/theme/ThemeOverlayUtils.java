/*
 * Wraps a Context so a view picks up the theme overlay named by materialThemeOverlay in its
 * attributes or default style. The given context comes back unchanged when no overlay is set, or
 * when it is already an OverlayContextWrapper for that same overlay, so repeated calls do not
 * stack wrappers. Otherwise a new wrapper is built and any theme found through themeAttrs is
 * applied on top.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.heytap.opluscarlink.R;

import wrapper.OverlayContextWrapper;

public final class ThemeOverlayUtils {
    public static final int[] themeAttrs = {16842752, R.attr.theme};
    public static final int[] materialOverlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray overlayAttributes = context.obtainStyledAttributes(attributeSet, materialOverlayAttrs, defStyleAttr, defStyleRes);
        int resourceId = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();
        boolean alreadyWrapped = false;
        if (context instanceof OverlayContextWrapper) {
            OverlayContextWrapper overlayContextWrapper = (OverlayContextWrapper) context;
            if (overlayContextWrapper.themeResource == resourceId) {
                alreadyWrapped = true;
            }
        }
        // An overlay id of 0 means none was found, because getResourceId returns its second
        // argument when the attribute is absent.
        if (resourceId == 0 || alreadyWrapped) {
            return context;
        }
        OverlayContextWrapper overlayContextWrapper2 = new OverlayContextWrapper(context, resourceId);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int resourceId2 = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId3 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        // The platform theme attribute wins over the app theme attribute.
        int themeId = resourceId2 != 0 ? resourceId2 : resourceId3;
        if (themeId != 0) {
            // Passing true as the force flag lets this theme's values override those the overlay
            // already set in the wrapper's theme.
            overlayContextWrapper2.getTheme().applyStyle(themeId, true);
        }
        return overlayContextWrapper2;
    }
}
