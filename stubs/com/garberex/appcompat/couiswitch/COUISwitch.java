// Stand-in for the vendor UI kit's switch (com.garberex.appcompat.couiswitch.COUISwitch): a SwitchCompat
// that toggles on tap; with a loading listener set, a tap starts loading instead (the listener applies
// the change) and stopLoading() ends it.
package com.garberex.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class COUISwitch extends SwitchCompat {
    /** Told when loading starts (after a tap) and when it stops. */
    public interface OnLoadingStateChangedListener {
        void onStartLoading();

        void onStopLoading();
    }

    private OnLoadingStateChangedListener loadingListener;
    private boolean loading;

    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        loadingListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        if (!loading) {
            loading = true;
            setEnabled(false);
            if (loadingListener != null) {
                loadingListener.onStartLoading();
            }
        }
    }

    public void stopLoading() {
        if (loading) {
            loading = false;
            setEnabled(true);
            if (loadingListener != null) {
                loadingListener.onStopLoading();
            }
        }
    }

    @Override
    public boolean performClick() {
        if (loadingListener == null) {
            return super.performClick();
        }
        startLoading();
        return true;
    }
}
