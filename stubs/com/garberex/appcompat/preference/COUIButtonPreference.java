// Stand-in for the vendor UI kit's button preference (com.garberex.appcompat.preference.COUIButtonPreference):
// a preference with a button at its end; a press calls the button listener.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.preference.PreferenceViewHolder;

public class COUIButtonPreference extends COUIPreference {
    /** Called when the end button is pressed. */
    public interface OnButtonClickListener {
        void onButtonClick();
    }

    private CharSequence buttonText;
    private OnButtonClickListener buttonClickListener;

    public COUIButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getButtonText() {
        return buttonText;
    }

    public void setButtonText(CharSequence text) {
        if (!android.text.TextUtils.equals(buttonText, text)) {
            buttonText = text;
            notifyChanged();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup widgetFrame = (ViewGroup) frame;
            Button button = widgetFrame.findViewWithTag("button");
            if (button == null) {
                button = new Button(getContext());
                button.setTag("button");
                widgetFrame.addView(button);
            }
            button.setText(buttonText);
            button.setEnabled(isEnabled());
            button.setOnClickListener(v -> {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick();
                }
            });
            widgetFrame.setVisibility(View.VISIBLE);
        }
    }
}
