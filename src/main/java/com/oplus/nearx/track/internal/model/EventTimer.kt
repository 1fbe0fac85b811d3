/*
 * Records an event's fixed start time and an updatable end time.
 */
package com.oplus.nearx.track.internal.model

data class EventTimer(val startTime: Long, var endTime: Long)
