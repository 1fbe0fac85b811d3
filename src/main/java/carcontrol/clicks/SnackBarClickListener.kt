/*
 * Handles clicks with behaviour picked by v: for 0 it runs the snackbar's action listener, and for
 * any other value it opens the detail screen for the presenter's car.
 */
package carcontrol.clicks

import android.view.View
import com.garberex.appcompat.snackbar.COUINotificationSnackBar
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.DetailCarControlPresenter

class SnackBarClickListener(val v: Int, val item: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (v) {
            0 -> {
                val bar = (item as COUINotificationSnackBar)
                // Unlike the snackbar case in CarControlClickHandler, the bar is left showing
                // after its action runs.
                if (bar.actionListener != null) {
                    bar.actionListener!!.onClick(bar.actionView)
                }
            }

            else -> {
                val presenter = item as DetailCarControlPresenter
                presenter.carControlView.goCalnoMexDetailActivity(presenter.carDetailViewModel.carInfo)
            }
        }

    }
}
