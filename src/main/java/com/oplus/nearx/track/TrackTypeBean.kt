/*
 * Holds a track type together with an optional system property name.
 */
package com.oplus.nearx.track

data class TrackTypeBean(
    val trackType: Int,
    val systemProperty: String = ""
)
