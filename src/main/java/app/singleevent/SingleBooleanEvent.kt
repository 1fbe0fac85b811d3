package app.singleevent

import androidx.lifecycle.c0_2

/**
 * A non-generic [c0_2] holding [Boolean] values.
 */
class SingleBooleanEvent : c0_2<Boolean>() {}
