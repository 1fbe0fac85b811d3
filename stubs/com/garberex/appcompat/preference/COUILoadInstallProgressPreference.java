// Stand-in for the vendor UI kit's install-progress preference
// (com.garberex.appcompat.preference.COUILoadInstallProgressPreference): a preference with a button at
// its end that shows a download/install state and progress; a press calls the button listener.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.preference.PreferenceViewHolder;

public class COUILoadInstallProgressPreference extends COUIPreference {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;

    private CharSequence buttonText;
    private int state = STATE_IDLE;
    private int progress;
    private COUIButtonPreference.OnButtonClickListener buttonClickListener;

    public COUILoadInstallProgressPreference(Context context, AttributeSet attrs) {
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

    public int getState() {
        return state;
    }

    /** STATE_IDLE shows the button text, STATE_LOADING the progress in percent. */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyChanged();
        }
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            notifyChanged();
        }
    }

    public void setOnButtonClickListener(COUIButtonPreference.OnButtonClickListener listener) {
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
            button.setText(state == STATE_LOADING ? progress + "%" : buttonText);
            button.setOnClickListener(v -> {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick();
                }
            });
            widgetFrame.setVisibility(View.VISIBLE);
        }
    }
}
