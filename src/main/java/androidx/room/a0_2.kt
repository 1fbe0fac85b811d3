package androidx.room

// Does nothing when run.
class a0_2 : Runnable {
    /**
     * No state is read or written, so it can run any number of times.
     */
    override fun run() {}
}
