// Stand-in for the vendor UI kit's alert dialog builder (the kit's COUIAlertDialogBuilder, which the app
// holds as dialog.CoUIAlertDialogBuilder): an AppCompat AlertDialog.Builder that builds a real
// AlertDialog with the given title, message, buttons, items and views, plus the kit's extras: a custom
// header (icon, title, message, app name and "needs update" tip), a blurred background where the device
// can afford it, and re-layout on configuration changes while the dialog is attached.
package dialog;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.uiutil.AnimLevel;

public class CoUIAlertDialogBuilder extends AlertDialog.Builder {
    private static final int BLUR_RADIUS = 64;

    /** Re-applies the window layout when the configuration changes while the dialog is attached. */
    public final class ConfigCallbacks implements ComponentCallbacks {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().getDecorView().requestLayout();
            }
        }

        @Override
        public void onLowMemory() {
        }
    }

    /** Holds the window whose background is blurred, so the blur can be removed. */
    public static final class BlurHelper {
        private Window window;

        void apply(Window window) {
            this.window = window;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                window.getAttributes().setBlurBehindRadius(BLUR_RADIUS);
                window.setAttributes(window.getAttributes());
            }
        }

        public void release() {
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            }
            window = null;
        }
    }

    public final ConfigCallbacks configCallbacks = new ConfigCallbacks();
    public final BlurHelper blurHelper = new BlurHelper();
    private boolean blurBackground;
    private AnimLevel animLevel;
    private AlertDialog dialog;
    private CharSequence customTitle;
    private CharSequence customMessage;
    private Drawable customIcon;
    private CharSequence appName;
    private Drawable appIcon;
    private CharSequence needUpdateTip;
    /** Image for the header icon, loaded after the dialog is shown (see updateImage). */
    public Drawable imageDrawable;
    private ImageView headerIconView;
    private boolean hasMessage;

    public CoUIAlertDialogBuilder(Context context) {
        super(context);
    }

    /** A kit dialog style may name its content layout (android:layout; the rotating style: spinner and tips). */
    public CoUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        TypedArray styled = getContext().obtainStyledAttributes(themeResId, new int[] {android.R.attr.layout});
        int layout = styled.getResourceId(0, 0);
        styled.recycle();
        if (layout != 0) {
            setView(layout);
        }
    }

    /** Blurs what is behind the dialog when enabled, unless the device is at the lowest animation level. */
    public CoUIAlertDialogBuilder setBlurBackground(boolean enabled, AnimLevel level) {
        blurBackground = enabled;
        animLevel = level;
        return this;
    }

    public boolean isBlurBackground() {
        return blurBackground && animLevel != AnimLevel.ULTRA_LOW_END;
    }

    public CharSequence getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(CharSequence customTitle) {
        this.customTitle = customTitle;
    }

    public CharSequence getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(CharSequence customMessage) {
        this.customMessage = customMessage;
    }

    public Drawable getCustomIcon() {
        return customIcon;
    }

    public void setCustomIcon(Drawable customIcon) {
        this.customIcon = customIcon;
    }

    public CharSequence getAppName() {
        return appName;
    }

    public void setAppName(CharSequence appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public CharSequence getNeedUpdateTip() {
        return needUpdateTip;
    }

    public void setNeedUpdateTip(CharSequence needUpdateTip) {
        this.needUpdateTip = needUpdateTip;
    }

    @Override
    public CoUIAlertDialogBuilder setMessage(CharSequence message) {
        hasMessage = message != null;
        super.setMessage(message);
        return this;
    }

    @Override
    public CoUIAlertDialogBuilder setMessage(int messageId) {
        hasMessage = true;
        super.setMessage(messageId);
        return this;
    }

    /** The message of the custom header (under the app name). */
    public void setDialogMessage(CharSequence message) {
        this.customMessage = message;
    }

    private boolean hasCustomHeader() {
        return customTitle != null || customMessage != null || customIcon != null || appName != null
                || appIcon != null || needUpdateTip != null;
    }

    private View buildCustomHeader() {
        Context context = getContext();
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, 0);
        headerIconView = new ImageView(context);
        Drawable icon = customIcon != null ? customIcon : appIcon;
        headerIconView.setImageDrawable(icon);
        headerIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        header.addView(headerIconView);
        addText(header, customTitle != null ? customTitle : appName);
        addText(header, customMessage);
        addText(header, needUpdateTip);
        return header;
    }

    private static void addText(LinearLayout parent, CharSequence text) {
        if (text != null) {
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setText(text);
            parent.addView(view);
        }
    }

    @Override
    public AlertDialog create() {
        if (hasCustomHeader()) {
            setCustomTitle(buildCustomHeader());
        }
        dialog = super.create();
        // The kit shows the list under the message; AppCompat drops the list when there is a message,
        // so the list goes in as the dialog's view (its item clicks still call the listener and dismiss).
        if (hasMessage && dialog.getListView() != null) {
            dialog.setView(dialog.getListView());
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().addOnAttachStateChangeListener(new DialogAttachListener(this));
        }
        return dialog;
    }

    /** The dialog last built by create()/show(), or null. */
    public AlertDialog getDialog() {
        return dialog;
    }

    /** Shows imageDrawable in the header icon of the built dialog. */
    public void updateImage() {
        if (headerIconView != null) {
            headerIconView.setImageDrawable(imageDrawable);
            headerIconView.setVisibility(imageDrawable == null ? View.GONE : View.VISIBLE);
        }
    }

    /** After show(): the message view of a shown dialog follows the dialog's width. */
    public void updateViewAfterShow() {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        TextView message = dialog.getWindow().findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /** Applies the background blur to the window of view when the builder asks for it. */
    public static void operateBlur(CoUIAlertDialogBuilder host, View view) {
        if (!host.isBlurBackground() || host.dialog == null || host.dialog.getWindow() == null) {
            return;
        }
        host.blurHelper.apply(host.dialog.getWindow());
    }
}
