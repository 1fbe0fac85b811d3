// Stand-in for the vendor UI kit's bottom sheet dialog (com.garberex.appcompat.panel.COUIBottomSheetDialog):
// a Material BottomSheetDialog that can open at full height and tint its panel background.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private boolean showInMaxHeight;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /** true: the sheet opens expanded and skips the collapsed state. */
    public void setIsShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
        BottomSheetBehavior<?> behavior = getBehavior();
        behavior.setSkipCollapsed(maxHeight);
        if (maxHeight) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public boolean isShowInMaxHeight() {
        return showInMaxHeight;
    }

    public void setPanelBackgroundTintColor(int color) {
        View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            ViewCompat.setBackgroundTintList(sheet, ColorStateList.valueOf(color));
        }
    }

    /** Dismisses the sheet; the kit slides it out when withAnim is set, this stand-in closes it at once. */
    public void dismiss(boolean withAnim) {
        dismiss();
    }
}
