// Stand-in for the vendor UI kit's card jump preference (com.garberex.appcompat.card.COUIPressFeedbackJumpPreference):
// a jump preference that keeps its bound item view (for press feedback).
package com.garberex.appcompat.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIJumpPreference;

public class COUIPressFeedbackJumpPreference extends COUIJumpPreference {
    private View itemView;

    public COUIPressFeedbackJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bound item view, or null before binding. */
    public View getItemView() {
        return itemView;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
    }
}
