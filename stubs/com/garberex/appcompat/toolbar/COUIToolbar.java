// Stand-in for the vendor UI kit's toolbar (com.garberex.appcompat.toolbar.COUIToolbar): an AppCompat
// Toolbar that can centre its title.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean titleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true: the title is centred in the toolbar; false: it starts after the navigation icon. */
    public void setIsTitleCenterStyle(boolean center) {
        if (titleCenterStyle != center) {
            titleCenterStyle = center;
            requestLayout();
        }
    }

    public boolean getIsTitleCenterStyle() {
        return titleCenterStyle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!titleCenterStyle || getTitle() == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && getTitle().equals(((TextView) child).getText())) {
                int width = child.getMeasuredWidth();
                int left = (getWidth() - width) / 2;
                child.layout(left, child.getTop(), left + width, child.getBottom());
                break;
            }
        }
    }
}
