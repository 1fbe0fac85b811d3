/*
 * Holds the identity of a client app (name, package, company id, feature, process id, SDK version)
 * plus mutable runtime state: requested types, registered listeners, a connection flag and an
 * optional status checker. Equality and hashing use only name, packageName, companyId and feature,
 * so agents differing just in pid, sdkVersion or runtime state collapse to one entry in hash-based
 * sets and maps.
 */
package app.control

import agent.AgentEventListener
import app.carinfo.ServiceStatusProvider
import collection.ObjectSet
import com.oplus.carlink.domain.entity.control.RequestType

/**
 * The type Control agent.
 */
class ControlAgent(val name: String?, val packageName: String, val companyId: String, val feature: Int,
    // process id
    val pid: Int, val sdkVersion: Long) {
    /**
     * The Request type.
     */
    val requestTypes: MutableList<RequestType> = ArrayList()

    /**
     * The Control callbacks.
     */
    val controlCallbacks: MutableSet<AgentEventListener> = ObjectSet()

    /**
     * The Connected.
     * Whether the app is connected
     */
    var connected = false

    /**
     * Starts null and is never set in this class.
     */
    var checker: ServiceStatusProvider? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        val that = other as ControlAgent
        if (name != that.name) {
            return false
        }
        if (packageName != that.packageName) {
            return false
        }
        if (companyId != that.companyId) {
            return false
        }
        // pid and sdkVersion are not compared, so an agent seen again under a new process id still
        // equals its earlier entry.
        return feature == that.feature
    }

    override fun hashCode(): Int {
        // A null name hashes to 0 through Kotlin's nullable hashCode extension instead of
        // throwing.
        var result = name.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + companyId.hashCode()
        result = 31 * result + feature.hashCode()
        return result
    }

    override fun toString(): String {
        // Also prints controlCallbacks and checker through their own toString.
        return "ControlAgent(name=$name, packageName='$packageName', companyId='$companyId', pid=$pid, feature='$feature', sdkVersion=$sdkVersion, connected=$connected, controlCallbacks=$controlCallbacks, checker=$checker)"
    }
}
