/*
 * Drives the universal IPC service from a client running in the same Robolectric process. It
 * installs the wallet's digital-key services and the app's own services, then adds an OCar device
 * through the OCar provider. It reads that car's fusion data through a UniversalProcessRequest,
 * then connects the CCC key "VIN1" and reads its status through the same request. The await helper
 * runs each suspending call on IO threads and keeps pumping the main looper, so that work posted
 * to it can run while the call waits.
 */
package com.heytap.opluscarlink.ipc

import android.os.Bundle
import android.os.Looper
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.OwnServices
import com.oplus.cardigitalkey.CarDigitalKeyService
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.carlink.data.fusion.UniversalProcessRequest
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.port.fusion.CarFusionDataProcessor
import com.oplus.carlink.usecase.CCCRkeUseCase
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The universal IPC service bound by the app's own clients (UniversalProcessRequest): the fusion actions answer
 * from the fusion data the OCar provider stored, the RKE actions from the digital-key framework.
 */
@RunWith(RobolectricTestRunner::class)
class UniversalIpcServiceTest {

    /**
     * Polls for up to 400 rounds. Each round advances the main looper's clock by 50 ms and sleeps
     * 5 real ms, which gives a block about 20 s of looper time. If the block is still running
     * after that, runBlocking waits for it without any further pumping.
     */
    private fun <T> await(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        var rounds = 0
        while (!job.isCompleted && rounds++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // Returns the block's value or rethrows the exception it failed with.
        return runBlocking { job.await() }
    }

    @Test
    fun clientsOfOtherProcessesReadFusionDataAndDriveTheDigitalKey() {
        val app = RuntimeEnvironment.getApplication()
        DigitalKeyServices.installWithKey(app)
        OwnServices.install(app)
        // the start's fusion-data set-up (CarFusionDataManager.init, on the IO threads) opens the store first
        await { while (runCatching { CarFusionDataManager.database }.isFailure) delay(20) }
        // The provider's answer carries the new device's id, and the fusion lookup by OCar id
        // "OC1" must return that same id.
        val added = app.contentResolver.call(
            "com.heytap.opluscarlink.ocar.OCarProvider", "addDevice", null,
            Bundle().apply {
                putString("companyId", "C1"); putString("model", "M1")
                putString("carId", "OC1"); putString("carName", "Road car")
            }
        )!!

        val request = UniversalProcessRequest(app)
        val fusion: CarFusionData? = await { CarFusionDataProcessor(request).getCarFusionDataByOCarId("OC1") }
        assertEquals(added.getString("deviceId"), fusion!!.deviceId.toString())

        val rke = CCCRkeUseCase(request)
        await { rke.connectVehicle("VIN1") }
        // The status read back is the connected state of the key that installWithKey put in the
        // wallet.
        assertEquals(CarDigitalKeyService.STATUS_CONNECTED, await { rke.getVehicleStatus("VIN1") })
    }
}
