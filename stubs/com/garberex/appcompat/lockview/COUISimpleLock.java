// Stand-in for the vendor UI kit's code-entry dots (com.garberex.appcompat.lockview.COUISimpleLock): one
// circle per digit of the code, filled as digits are typed; it can show a failed state and shake.
package com.garberex.appcompat.lockview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class COUISimpleLock extends View {
    private static final int CODE_LENGTH = 6;
    /** Index of the last typed digit; -1 when none is typed. */
    public int mCodeNumber = -1;
    private boolean failed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Shakes the dots sideways (for a wrong code). */
    public final Animator failedAnimator;

    public COUISimpleLock(Context context) {
        this(context, null);
    }

    public COUISimpleLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        float shake = 10f * context.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 0f, shake, -shake, shake, -shake, 0f);
        animator.setDuration(400);
        failedAnimator = animator;
    }

    /** Fills the next dot (the digit itself is not shown). */
    public void setOneCode(int code) {
        if (mCodeNumber < CODE_LENGTH - 1) {
            mCodeNumber++;
            failed = false;
            invalidate();
        }
    }

    public void setDeleteLast(boolean delete) {
        if (delete && mCodeNumber >= 0) {
            mCodeNumber--;
            invalidate();
        }
    }

    public void setClearAll(boolean clear) {
        if (clear) {
            mCodeNumber = -1;
            invalidate();
        }
    }

    /** Fills every dot (the whole code was entered). */
    public void setAllCode(boolean all) {
        if (all) {
            mCodeNumber = CODE_LENGTH - 1;
            invalidate();
        }
    }

    public boolean isFailed() {
        return failed;
    }

    /** A failed code clears the dots and draws them red. */
    public void setFailed(boolean failed) {
        this.failed = failed;
        if (failed) {
            mCodeNumber = -1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = 6f * density;
        float gap = 24f * density;
        float start = (getWidth() - gap * (CODE_LENGTH - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < CODE_LENGTH; i++) {
            boolean filled = i <= mCodeNumber;
            paint.setColor(failed ? Color.RED : Color.GRAY);
            paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(start + i * gap, cy, radius, paint);
        }
    }
}
