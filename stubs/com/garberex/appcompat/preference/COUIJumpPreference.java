// Stand-in for the vendor UI kit's jump preference (com.garberex.appcompat.preference.COUIJumpPreference):
// a preference that leads to another page, with an assignment text at its end.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

public class COUIJumpPreference extends COUIPreference {
    private CharSequence assignment;

    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    /** The text shown at the end of the item (e.g. the current value of the page it opens). */
    public void setAssignment(CharSequence assignment) {
        if (!android.text.TextUtils.equals(this.assignment, assignment)) {
            this.assignment = assignment;
            notifyChanged();
        }
    }

    private android.graphics.drawable.Drawable jumpMark;

    /** The mark shown after the assignment (none by default); the caller rebinds the item. */
    public android.graphics.drawable.Drawable getJumpMark() {
        return jumpMark;
    }

    public void setJumpMark(android.graphics.drawable.Drawable mark) {
        jumpMark = mark;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup widgetFrame = (ViewGroup) frame;
            TextView assignmentView = widgetFrame.findViewWithTag("assignment");
            if (assignmentView == null) {
                assignmentView = new TextView(getContext());
                assignmentView.setTag("assignment");
                widgetFrame.addView(assignmentView);
            }
            assignmentView.setText(assignment);
            assignmentView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, jumpMark, null);
            widgetFrame.setVisibility(assignment == null ? View.GONE : View.VISIBLE);
        }
    }
}
