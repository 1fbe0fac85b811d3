package selection

import java.util.concurrent.atomic.AtomicReference

/**
 * The car a detail page shows: its car id (set from the intent or from the fusion data's control
 * part) and its fusion device id (0 while none is selected).
 */
class CarSelection {
    val carId = AtomicReference<String?>(null)

    @Volatile
    var deviceId = 0
}
