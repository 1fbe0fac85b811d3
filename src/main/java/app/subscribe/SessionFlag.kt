package app.subscribe

import java.util.concurrent.atomic.AtomicBoolean

/** Set once the assistant screen app has been found installed in this process. */
object SessionFlag {
    val initialized = AtomicBoolean(false)
}
