// Stand-in for the vendor UI kit's button (com.garberex.appcompat.button.COUIButton): an AppCompat
// button.
package com.garberex.appcompat.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

public class COUIButton extends AppCompatButton {
    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Tints the button's compound drawables (its icon) with the given colour. */
    public void setDrawableColor(int color) {
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color));
    }

    /** The colour the button is filled with while disabled. */
    public void setDisabledColor(int color) {
        disabledColor = color;
        applyFill();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyFill();
    }

    private Integer disabledColor;
    private android.content.res.ColorStateList enabledTint;

    private void applyFill() {
        if (disabledColor == null) {
            return;
        }
        if (isEnabled()) {
            setBackgroundTintList(enabledTint);
        } else {
            if (enabledTint == null) {
                enabledTint = getBackgroundTintList();
            }
            setBackgroundTintList(ColorStateList.valueOf(disabledColor));
        }
    }
}
