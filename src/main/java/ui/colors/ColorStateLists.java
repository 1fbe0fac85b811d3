package ui.colors;

import android.content.res.ColorStateList;

public final class ColorStateLists {
    public static final int[] emptyStates;

    // The disabled state comes first; the empty state set matches every other state.
    public static ColorStateList createColorStateList(final int enabledColor, final int disabledColor) {
        // ColorStateList uses the first entry that matches, so swapping the two rows would hide
        // disabledColor.
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, ColorStateLists.emptyStates}, new int[]{disabledColor, enabledColor});
    }
    static {
        emptyStates = new int[0];
    }
}
