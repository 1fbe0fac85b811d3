/*
 * Turns a pick in a car list dialog into a car change on the presenter's view.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.DialogInterface
import com.oplus.carlink.domain.entity.fusion.CarFusionData

class CarChangeClickListener(
    private val presenter: DetailCarControlPresenter,
    private val carFusionDataList: List<CarFusionData>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is used as an index, so the list must be in the same order as the dialog's items;
        // an index outside the list throws.
        val data = carFusionDataList[which]
        val info = presenter.carDetailViewModel.getCarInfo()
        presenter.carControlView.handleChangeCar(data, info)
    }
}
