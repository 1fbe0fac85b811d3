/*
 * Reads and changes the shared registry singleton on behalf of the services that use it.
 * Registering stores an agent under its company id and tells every listener. Unregistering finds
 * an agent by pid, resets it, drops it and its callback, and then tells the listeners. The
 * listener list is a plain list, so each add and each notification locks it. The agent and
 * callback maps are concurrent and are used without that lock.
 */
package com.oplus.carlink.data.controlsdk

import com.heytap.opluscarlink.ICarCallback
import app.control.ControlAgent

/**
 * The agent registry's operations, as an object handed to the services that use them.
 */
class RemoteAgentsManagerKt {

    fun addListener(
        listener: (String, Boolean) -> Unit
    ) {
        RemoteAgentsManager.getInstance().listeners.let { listeners ->
            synchronized(listeners) {
                // Listeners are called in the order they were added, and none is ever removed.
                listeners.add(listener)
            }
        }
    }

    fun registerAgent(
        agent: ControlAgent
    ) {
        // Registering a second agent with the same company id replaces the first in the map.
        // Listeners still receive the new agent's own connected flag.
        RemoteAgentsManager.getInstance().let { manager ->
            manager.agents[agent.companyId] = agent
            manager.listeners.let { listeners ->
                synchronized(listeners) {
                    // Listeners run while the list lock is held, so a slow listener holds up other
                    // adds and notifications.
                    listeners.forEach {
                        it.invoke(agent.companyId, agent.connected)
                    }
                }
            }
        }
    }

    fun unregisterAgent(
        pid: String
    ): Boolean {
        // Stays false when no agent matches the pid. In that case nothing is changed and no
        // listener is called.
        var result = false
        // The pid is matched against each agent's pid converted to text, and only the first match
        // is used. For example, the argument "1234" matches an agent whose pid is the number 1234.
        RemoteAgentsManager.getInstance().let { manager ->
            manager.agents.let { agents ->
                agents.values.find { item ->
                    item.pid.toString() == pid
                }
            }?.let { agent ->
                agent.controlCallbacks.clear()
                // This is set before notifying, so listeners always receive false for an
                // unregistered agent.
                agent.connected = false
                agent.checker = null

                manager.agents.remove(agent.companyId)
                // The callback is removed by the pid text that was passed in, the same key that
                // getCallbackByCompanyId builds from the agent's pid.
                manager.callbacks.remove(pid)
                result = true

                manager.listeners.let { listeners ->
                    synchronized(listeners) {
                        listeners.forEach {
                            it.invoke(agent.companyId, agent.connected)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns a copy of the values, so later registrations do not change a list the caller already
     * holds.
     */
    fun getAgents(): List<ControlAgent> = RemoteAgentsManager.getInstance().agents.values.toList()

    // Throws when no callback is registered for the company
    fun getCallbackByCompanyId(companyId: String): ICarCallback =
        RemoteAgentsManager.getInstance().let { manager ->
            manager.agents[companyId]?.pid?.let { pid ->
                manager.callbacks[pid.toString()]
            }
        } as ICarCallback
}
