/*
 * Measures like a ScrollView, then caps the measured width and height at maxWidth and maxHeight,
 * where 0 means no cap. When a measured size goes past its cap, that dimension is measured again
 * at exactly the cap.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ScrollView;

public final class MaxSizeScrollView extends ScrollView {
    public int maxHeight;
    public int maxWidth;

    public interface OnSizeChangeListener {
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    @Override // android.widget.ScrollView, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        boolean needsRemeasure = false;
        // For example, with maxWidth 600 and a measured width of 800, the width spec becomes
        // EXACTLY 600. A measured width of 500 leaves the original spec unchanged.
        if (this.maxWidth != 0 && measuredWidth > this.maxWidth) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.EXACTLY);
            needsRemeasure = true;
        }
        int heightLimit = this.maxHeight;
        if (heightLimit != 0 && measuredHeight > heightLimit) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightLimit, View.MeasureSpec.EXACTLY);
            needsRemeasure = true;
        }
        // The second measure pass runs only when a cap was applied, so views within their limits
        // are measured once.
        if (needsRemeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override // android.widget.ScrollView, android.widget.FrameLayout, android.view.ViewGroup, android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
    }

    protected MaxSizeScrollView() {
        super(null);
    }
}
