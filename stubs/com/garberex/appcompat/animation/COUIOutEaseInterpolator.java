// Stand-in for one of the vendor UI kit's interpolators (com.garberex.appcompat.animation): a cubic
// bezier (ease-out) curve.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIOutEaseInterpolator extends PathInterpolator {
    public COUIOutEaseInterpolator() {
        super(0f,0f,0.2f,1f);
    }
}
