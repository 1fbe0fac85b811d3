/*
 * Bridges a button preference click to the fragment: each click starts a coroutine in the
 * fragment's lifecycleScope that calls onButtonPreferenceButtonClick with the autoConfirm flag and
 * ability data given at construction, so the work is cancelled once the fragment is destroyed.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.preference.COUIButtonPreference
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.entity.fusion.AbilityData
import kotlinx.coroutines.launch

/**
 * fragment中ButtonPreference的点击监听器
 *
 **/
class FunctionButtonListener(private val fragment: CarCommonFunctionsPreferenceFragment,
                             private val autoConfirm: Boolean,
                             private val abilityData: AbilityData) : COUIButtonPreference.OnButtonClickListener {
    override fun onButtonClick() {
        fragment.lifecycleScope.launch {
            fragment.onButtonPreferenceButtonClick(autoConfirm, abilityData)
        }
    }
}
