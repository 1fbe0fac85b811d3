package app.singleevent

/**
 * A non-generic [SingleLiveEvent] holding [Boolean] values.
 */
class SingleBooleanEvent : SingleLiveEvent<Boolean>() {}
