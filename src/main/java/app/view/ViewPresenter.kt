/*
 * Extends ChannelCodec for a view type with a reset operation.
 */
package app.view

import android.view.View

interface ViewPresenter<T : View?> : ChannelCodec<T> {
    fun reset()
}
