// Stand-in for one of the vendor UI kit's interpolators (com.garberex.appcompat.animation): a cubic
// bezier (move) curve.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIMoveEaseInterpolator extends PathInterpolator {
    public COUIMoveEaseInterpolator() {
        super(0.3f,0f,0.1f,1f);
    }
}
