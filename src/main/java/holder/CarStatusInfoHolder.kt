package holder

import androidx.databinding.ObservableField
import com.oplus.carlink.domain.entity.control.PowerType

/**
 * The car detail page's shown state (name, status block, power and mileage texts, visibilities),
 * bound into the detail layout and set by the detail presenter.
 */
class CarStatusInfoHolder {
    /** The fusion device the state belongs to (0 while none). */
    @Volatile
    var deviceId = 0

    val carNickName = ObservableField<String>()
    val carName = ObservableField<String>()
    val statusLoaded = ObservableField(false)
    val statusInfoVisible = ObservableField(false)
    val refreshEnabled = ObservableField(true)
    val updateTimeText = ObservableField<String>()
    val alertTipsVisible = ObservableField(false)
    val abnormalVisible = ObservableField(false)
    val bluetoothTipsShown = ObservableField(false)
    val instructionsVisible = ObservableField(false)
    val commonFunctionsVisible = ObservableField(false)
    val chargingVisible = ObservableField(false)
    val chargingText = ObservableField<String>()
    val enduranceVisible = ObservableField(false)
    val powerType = ObservableField<PowerType>()
    val batteryPercent = ObservableField<Int>()
    val electricMileageText = ObservableField<String>()
    val oilMileageText = ObservableField<String>()
}
