// Stand-in for the vendor UI kit's banner position helper (com.garberex.appcompat.banner): with looping,
// the pager holds the real pages plus one copy at each end; this maps a pager position to a real page.
package com.garberex.appcompat.banner;

public final class COUIBannerUtil {
    private COUIBannerUtil() {
    }

    public static int getRealPosition(int position, int realCount, boolean loop) {
        if (realCount <= 0) {
            return 0;
        }
        if (!loop) {
            return position;
        }
        int real = (position - 1) % realCount;
        return real < 0 ? real + realCount : real;
    }
}
