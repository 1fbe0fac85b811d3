package messagequeue

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The calls waiting for a car-maker app; [send] delivers one once the app is connected.
 */
abstract class MessageQueue {
    val queue: Queue<ControlMessage> = ConcurrentLinkedQueue()

    abstract fun send(message: ControlMessage)
}
