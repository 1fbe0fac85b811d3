/*
 * Clears a device's stored skill ordering from memory and from the "sp_skill_sort" preferences,
 * then resets its quick-skill edit flag.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.export.CarSkillSortRepository
import com.oplus.carlink.domain.utils.SpUtils

internal class CarSkillSortDeleter(private val repository: CarSkillSortRepository) {

    /**
     * Each cache map entry is removed together with its matching per-device preference key. The
     * edit flag is set to false rather than removed.
     */
    fun removeCarSkillSort(deviceId: String) {
        repository.apply {
            cacheSortMap.remove(deviceId)
            SpUtils.remove(CarStatusUtils.applicationContext, "sp_skill_sort", "carSkillSort_$deviceId")

            originalListCacheMap.remove(deviceId)
            SpUtils.remove(CarStatusUtils.applicationContext, "sp_skill_sort", "carSkillOriginal_$deviceId")

            // 重置快捷技能的编辑标记
            SpUtils.putBoolean(
                CarStatusUtils.applicationContext, false, "sp_skill_sort",
                "key_car_quick_skill_is_four_or_edited_prefix_$deviceId"
            )
        }
    }
}
