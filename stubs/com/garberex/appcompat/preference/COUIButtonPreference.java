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
    private int buttonTextColor;
    private int titleTextColor;
    private int buttonContainerColor;
    private android.content.res.ColorStateList buttonTextColors;
    private android.content.res.ColorStateList titleTextColors;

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

    /** The button label's colour (0: the theme's). */
    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int color) {
        buttonTextColor = color;
    }

    /** The title's colour (0: the theme's). */
    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    /** The button's background colour (0: the theme's). */
    public int getButtonContainerColor() {
        return buttonContainerColor;
    }

    public void setButtonContainerColor(int color) {
        buttonContainerColor = color;
    }

    /** The button label's colours by state; wins over buttonTextColor. */
    public android.content.res.ColorStateList getButtonTextColors() {
        return buttonTextColors;
    }

    public void setButtonTextColors(android.content.res.ColorStateList colors) {
        buttonTextColors = colors;
    }

    /** The title's colours by state; wins over titleTextColor. */
    public android.content.res.ColorStateList getTitleTextColors() {
        return titleTextColors;
    }

    public void setTitleTextColors(android.content.res.ColorStateList colors) {
        titleTextColors = colors;
    }

    /** Redraws the row after its colours changed. */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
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
            if (buttonTextColors != null) {
                button.setTextColor(buttonTextColors);
            } else if (buttonTextColor != 0) {
                button.setTextColor(buttonTextColor);
            }
            if (buttonContainerColor != 0) {
                button.setBackgroundTintList(android.content.res.ColorStateList.valueOf(buttonContainerColor));
            }
            View title = holder.findViewById(android.R.id.title);
            if (title instanceof android.widget.TextView) {
                if (titleTextColors != null) {
                    ((android.widget.TextView) title).setTextColor(titleTextColors);
                } else if (titleTextColor != 0) {
                    ((android.widget.TextView) title).setTextColor(titleTextColor);
                }
            }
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
