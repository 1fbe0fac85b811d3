/*
 * Stores a builder and a container view as an implementation of COUIMaxHeightNestedScrollView.b_2.
 * It defines no methods, so it only holds those two references.
 */
package dialog;

import android.view.ViewGroup;

import com.garberex.appcompat.dialog.widget.COUIMaxHeightNestedScrollView;

public final class ScrollCallback implements COUIMaxHeightNestedScrollView.b_2 {
    public final CoUIAlertDialogBuilder host;
    public final ViewGroup container;

    public ScrollCallback(CoUIAlertDialogBuilder host, ViewGroup container) {
        this.host = host;
        this.container = container;
    }
}
