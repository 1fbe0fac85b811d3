/*
 * Holds the bindable state of one car status item for data binding. Each ObservableField notifies
 * bound views when it is set, while the plain var fields such as status, appId or the line limits
 * hold settings that notify nothing. The init block gives most text fields an empty string and
 * most numeric fields zero, so layouts read non-null values; title, description, iconRes, color,
 * height and timestamp stay null until set.
 */
package app.car.state

import androidx.databinding.BaseObservable
import androidx.databinding.ObservableField

open class CarStatusViewModel : BaseObservable() {

    var status: Int = 0
    val title = ObservableField<String>()
    val subtitle = ObservableField<String>()
    val text = ObservableField<String>()
    val label = ObservableField<String>()
    val iconRes = ObservableField<Int>()
    val description = ObservableField<String>()
    val progress = ObservableField<Int>()
    val maxProgress = ObservableField<Int>()
    val marginTop = ObservableField<Int>()
    val height = ObservableField<Int>()
    val color = ObservableField<Int>()
    val hint = ObservableField<String>()
    val visible = ObservableField(false)
    val enabled = ObservableField(false)
    val checked = ObservableField(true)
    val selected = ObservableField(false)
    val pressed = ObservableField(false)
    val loading = ObservableField<Boolean>()
    val timestamp = ObservableField<Long>()
    var autoScroll = true
    /**
     * -1 marks a time that has not been set yet.
     */
    var startTime = -1L
    var endTime = -1L
    var maxLines = 3
    var minLines = 2
    var appId: String? = null
    var deviceName: String? = null
    var serviceType: Int = 0
    var errorMessage: String? = null
    /** Set once the user has agreed to the statement from the mini app's error panel. */
    var statementAgreed = false

    init {
        subtitle.set("")
        text.set("")
        label.set("")
        progress.set(0)
        maxProgress.set(0)
        marginTop.set(0)
        loading.set(false)
        hint.set("")
        visible.set(false)
        enabled.set(false)
    }
}
