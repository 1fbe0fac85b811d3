// Stand-in for the vendor UI kit's banner indicator (com.garberex.appcompat.banner.COUIPageIndicatorKit):
// the banner's page dots (a COUIPageIndicator).
package com.garberex.appcompat.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.indicator.COUIPageIndicator;

public class COUIPageIndicatorKit extends COUIPageIndicator {
    public COUIPageIndicatorKit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
