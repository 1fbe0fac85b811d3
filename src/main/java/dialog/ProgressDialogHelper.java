/*
 * Shows a progress dialog with a looping animation and an optional message. show() creates the
 * CoUIAlertDialogBuilder on first use, with COUIAlertDialog_Rotating unless themeRes was set
 * before. It shows a new dialog and only then looks up the animation and tips views. The show
 * listener loops the animation and the dismiss listener cancels it.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.heytap.opluscarlink.R;
import com.garberex.appcompat.uiutil.AnimLevel;
import com.oplus.anim.EffectiveAnimationView;

import text.TextSizeUtil;

/**
 * 进度条对话框帮助类
 */
public final class ProgressDialogHelper {
    public EffectiveAnimationView progressView;
    public final Context context;
    public TextView tipsView;
    public final String message;
    public CoUIAlertDialogBuilder dialog;
    public int themeRes = 0;

    public ProgressDialogHelper(Context context, String message) {
        this.context = context;
        this.message = message;

        context.getResources().getDimensionPixelSize(R.dimen.coui_spinner_loading_height);
    }

    public AlertDialog show() {
        if (dialog == null) {
            // A themeRes of 0 means unset. It is read only when the builder is first created, so
            // changing it after the first show() has no effect.
            if (themeRes == 0) {
                themeRes = R.style.COUIAlertDialog_Rotating;
            }
            dialog = new CoUIAlertDialogBuilder(context, themeRes);
            dialog.setBlurBackground(false, AnimLevel.ULTRA_LOW_END);
        }

        // Each show() call creates a new AlertDialog from the same builder and attaches fresh
        // listeners to it.
        final AlertDialog alertDialog = dialog.create();

        // progressView is assigned only after alertDialog.show() returns, so both listeners rely
        // on it being set by the time they run.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                progressView.setRepeatCount(-1);
                progressView.playAnimation();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                progressView.cancelAnimation();
            }
        });

        alertDialog.show();
        dialog.updateViewAfterShow();
        // The views are looked up in the shown dialog's decor view.
        View insideView = alertDialog.getWindow().getDecorView();
        progressView = (EffectiveAnimationView) insideView.findViewById(R.id.progress);
        tipsView = (TextView) insideView.findViewById(R.id.progress_tips);
        // Without a message the tips text and its size stay as the layout defines them.
        if (message != null) {
            tipsView.setText(message);
            TextSizeUtil.adjustTextSize(tipsView, 4);
        }
        return alertDialog;
    }
}
