// Stand-in for the vendor UI kit's list item layout (com.garberex.appcompat.preference.ListSelectedItemLayout):
// a row of a card group whose rounded corners follow its place in the group.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class ListSelectedItemLayout extends LinearLayout {
    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radius = Math.round(16 * view.getResources().getDisplayMetrics().density);
                int width = view.getWidth();
                int height = view.getHeight();
                switch (positionInGroup) {
                    case 1: // first: top corners round
                        outline.setRoundRect(0, 0, width, height + radius, radius);
                        break;
                    case 3: // last: bottom corners round
                        outline.setRoundRect(0, -radius, width, height, radius);
                        break;
                    case 4: // only: all corners round
                        outline.setRoundRect(0, 0, width, height, radius);
                        break;
                    default: // middle: square
                        outline.setRect(0, 0, width, height);
                        break;
                }
            }
        });
        setClipToOutline(true);
    }

    // The item's place in its group (1 first, 2 middle, 3 last, 4 only), which picks its corners.
    private int positionInGroup;

    public void setPositionInGroup(int position) {
        positionInGroup = position;
        invalidateOutline();
    }
}
