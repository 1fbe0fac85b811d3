// Stand-in for the vendor UI kit's app bar (com.google.android.material.appbar.COUICollapsableAppBarLayout,
// a kit class placed in Material's package): a Material AppBarLayout.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUICollapsableAppBarLayout extends AppBarLayout {
    public COUICollapsableAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
