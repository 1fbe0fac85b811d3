package refresh

/**
 * Set on BounceLayout by the mini app's detail fragment; while the layout has one (with a scroll
 * checker and a target view) it handles the pull gesture itself instead of the plain dispatch.
 */
class EventForwardingHelper {
    /**
     * Called by BounceLayout for each move it takes over. The fragment makes the helper without a
     * target, so there is nothing further to forward the move to.
     */
    fun onTouchMove() {
    }
}
