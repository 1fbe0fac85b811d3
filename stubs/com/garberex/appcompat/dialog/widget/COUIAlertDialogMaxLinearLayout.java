// Stand-in for the vendor UI kit's dialog panel (com.garberex.appcompat.dialog.widget.COUIAlertDialogMaxLinearLayout):
// a vertical LinearLayout no taller than its max height.
package com.garberex.appcompat.dialog.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUIAlertDialogMaxLinearLayout extends LinearLayout {
    private int maxHeight;

    public COUIAlertDialogMaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    /** The panel's outline: its bounds with rounded corners. */
    public static void getOutline(COUIAlertDialogMaxLinearLayout layout, Outline outline) {
        float radius = 16f * layout.getResources().getDisplayMetrics().density;
        outline.setRoundRect(0, 0, layout.getWidth(), layout.getHeight(), radius);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight),
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
