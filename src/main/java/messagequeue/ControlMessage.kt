package messagequeue

import com.oplus.carlink.domain.entity.control.ControlTask
import kotlinx.coroutines.channels.Channel

/**
 * A call to a car-maker app kept until its agent connects: the callback type, the JSON it carries
 * and, for a synchronous inquiry, the channel its control task goes back on.
 */
data class ControlMessage(
    val type: Any?,
    val data: Any?,
    val channel: Channel<ControlTask>?
)
