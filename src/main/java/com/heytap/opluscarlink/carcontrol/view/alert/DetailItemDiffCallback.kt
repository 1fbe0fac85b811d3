/*
 * Compares per-company alert groups for DiffUtil. A group keeps its identity while companyId and
 * isLastOne match, and it is rebound when carInfo or carAlerts differ.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import androidx.recyclerview.widget.DiffUtil

class DetailItemDiffCallback : DiffUtil.ItemCallback<CalnoMexDetailActivity.CompanyCalnoMex>() {
    override fun areContentsTheSame(
        oldItem: CalnoMexDetailActivity.CompanyCalnoMex,
        newItem: CalnoMexDetailActivity.CompanyCalnoMex
    ): Boolean {
        return oldItem.companyId == newItem.companyId && oldItem.carInfo == newItem.carInfo && oldItem.carAlerts == newItem.carAlerts
    }

    override fun areItemsTheSame(
        oldItem: CalnoMexDetailActivity.CompanyCalnoMex,
        newItem: CalnoMexDetailActivity.CompanyCalnoMex
    ): Boolean {
        // Because isLastOne is part of identity, a group that gains or loses that flag is removed
        // and re-inserted, not just changed.
        return oldItem.companyId == newItem.companyId && oldItem.isLastOne == newItem.isLastOne
    }
}
