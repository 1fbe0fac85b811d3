// Stand-in for the v1 statistics SDK's events (com.heytap.statistics.event.BaseEvent / CustomEvent).
package com.heytap.statistics.event

open class BaseEvent(val category: String, val eventId: String)

class CustomEvent(category: String, eventId: String, val map: Map<String, String>) : BaseEvent(category, eventId)
