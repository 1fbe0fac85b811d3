// Stand-in for the vendor UI kit's percent-width frame (com.garberex.appcompat.grid.COUIPercentWidthFrameLayout).
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPercentWidthFrameLayout extends FrameLayout {
    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
