/*
 * Links the builder's configuration callbacks and blur to the dialog view's attachment. Attaching
 * registers the callbacks and applies the blur. Detaching unregisters them, releases the blur
 * helper and removes this listener, so only one attach/detach cycle is handled.
 */
package dialog;

import android.util.Log;
import android.view.View;

/**
 * Registers the configuration callbacks and applies the blur while the dialog view is attached.
 */
public final class DialogAttachListener implements View.OnAttachStateChangeListener {
    public final CoUIAlertDialogBuilder host;

    public DialogAttachListener(CoUIAlertDialogBuilder host) {
        this.host = host;
    }

    @Override
    public void onViewAttachedToWindow(View view) {

        host.getContext().registerComponentCallbacks(host.configCallbacks);

        try {
            // A failure while blurring is logged and swallowed, so attaching still completes.
            CoUIAlertDialogBuilder.operateBlur(host, view);
        } catch (Exception e) {
            Log.e("COUIAlertDialogBuilder", "operateBlur error message:" + e.getMessage());
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        CoUIAlertDialogBuilder.ConfigCallbacks configCallbacks = host.configCallbacks;
        // On detach a null configCallbacks is tolerated.
        if (configCallbacks != null) {
            host.getContext().unregisterComponentCallbacks(configCallbacks);
        }
        host.blurHelper.release();
        view.removeOnAttachStateChangeListener(this);
    }
}
