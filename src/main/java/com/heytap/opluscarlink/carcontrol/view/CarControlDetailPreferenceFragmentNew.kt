/*
 * Builds the car-control detail settings screen from a preference XML and fills two categories
 * with jump cards: one for car services and one for car settings. The cards depend on saved fusion
 * data, data-type flags, the host view and the view model. initPreferenceView always stores its
 * four arguments in fields and then builds the cards at most once per view, guarded by an atomic
 * flag. The flag is cleared when the categories are missing or the view is destroyed, so a later
 * call can rebuild. onCreatePreferences reuses the saved fields to build as soon as the XML is
 * loaded. Card clicks go to OCarManager for parking assist, to DigitalCarKeyClickCallback for the
 * car key, and to CarSetFunctionContainerUtil for car settings.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.fusion.OCarManager
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailView
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.getCarInfo
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.utils.ClickThrottle
import com.oplus.carlink.domain.utils.LogUtils2
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class CarControlDetailPreferenceFragmentNew : COUIPreferenceFragment() {

    private var carFusionData: CarFusionData? = null
    /**
     * Bit flags for the data types this car reports; they decide whether the digital car key card
     * is added.
     */
    private var dataTypeFlags: FlagValue<FusionFlag>? = null
    private var detailHost: CarControlDetailView? = null
    private var carInfo: CarInfo? = null
    private var viewModel: CarControlDetailViewModel? = null
    /**
     * True once a build has passed the guard; compareAndSet lets only one of the
     * onCreatePreferences coroutine and an outside call build the cards.
     */
    private val initialized = AtomicBoolean(false)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        LogUtils2.logDebugLong(
            TAG,
            "onCreatePreferences: savedInstanceState=${savedInstanceState}, rootKey=${rootKey}"
        )
        // Must run before the coroutine below, because initPreferenceView looks up both categories
        // by key from this XML.
        addPreferencesFromResource(R.xml.preference_panel_ordinary_setting_new)
        LogUtils2.logDebugLong(TAG, "onCreatePreferences: preferences added from resource")
        // 尝试初始化Preference界面（如果数据已经设置）
        val lifecycleScope = this@CarControlDetailPreferenceFragmentNew.lifecycleScope
        // Each elvis leaves the coroutine when a field is still null, so a build starts here only
        // if initPreferenceView already saved all four values, for example before the view was
        // recreated.
        lifecycleScope.launch {
            LogUtils2.logDebugLong(TAG, "initPreferenceView: call from onCreatePreferences")
            initPreferenceView(
                carFusionData = carFusionData ?: return@launch,
                dataTypeFlag = dataTypeFlags ?: return@launch,
                host = detailHost ?: return@launch,
                viewModel = viewModel ?: return@launch
            )
        }
    }

    /**
     * Saves the data, reads carInfo from the view model, then builds the cards only if no build
     * has run yet for this view. Both categories are cleared before cards are added, and each
     * card's click handler is wired up at the end.
     */
    suspend fun initPreferenceView(
        carFusionData: CarFusionData,
        dataTypeFlag: FlagValue<FusionFlag>,
        host: CarControlDetailView,
        viewModel: CarControlDetailViewModel
    ) {
        // 保存数据

        this@CarControlDetailPreferenceFragmentNew.carFusionData = carFusionData

        this@CarControlDetailPreferenceFragmentNew.detailHost = host

        this@CarControlDetailPreferenceFragmentNew.dataTypeFlags = dataTypeFlag

        this@CarControlDetailPreferenceFragmentNew.viewModel = viewModel

        // 获取车辆信息
        carInfo = viewModel.getCarInfo()
        // 确保只执行一次，保存数据后，再判断初始化
        if (!initialized.compareAndSet(false, true)) {
            // 已经初始化过了，直接返回
            LogUtils2.logWarning(TAG, "initPreferenceView: already initialized, skipping")
            // The fields and carInfo were already updated above, so a skipped call still changes
            // what handleParkingAssistClick reads at click time. It does not change the cards or
            // the values captured for the digital key click.
            return
        }


        LogUtils2.logDebugLong(TAG, "initPreferenceView called and init")

        // 获取 carServicesCategory
        val carServicesCategory =
            findPreference<COUIPreferenceCategory>("preference_category_car_services")

        // 获取 carSettingsCategory
        val carSettingsCategory =
            findPreference<COUIPreferenceCategory>("preference_category_car_settings")
        // If either category is absent, no cards are added and the guard is released so a later
        // call can try again.
        if (carServicesCategory == null || carSettingsCategory == null) {
            // 重置初始化标志，因为控件未创建，需要允许重试
            initialized.set(false)
            LogUtils2.logDebugLong(TAG, "carServicesCategory or carSettingsCategory is null ")
            return
        }

        var preferenceCount = 0
        // 1. 添加"倒车入位"大卡片
        carServicesCategory.removeAll()
        // Parking assist is always the first card; removeAll above keeps a rebuild from adding it
        // twice.
        val parkingAssistPreference = COUIJumpPreference(carServicesCategory.context).apply {
            key = KEY_PARKING_ASSIST
            title = getString(R.string.parking_assist)
            summary = getString(R.string.parking_assist_summary)
        }
        carServicesCategory.addPreference(parkingAssistPreference)
        preferenceCount++
        val isLogin = AccountManager.instance.isLogin()
        // A null carInfo or a null isTORDERENType gives false here. In that case only a null
        // carControlData can show the digital key card.
        val isNotTORDERENType = carInfo?.isTORDERENType == false
        LogUtils2.logDebugLong(
            TAG,
            "initPreferenceView: isLogin=$isLogin, isTORDERENType=${carInfo?.isTORDERENType.toString()},dataTypeFlag=${dataTypeFlag}"
        )
        // 2. 数字车钥匙（仅在登录且非ICCOA类型时且数据类型包含蓝牙钥匙、NFC标准钥匙、NFC区域钥匙时显示）
        if (isLogin) {
            // Any one of the three key flags is enough to allow the digital key card.
            val hasBluetoothCarKey = dataTypeFlag.containsFlag(FusionFlag.BluetoothCarKeyFlag)
            val hasNfcCarKey = dataTypeFlag.containsFlag(FusionFlag.NfcCarKeyFlag)
            val hasPrivateNfcCarKey = dataTypeFlag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag)

            // 如果数据类型中不包含蓝牙钥匙、NFC标准钥匙、NFC区域钥匙，则不显示数字车钥匙入口
            val shouldHideDigitalCarKey = !hasBluetoothCarKey && !hasNfcCarKey && !hasPrivateNfcCarKey
            LogUtils2.logDebugLong(
                TAG,
                "initPreferenceView: hasBluetooth=$hasBluetoothCarKey, hasNfc=$hasNfcCarKey, hasPrivateNfc=$hasPrivateNfcCarKey"
            )

            // The card needs all of these: a logged-in user, at least one of the three key flags,
            // and either no carControlData or a non-TORDEREN car.
            if ((carFusionData.carControlData == null || isNotTORDERENType) && !shouldHideDigitalCarKey) {
                // Example: the user is logged in, the flags hold only NfcCarKeyFlag,
                // carControlData is non-null and isTORDERENType is false, so the card is added. If
                // isTORDERENType is true instead, the else branch only logs.
                val digitalCarKeyPreference =
                    COUIJumpPreference(carServicesCategory.context).apply {
                        key = KEY_DIGITAL_CAR_KEY
                        title = carServicesCategory.context.getString(R.string.digital_car_key)
                        summary =
                            carServicesCategory.context.getString(R.string.go_to_wallet_to_see_my_car_keys)
                    }
                carServicesCategory.addPreference(digitalCarKeyPreference)
                preferenceCount++
            } else {
                // Logging only; with no digital key card, KEY_DIGITAL_CAR_KEY is not found later
                // and gets no click handler.
                LogUtils2.logDebugLong(
                    TAG,
                    "initPreferenceView: isTORDERENType=${carInfo?.isTORDERENType.toString()}"
                )
            }
        }

        // 如果 carServicesCategory 至少有一个卡片，则显示
        carServicesCategory.setVisible(true)

        // 添加 carSettingsCategory
        carSettingsCategory.removeAll()
        // The title and summary are set in the branches below; with an activity host and no OCar
        // installed, this card is never added and the category stays empty.
        val carSettingsPreference = COUIJumpPreference(carSettingsCategory.context).apply {
            key = KEY_CAR_SETTINGS
        }
        // An activity host shows the card only when OCar is installed; any other host always gets
        // the card, titled either car settings or car steward.
        if (host is CarControlDetailActivity) {
            if (AppUtils.isOCarInstalled(carSettingsCategory.context)) {
                carSettingsPreference.title = getString(R.string.car_settings)
                carSettingsCategory.addPreference(carSettingsPreference)
                carSettingsCategory.setVisible(true)
                LogUtils2.logDebugLong(
                    TAG,
                    "initPreferenceView: added carSettingsPreference, isVisible=${carSettingsCategory.isVisible}"
                )
            } else {
                LogUtils2.logDebugLong(TAG, "not support oCar")
            }
        } else {
            if (AppUtils.isOCarInstalled(carSettingsCategory.context)) {
                carSettingsPreference.title = carSettingsCategory.context.getString(R.string.car_settings)
                // Clears any summary so only the title shows when OCar is installed.
                carSettingsPreference.summary = ""
            } else {
                carSettingsPreference.title = carSettingsCategory.context.getString(R.string.car_steward)
                carSettingsPreference.summary =
                    carSettingsCategory.context.getString(R.string.go_to_the_car_manager)
            }
            carSettingsCategory.addPreference(carSettingsPreference)
        }
        // 设置点击事件
        // 1. 倒车入位点击事件
        findPreference<Preference>(KEY_PARKING_ASSIST)?.let {
            ClickThrottle.of(it).onClick {
                handleParkingAssistClick()
            }
        }
        // 2. 数字车钥匙点击事件
        val currentContext = context
        val currentFusionData = this.carFusionData
        val currentFlags = dataTypeFlags
        val currentHost = detailHost
        findPreference<Preference>(KEY_DIGITAL_CAR_KEY)?.let {
            ClickThrottle.of(it)
                .onClick {
                    LogUtils2.logDebugLong(
                        TAG,
                        "digitalKey doGoToWalletForKeys onClick()"
                    )
                    // If the fragment had no context at build time, the click only logs.
                    currentContext?.let { ctx -> DigitalCarKeyClickCallback(ctx, currentHost).invoke(currentFusionData) }
                }
        }

        // 3. 车辆设置点击事件
        findPreference<Preference>(KEY_CAR_SETTINGS)?.let {
            ClickThrottle.of(it).onClick {
                // OCar install state is checked again at click time. An activity host, or OCar
                // missing, opens the function container and runs the page jump; otherwise it goes
                // to gotoCarSetFunction.
                if (host is CarControlDetailActivity || !AppUtils.isOCarInstalled(requireContext())) {
                    CarSetFunctionContainerUtil.gotoCarSetFunctionContainer(host)
                    ComfileUtils.exeCarPageJump()

                } else {
                    CarSetFunctionContainerUtil.gotoCarSetFunction(
                        host
                    )
                }

            }
        }
    }

    /**
     * 处理倒车入位卡片点击
     */
    private fun handleParkingAssistClick() {
        // Does nothing when the fragment is not attached to a context.
        context?.let { context ->
           val lifecycleScope = this@CarControlDetailPreferenceFragmentNew.lifecycleScope
            lifecycleScope.launch {
                try {
                    // 获取车辆信息
                    val carFusionData = carFusionData ?: return@launch
                    // carId can be null when there is no connect or aggregation data; it is passed
                    // on as null.
                    val deviceId = carFusionData.deviceId.toString()
                    val carId =
                        carFusionData.carConnectData?.aggregationData?.carId

                    LogUtils2.logDebugLong(
                        TAG,
                        "gotoParkingAssist: deviceId=$deviceId, carId=$carId"
                    )

                    val result = OCarManager.gotoParkingAssist(
                        deviceId = deviceId,
                        carId = carId
                    )
                    // A false result is only logged; the user gets no feedback from this method.
                    if (!result) {
                        LogUtils2.logErrorWithTag(TAG, "gotoParkingAssist failed")
                    }
                } catch (e: IllegalArgumentException) {
                    // Only IllegalArgumentException from the call is caught here; other exceptions
                    // are not handled in this coroutine.
                    LogUtils2.logErrorWithThrowable(
                        TAG,
                        "gotoParkingAssist IllegalArgumentException: invalid parameters",
                        e
                    )
                }
            }

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Fragment 被销毁时，重置初始化标志，允许重新初始化
        initialized.set(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the list view is a COUIRecyclerView and throws ClassCastException
        // otherwise; overscroll is turned off for this list.
        val recyclerView = listView as COUIRecyclerView
        recyclerView.setOverScrollEnable(false)
    }

    companion object {
        private const val TAG = "CarControlDetailPreferenceFragmentNew"
        /**
         * These keys are used both when creating cards and when looking them up for click wiring,
         * so each pair must stay identical.
         */
        private const val KEY_PARKING_ASSIST = "preference_key_parking_assist"
        private const val KEY_DIGITAL_CAR_KEY = "preference_key_digital_car_key"
        private const val KEY_CAR_SETTINGS = "preference_key_car_settings"
    }
}
