package app.singleevent

/**
 * A concrete implementation of [SingleLiveEvent] for [String] type data.
 */
class SingleStringEvent : SingleLiveEvent<String>() {}
