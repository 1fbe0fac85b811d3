/*
 * Holds one bottom-styled CoUIAlertDialogBuilder and forwards each setter to it. A caller sets the
 * title, blur, the two buttons and cancelability first, then calls show last.
 */
package dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R

/**
 * The app's bottom confirm dialog: a title, a confirm and a cancel button.
 */
class CarLinkDialogBuilder(context: Context) {
    private val builder = CoUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)

    fun setTitleRes(titleRes: Int) {
        builder.setTitle(titleRes)
    }

    fun setTitleText(title: CharSequence) {
        builder.setTitle(title)
    }

    fun setAnimLevel(blur: Boolean, level: AnimLevel) {
        builder.setBlurBackground(blur, level)
    }

    fun setConfirmButton(textRes: Int, listener: DialogInterface.OnClickListener) {
        builder.setPositiveButton(textRes, listener)
    }

    fun setCancelButton(textRes: Int, listener: DialogInterface.OnClickListener) {
        builder.setNegativeButton(textRes, listener)
    }

    fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    /**
     * Builds and shows the dialog from what the setters stored, and returns it so the caller can
     * keep it to dismiss it.
     */
    fun show(): AlertDialog = builder.show()
}
