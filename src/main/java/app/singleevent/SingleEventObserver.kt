package app.singleevent

import androidx.lifecycle.Observer

/**
 * A wrapper [androidx.lifecycle.Observer] that ensures the event is handled only once.
 *
 * <p> When this observer's [onChanged] method is called, it first checks if an event
 * is pending. If it is, the wrapped observer's [onChanged] method is called and the
 * pending flag is cleared.
 *
 * @param T The type of data held by the [SingleLiveEvent].
 */
class SingleEventObserver<T>(val owner: SingleLiveEvent<T>, val observer: Observer<in T>) : Observer<T> {
    override fun onChanged(t: T) {
        // The flag belongs to the owner and is shared by every wrapper. compareAndSet lets only
        // the first wrapper to see a value deliver it.
        if (owner.pending.compareAndSet(true, false)) {
            observer.onChanged(t)
        }
    }
}
