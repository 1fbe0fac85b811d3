/*
 * Carries the list of car ids whose status is requested.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
data class ChannelCarStatusParam(var carIds: List<String>) {
    /**
     * Prints only the number of car ids, never the ids themselves.
     */
    override fun toString(): String {
        return "ChannelCarStatusParam(carIds size=${carIds.size}})"
    }
}
