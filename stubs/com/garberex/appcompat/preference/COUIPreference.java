// Stand-in for the vendor UI kit's preference (com.garberex.appcompat.preference.COUIPreference): an
// AndroidX Preference that can show a red dot after its title (red dot mode 1).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {
    private int redDotMode;

    /**
     * A flag of the kit's preference that the app sets (under the kit's shrunk name) right after it
     * gives the item its icon or button; the stand-in keeps it and draws nothing differently.
     */
    public boolean v0;

    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getRedDotMode() {
        return redDotMode;
    }

    /** 0 hides the red dot, 1 shows it; the item is rebound when the mode changes. */
    public void setRedDotMode(int mode) {
        if (redDotMode != mode) {
            redDotMode = mode;
            notifyChanged();
        }
    }

    /** Public here as in the kit: callers rebind the item after writing its fields. */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        if (title instanceof TextView) {
            ShapeDrawable dot = null;
            if (redDotMode == 1) {
                int size = Math.round(6 * title.getResources().getDisplayMetrics().density);
                dot = new ShapeDrawable(new OvalShape());
                dot.getPaint().setColor(Color.RED);
                dot.setIntrinsicWidth(size);
                dot.setIntrinsicHeight(size);
            }
            ((TextView) title).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dot, null);
        }
    }
}
