/*
 * Holds paints, gradient stop arrays and a path for drawing a shadow from one base color.
 * setBaseColor derives start, middle and end colors with alphas 68, 20 and 0 and gives the start
 * color to startPaint. The color and position arrays are static and therefore shared by every
 * instance.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import color.ColorUtil;

public final class ShadowPainter {
    public final Paint transparentPaint;
    public final Paint startPaint;
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public int startAlpha;
    public int midAlpha;
    public int endAlpha;
    public static final int[] colorsThree = new int[3];
    public static final float[] positionsThree = new float[]{0f, .5f, 1f};

    public static final int[] colorsFour = new int[4];
    public static final float[] positionsFour = new float[]{0f, 0, .5f, 1f};
    public final Path path = new Path();

    public ShadowPainter() {
        int shadowColor = -16777216;
        this.transparentPaint = new Paint();
        this.startPaint = new Paint();
        // setBaseColor writes to startPaint, so that paint must exist before this call.
        this.setBaseColor(shadowColor);

        this.transparentPaint.setColor(Color.TRANSPARENT);
        this.cornerPaint = new Paint(4);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // edgePaint copies cornerPaint's settings, including the FILL style.
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public void setBaseColor(int color) {
        // Despite their names, the *Alpha fields hold the whole color returned by
        // ColorUtil.withAlpha, which startPaint uses directly.
        startAlpha = ColorUtil.withAlpha(color, 68);
        midAlpha = ColorUtil.withAlpha(color, 20);
        endAlpha = ColorUtil.withAlpha(color, 0);
        startPaint.setColor(startAlpha);
    }
}
