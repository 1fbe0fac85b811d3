package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.preference.COUILoadInstallProgressPreference
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.entity.fusion.AbilityData
import kotlinx.coroutines.launch

class ProgressClickListener : COUILoadInstallProgressPreference.b_2 {

    val preference: COUILoadInstallProgressPreference
    val flag: Boolean
    val fragment: CarPlusPreferenceFragment
    val ability: AbilityData

    constructor(
        preference: COUILoadInstallProgressPreference,
        flag: Boolean,
        fragment: CarPlusPreferenceFragment,
        ability: AbilityData
    ) {
        this.preference = preference
        this.flag = flag
        this.fragment = fragment
        this.ability = ability
    }

    /**
     * E0 and A0 are reset on every click, even when flag is false and no download starts.
     */
    override fun a() {
        val progressPreference = preference
        val carPlusFragment = fragment
        val ability = ability
        progressPreference.E0 = 0
        progressPreference.A0?.setState(0)
        if (flag) {
            // The download runs in the fragment's lifecycle scope and stops with it.
            carPlusFragment.lifecycleScope.launch {
                carPlusFragment.downloadAbility(ability)
            }
        }
    }

}
