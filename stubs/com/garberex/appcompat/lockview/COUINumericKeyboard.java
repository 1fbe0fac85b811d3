// Stand-in for the vendor UI kit's numeric keyboard (com.garberex.appcompat.lockview.COUINumericKeyboard):
// a 4x3 keypad (1-9, left key, 0, right key) that reports presses to its listener; the side keys show
// the style they are given (none: blank and inactive).
package com.garberex.appcompat.lockview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

public class COUINumericKeyboard extends GridLayout {
    /** Told which key was pressed. */
    public interface OnClickItemListener {
        void onClickNumber(int number);

        void onClickLeft();

        void onClickRight();
    }

    /** How a side key looks: a text or a drawable, and its spoken description. */
    public static final class SideStyle {
        public final CharSequence text;
        public final int textColor;
        public final int textSize;
        public final CharSequence description;
        public final Drawable drawable;
        public final int type;

        private SideStyle(Builder builder) {
            text = builder.text;
            textColor = builder.textColor;
            textSize = builder.textSize;
            description = builder.description;
            drawable = builder.drawable;
            type = builder.type;
        }

        public static final class Builder {
            private CharSequence text;
            private int textColor;
            private int textSize;
            private CharSequence description;
            private Drawable drawable;
            private int type;

            public Builder text(CharSequence text) {
                this.text = text;
                return this;
            }

            public Builder textColor(int color) {
                this.textColor = color;
                return this;
            }

            public Builder textSize(int sizePx) {
                this.textSize = sizePx;
                return this;
            }

            public Builder description(CharSequence description) {
                this.description = description;
                return this;
            }

            public Builder drawable(Drawable drawable) {
                this.drawable = drawable;
                return this;
            }

            public Builder type(int type) {
                this.type = type;
                return this;
            }

            public SideStyle build() {
                return new SideStyle(this);
            }
        }
    }

    /** The style of a delete key (the right key while digits are typed). */
    public SideStyle mDeleteStyle;
    private OnClickItemListener listener;
    private final TextView leftKey;
    private final TextView rightKey;

    public COUINumericKeyboard(Context context) {
        this(context, null);
    }

    public COUINumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (int n = 1; n <= 9; n++) {
            addKey(String.valueOf(n), n);
        }
        leftKey = addKey("", -1);
        addKey("0", 0);
        rightKey = addKey("", -2);
        mDeleteStyle = new SideStyle.Builder().text("\u232B").description("delete").type(1).build();
    }

    private TextView addKey(String label, final int code) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        key.setOnClickListener(v -> {
            if (listener == null || !isEnabled()) {
                return;
            }
            if (code >= 0) {
                listener.onClickNumber(code);
            } else if (code == -1) {
                listener.onClickLeft();
            } else {
                listener.onClickRight();
            }
        });
        LayoutParams lp = new LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        addView(key, lp);
        return key;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    public void setLeftStyle(SideStyle style) {
        applyStyle(leftKey, style);
    }

    public void setRightStyle(SideStyle style) {
        applyStyle(rightKey, style);
    }

    private static void applyStyle(TextView key, SideStyle style) {
        if (style == null) {
            key.setText("");
            key.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            key.setContentDescription(null);
            key.setClickable(false);
            return;
        }
        key.setText(style.drawable == null ? style.text : "");
        if (style.textColor != 0) {
            key.setTextColor(style.textColor);
        }
        if (style.textSize > 0) {
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
        }
        key.setCompoundDrawablesWithIntrinsicBounds(null, style.drawable, null, null);
        key.setContentDescription(style.description);
        key.setClickable(true);
    }

    /** The keyboard's entrance: fades and slides it in. */
    public Animator getEnterAnim() {
        setAlpha(0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animator.setDuration(300);
        return animator;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
