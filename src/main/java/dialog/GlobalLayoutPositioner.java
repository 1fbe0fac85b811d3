/*
 * Runs after the dialog window's global layout to prepare parentPanel for anchored placement. It
 * unregisters itself and has DialogLayoutUtil measure the anchor, using the explicit location or
 * 0,0. For a COUIAlertDialogMaxLinearLayout panel it wraps the panel in a full-size container that
 * does not clip, may move the window to DialogLayoutUtil.windowOffset, and applies a shadow and a
 * background. Finally it adds an AnchorLayoutListener to parentPanel, which sets the final margins
 * on the panel's next layout change.
 */
package dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garberex.appcompat.dialog.widget.COUIAlertDialogMaxLinearLayout;
import com.heytap.opluscarlink.R;

import app.carcontrol.data.ThemeColors;
import util.DialogLayoutUtil;
import util.ShadowUtil;

public final class GlobalLayoutPositioner implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Window window;
    public final PositionParams params;

    public GlobalLayoutPositioner(Window window, DialogPosition params) {
        this.window = window;
        this.params = params;
    }

    @Override
    public void onGlobalLayout() {
        Window window = this.window;
        // The listener is removed first so later global layouts do not wrap the panel again.
        window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        DialogPosition p = ((DialogPosition) this.params);
        View parentPanel = p.window.findViewById(R.id.parentPanel);
        // Without a parentPanel nothing is measured or wrapped, and no AnchorLayoutListener is
        // added.
        if (parentPanel == null) return;

        Window window2 = p.window;
        View anchor = p.anchor;
        Point location = p.location;
        if (location == null) {
            DialogLayoutUtil.measureAnchor(anchor, 0, 0);
        } else {
            DialogLayoutUtil.measureAnchor(anchor, location.x, location.y);
        }

        final View panel = window2.findViewById(R.id.parentPanel);

        if (panel instanceof COUIAlertDialogMaxLinearLayout) {
            // Despite its name, this holds the level-four shadow size in pixels, or 0 without
            // resources. It is later passed to ShadowUtil.applyShadow.
            int durationNormalIn = 0;

            Resources res = window2.getDecorView().getResources();
            if (res != null) {
                durationNormalIn = res.getDimensionPixelOffset(R.dimen.support_shadow_size_level_four);
            }

            Context context = window2.getContext();
            LinearLayout shadowContainer = new LinearLayout(context);
            // The container's width is screenWidthDp converted to pixels, so 400dp at density 2.5
            // gives 1000px. Its height is the window frame's height.
            shadowContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    Math.round(window2.getContext().getResources().getConfiguration().screenWidthDp * window2.getContext().getResources().getDisplayMetrics().density),
                    DialogLayoutUtil.windowFrame.height())
            );

            // The window moves only when shouldOffsetWindow is true and the x offset is positive.
            // TOP|START gravity makes x and y count from the top-left corner.
            if (DialogLayoutUtil.shouldOffsetWindow(window2.getContext())) {
                if (DialogLayoutUtil.windowOffset[0] > 0) {
                    WindowManager.LayoutParams p1 = new WindowManager.LayoutParams();
                    p1.copyFrom(window2.getAttributes());
                    p1.gravity = Gravity.TOP | Gravity.START;
                    p1.x = DialogLayoutUtil.windowOffset[0];
                    p1.y = DialogLayoutUtil.windowOffset[1];
                    window2.setAttributes(p1);
                }
            }

            // Clipping is turned off on both the container and the panel, so anything drawn
            // outside the panel's bounds is not cut off.
            shadowContainer.forceHasOverlappingRendering(false);
            shadowContainer.setClipToOutline(false);
            shadowContainer.setClipChildren(false);

            panel.setClipToOutline(false);
            ((COUIAlertDialogMaxLinearLayout) panel).setClipChildren(false);

            // The panel is reparented: it is removed from its parent, the container takes its
            // place in that parent, and the panel goes inside the container.
            ViewGroup parent = (ViewGroup) panel.getParent();
            parent.removeView(panel);
            parent.addView(shadowContainer);
            shadowContainer.addView(panel);

            int filletRadiusSizeLevel = durationNormalIn;
            Context context2 = window2.getContext();
            int color = ThemeColors.ColorResolver.getColor(context2, R.color.coui_dialog_follow_hand_spot_shadow_color);
            int normalIn = 3;

            ShadowUtil.applyShadow(panel, normalIn, filletRadiusSizeLevel, panel.getResources().getDimensionPixelOffset(R.dimen.support_shadow_size_level_for_lowerP), color);

            Context context3 = window2.getDecorView().getContext();
            // The background is cleared when the decor view has no context.
            panel.setBackground(context3 != null ? context3.getDrawable(R.drawable.coui_alert_dialog_builder_background) : null);

            panel.requestLayout();
        }

        // The listener is registered on the same view it later removes itself from, so it fires
        // once.
        parentPanel.addOnLayoutChangeListener(new AnchorLayoutListener(p, parentPanel));
    }
}
