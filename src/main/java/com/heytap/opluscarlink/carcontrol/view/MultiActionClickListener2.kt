/*
 * Runs one of four dialog-button actions chosen by actionType against an untyped target. 0
 * finishes a BluetoothPairActivity, and 1 ends a CommonDialogActivity with result 4. 2 opens the
 * market page for an OpenCarAppDialogBuilder's companyInfo and closes its dialog. Any other value
 * invokes the target as a no-argument function. A target of the wrong type throws at the cast.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.content.DialogInterface
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType

class MultiActionClickListener2(private val actionType: Int, private val target: Any) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (actionType) {
            0 -> {
                (target as BluetoothPairActivity).finish()
            }

            1 -> {
                (target as CommonDialogActivity).run {
                    setResult(4)
                    finish()
                }
            }

            2 -> {
                (target as OpenCarAppDialogBuilder).run {
                    ComponentUtils.openMarketDetail(
                        context,
                        companyInfo.thirdpartyPkg,
                        MarketDisplayType.HALF_SCREEN
                    )
                    // overridePendingTransition exists only on Activity, so a non-Activity context
                    // opens the market page without the custom animation.
                    if (context is Activity) {
                        (context as Activity).overridePendingTransition(
                            R.anim.push_up_enter,
                            R.anim.zoom_fade_exit
                        )
                    }
                    this.dialog?.dismiss()
                    // Clearing the field means the builder no longer holds the dismissed dialog.
                    this.dialog = null
                }
            }

            else -> {
                (target as () -> Unit).invoke()
            }
        }
    }
}
