package control

import com.oplus.carlink.domain.entity.control.ControlTask
import kotlinx.coroutines.Job

/**
 * One running control command of a car: when it was created, the coroutine that runs it, the
 * control it runs through and the task the car side answered with.
 */
class ControlJob(val createTime: Long) {
    var mainJob: Job? = null
    var useCase: Any? = null
    var task: ControlTask? = null
}
