/*
 * A LinearLayout that keeps the size part of the width and height specs from its latest measure
 * pass in public fields for the getters, then leaves all measuring and layout to LinearLayout.
 */
package com.garberex.appcompat.button;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class COUIHorizontalButtonLayout extends LinearLayout {
    public int maxWidth;
    public int maxHeight;

    public COUIHorizontalButtonLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void setLimitHeight(boolean z) {
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // Only the size part of each spec is kept and its mode is dropped, so these are the bounds
        // the parent offered, not this layout's measured size; both stay 0 until the first
        // measure.
        this.maxWidth = View.MeasureSpec.getSize(i);
        this.maxHeight = View.MeasureSpec.getSize(i2);
        super.onMeasure(i, i2);
    }
}
