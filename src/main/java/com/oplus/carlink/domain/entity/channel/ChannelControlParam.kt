/*
 * Identifies one control task and the car it targets.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

import com.oplus.carlink.domain.utils.Masker

@Keep
data class ChannelControlParam(val taskId:String,val carId: String) {
    /**
     * Prints taskId as is, but prints carId only after passing it through Masker.mask.
     */
    override fun toString(): String {
        return "ChannelControlParam(taskId='$taskId', carId='${Masker.mask(carId)}')"
    }
}
