// Stand-in for one of the vendor UI kit's interpolators (com.garberex.appcompat.animation): a cubic
// bezier (ease-in-out) curve.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIEaseInterpolator extends PathInterpolator {
    public COUIEaseInterpolator() {
        super(0.33f,0f,0.67f,1f);
    }
}
