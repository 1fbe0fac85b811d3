/*
 * Finishes the pair activity when Back is released over its dialog and consumes that event. Every
 * other key returns false, so the dialog handles it itself.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.view.KeyEvent

class BluetoothPairKeyListener(private val activity: BluetoothPairActivity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            activity.finish()
            return true
        }
        return false
    }
}
