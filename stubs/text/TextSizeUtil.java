// Stand-in for the vendor UI kit's text-size helper (held by the app as text.TextSizeUtil): keeps a
// TextView's text from growing past the font scale allowed for the given level when the user has
// picked a large system font size.
package text;

import android.util.TypedValue;
import android.widget.TextView;

public final class TextSizeUtil {
    /** Largest font scale allowed per level (index = level); levels past the end use the last one. */
    private static final float[] MAX_SCALE = {1.0f, 1.0f, 1.15f, 1.35f, 1.6f, 2.0f};

    private TextSizeUtil() {
    }

    public static void adjustTextSize(TextView view, int level) {
        if (view == null) {
            return;
        }
        float fontScale = view.getResources().getConfiguration().fontScale;
        float max = MAX_SCALE[Math.max(0, Math.min(level, MAX_SCALE.length - 1))];
        if (fontScale <= max) {
            return;
        }
        // The text size already holds fontScale; bring it back down to the level's cap.
        float size = view.getTextSize() / fontScale * max;
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
