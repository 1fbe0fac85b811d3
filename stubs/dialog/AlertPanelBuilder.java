// Stand-in for the vendor UI kit's panel (bottom sheet) dialog builder (dialog.AlertPanelBuilder):
// an alert dialog builder whose panel has a title and a custom view; the panel is shown as a plain
// dialog here.
package dialog;

import android.content.Context;

import com.garberex.appcompat.uiutil.AnimLevel;

public class AlertPanelBuilder extends CoUIAlertDialogBuilder {
    public AlertPanelBuilder(Context context) {
        super(context);
    }

    /** Blur behind the panel unless the device's animation level is too low for it. */
    public AlertPanelBuilder setAnimLevel(boolean blur, AnimLevel level) {
        setBlurBackground(blur, level);
        return this;
    }

    /** The title shown at the top of the panel. */
    public AlertPanelBuilder setPanelTitle(CharSequence title) {
        setTitle(title);
        return this;
    }
}
