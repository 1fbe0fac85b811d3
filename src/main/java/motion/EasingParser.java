package motion;

import androidx.annotation.NonNull;

/**
 * 解析动画插值器数据
 */
public final class EasingParser {

    /**
     * Accepts 0 to 1 inclusive. A non-numeric entry throws NumberFormatException and an
     * out-of-range one throws IllegalArgumentException.
     */
    public static float parseControlPoint(int idx, @NonNull String[] args) {
        float value = Float.parseFloat(args[idx]);
        if (value < 0f || value > 1f) {
            throw new IllegalArgumentException("Motion easing control point value must be between 0"
                    + " and 1; instead got: " + value);
        }
        return value;
    }

    /**
     * Checks whether the value has the form FnName(Param).
     *
     * @param strVal the value to check
     * @param tag    the function name
     * @return true if strVal starts with tag followed by "(" and ends with ")"
     */
    public static boolean isFunctionCall(@NonNull String strVal, @NonNull String tag) {
        // With tag "cubic", "cubic(0.1)" matches but " cubic(0.1)" does not.
        return strVal.startsWith(tag + "(") && strVal.endsWith(")");
    }
}
