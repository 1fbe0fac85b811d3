// Stand-in for one of the vendor UI kit's interpolators (com.garberex.appcompat.animation): a cubic
// bezier (linear) curve.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUILinearInterpolator extends PathInterpolator {
    public COUILinearInterpolator() {
        super(0f,0f,1f,1f);
    }
}
