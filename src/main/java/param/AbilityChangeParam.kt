package param

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.fusion.AbilityData

/**
 * The universal IPC payload of an ability-list change: the record's device id and its new list.
 */
@Keep
data class AbilityChangeParam(
    val deviceId: Int,
    val abilities: List<AbilityData>,
)
