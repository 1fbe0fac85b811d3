/*
 * Declares the RKE operations on a digital key, each identified by digitalKeyId. Several
 * operations appear twice: as callback methods reporting through ResultCallback, and as suspend
 * functions returning the value directly. Status updates arrive separately through an
 * ExecutionCallback registered per key.
 */
package com.oplus.carlink.data.rke

import control.RkeInstruction

interface RkeService {
    /**
     * ExecutionStatusTask feeds onExecutionStatus and FunctionStatusTask feeds onFunctionStatus,
     * both after remapping statuses for functionId 2.
     */
    interface ExecutionCallback {
        fun onExecutionStatus(functionId: Int, actionId: Int, statusId: Int)

        fun onFunctionStatus(functionId: Int, statusId: Int)

        fun onComplete()
    }

    fun unbind(digitalKeyId: String)

    suspend fun checkAuthorizations(digitalKeyId: String): Int

    suspend fun getVehicleStatus(digitalKeyId: String): Int

    fun getSupportCapacity(digitalKeyId: String, callback: ResultCallback<Int?>)

    fun registerCallback(callback: ExecutionCallback, digitalKeyId: String)

    fun registerVehicleStatus(digitalKeyId: String, callback: ResultCallback<Int?>)

    /**
     * With a Void? result type, onResult can only receive null, so only completion or failure
     * matters.
     */
    fun setUserAuthenticationGracePeriod(digitalKeyId: String, period: Long, callback: ResultCallback<Void?>)

    /**
     * functionType selects which functions to query; each result is an RkeInstruction holding the
     * key, functionId and statusId.
     */
    fun requestRkeAllStatus(digitalKeyId: String, functionType: IntArray, callback: ResultCallback<List<RkeInstruction>>)

    fun requestAction(digitalKeyId: String, functionId: Int, actionId: Int, callback: ResultCallback<Void?>)

    fun getVehicleStatus(digitalKeyId: String, callback: ResultCallback<Int?>)

    fun getDigitalKey(digitalKeyId: String, callback: ResultCallback<DigitalKeyBean?>)

    fun checkAuthorizations(digitalKeyId: String, callback: ResultCallback<Int?>)

    fun connectVehicle(digitalKeyId: String, callback: ResultCallback<Void?>)

    suspend fun listDigitalKeys(): List<String>

    suspend fun connectVehicle(digitalKeyId: String)

    suspend fun getAuthorizations(digitalKeyId: String): Int

    suspend fun openBluetooth(digitalKeyId: String)

    fun requestPermissions(callback: ResultCallback<Void?>)

    suspend fun getDigitalKey(digitalKeyId: String): DigitalKeyBean

    fun checkUserAuthenticationGracePeriod(digitalKeyId: String, callback: ResultCallback<Int?>)
}
