/*
 * Reacts to a click on a quick control button. Without a car id it logs and stops. The "more" item
 * opens the skill editor. Any other item sends its exported instruction through CarControlManager
 * when the car is reachable; if not, a not-connected toast is shown. A failed or skipped request
 * resets the item's state. Each banner widget holding the clicked item then resubmits a copy of
 * its mode list.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.viewmodel.data.ControlModeItem
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.iotui.model.ModeItem
import com.oplus.carlink.domain.utils.LogUtils2
import app.CarStatusUtils

internal class QuickButtonClickCallback(private val presenter: DetailCarControlPresenter) : (ModeItem, Boolean, Int) -> Unit {
    override fun invoke(modeItem: ModeItem, isLongClick: Boolean, position: Int) {
        val carId = presenter.carDetailViewModel.getCarId2()
        if (carId == null) {
            LogUtils2.logErrorWithTag(
                "DetailCarControlPresenter",
                "Car id is null when click mode action."
            )
            return
        }
        LogUtils2.logDebugLong(
            "DetailCarControlPresenter",
            "onButtonClickByQuick:$modeItem"
        )
        // The match is by name, not identity. Any item named like moreInstructionLazy's value
        // opens the editor and sends no command.
        if (modeItem.name == presenter.moreInstructionLazy.value.name) {
            presenter.carControlView.goCarSkillEditActivity(carId)
            return
        }
        val carInfo = presenter.carDetailViewModel.carInfo
        val carStatus = presenter.carStatus
        val requestResult: Boolean
        if (carInfo != null && carStatus != null) {
            // Control types other than CLOUD and APP send regardless of link state. CLOUD and APP
            // cars need a network link, or Bluetooth plus isConnected. Example: an APP car with
            // Bluetooth up but isConnected false gets the toast.
            if ((carInfo.controlType != ControlType.CLOUD.type && carInfo.controlType != ControlType.APP.type) ||
                carStatus.isNetConnected || (carStatus.isBluetoothConnected && carStatus.isConnected)
            ) {
                // The cast throws if the clicked item is not a ControlModeItem.
                val exportInstruction = (modeItem as ControlModeItem).exportInstruction
                LogUtils2.logDebugLong(
                    "DetailCarControlPresenter",
                    "exportInstruction $exportInstruction, modeItem $modeItem"
                )
                // Status 0 or 2 maps to OPEN and any other value maps to CLOSE, so 1 gives CLOSE.
                val status = if (exportInstruction.status != 0 && exportInstruction.status != 2)
                    "CLOSE" else "OPEN"
                val commandCode = listOf(CommandCode(exportInstruction.instruction, status))
                requestResult =
                    CarControlManager.getInstance()
                        .onControl(ControlCommand(carId, commandCode))
            } else {
                requestResult = false
                CarStatusUtils.showToastWithContext(
                    presenter.context,
                    presenter.context.getString(R.string.car_not_connected)
                )
            }
        } else {
            requestResult = false
            CarStatusUtils.showToastWithContext(
                presenter.context,
                presenter.context.getString(R.string.car_not_connected)
            )
        }

        LogUtils2.logDebugLong(
            "DetailCarControlPresenter",
            "onButtonClick success:$requestResult,modeItem:$modeItem"
        )
        // This runs when nothing was sent or onControl returned false. Loading stops, and the item
        // ends up selected after a short click but not after a long one.
        if (!requestResult) {
            modeItem.setLoading(false)
            modeItem.setSelected(!isLongClick)
        }
        val bannerAdapter = presenter.bannerAdapter ?: return
        for (holder in bannerAdapter.holders) {
            LogUtils2.logDebugLong(
                "CarControlButtonBannerAdapter",
                "updateModelItem:$holder"
            )
            val carGridControlWidget = holder.gridWidget
            // Refresh only when exactly one item in this widget has the clicked id
            val v = carGridControlWidget.modeList.filter { it.id == modeItem.id }
            if (v.size == 1) {
                // The copy is taken before locking, so the adapter receives a list separate from
                // modeList.
                val itemsList = ArrayList(carGridControlWidget.modeList)
                synchronized(carGridControlWidget.lock) {
                    carGridControlWidget.gridAdapter?.submitItems(itemsList)
                }
            }
        }
    }
}
