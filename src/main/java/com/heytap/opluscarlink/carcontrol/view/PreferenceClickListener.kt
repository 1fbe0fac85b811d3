/*
 * Routes a preference click to one of two fragments and runs the fragment's handler in a coroutine
 * on its lifecycleScope, so the click callback returns at once. The constructor used, told apart
 * only by parameter order, fixes the mode. Index 0 is for CarCommonFunctionsPreferenceFragment,
 * which always gets the call with needAction passed through. Index 1 is for
 * CarPlusPreferenceFragment, which is called only when needAction is true.
 */
package com.heytap.opluscarlink.carcontrol.view

import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oplus.carlink.domain.entity.fusion.AbilityData
import kotlinx.coroutines.launch

class PreferenceClickListener : Preference.OnPreferenceClickListener {
    private var index: Int
    private var fragment: COUIPreferenceFragment
    private var needAction: Boolean = false
    private var data: AbilityData

    constructor(fragment: CarCommonFunctionsPreferenceFragment, needAction: Boolean, data: AbilityData) {
        this.index = 0
        this.fragment = fragment
        this.needAction = needAction
        this.data = data
    }

    constructor(needAction: Boolean, fragment: CarPlusPreferenceFragment, data: AbilityData) {
        this.index = 1
        this.fragment = fragment
        this.needAction = needAction
        this.data = data
    }


    override fun onPreferenceClick(preference: Preference): Boolean {

        when (this.index) {
            0 -> {
                val f = this.fragment as CarCommonFunctionsPreferenceFragment
                f.lifecycleScope.launch {
                    f.onButtonPreferenceClick(needAction, data)
                }
            }
            else -> {
                val f = this.fragment as CarPlusPreferenceFragment
                if (needAction) {
                    f.lifecycleScope.launch {
                        f.handlePreferenceClick(data)
                    }
                }
            }
        }


        // The click always counts as handled, even when nothing was launched.
        return true
    }
}
