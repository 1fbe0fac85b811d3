/*
 * Returns a new bitmap with the input's size, config and density in which each pixel takes the
 * given color but keeps the source pixel's alpha. A SRC_IN color filter does this while the input
 * bitmap is drawn onto the new one. The input is left unchanged.
 */
package tint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class BitmapTint {
    public static Bitmap tintBitmap(int color, Bitmap bmp) {
        Paint localPaint = new Paint();
        localPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        result.setDensity(bmp.getDensity());
        new Canvas(result).drawBitmap(bmp, 0, 0.0F, localPaint);

        return result;
    }
}
