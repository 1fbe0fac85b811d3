// Stand-in for the vendor UI kit's check box (com.garberex.appcompat.checkbox.COUICheckBox).
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws checkBox with the given button drawable instead of the kit's own. */
    public static void setSystemCheckBoxIcon(COUICheckBox checkBox, Drawable drawable) {
        if (checkBox != null) {
            checkBox.setButtonDrawable(drawable);
        }
    }
}
