// Stand-in for the vendor UI kit's loading button (com.garberex.appcompat.button.COUILoadingButton):
// while loading it hides its text, keeps its width and pulses three dots in turn; setLoading(false)
// puts the text back.
package com.garberex.appcompat.button;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class COUILoadingButton extends COUIButton {
    private static final float MIN_ALPHA = 51f;
    private static final float MAX_ALPHA = 255f;
    private final int[] dotAlpha = {(int) MIN_ALPHA, (int) MIN_ALPHA, (int) MIN_ALPHA};
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimatorSet loadingAnimator;
    private boolean loading;
    private CharSequence savedText;

    public COUILoadingButton(Context context) {
        super(context);
    }

    public COUILoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUILoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Starts or stops the loading dots; the label is hidden while loading and restored after. */
    public void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (loading) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && getWidth() > 0) {
                lp.width = getWidth();
                setLayoutParams(lp);
            }
            savedText = getText();
            setText("");
            if (loadingAnimator == null) {
                loadingAnimator = new AnimatorSet();
                AnimatorSet.Builder builder = null;
                for (int dot = 0; dot < 3; dot++) {
                    long start = dot * 333L;
                    Animator[] steps = {
                            dotStep(dot, MIN_ALPHA, 127.5f, 133L, start),
                            dotStep(dot, 127.5f, MAX_ALPHA, 67L, start + 133L),
                            dotStep(dot, MAX_ALPHA, 127.5f, 67L, start + 467L),
                            dotStep(dot, 127.5f, MIN_ALPHA, 133L, start + 533L)};
                    for (Animator step : steps) {
                        builder = builder == null ? loadingAnimator.play(step) : builder.with(step);
                    }
                }
                loadingAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (COUILoadingButton.this.loading) {
                            animation.start();
                        }
                    }
                });
            }
            loadingAnimator.start();
        } else {
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
            }
            dotAlpha[0] = dotAlpha[1] = dotAlpha[2] = (int) MIN_ALPHA;
            setText(savedText);
        }
        invalidate();
    }

    private Animator dotStep(final int dot, float from, float to, long duration, long delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(animation -> {
            dotAlpha[dot] = (int) (float) (Float) animation.getAnimatedValue();
            invalidate();
        });
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) {
            return;
        }
        float radius = getResources().getDisplayMetrics().density * 3f;
        float gap = radius * 4f;
        float cx = getWidth() / 2f - gap;
        float cy = getHeight() / 2f;
        dotPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < 3; i++) {
            dotPaint.setAlpha(dotAlpha[i]);
            canvas.drawCircle(cx + i * gap, cy, radius, dotPaint);
        }
    }
}
