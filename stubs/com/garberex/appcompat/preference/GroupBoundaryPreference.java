// Stand-in for the vendor UI kit's group boundary marker
// (com.garberex.appcompat.preference.GroupBoundaryPreference): a preference that may end a card group.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class GroupBoundaryPreference extends Preference {
    /** true: this item closes the group, so the next one starts a new card. */
    public boolean isBoundary;

    public GroupBoundaryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
