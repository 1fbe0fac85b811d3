// Stand-in for the vendor UI kit's list item layout (com.garberex.appcompat.preference.ListSelectedItemLayout).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ListSelectedItemLayout extends LinearLayout {
    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The item's place in its group (1 first, 2 middle, 3 last, 4 only), which picks its corners.
    private int positionInGroup;

    public void setPositionInGroup(int position) {
        positionInGroup = position;
        invalidate();
    }
}
