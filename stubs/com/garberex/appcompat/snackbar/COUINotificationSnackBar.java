// Stand-in for the vendor UI kit's notification snack bar
// (com.garberex.appcompat.snackbar.COUINotificationSnackBar): a snack bar with an icon and a title over
// its message.
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class COUINotificationSnackBar extends COUISnackBar {
    private final ImageView iconView;

    public COUINotificationSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        addView(iconView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconDrawable(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /** Dismisses without animation. */
    public void dismiss() {
        dismiss(false);
    }
}
