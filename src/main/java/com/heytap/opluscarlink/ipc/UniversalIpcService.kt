/*
 * An Android service fills the shared IPC stub with processors when it is first created and hands
 * that stub to every client that binds. onCreate checks the shared flag with compareAndSet, so
 * only the first call in a process builds the two ActionRegistry instances. One wraps
 * CarFusionDataManager and the other DigitalKeyFrameworkManager.instance; each gets string keys
 * mapped to actions, and its processor is passed to registerProcessor. CarFusionDataManager.init
 * runs after registration in the same guarded block, so it also happens once per process. onBind
 * returns the stub's binder, while onUnbind and onDestroy only log and defer to Service.
 */
package com.heytap.opluscarlink.ipc

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.heytap.opluscarlink.carcontrol.core.ActionRegistry
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.port.fusion.CallAction
import com.oplus.carlink.domain.port.fusion.DeleteAction
import com.oplus.carlink.domain.port.fusion.DisconnectAction
import com.oplus.carlink.domain.port.fusion.GetAllCarFusionDataList
import com.oplus.carlink.domain.port.fusion.GetBindCarFusionDataList
import com.oplus.carlink.domain.port.fusion.GetCarFusionData
import com.oplus.carlink.domain.port.fusion.GetCarFusionDataByCompanyIdAndCarId
import com.oplus.carlink.domain.port.fusion.GetCarFusionDataByOCarId
import com.oplus.carlink.domain.port.fusion.GetConnectionStatusAction
import com.oplus.carlink.domain.port.fusion.GetAggregationCompaniesById
import com.oplus.carlink.domain.port.fusion.GetBrandInfo
import com.oplus.carlink.domain.port.fusion.GetCarImage
import com.oplus.carlink.domain.port.fusion.GetDevices
import com.oplus.carlink.domain.port.fusion.GetOfflineAbilities
import com.oplus.carlink.domain.port.fusion.GetSupportAggregationCompanies
import com.oplus.carlink.domain.port.fusion.HandBind
import com.oplus.carlink.domain.port.fusion.AutoBind
import com.oplus.carlink.domain.port.fusion.Connect
import com.oplus.carlink.domain.port.fusion.MigratedAction
import com.oplus.carlink.domain.port.fusion.NotifyDataClearAction
import com.oplus.carlink.domain.port.fusion.OCarAutoBind
import com.oplus.carlink.domain.port.fusion.SetCarName
import com.oplus.carlink.domain.port.fusion.UpdateConnectionStatusAction
import com.oplus.carlink.domain.port.fusion.UpdateDevice
import com.oplus.carlink.domain.port.fusion.UpdateModelInfo
import com.oplus.carlink.domain.port.fusion.UpdateOnlineAbilityChangeAction
import com.oplus.carlink.domain.port.fusion.UpdateShowData
import com.oplus.carlink.domain.port.fusion.Unbind
import com.oplus.carlink.domain.port.rke.CheckAuthorizations
import com.oplus.carlink.domain.port.rke.ConnectVehicle
import com.oplus.carlink.domain.port.rke.GetVehicleStatus
import com.oplus.carlink.domain.port.rke.OpenBluetooth
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager

private const val TAG = "UniversalIpcService"

class UniversalIpcService : Service() {
    override fun onCreate() {
        super.onCreate()
        // The flag lives in the UniversalIpcManager object, so it keeps its value when the service
        // is destroyed and recreated in the same process.
        val initialized = UniversalIpcManager.initialized
        // This logs the flag before the check; a later onCreate in the same process logs true and
        // skips the whole block.
        LogUtils2.d("UniversalIpcManager", "init ${initialized.get()}")
        // Processors are registered only once per process
        if (initialized.compareAndSet(false, true)) {
            // Android runs onCreate before onBind, so the stub is first created here and is
            // already filled with registrations by the time a client binds.
            UniversalIpcManager.universalIpcInterface.value.apply {
                // The registry is built with a key string and a target object, then the apply
                // block registers every action, and only after that is .processor read and handed
                // on.
                registerProcessor(
                    ActionRegistry(
                        "ICarFusionDataProcessor.method_name", CarFusionDataManager
                    ).apply {
                        // Each key uses the ICarFusionDataProcessor. prefix followed by a method
                        // name, and the action is passed by name without being constructed.
                        register(
                            "ICarFusionDataProcessor.getCarFusionData", GetCarFusionData
                        )
                        register(
                            "ICarFusionDataProcessor.getAllCarFusionDataList", GetAllCarFusionDataList
                        )
                        register(
                            "ICarFusionDataProcessor.getBindCarFusionDataList", GetBindCarFusionDataList
                        )
                        register(
                            "ICarFusionDataProcessor.autoBind", AutoBind
                        )
                        register(
                            "ICarFusionDataProcessor.handBind", HandBind
                        )
                        register(
                            "ICarFusionDataProcessor.unbind", Unbind
                        )
                        register(
                            "ICarFusionDataProcessor.notifyDataClear", NotifyDataClearAction
                        )
                        register(
                            "ICarFusionDataProcessor.getCarFusionDataByCompanyIdAndCarId", GetCarFusionDataByCompanyIdAndCarId
                        )
                        register(
                            "ICarFusionDataProcessor.getConnectionStatus", GetConnectionStatusAction
                        )
                        register(
                            "ICarFusionDataProcessor.updateConnectionStatus", UpdateConnectionStatusAction
                        )
                        register(
                            "ICarFusionDataProcessor.updateShowData", UpdateShowData
                        )
                        register(
                            "ICarFusionDataProcessor.updateDevice", UpdateDevice
                        )
                        register(
                            "ICarFusionDataProcessor.updateModelInfo", UpdateModelInfo
                        )
                        register(
                            "ICarFusionDataProcessor.disconnect", DisconnectAction
                        )
                        register(
                            "ICarFusionDataProcessor.connect", Connect
                        )
                        register(
                            "ICarFusionDataProcessor.updateOnlineAbilityChange", UpdateOnlineAbilityChangeAction
                        )
                        register(
                            "ICarFusionDataProcessor.setCarName", SetCarName
                        )
                        register(
                            "ICarFusionDataProcessor.delete", DeleteAction
                        )
                        register(
                            "ICarFusionDataProcessor.callAction", CallAction
                        )
                        register(
                            "ICarFusionDataProcessor.getSupportAggregationCompanies", GetSupportAggregationCompanies
                        )
                        register(
                            "ICarFusionDataProcessor.getOfflineAbilities", GetOfflineAbilities
                        )
                        register(
                            "ICarFusionDataProcessor.getCarFusionDataByOCarId", GetCarFusionDataByOCarId
                        )
                        register(
                            "ICarFusionDataProcessor.getBrandInfo", GetBrandInfo
                        )
                        register(
                            "ICarFusionDataProcessor.getAggregationCompaniesById", GetAggregationCompaniesById
                        )
                        register(
                            "ICarFusionDataProcessor.getCarImage", GetCarImage
                        )
                        register(
                            "ICarFusionDataProcessor.oCarAutoBind", OCarAutoBind
                        )
                        register(
                            "ICarFusionDataProcessor.migrated", MigratedAction
                        )
                        // To add a fusion method, add another register call in this block with a
                        // new key; registrations must stay inside apply so they come before
                        // .processor is read.
                        register(
                            "ICarFusionDataProcessor.getDevices", GetDevices
                        )
                    }.processor
                )
                // The second registry uses the ICCCRkeProcessor prefix and targets
                // DigitalKeyFrameworkManager.instance, which is read at this point during the
                // first onCreate.
                registerProcessor(
                    ActionRegistry(
                        "ICCCRkeProcessor.method_name", DigitalKeyFrameworkManager.instance
                    ).apply {
                        // Four key-related actions are registered here, each under a key with the
                        // ICCCRkeProcessor. prefix.
                        register(
                            "ICCCRkeProcessor.getVehicleStatus", GetVehicleStatus
                        )
                        register(
                            "ICCCRkeProcessor.connectVehicle", ConnectVehicle
                        )
                        register(
                            "ICCCRkeProcessor.openBluetooth", OpenBluetooth
                        )
                        register(
                            "ICCCRkeProcessor.checkAuthorizations", CheckAuthorizations
                        )
                    }.processor
                )
            }
            // This runs after both registries are passed to registerProcessor and only inside the
            // guarded block, and it receives the application context rather than the service
            // itself.
            CarFusionDataManager.init(applicationContext.applicationContext)
        }
        // This is logged on every onCreate, including calls that skip registration.
        LogUtils2.d(TAG, "onCreate")
    }

    override fun onBind(intent: Intent): IBinder {
        // Every bind returns the binder of the one shared stub, so all clients reach the same
        // processor map.
        return UniversalIpcManager.universalIpcInterface.value.asBinder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogUtils2.d(TAG, "onUnbind")
        // This returns Service's default result, false, so onRebind is not requested when a client
        // binds again.
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing is unregistered here; the processors and the flag remain in the object for the
        // rest of the process.
        LogUtils2.d(TAG, "onDestroy")
    }
}
