// Stand-in for the vendor UI kit's menu preference (com.garberex.appcompat.preference.COUIMenuPreference):
// a list preference that shows its chosen value as its summary.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class COUIMenuPreference extends ListPreference {
    public COUIMenuPreference(Context context) {
        this(context, null);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
    }

    private CharSequence contentDescription;

    /** What accessibility reads for the item; applied to its view when bound. */
    public CharSequence getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(CharSequence description) {
        contentDescription = description;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (contentDescription != null) {
            holder.itemView.setContentDescription(contentDescription);
        }
    }
}
