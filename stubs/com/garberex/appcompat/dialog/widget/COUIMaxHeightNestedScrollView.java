// Stand-in for the vendor UI kit's scroll view (com.garberex.appcompat.dialog.widget.COUIMaxHeightNestedScrollView):
// a NestedScrollView no taller than its max height.
package com.garberex.appcompat.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class COUIMaxHeightNestedScrollView extends NestedScrollView {
    private int maxHeight;

    public COUIMaxHeightNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
