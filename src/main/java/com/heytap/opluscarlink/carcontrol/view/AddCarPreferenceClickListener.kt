/*
 * Serves as a shared click handler whose behaviour is fixed by the constructor that built it,
 * recorded in kind: 0 for a company row in the add-car list, 1 for an ability row in the car-plus
 * list, 2 for a passive-entry request. o1, o2 and flag hold that constructor's arguments untyped,
 * so each branch casts them back and relies on the kind having been set to match. A preference
 * click with kind 0 records a statistics event and starts the bind through the fragment's
 * BindCarModel; any other kind goes to the fragment's ability handler. execute sends the key id
 * and passive-entry flag over a RequestChannel.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import com.heytap.opluscarlink.carcontrol.viewmodel.BindCarModel
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.utils.CarActivityUtils
import org.torderen.android.digitalkey.ResponseParser
import org.torderen.android.digitalkey.Actions
import org.torderen.android.digitalkey.RequestChannel
import org.torderen.android.digitalkey.ResultCallback
import java.util.HashMap

/**
 * 点击事件
 */
class AddCarPreferenceClickListener : Preference.OnPreferenceClickListener, Actions.Action {

    /**
     * Chooses the branch in onPreferenceClick and never changes after construction.
     */
    val kind: Int
    /**
     * Means isInstalled for kind 0, isEncryption for kind 1 and passiveEntryStatus for kind 2.
     */
    val flag: Boolean
    /**
     * o1 is the fragment or key id and o2 the CompanyInfo, AbilityData or callback, depending on
     * kind.
     */
    val o1: Any?
    val o2: Any?

    constructor(
        preferenceFragment: AddCarPreferenceFragment,
        companyInfo: CompanyInfo,
        isInstalled: Boolean
    ) : super() {
        this.kind = 0
        this.o1 = preferenceFragment
        this.o2 = companyInfo
        this.flag = isInstalled
    }

    constructor(
        isEncryption: Boolean,
        encryptionFragment: CarPlusPreferenceFragment,
        abilityData: AbilityData
    ) : super() {
        this.kind = 1
        this.flag = isEncryption
        this.o1 = encryptionFragment
        this.o2 = abilityData
    }

    constructor(
        keyId: ByteArray,
        passiveEntryStatus: Boolean,
        callback: ResultCallback<Boolean>
    ) {
        this.kind = 2
        this.o1 = keyId
        this.flag = passiveEntryStatus
        this.o2 = callback
    }


    override fun onPreferenceClick(preference: Preference): Boolean {
        when (this.kind) {
            0 -> {
                val addPreferenceFragment = o1 as AddCarPreferenceFragment
                val company = o2 as CompanyInfo
                val isInstalled = flag
                val activity: FragmentActivity? = addPreferenceFragment.activity
                // A fragment detached from its activity gives null here, and the click is then
                // consumed without recording or binding.
                if (activity != null) {
                    //埋点
                    val companyId = company.companyId
                    val map = HashMap<String, String>()
                    map["company_id"] = companyId
                    StatisticsUtils.upload("3039605", "303960502", map)
                    // 要求 companyInfoViewModel 已初始化
                    addPreferenceFragment.companyInfoViewModel
                    val bindCarModel: BindCarModel = addPreferenceFragment.bindCarModel
                    // needInstall is the inverse of isInstalled, so a company whose app is already
                    // installed (true) is bound with needInstall = false.
                    bindCarModel.bindCar(company, activity, needInstall = !isInstalled)
                    if (activity is AddCarActivity) {
                        CarActivityUtils.setFromOrigin(activity.fromOrigin, activity)
                    }
                }
                return true
            }

            else -> {
                val encryptionFragment = o1 as CarPlusPreferenceFragment
                val abilityData = o2 as AbilityData
                val isEncryption = flag
                // With isEncryption false the click is still reported handled but does nothing.
                if (isEncryption) {
                    encryptionFragment.handlePreferenceClick(abilityData)
                }
                return true
            }

        }
    }

    @Throws(Exception::class)
    override fun execute(channel: RequestChannel) {
        // These casts hold only for an instance built with the key-id constructor.
        val keyId = o1 as ByteArray
        val callback = o2 as ResultCallback<Boolean>
        val data = Bundle()
        data.putByteArray("keyId", keyId)
        data.putBoolean("passiveEntryStatus", flag)
        // The Bundle carries the key id and flag under the keys keyId and passiveEntryStatus, and
        // the callback is wrapped with the boolean parser so it receives a Boolean result.
        channel.request(
            "DigitalKeyFramework.setKeyPassiveEntryStatus",
            data,
            callback.wrap(ResponseParser.booleanParser)
        )
    }

}
