/*
 * Builds a view's outline by passing it to the static COUIAlertDialogMaxLinearLayout.getOutline
 * for the layout given at construction; the view argument is not used.
 */
package app.ui.dialog;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.garberex.appcompat.dialog.widget.COUIAlertDialogMaxLinearLayout;

public final class DialogOutlineProvider extends ViewOutlineProvider {
    public final COUIAlertDialogMaxLinearLayout layout;

    public DialogOutlineProvider(COUIAlertDialogMaxLinearLayout layout) {
        this.layout = layout;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        COUIAlertDialogMaxLinearLayout.getOutline(this.layout, outline);
    }
}
