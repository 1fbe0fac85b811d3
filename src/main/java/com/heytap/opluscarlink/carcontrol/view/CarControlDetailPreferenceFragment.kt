/*
 * Builds the general settings group of a car control detail screen. It adds a digital car key
 * entry and a more-features entry, depending on login state, fusion flags, car type, the host type
 * and whether oCar is installed and enabled. A caller passes the data to initPreferenceView, which
 * stores it in fields. onCreatePreferences can then replay the build once the XML preferences
 * exist. viewInitialized limits this to one build per view; onDestroyView and a missing category
 * clear it again.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.preference.COUIPreferenceFragment
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailView
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.utils.ClickThrottle
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class CarControlDetailPreferenceFragment : COUIPreferenceFragment() {

    /**
     * Set by initPreferenceView and read again when the digital car key is clicked, so a click
     * sees the latest stored value.
     */
    internal var fusionData: CarFusionData? = null

    private var fusionFlags: FlagValue<FusionFlag>? = null

    private var companies: List<Company?>? = null

    internal var detailHost: CarControlDetailView? = null

    private var carInfo: CarInfo? = null

    /**
     * Atomic, so that only one of two overlapping initPreferenceView calls gets past the guard.
     */
    private val viewInitialized = AtomicBoolean(false)

    companion object {
        const val DEFAULT_INDEX = 0
        private const val TAG = "CarControlDetailPreferenceFragment"
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preference_panel_ordinary_setting)
        // Each elvis returns from the coroutine when its field is still null. The replay therefore
        // runs only after an earlier initPreferenceView call stored non-null values, including
        // flags, companies and info.
        this.lifecycleScope.launch {
            LogUtils2.logDebugLong(TAG, "initPreferenceView: call from onCreatePreferences")
            initPreferenceView(
                data = fusionData ?: return@launch,
                flags = fusionFlags ?: return@launch,
                companyList = companies ?: return@launch,
                host = detailHost ?: return@launch,
                info = carInfo ?: return@launch
            )
        }
    }

    private suspend fun initDigitalCarKeyItem(
        preferenceList: COUIPreferenceCategory,
        data: CarFusionData,
        flags: FlagValue<FusionFlag>?,
        info: CarInfo?
        ): Int {
        // Returns how many items were added, which is 0 or 1.
        var index = DEFAULT_INDEX
        val isLogin = AccountManager.instance.isLogin()
        if (isLogin) {
            val flag1 = flags?.containsFlag(FusionFlag.BluetoothCarKeyFlag) ?: false // 蓝牙车钥匙
            val flag2 = flags?.containsFlag(FusionFlag.NfcCarKeyFlag) ?: false // NFC车钥匙
            val flag3 = flags?.containsFlag(FusionFlag.PrivateNfcCarKeyFlag) ?: false
            val showDigitalKey = flag1 || flag2 || flag3
            // 无车控数据或非ICCOA车型，且支持任一车钥匙时展示
            val carKeyAllowed = data.carControlData == null || (info != null && !info.isTORDERENType)
            if (carKeyAllowed && showDigitalKey) {
                val ctx = context
                // Without an attached context nothing is added and the result stays 0.
                if (ctx != null) {
                    val digitalKeyManager = COUIJumpPreference(ctx)
                    digitalKeyManager.apply {
                        this.key = "preference_key_digital_car_key"
                        this.title = this.context.getString(R.string.digital_car_key)
                        this.summary = this.context.getString(R.string.go_to_wallet_to_see_my_car_keys)
                    }
                    preferenceList.addPreference(digitalKeyManager)
                    index++
                }
            }
        }
        return index
    }

    internal suspend fun initPreferenceView(
        data: CarFusionData,
        flags: FlagValue<FusionFlag>?,
        companyList: List<Company?>?,
        host: CarControlDetailView,
        info: CarInfo?,
    ) {
        LogUtils2.logDebugLong(TAG, "initPreferenceView:$viewInitialized,$flags")
        // Only the first call after a reset builds. A later call returns before storing its
        // arguments, so its data is dropped.
        if (!viewInitialized.compareAndSet(false, true)) {
            return
        }
        // Storing the arguments lets onCreatePreferences rebuild from them when it runs after this
        // call.
        fusionData = data
        detailHost = host
        fusionFlags = flags
        companies = companyList
        carInfo = info
        val preferenceList = findPreference<COUIPreferenceCategory>("general_settings_preference")
        if (preferenceList == null) {
            // Clearing the flag lets a later call try again once the category can be found.
            viewInitialized.set(false)
            LogUtils2.logDebugLong(TAG, "initPreferenceView: preferenceList is null")
            return
        }
        var count = DEFAULT_INDEX
        // Clears items from any earlier build so that entries are not duplicated.
        preferenceList.removeAll()
        // 数字车钥匙
        val digitalKeyCount = initDigitalCarKeyItem(preferenceList, data, flags, info)
        count += digitalKeyCount
        // 更多功能
        val moreFeaturesItem = COUIJumpPreference(preferenceList.context).apply {
            this.key = "preference_key_more_functions"
        }
        // In the activity host, more features is added only when oCar is installed and enabled.
        // Any other host always gets the entry, titled as the car steward with a summary when oCar
        // is not available.
        if (host is CarControlDetailActivity) {
            if (AppUtils.isOCarInstalled(preferenceList.context) && AppUtils.isOCarEnabled()) {
                moreFeaturesItem.apply {
                    title = this.context.getString(R.string.more_features)
                    summary = ""
                }
                preferenceList.addPreference(moreFeaturesItem)
                count++
            } else {
                LogUtils2.logDebugLong(TAG, "not support oCar")
            }
        } else {
            if (AppUtils.isOCarInstalled(preferenceList.context) && AppUtils.isOCarEnabled()) {
                moreFeaturesItem.apply {
                    title = this.context.getString(R.string.more_features)
                    summary = ""
                }
            } else {
                moreFeaturesItem.apply {
                    title = this.context.getString(R.string.car_steward)
                    summary = this.context.getString(R.string.go_to_the_car_manager)
                }
            }
            preferenceList.addPreference(moreFeaturesItem)
            count++
        }

        // Found only if initDigitalCarKeyItem added the item in this build.
        val digitalCarKeyManager = findPreference<Preference>("preference_key_digital_car_key")
        digitalCarKeyManager?.let {
            val weakRefContext = context
            // The lambda reads fusionData and detailHost when the click happens, not when this
            // listener is set.
            ClickThrottle.of(digitalCarKeyManager).onClick { weakRefContext?.let { DigitalCarKeyClickCallback(it, detailHost).invoke(fusionData) } }
        }

        val moreFeatures = findPreference<Preference>("preference_key_more_functions")
        moreFeatures?.let {
            ClickThrottle.of(moreFeatures).setOnClickListener(CarControlPreferenceListener(this))
        }

        // This method never adds this key, so it is found only if the loaded XML declares it.
        val findMyCarPreference: Preference? =
            findPreference<Preference>("preference_key_find_car")
        findMyCarPreference?.let {
            ClickThrottle.of(it).setOnClickListener(com.heytap.msp.sdk.core.PreferenceClickHandler(1, this))
        }
        // For example, a logged-out user in the activity host without oCar gives count 0, and the
        // group is hidden with an empty title.
        if (count > DEFAULT_INDEX) {
            preferenceList.apply {
                title = this.context.getString(R.string.general_settings)
                isVisible = true
            }
        } else {
            preferenceList.apply {
                title = ""
                isVisible = false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the guard so the next view can be built again from the stored data.
        viewInitialized.set(false)
    }

    /**
     * The cast expects listView to be a COUIRecyclerView; overscroll is then turned off on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (listView as COUIRecyclerView).setOverScrollEnable(false)
    }
}
