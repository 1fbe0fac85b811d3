/*
 * Joins a car key's cardId, carCode and aid with "&" into one string key.
 */
package androidx.core.util

import com.oplus.carlink.domain.entity.fusion.NfcPrivateCarKey

public fun NfcPrivateCarKey.buildCardKey(): String {
    return cardId.toString() + "&" + carCode + "&" + aid
}
