/*
 * Consumes a touch, by returning true, only while the scroll view is shorter than its maximum
 * height. At or above that height it returns false, so the touch goes on to the view's own
 * handling.
 */
package dialog;

import android.view.MotionEvent;
import android.view.View;

import com.garberex.appcompat.statement.COUIMaxHeightScrollView;

public final class ScrollTouchListener implements View.OnTouchListener {
    public final COUIMaxHeightScrollView scrollView;

    public ScrollTouchListener(COUIMaxHeightScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return scrollView.getHeight() < scrollView.getMaxHeight();
    }
}
