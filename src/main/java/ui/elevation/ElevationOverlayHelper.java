/*
 * Reads the elevation overlay theme attributes and the display density once, then tints a color by
 * elevation in compositeOverlay.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.heytap.opluscarlink.R;

import androidx.core.util.b_2;
import color.ColorMath;
import v4.StyleAttributeResolver;

public final class ElevationOverlayHelper {
    public static final int ALPHA_SCALE;
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayHelper(Context context) {
        TypedValue typedValue = StyleAttributeResolver.resolveAttribute(R.attr.elevationOverlayEnabled, context);
        // 18 is TypedValue.TYPE_INT_BOOLEAN
        boolean enabled = typedValue != null && (typedValue.type == 18) && typedValue.data != 0;
        int overlayColor = b_2.x(context, R.attr.elevationOverlayColor, 0);
        int accentColor = b_2.x(context, R.attr.elevationOverlayAccentColor, 0);
        int colorSurface = b_2.x(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = colorSurface;
        this.density = density;
    }

    public final int compositeOverlay(float elevation, int color) {
        float overlayAlpha = 0.0f;
        if (!(this.density <= 0.0f) && !(elevation <= 0.0f)) {
            // overlayAlpha = (4.5 × ln(1 + elevation/density) + 2) / 100; for elevation equal to
            // density, ln 2 ≈ 0.693 gives about 0.0512. Zero or negative elevation or density
            // leaves it 0.
            overlayAlpha = ((float) Math.log1p(elevation / this.density) * 4.5f + 2.0f) / 100.0f;
            overlayAlpha = Math.min(overlayAlpha, 1.0f);
        }

        // The input alpha is saved here and restored on return, so the blending works on the
        // opaque color.
        int alpha = Color.alpha(color);
        color = b_2.K(ColorMath.withAlpha(color, 255), this.overlayColor, overlayAlpha);
        if (overlayAlpha > 0.0f && this.accentColor != 0) {
            // The accent is added only when some overlay applies; ALPHA_SCALE is 5, since
            // Math.round(5.1) returns 5.
            color = ColorMath.compositeColors(ColorMath.withAlpha(this.accentColor, ALPHA_SCALE), color);
        }
        return ColorMath.withAlpha(color, alpha);
    }

    static {
        ALPHA_SCALE = (int) Math.round(5.1);
    }
}
