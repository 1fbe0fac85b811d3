/*
 * Holds ViewModels by string key in insertion order and tears them all down on clear. For each one
 * it marks it cleared, closes its tagged values and closeables under their own locks, and calls
 * onCleared, after which the map is emptied.
 */
package androidx.lifecycle

import java.util.LinkedHashMap

public class ViewModelStore {
    @JvmField
    internal val map = LinkedHashMap<String, ViewModel>()

    /**
     *  Clears both the collection and the child ViewModel objects.
     */
    public fun clear() {
        for (viewModel in map.values) {
            viewModel.mCleared = true
            val bagOfTags = viewModel.mBagOfTags
            if (bagOfTags != null) {
                synchronized(bagOfTags) {
                    for (value in bagOfTags.values) {
                        ViewModel.closeWithRuntimeException(value)
                    }
                }
            }
            val closeables = viewModel.mCloseables
            if (closeables != null) {
                synchronized(closeables) {
                    for (closeable in closeables) {
                        ViewModel.closeWithRuntimeException(closeable)
                    }
                }
            }
            viewModel.onCleared()
        }
        // The map is emptied only after every ViewModel has been cleared, so an exception from a
        // close or from onCleared leaves all entries still in the map.
        map.clear()
    }
}
