package checkitem

import androidx.annotation.StringRes

/**
 * One row of the check screen. state: 1 in progress, 2 success, 3 waiting for a user action.
 */
data class CheckItem(
    val key: String,
    @StringRes val title: Int,
    @StringRes val summary: Int,
    @StringRes val buttonTitle: Int,
    var state: Int = 1
)
