/*
 * Places a dialog once its panel has been laid out, then makes the decor view visible. If there is
 * no anchor but there is an explicit location, that point goes straight into the window's x and y.
 * Otherwise the panel's measured size plus a resource padding is passed to
 * DialogLayoutUtil.computeDialogLocation. The result is made relative to the window frame, shifted
 * by any offset, and applied as the panel's top and start margins. After its first callback the
 * listener removes itself from anchorView.
 */
package dialog;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.view.i0_2;

import com.heytap.opluscarlink.R;

import util.DialogLayoutUtil;

public final class AnchorLayoutListener implements View.OnLayoutChangeListener {
    public final DialogPosition params;
    public final View anchorView;

    public AnchorLayoutListener(DialogPosition params, View anchorView) {
        this.params = params;
        this.anchorView = anchorView;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Window window = params.window;
        View anchor = params.anchor;
        Point location = params.location;

        // In this branch the window itself moves and the panel margins are left untouched.
        if (anchor == null && location != null) {
            int left2 = location.x;
            int top2 = location.y;

            WindowManager.LayoutParams p = window.getAttributes();
            p.x = left2;
            p.y = top2;
            window.setAttributes(p);
        } else {
            // The padding is 0 when the decor view has no resources. It is added both to the
            // height used for placement and to the top margin.
            Resources res = window.getDecorView().getResources();
            final int padding = res != null ?
                    res.getDimensionPixelOffset(R.dimen.coui_alert_dialog_layout_anchor_view_padding_top) : 0;

            View panel = window.findViewById(R.id.parentPanel);
            int measuredHeight = panel.getMeasuredHeight();
            int width = panel.getMeasuredWidth();

            final Point show_location;
            // Without an explicit location, a computed y above DialogLayoutUtil.getSafeTop() is
            // pushed down by 8dp. For example, at density 2.75 that is 22px.
            if (location == null) {
                show_location = DialogLayoutUtil.computeDialogLocation(anchor.getContext(), width, measuredHeight + padding);
                int safeHeightInDIPx = DialogLayoutUtil.getSafeTop();
                if (show_location.y < safeHeightInDIPx) {
                    show_location.y += Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                            anchor.getContext().getResources().getDisplayMetrics()));
                }
            } else {
                show_location = DialogLayoutUtil.computeDialogLocation(anchor.getContext(), width, measuredHeight + padding);
            }
            // Margins are measured inside the window, so the window frame's top is subtracted from
            // the screen-based y.
            show_location.y -= DialogLayoutUtil.windowFrame.top;

            Point offset = params.offset;
            if (offset != null) {
                show_location.x += offset.x;
                show_location.y += offset.y;
            }

            // Margins are set only when the panel is a LinearLayout, and its layout params are
            // cast to LinearLayout.LayoutParams.
            if (panel instanceof LinearLayout) {
                LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) panel.getLayoutParams();

                panelParams.topMargin = show_location.y;
                panelParams.topMargin += padding;

                // drawingRect stays all zeros unless windowOffset[0] is 0, in which case it takes
                // the anchor's visible display frame. Its left edge then makes the start margin
                // relative to that frame.
                Rect drawingRect = new Rect();
                if (DialogLayoutUtil.windowOffset[0] == 0) {
                    anchor.getWindowVisibleDisplayFrame(drawingRect);
                }
                // In RTL the start margin counts from the right edge. For example, frame width
                // 1080, x 200, panel width 600 and left 0 give 1080 - 200 - 600 + 0 = 280.
                boolean isRtl = i0_2.e_2.d(anchor) == 1;
                if (isRtl) {
                    panelParams.setMarginStart(DialogLayoutUtil.windowFrame.width() - show_location.x - panel.getMeasuredWidth() + drawingRect.left);
                } else {
                    panelParams.setMarginStart(show_location.x - drawingRect.left);
                }
                panel.setLayoutParams(panelParams);
            }
        }

        // The decor view becomes visible only after the position above has been applied.
        anchorView.removeOnLayoutChangeListener(this);
        params.window.getDecorView().setVisibility(View.VISIBLE);
    }
}
