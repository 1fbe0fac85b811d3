/*
 * Bit-flag helpers over FusionFlag: allDataFlag is the OR of the five data flags, getDataFlags
 * records which aggregation records a CarFusionData carries, and the other functions test bits or
 * build new Flags from ORed values.
 */
@file:JvmName("FlagsKt")

package com.oplus.carlink.domain.entity.fusion

/**
 * Computed once on first access; the loop ORs each flag's value into a result that starts at 0.
 */
val allDataFlag: FlagValue<FusionFlag> by lazy {
    val dataFlags = arrayOf<FlagValue<FusionFlag>>(
        FusionFlag.BluetoothCarKeyFlag,
        FusionFlag.NfcCarKeyFlag,
        FusionFlag.CarControlFlag,
        FusionFlag.CarConnectFlag,
        FusionFlag.PrivateNfcCarKeyFlag
    )
    var result = 0
    dataFlags.forEach {
        result = result or it.value
    }
    Flags<FusionFlag>(result)
}

/**
 * Infix and binds tighter than ==, so this masks and then compares: receiver 0b0110 with other
 * 0b0010 is true, while other 0b0011 masks to 0b0010 and gives false.
 */
fun FlagValue<FusionFlag>.containsFlag(other: FusionFlag): Boolean = this.value and other.value == other.value

fun <F : FlagValue<F>> FlagValue<F>.isSameValue(other: FlagValue<F>): Boolean = this.value == other.value

/**
 * Every bit of other is set in the receiver, as containsFlag, for any flag value.
 */
fun <F : FlagValue<F>> FlagValue<F>.hasFlag(other: FlagValue<F>): Boolean = this.value and other.value == other.value

/**
 * The union of both flag values.
 */
infix fun <F : FlagValue<F>> FlagValue<F>.or(other: FlagValue<F>): Flags<F> = Flags(this.value or other.value)

fun FlagValue<FusionFlag>.addFlag(other: FusionFlag): Flags<FusionFlag> = Flags(this.value or other.value)

fun Flags<FusionFlag>.hasAnyFlag(): Boolean {
    return this.value != 0
}

/**
 * Starts at 0 and ORs in one flag per non-null field; when all five are null, hasAnyFlag returns
 * false.
 */
fun CarFusionData.getDataFlags(): Flags<FusionFlag> {
    var result = Flags<FusionFlag>(0)
    this.nfcCarKeyData?.apply { result = result.addFlag(FusionFlag.NfcCarKeyFlag) }
    this.carControlData?.apply { result = result.addFlag(FusionFlag.CarControlFlag) }
    this.carConnectData?.apply { result = result.addFlag(FusionFlag.CarConnectFlag) }
    this.privateNfcCarKeyData?.apply { result = result.addFlag(FusionFlag.PrivateNfcCarKeyFlag) }
    this.bluetoothCarKeyData?.apply { result = result.addFlag(FusionFlag.BluetoothCarKeyFlag) }
    return result
}
