/*
 * One click listener serves several screens, and the integer v picks the action. For each case,
 * item is cast to the type that case expects, so a v paired with an item of another type throws
 * ClassCastException on click. Every value other than 0 to 3 falls through to the detail presenter
 * branch.
 */
package carcontrol.clicks

import android.content.Intent
import android.net.Uri
import android.view.View
import com.garberex.appcompat.snackbar.COUINotificationSnackBar
import com.heytap.opluscarlink.carcontrol.view.AuthActivity
import com.heytap.opluscarlink.carcontrol.view.RKEDemoActivity
import com.heytap.opluscarlink.carcontrol.view.base.BaseToolbarFragment
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.DetailCarControlPresenter
import com.oplus.carlink.controlsdk.inner.ControlSdkLog
import org.json.JSONObject

class CarControlClickHandler(val v: Int, val item: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (v) {
            0 -> {
                val bar = (item as COUINotificationSnackBar)
                // The action listener gets the bar's action view, not the clicked view, and it
                // runs before the bar is dismissed.
                if (bar.actionListener != null) {
                    bar.actionListener!!.onClick(bar.actionView)
                }
                bar.dismiss()
            }

            1 -> {
                val activity = (item as AuthActivity)
                // Both flags are set before changePanelMode runs, marking the change as manual
                // rather than automatic.
                activity.isManualSwitch = true
                activity.isAutoSwitch = false
                activity.changePanelMode()
            }

            2 -> {
                val activity = item as RKEDemoActivity

                val digitalKeyId = activity.digitalKeyIdView?.text

                val extras = JSONObject().apply {
                    put("targetOp", "rkeUserStatement")
                    put("isInitCarControl", true)
                    // A missing key view gives null text, and an empty field gives empty text; in
                    // both cases "FF00" is sent as the key id.
                    put("digitalKeyId", if (digitalKeyId.isNullOrEmpty()) "FF00" else digitalKeyId.toString())
                    put("nextOp", "bindRKECar")
                }
                // The JSON object's string form becomes the param query value, and the resulting
                // URI is opened with an ACTION_VIEW intent.
                val uri = "card://card.vendor.example/statement?operation=agree&param=$extras"
                ControlSdkLog.log("RKEDemoActivity", "uri:${uri}")
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(uri)
                    )
                )

            }

            // If the fragment is not attached, activity is null and the click does nothing.
            3 -> {
                (item as BaseToolbarFragment).activity?.finish()
            }

            else -> {
                val presenter = item as DetailCarControlPresenter
                presenter.carControlView.goCalnoMexDetailActivity(presenter.carDetailViewModel.carInfo)
            }
        }

    }
}
