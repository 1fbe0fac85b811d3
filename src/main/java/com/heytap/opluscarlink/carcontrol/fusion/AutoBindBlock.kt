/*
 * Attaches one piece of aggregation data, of the kind given by dataTypeFlag, to a car record for a
 * login id. It first reuses a record that already holds this data. Failing that, it takes the
 * first car under the same login whose company matches and whose slot for this kind is still
 * empty, and otherwise it builds a new record. The result is then passed to CarFusionDataManager
 * to be inserted or created, bound for remote key control when it is car-control data, and used to
 * update the car info. Finally it is read back by device id. Shared state lives in the manager
 * singletons; this class only holds the inputs for one call.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import kotlinx.coroutines.Dispatchers
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarConnectAggregationData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.entity.fusion.hasAnyFlag
import com.oplus.carlink.domain.entity.fusion.hasFlag
import com.oplus.carlink.domain.utils.LogUtils2
import renvanix.copyWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AutoBindBlock(
    private val ssoId: String?,
    private val dataTypeFlag: FlagValue<FusionFlag>,
    private val commonAggregationData: CommonAggregationData,
    private val carName: String,
    private val carImage: String,
    private val onlineAbilities: List<AbilityData>
) {
    private val tag = "CarFusionDataManager"

    suspend operator fun invoke(): CarFusionData? {
        // Holds the record to be stored, and stays null when neither an existing nor a bindable
        // record is found; do not confuse it with currentCarFusionData just below.
        var currenCarFusionData: CarFusionData? = null
        // An explicit ssoId wins; only when none is passed does the manager's current login id
        // apply.
        val currentSsoId = ssoId ?: CarFusionDataManager.instance.getSsoId()
        val currentCarFusionData = CarFusionDataManager.instance.getCarFusionData(
            dataTypeFlag,
            currentSsoId,
            commonAggregationData
        )
        CarFusionDataManager.instance.run {
            if (currentCarFusionData != null) {
                // The existing name survives unless it is empty, but for the image the newly
                // passed value wins unless it is empty.
                currenCarFusionData = currentCarFusionData.copyWith(
                    ssoId = if (currentCarFusionData.ssoId.isNullOrEmpty()) {
                        currentSsoId
                    } else {
                        currentCarFusionData.ssoId
                    },
                    carName = currentCarFusionData.carName.ifEmpty { this@AutoBindBlock.carName },
                    carImage = this@AutoBindBlock.carImage.ifEmpty { currentCarFusionData.getCarImage() }
                )
            } else {
                // Only cars of the same login id are candidates for binding.
                val carFusionDatas = getAllCarFusionDataList()
                    .filter { it.ssoId == currentSsoId }
                if (carFusionDatas.isEmpty()) {
                    // Nothing to bind to; fetch the aggregation companies in the background
                    CoroutineScope(Dispatchers.IO).launch {
                        runCatching {
                            AggregationCompanyManager.instance
                                .getAggregationCompanies(
                                    dataTypeFlag,
                                    commonAggregationData.companyId
                                )
                        }
                    }
                } else {
                    val allCarFusionData = carFusionDatas
                    // Each entry is used as a pair: first is a flag, second is a company id
                    // compared against the car's data under that flag.
                    val csAggregationCompany =
                        AggregationCompanyManager.instance
                            .getAggregationCompanies(
                                dataTypeFlag,
                                commonAggregationData.companyId
                            )
                    var usedCarFusionData: CarFusionData? = null
                    // Take the first car that matches one of the companies and has no data yet for this type
                    allCarFusionData@ for (covertedCarFusionData in allCarFusionData) {
                        for (aggregationCompany in csAggregationCompany) {
                            // Only the data is compared; the flag argument of the predicate is
                            // unused.
                            if (covertedCarFusionData.filterByFlags(
                                    flag = aggregationCompany.first
                                ) { data, flag ->
                                    data?.companyId == aggregationCompany.second
                                }.hasAnyFlag()
                            ) {
                                // The car counts as free only if its entry under dataTypeFlag is
                                // null.
                                if (covertedCarFusionData.filterByFlags(
                                        flag = dataTypeFlag
                                    ) { data, flag ->
                                        data == null
                                    }.hasAnyFlag()
                                ) {
                                    usedCarFusionData = covertedCarFusionData
                                    break@allCarFusionData
                                } else {
                                    break
                                }
                            }
                        }
                    }
                    LogUtils2.logDebugLong(tag, "bind $usedCarFusionData")
                    usedCarFusionData?.apply {
                        // Binding car-control or car-connect data restamps the record with the
                        // current time; other kinds keep the car's original time.
                        val createTime =
                            if (dataTypeFlag.containsFlag(FusionFlag.CarControlFlag) ||
                                dataTypeFlag.containsFlag(FusionFlag.CarConnectFlag)
                            ) {
                                System.currentTimeMillis()
                            } else {
                                this.createTime
                            }
                        currenCarFusionData = mergeCarFusionData(
                            copyWith(
                                carName = if (this.carControlData == null && this.carConnectData == null) {
                                    this@AutoBindBlock.carName
                                } else {
                                    this.carName
                                },
                                carImage = this.getCarImage().ifEmpty {
                                    this@AutoBindBlock.carImage
                                },
                                createTime = createTime
                            ),
                            dataTypeFlag,
                            commonAggregationData,
                            onlineAbilities
                        )
                    }
                }
            }
            // Reached when nothing was reused or bound. The new record starts with device id -1
            // and fills each data slot only when dataTypeFlag contains that kind, so a flag
            // holding several kinds fills several slots with the same data.
            val currenCarFusionData1 =
                currenCarFusionData
                    ?: CarFusionData(
                        deviceId = -1,
                        ssoId = currentSsoId,
                        carName = carName,
                        carImage = carImage,
                        null,
                        carConnectData = if (dataTypeFlag
                                .containsFlag(FusionFlag.CarConnectFlag)
                        ) {
                            CarConnectAggregationData(
                                aggregationData = commonAggregationData,
                                onlineAbilities = onlineAbilities
                            )
                        } else {
                            null
                        },
                        carControlData = if (dataTypeFlag
                                .containsFlag(FusionFlag.CarControlFlag)
                        ) {
                            commonAggregationData
                        } else {
                            null
                        },
                        bluetoothCarKeyData = if (dataTypeFlag
                                .containsFlag(FusionFlag.BluetoothCarKeyFlag)
                        ) {
                            commonAggregationData
                        } else {
                            null
                        },
                        nfcCarKeyData = if (dataTypeFlag
                                .containsFlag(FusionFlag.NfcCarKeyFlag)
                        ) {
                            commonAggregationData
                        } else {
                            null
                        },
                        privateNfcCarKeyData = if (dataTypeFlag
                                .containsFlag(FusionFlag.PrivateNfcCarKeyFlag)
                        ) {
                            commonAggregationData
                        } else {
                            null
                        },
                        createTime = System.currentTimeMillis()
                    )
            // From here on the returned record is used, since its device id is the one used for
            // the final lookup.
            val newCarFusionData =
                CarFusionDataManager.instance.insertOrCreateCarFusionData(currenCarFusionData1)
            // This check uses hasFlag, whereas the slot choices above use containsFlag.
            if (dataTypeFlag.hasFlag(FusionFlag.CarControlFlag)) {
                CarFusionDataManager.instance.autoBindRkeCarControl(newCarFusionData)
            }
            CarFusionDataManager.instance.run { updateCarInfo(newCarFusionData) }
            LogUtils2.logDebugLong(
                tag,
                "autoBind $ssoId,currentSsoId: $currentSsoId, carName: $carName,newCarFusionData:$newCarFusionData"
            )
            // The record is read back by device id rather than returning newCarFusionData
            // directly, and the read may yield null; this return, inside run, ends invoke.
            return CarFusionDataManager.instance.getCarFusionData(newCarFusionData.deviceId)
        }
    }
}
