/*
 * Declares the screen operations that the car control detail presenter calls on its view. These
 * cover opening other activities by car id, showing and hiding a loading dialog, migrating a car
 * key, switching cars, and refreshing the title and menu.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

interface CarControlDetailView {

    fun initPreferenceFragments()

    fun goCarSkillEditActivity(carId: String)

    fun goCarControlDetailActivity()

    fun migrateCarKey(carId: Int, value: FlagValue<FusionFlag>?, callback: (CarFusionData?) -> Unit)

    fun showLoadingDialog(canCancel: Boolean)

    fun hideLoadingDialog(result: Boolean, finally: (() -> Unit)?)

    /**
     * Called from CarChangeClickListener with the picked fusion data and the car info currently
     * held by the view model; either one may be null.
     */
    fun handleChangeCar(carFusionData: CarFusionData?, carInfo: CarInfo?)

    fun toWalletWelvoFenDetailActivity(carId: String?)

    fun toWalletNfcKeyDetailActivity(carId: String?)

    fun goToWalletPrivateNfcDetailActivity(carId: String?)

    fun goCalnoMexDetailActivity(carInfo: CarInfo?)

    fun toMoreFunctions()

    fun updateTitleAndOptionMenu()


}
