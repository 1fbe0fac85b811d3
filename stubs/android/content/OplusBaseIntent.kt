// Stand-in for the phone OS's intent base class android.content.OplusBaseIntent (system framework).
// A plain Android Intent is not one, so OplusTypeCastingHelper gives null for it.
package android.content

open class OplusBaseIntent {
    private var oplusFlags = 0

    fun setOplusFlags(flags: Int) {
        oplusFlags = flags
    }
}
