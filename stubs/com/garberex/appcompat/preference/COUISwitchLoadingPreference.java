// Stand-in for the vendor UI kit's switch preference with loading
// (com.garberex.appcompat.preference.COUISwitchLoadingPreference): a SwitchPreferenceCompat whose
// switch is a COUISwitch, which can show loading while a change is being applied.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.garberex.appcompat.couiswitch.COUISwitch;
import com.heytap.opluscarlink.R;

public class COUISwitchLoadingPreference extends SwitchPreferenceCompat {
    private COUISwitch switchView;

    public COUISwitchLoadingPreference(Context context) {
        this(context, null);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.coui_preference_widget_switch);
    }

    private COUISwitch.OnLoadingStateChangedListener loadingStateListener;

    /** Kept here and handed to the switch whenever the row is bound. */
    public COUISwitch.OnLoadingStateChangedListener getLoadingStateListener() {
        return loadingStateListener;
    }

    public void setLoadingStateListener(COUISwitch.OnLoadingStateChangedListener listener) {
        loadingStateListener = listener;
        if (switchView != null) {
            switchView.setOnLoadingStateChangedListener(listener);
        }
    }

    /** The bound switch, or null before the item is bound. */
    public COUISwitch getSwitchView() {
        return switchView;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.findViewById(androidx.preference.R.id.switchWidget);
        switchView = view instanceof COUISwitch ? (COUISwitch) view : null;
        if (switchView != null && loadingStateListener != null) {
            switchView.setOnLoadingStateChangedListener(loadingStateListener);
        }
    }
}
