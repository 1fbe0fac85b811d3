// Stand-in for the vendor UI kit's page indicator (com.garberex.appcompat.indicator.COUIPageIndicator):
// one dot per page, the current page's dot drawn solid; it follows a pager's scrolling.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class COUIPageIndicator extends View {
    private int dotsCount;
    private int currentPosition;
    private float scrollOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotsColor = Color.LTGRAY;
    private int traceDotColor = Color.DKGRAY;

    public COUIPageIndicator(Context context) {
        this(context, null);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotsCount(int count) {
        dotsCount = count;
        if (currentPosition >= count) {
            currentPosition = Math.max(0, count - 1);
        }
        invalidate();
    }

    /** Colour of the current page's dot. */
    public void setTraceDotColor(int color) {
        traceDotColor = color;
        invalidate();
    }

    /** Colour of the other pages' dots. */
    public void setPageIndicatorDotsColor(int color) {
        dotsColor = color;
        invalidate();
    }

    public int getDotsCount() {
        return dotsCount;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        scrollOffset = 0f;
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** While the pager scrolls: the highlight moves from position towards the next page by offset. */
    public void onPageScrolled(int position, float positionOffset) {
        currentPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotsCount <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3f * density;
        float gap = 12f * density;
        float start = (getWidth() - gap * (dotsCount - 1)) / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(dotsColor);
        for (int i = 0; i < dotsCount; i++) {
            canvas.drawCircle(start + i * gap, cy, radius, paint);
        }
        paint.setColor(traceDotColor);
        canvas.drawCircle(start + (currentPosition + scrollOffset) * gap, cy, radius, paint);
    }
}
