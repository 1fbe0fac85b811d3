/*
 * Immutable value pairing an event's group name with its event id.
 */
package com.oplus.nearx.track.internal.model

data class TrackEvent(val eventGroup: String, val eventId: String)
