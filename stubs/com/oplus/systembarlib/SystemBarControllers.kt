// Stand-in for the system-bar library's registry of live controllers
// (com.oplus.systembarlib.SystemBarControllers); destroyed activities drop out.
package com.oplus.systembarlib

object SystemBarControllers {
    private val controllers = ArrayList<ActivitySystemBarController>()

    fun register(controller: ActivitySystemBarController) {
        synchronized(controllers) {
            controllers.removeAll { it.isDestroyed() }
            if (!controllers.contains(controller)) {
                controllers.add(controller)
            }
        }
    }
}
