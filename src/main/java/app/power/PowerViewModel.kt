/*
 * Holds the observable display state of a power control on top of the shared car status view
 * model, so bound views update when any field is set.
 */
package app.power

import androidx.databinding.ObservableField
import app.car.state.CarStatusViewModel
import com.oplus.carlink.domain.entity.control.PowerType

class PowerViewModel : CarStatusViewModel() {
    val statusText = ObservableField<String>()
    val titleText = ObservableField<String>()
    val subtitleText = ObservableField<String>()
    val messageText = ObservableField<String?>()
    val isSelected = ObservableField<Boolean>()
    val isActive = ObservableField<Boolean>()
    val isVisible = ObservableField<Boolean>()
    val isEnabled = ObservableField<Boolean>()
    val isCharging = ObservableField<Boolean>()
    val isLoading = ObservableField<Boolean>()
    val isLocked = ObservableField<Boolean>()
    val powerType = ObservableField<PowerType>()
    val isOn = ObservableField<Boolean>()
    val isWarning = ObservableField<Boolean>()
    val isImageVisible = ObservableField<Boolean>()

    /**
     * Only some fields get defaults here: isEnabled starts true and powerType starts as OTHER,
     * while subtitleText, messageText, isOn, isWarning and isImageVisible stay null until first
     * set.
     */
    init {
        titleText.set("")
        statusText.set("")
        isSelected.set(false)
        isActive.set(false)
        isVisible.set(false)
        isEnabled.set(true)
        isCharging.set(false)
        isLoading.set(false)
        isLocked.set(false)
        powerType.set(PowerType.OTHER)
    }
}
