/*
 * Restarts an ability download from a COUILoadInstallProgressPreference button: the bar is set
 * back to 0 and STATE_IDLE, then, if flag is true, downloadAbility runs in the fragment's
 * lifecycleScope and is cancelled when the fragment is destroyed.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.preference.COUIButtonPreference
import com.garberex.appcompat.preference.COUILoadInstallProgressPreference
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.entity.fusion.AbilityData
import kotlinx.coroutines.launch

class ProgressClickListener : COUIButtonPreference.OnButtonClickListener {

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
     * The progress and the button state are reset on every click, even when flag is false and no
     * download starts.
     */
    override fun onButtonClick() {
        val progressPreference = preference
        val carPlusFragment = fragment
        val ability = ability
        // Resetting before the launch makes the bar start from 0 for the new attempt instead of
        // showing the previous attempt's progress.
        progressPreference.setProgress(0)
        progressPreference.setState(COUILoadInstallProgressPreference.STATE_IDLE)
        if (flag) {
            carPlusFragment.lifecycleScope.launch {
                carPlusFragment.downloadAbility(ability)
            }
        }
    }

}
