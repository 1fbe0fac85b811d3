// Stand-in for the vendor UI kit's snack bar (com.garberex.appcompat.snackbar.COUISnackBar): a bar with
// a message and an optional action, added at the bottom of the nearest frame/coordinator parent, shown
// for a duration (0: until dismissed), telling a status listener when it shows and goes.
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class COUISnackBar extends LinearLayout {
    /** Told when the bar is shown and when it is dismissed. */
    public interface OnStatusChangeListener {
        void onShown(COUISnackBar snackBar);

        void onDismissed(COUISnackBar snackBar);
    }

    private final TextView messageView;
    private final Button actionView;
    private ViewGroup parentView;
    private int duration;
    private OnStatusChangeListener statusChangeListener;
    private View.OnClickListener actionListener;
    private final Runnable dismissRunnable = () -> dismiss(true);

    public COUISnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        actionView = new Button(context);
        actionView.setVisibility(GONE);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** A bar under view's nearest frame-like parent; duration in ms, 0 keeps it until dismissed. */
    public static COUISnackBar make(View view, String message, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        COUISnackBar bar = new COUISnackBar(parent.getContext(), null);
        bar.parentView = parent;
        bar.setMessage(message);
        bar.duration = duration;
        return bar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            Object parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    public void setOnAction(CharSequence text, View.OnClickListener listener) {
        actionListener = listener;
        actionView.setText(text);
        actionView.setVisibility(text == null ? GONE : VISIBLE);
        actionView.setOnClickListener(listener);
    }

    public View.OnClickListener getActionListener() {
        return actionListener;
    }

    public View getActionView() {
        return actionView;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void show() {
        if (getParent() == null && parentView != null) {
            if (parentView instanceof CoordinatorLayout) {
                CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                parentView.addView(this, lp);
            } else {
                parentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            if (statusChangeListener != null) {
                statusChangeListener.onShown(this);
            }
        }
        removeCallbacks(dismissRunnable);
        if (duration > 0) {
            postDelayed(dismissRunnable, duration);
        }
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    /** Removes the bar; withAnimation fades it out first. */
    public void dismiss(boolean withAnimation) {
        removeCallbacks(dismissRunnable);
        if (getParent() == null) {
            return;
        }
        if (withAnimation) {
            animate().alpha(0f).setDuration(200).withEndAction(this::removeNow).start();
        } else {
            removeNow();
        }
    }

    private void removeNow() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            if (statusChangeListener != null) {
                statusChangeListener.onDismissed(this);
            }
        }
    }
}
