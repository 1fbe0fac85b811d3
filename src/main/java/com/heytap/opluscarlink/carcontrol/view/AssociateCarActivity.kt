/*
 * Shows a bottom dialog that lets the user pick one of the stored cars to associate with the car
 * id passed in the intent, then runs the association. onCreate first connects four LiveData
 * streams of the shared BindCarModel to activity actions (response dialogs, exit animation,
 * starting an intent, finishing). It then reads the stored car list as JSON and the intent extras,
 * binds the control service and builds the dialog. The click and dismiss listeners get this
 * activity and one shared flag. handlerAssociateCar calls associateCar in a coroutine, then
 * updates the model and opens the next page on success, or shows a toast and finishes on failure.
 */
package com.heytap.opluscarlink.carcontrol.view

import adapter.ChoiceAdapter
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.CarStatusUtils
import com.garberex.appcompat.uiutil.AnimLevel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.utils.CarActivityUtils
import dialog.CoUIAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import systembar.style.SystemBarResetTask

class AssociateCarActivity : BaseTransparentActivity() {

    /**
     * The dialog currently shown; it is dismissed and cleared before a new one is built and again
     * in onDestroy, so no dialog outlives the activity.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set from intent extras in onCreate; each falls back to an empty string when its extra is
     * absent.
     */
    internal var associateCardId: String = ""
    internal var deviceTitle: String = ""
    /**
     * Nullable in type, but onCreate always stores a non-null value here, an empty string when the
     * extra is missing.
     */
    internal var nextOption: String? = null
    /**
     * Lazy, so the provider and its factory are made on first use and not during construction.
     */
    private val viewModelProvider by lazy {
        ViewModelProvider(this, CarControlModelFactory.getInstance(application))
    }
    /**
     * Kept as a Lazy so every getBindCarModel call returns the same BindCarModel instance from the
     * provider.
     */
    private val bindCarModelHolder = lazy {
        viewModelProvider[BindCarModel::class.java]
    }

    override fun createSystemBarStyle() = SystemBarResetTask(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getBindCarModel().dialogLiveData.observe(this) {
            // The first callback finishes the activity; the second calls setFromOrigin with 2 on
            // this activity.
            getBindCarModel().dealRespDialog(this, it, {
                finish()
            }, {
                CarActivityUtils.setFromOrigin(2, this)
            })
        }

        getBindCarModel().overridePendingTransitionLiveData.observe(this) {
            // Only a true value animates and finishes; false or null does nothing.
            if (it == true) {
                overridePendingTransition(R.anim.push_up_enter, R.anim.zoom_fade_exit)
                finish()
            }
        }

        getBindCarModel().startIntentLiveData.observe(this) {
            startActivityForResult(it, 100)
        }

        getBindCarModel().finishPageLiveData.observe(this) {
            if (it == true) {
                finish()
            }
        }

        // Defaults to "[]", so with nothing stored the list is empty and the dialog shows only the
        // trailing "other car" row.
        val allCarInfoStr = SpUtils.getString(
            this, "sp_common_name", "key_associate_carinfos", "[]"
        )
        val allCarInfoList = Gson().fromJson(
            allCarInfoStr,
            object : TypeToken<List<CarInfo>>() {}
        )
        associateCardId = (intent?.getStringExtra("key_associate_car_id") ?: "")
        deviceTitle = (intent?.getStringExtra("device_title") ?: "")
        nextOption = (intent?.getStringExtra("next_option") ?: "")

        dialog?.dismiss()
        dialog = null
        ControlServiceManager.bind(ControlServiceManager.instance)
        showAssociateMultipleCarDialog(allCarInfoList)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        dialog = null
    }

    private fun showAssociateMultipleCarDialog(allCarInfo: List<CarInfo>) {
        // Row i for i below the car count maps to allCarInfo[i]; one extra row is appended at the
        // end, so 2 cars give 3 rows and index 2 has no CarInfo.
        val arrayList = allCarInfo.map { it.name }.toMutableList()
        arrayList.add(getString(R.string.associated_other_car_key))
        val charSequenceArray: Array<CharSequence> = arrayList.toTypedArray()

        LogUtils2.log(
            "AssociateCarActivity",
            "showAssociateMultipleCarDialog:$associateCardId,$deviceTitle,$nextOption,carInfos:$allCarInfo"
        )

        // Both arrays are sized to the car count, one less than the row count, so the appended
        // last row has no entry; every entry starts false.
        val checkedItems = BooleanArray(allCarInfo.size) { false }
        val enabledItems = BooleanArray(allCarInfo.size) { false }
        val adapter = ChoiceAdapter(
            this,
            R.layout.coui_select_dialog_singlechoice,
            charSequenceArray,
            null,
            checkedItems,
            enabledItems,
            false
        )

        // 选择与关闭监听共用的标记
        val enableFlag = Ref.BooleanRef()

        val clickListener = ChoiceClickListener(enableFlag, allCarInfo, this, 0)

        // The car count picks the plural form and is also formatted into the text.
        val messageText = resources.getQuantityString(
            R.plurals.associated_cars_message_v2,
            allCarInfo.size,
            allCarInfo.size
        )

        val builder = CoUIAlertDialogBuilder(
            this, R.style.COUIAlertDialog_BottomAssignment
        )
        builder.setTitle(R.string.associated_cars_title_v2)
        builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
        builder.setMessage(messageText)
        builder.setAdapter(adapter, clickListener)
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        // The dismiss listener gets the same flag object that the click listener received.
        builder.setOnDismissListener(BindDismissListener(enableFlag, this))

        dialog = builder.show()
    }

    /***
     * 处理单个车辆的关联逻辑
     ***/
    fun handlerAssociateCar(
        companyId: String, carInfo: CarInfo, associateCarId: String,
        title: String, nextOption: String?
    ) {
        // Runs in lifecycleScope, so the call is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val result =
                CarControlManager.getInstance().associateCar(companyId, carInfo.carId, associateCarId)
            // On failure the user sees a toast and the activity closes; on success the model is
            // updated before the next page starts, and the success toast comes last.
            if (!result) {
                CarStatusUtils.showToastResId(R.string.toast_associated_car_fail)
                finish()
                return@launch
            }
            getBindCarModel().updateAssociateCar(carInfo, associateCarId)
            getBindCarModel().startNextPage(
                this@AssociateCarActivity, carInfo.carId, title, nextOption
            )
            CarStatusUtils.showToastResId(R.string.toast_associated_car_success)
        }
    }

    fun getBindCarModel(): BindCarModel {
        return bindCarModelHolder.value
    }
}
