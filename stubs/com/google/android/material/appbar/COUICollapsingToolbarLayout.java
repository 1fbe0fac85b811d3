// Stand-in for the vendor UI kit's collapsing toolbar layout
// (com.google.android.material.appbar.COUICollapsingToolbarLayout, a kit class placed in Material's
// package): a Material CollapsingToolbarLayout.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUICollapsingToolbarLayout extends CollapsingToolbarLayout {
    public COUICollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
